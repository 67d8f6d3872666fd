/*
 * Stand-in for the zz utility library's DefaultFileWalker, which that library ships and no
 * registry serves: written from the scanner's calls.
 */
package zz;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Walks depth first, children in name order. Given a TFile, its own listFiles() lists the
 * children, so archives are walked as folders.
 */
public class DefaultFileWalker
    implements FileWalker
{
    @Override
    public void walk( File root, DirectoryVisitor visitor )
        throws IOException
    {
        walk( root, 0, "", visitor );
    }

    private void walk( File file, int depth, String path, DirectoryVisitor visitor )
        throws IOException
    {
        if ( !file.isDirectory() )
        {
            visitor.visitFile( file, depth, path );
            return;
        }

        DirectoryVisitor childVisitor = visitor.enterDirectory( file, depth, path );
        if ( childVisitor != null )
        {
            File[] children = file.listFiles();
            if ( children != null )
            {
                Arrays.sort( children );
                for ( File child : children )
                {
                    String childPath = path.isEmpty() ? child.getName() : path + '/' + child.getName();
                    walk( child, depth + 1, childPath, childVisitor );
                }
            }
        }
        // Also when the children were skipped, so the visitor can close what it opened.
        visitor.leaveDirectory( file, depth, path );
    }
}
