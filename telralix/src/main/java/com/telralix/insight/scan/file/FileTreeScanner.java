/*
 * Scans one library directory or archive recursively into a DirectoryScanItem: first the
 * directory's own hashes, then one ScanItem for each file found at any depth, flattened into the
 * library with slash-joined paths. Each item is either streamed to the builder's writer between
 * the open and close calls or added to the library in memory. The counters are shared with the
 * caller, and the finally block unmounts the directory whether or not the scan succeeds.
 */
package com.telralix.insight.scan.file;

import com.telralix.insight.scan.anon.Anonymizer;
import com.telralix.insight.scan.model.DirectoryScanItem;
import com.telralix.insight.scan.model.ScanItem;
import com.telralix.insight.scan.model.ScanItemContainer;
import com.telralix.insight.scan.model.io.ScanWriter;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;

import zz.Digester;
import zz.PathFilter;
import de.schlichtherle.truezip.file.TArchiveDetector;
import de.schlichtherle.truezip.file.TFile;

class FileTreeScanner
{
    private final Logger log;

    private final Digester digester;

    private final Anonymizer anonymizer;

    private final ScanWriter writer;

    /**
     * The builder's output file; names in log and error messages are made relative to it.
     */
    private final File baseDir;

    private final ScanOptions options;

    private final ScanStatistics counters;

    public FileTreeScanner( Logger log, Digester digester, Anonymizer anonymizer, ScanBuilder scanBuilder,
                            ScanOptions options, ScanStatistics counters )
    {
        this.log = log;
        this.digester = digester;
        this.anonymizer = anonymizer;
        this.writer = scanBuilder.getWriter();
        this.baseDir = scanBuilder.getOutputFile();
        this.options = options;
        this.counters = counters;
    }

    /**
     * Hashing failures are logged and counted rather than thrown, so the walk continues. An
     * IOException from listing or from the writer propagates, but only after the unmount.
     */
    public void scanDirectory( TFile dir, DirectoryScanItem library )
        throws IOException
    {
        String libName = relativePath( dir, baseDir );
        try
        {
            log.info( "Scanning {}...", libName );

            if ( dir.isArchive() )
            {
                counters.archives.incrementAndGet();
            }

            try
            {
                ScanFileUtils.fillHashes( library, dir, digester, options.hashedTypes );
            }
            catch ( Exception e )
            {
                ScanFileUtils.logScanError( counters, e, library, libName, log );
            }

            if ( writer != null )
            {
                writer.openDirectoryScanItem( library, dir );
            }

            // Listing with TArchiveDetector.NULL means archives nested inside dir are treated as
            // plain files. The empty prefix makes item paths relative to dir.
            walkFiles( library, dir.listFiles( TArchiveDetector.NULL ), "", libName );

            if ( writer != null )
            {
                writer.closeDirectoryScanItem( dir );
            }
        }
        finally
        {
            ScanFileUtils.unmountArchive( dir, log, libName );
        }
    }

    private void inspectFile( TFile file, ScanItem scanItem, String filePath )
    {
        try
        {
            ScanFileUtils.fillHashes( scanItem, file, digester, options.hashedTypes );
        }
        catch ( Exception e )
        {
            ScanFileUtils.logScanError( counters, e, scanItem, filePath, log );
        }
    }

    /**
     * A null or empty listing ends the branch. Subdirectories recurse with their name and a slash
     * appended to the prefix but keep the same container, so nested files land flat in dir; for
     * example META-INF/x.txt keeps that whole path.
     */
    private void walkFiles( ScanItemContainer dir, TFile[] items, String pathPrefix, String filePath )
        throws IOException
    {
        if ( items == null || items.length <= 0 )
        {
            return;
        }

        for ( TFile item : items )
        {
            String itemPath = pathPrefix + item.getName();
            if ( item.isFile() )
            {
                counters.files.incrementAndGet();

                if ( itemPath.endsWith( ".class" ) )
                {
                    counters.classFiles.incrementAndGet();
                }

                // Used only in error messages. For example, libName lib.jar and itemPath a/B.class
                // give lib.jar/a/B.class.
                String entryPath = filePath + '/' + itemPath;
                ScanItem scanItem = new ScanItem();

                // When the filter does not select a name, the path is left out and replaced by the
                // filter's reason and an anonymizer hash of the bare file name.
                if ( options.resourceNameFilter.select( itemPath ) == PathFilter.Selection.SELECTED )
                {
                    scanItem.setPath( itemPath );
                }
                else
                {
                    scanItem.setNoPathReason( options.resourceNameFilter.noPathReason() );
                    scanItem.setNameSha1( anonymizer.hash( item.getName(), null ) );
                }

                inspectFile( item, scanItem, entryPath );

                if ( writer != null )
                {
                    writer.writeScanItem( scanItem );
                }
                else
                {
                    dir.addItem( scanItem );
                }
            }
            else
            {
                walkFiles( dir, item.listFiles(), itemPath + '/', filePath );
            }
        }
    }

    /**
     * A null path stays null; when no relative path is found, the full path is used instead.
     */
    static String relativePath( File path, File parent )
    {
        if ( path == null )
        {
            return null;
        }

        String relPath = ScanFileUtils.relativePath( path, parent );
        if ( relPath == null )
        {
            relPath = path.getPath();
        }
        return relPath;
    }
}
