/*
 * Mutable holder of everything scan(ScanRequest) needs: the target scan, the container that
 * receives items, an optional lookup table, a base directory, a writer and an ordered list of file
 * entries. Setters and add methods return this so calls can be chained. The constructors end in
 * the five-argument one, which adds the given files as entries without a prefix or label.
 */
package com.telralix.insight.scan.file;

import com.telralix.insight.scan.model.ReverseLookupTable;
import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.ScanItemContainer;
import com.telralix.insight.scan.model.io.ScanWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ScanRequest
{
    /**
     * A file to scan, with an optional prefix and label; a null prefix makes the scanner derive
     * one from the base directory.
     */
    static class ScanEntry
    {

        final File file;

        final String prefix;

        final String label;

        public ScanEntry( File file )
        {
            this.file = file;
            this.label = null;
            this.prefix = null;
        }

        public ScanEntry( File file, String prefix, String label )
        {
            this.file = file;
            this.prefix = prefix;
            this.label = label;
        }

    }

    private Scan scan;

    private ScanItemContainer container;

    private ReverseLookupTable lookupTable;

    /**
     * Keeps insertion order and allows duplicates; the scanner walks each entry once.
     */
    private List<ScanEntry> entries = new ArrayList<ScanEntry>();

    private File baseDir;

    private ScanWriter writer;

    public ScanRequest()
    {
    }

    public ScanRequest( Scan scan, ReverseLookupTable lookupTable, Collection<? extends File> files,
                        ScanWriter writer )
    {
        // The scan itself also serves as the item container.
        this( scan, scan, lookupTable, files, writer );
    }

    public ScanRequest( Scan scan, ScanItemContainer container, ReverseLookupTable lookupTable,
                        Collection<? extends File> files )
    {
        this( scan, container, lookupTable, files, null );
    }

    public ScanRequest( Scan scan, ScanItemContainer container, ReverseLookupTable lookupTable,
                        Collection<? extends File> files, ScanWriter writer )
    {
        setScan( scan );
        setContainer( container );
        setLookupTable( lookupTable );
        addFileCollection( files );
        setWriter( writer );
    }

    List<ScanEntry> getEntries()
    {
        return entries;
    }

    public ScanRequest addEntry( File file, String prefix, String label )
    {
        entries.add( new ScanEntry( file, prefix, label ) );
        return this;
    }

    public ScanRequest addFiles( File... files )
    {
        return addFileCollection( Arrays.asList( files ) );
    }

    /**
     * A null collection adds nothing and still returns this.
     */
    public ScanRequest addFileCollection( Collection<? extends File> files )
    {
        if ( files != null )
        {
            for ( File f : files )
            {
                entries.add( new ScanEntry( f ) );
            }
        }
        return this;
    }

    public File getBaseDir()
    {
        return baseDir;
    }

    public ScanRequest setBaseDir( File baseDir )
    {
        this.baseDir = baseDir;
        return this;
    }

    public Scan getScan()
    {
        return scan;
    }

    public ScanRequest setScan( Scan scan )
    {
        this.scan = scan;
        return this;
    }

    /**
     * Falls back to the scan when no container is set, so the no-argument constructor followed by
     * setScan is enough.
     */
    public ScanItemContainer getContainer()
    {
        return ( container != null ) ? container : scan;
    }

    public ScanRequest setContainer( ScanItemContainer container )
    {
        this.container = container;
        return this;
    }

    public ReverseLookupTable getLookupTable()
    {
        return lookupTable;
    }

    public ScanRequest setLookupTable( ReverseLookupTable lookupTable )
    {
        this.lookupTable = lookupTable;
        return this;
    }

    public ScanWriter getWriter()
    {
        return writer;
    }

    public ScanRequest setWriter( ScanWriter writer )
    {
        this.writer = writer;
        return this;
    }
}
