/*
 * Stand-in for the zz utility library's FileWalker, which that library ships and no registry
 * serves: written from the scanner's calls.
 */
package zz;

import java.io.File;
import java.io.IOException;

/**
 * Walks a file tree, handing each file and folder to a visitor.
 */
public interface FileWalker
{
    void walk( File root, DirectoryVisitor visitor )
        throws IOException;
}
