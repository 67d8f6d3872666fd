/*
 * Stand-in for the zz utility library's DigestValue, which that library ships and no registry
 * serves: written from the scanner's calls.
 */
package zz;

import java.util.Collection;

/**
 * One or more digests.
 */
public interface DigestValue
{
    Collection<Digest> digests();
}
