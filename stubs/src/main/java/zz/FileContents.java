/*
 * Stand-in for the zz utility library's FileContents, which that library ships and no registry
 * serves: written from the scanner's calls.
 */
package zz;

import de.schlichtherle.truezip.file.TArchiveDetector;
import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file's own bytes: for an archive, the archive file itself rather than its entries.
 */
public class FileContents
{
    public static InputStream open( TFile file )
        throws IOException
    {
        return new TFileInputStream( raw( file ) );
    }

    public static long size( TFile file )
    {
        return raw( file ).length();
    }

    /**
     * The same file with no archive detection, so an archive, even a nested one, reads as a file.
     */
    private static TFile raw( TFile file )
    {
        return new TFile( file.getParentFile(), file.getName(), TArchiveDetector.NULL );
    }
}
