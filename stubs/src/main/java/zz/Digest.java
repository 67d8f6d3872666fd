/*
 * Stand-in for the zz utility library's Digest, which that library ships and no registry serves:
 * written from the scanner's calls.
 */
package zz;

import java.util.Collection;
import java.util.Collections;

/**
 * A single digest, as lower-case hex.
 */
public class Digest
    implements DigestValue
{
    private final String value;

    public Digest( String value )
    {
        this.value = value;
    }

    public String value()
    {
        return value;
    }

    @Override
    public Collection<Digest> digests()
    {
        return Collections.singletonList( this );
    }
}
