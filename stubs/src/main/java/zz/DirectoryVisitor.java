/*
 * Stand-in for the zz utility library's DirectoryVisitor, which that library ships and no
 * registry serves: written from the scanner's calls.
 */
package zz;

import java.io.File;
import java.io.IOException;

/**
 * Called by a FileWalker for each file and folder; path is relative to the walk's root, "" for
 * the root itself.
 */
public interface DirectoryVisitor
{
    void visitFile( File file, int depth, String path )
        throws IOException;

    /**
     * @return the visitor for the folder's children, or null to skip them
     */
    DirectoryVisitor enterDirectory( File dir, int depth, String path )
        throws IOException;

    void leaveDirectory( File dir, int depth, String path )
        throws IOException;
}
