/*
 * Stand-in for the zz utility library's DigestCalculator, which that library ships and no
 * registry serves: written from the scanner's calls.
 */
package zz;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

/**
 * Computes the requested digests of a file's contents.
 */
public interface DigestCalculator
{
    Map<DigestType, DigestValue> digest( InputStream in, String name, Set<DigestType> types )
        throws IOException;
}
