/*
 * Writes a scan as XML through an XStream from XStreamFactory, either all at once or streamed
 * piece by piece. For streaming, the open methods serialize an object but write only its start
 * tag, the write methods add whole elements, and the close methods write matching end tags. A
 * stack of open directories and projects checks that closes mirror opens and sets the two-space
 * indent. The caller must call close last, which ends the output.
 */
package com.telralix.insight.scan.model.io;

import com.telralix.insight.scan.model.Application;
import com.telralix.insight.scan.model.DirectoryScanItem;
import com.telralix.insight.scan.model.ProjectScanItem;
import com.telralix.insight.scan.model.Repository;
import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.ScanConfiguration;
import com.telralix.insight.scan.model.ScanItem;
import com.telralix.insight.scan.model.ScanSummary;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Stack;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;

public class ScanWriter
    implements Closeable
{
    /**
     * When built from a file this is UTF-8 over gzip over a 32768-byte buffer, and the gzip
     * trailer is only written when close runs.
     */
    private final Writer writer;
    private final XStream xstream;
    /**
     * Holds the directories and projects that are open, innermost on top; its size is the indent
     * depth, and each close must pass a File equal to the top entry.
     */
    private Stack<File> dirStack;
    private boolean scanOpen;

    private final Logger logger;

    public ScanWriter( File scanFile, Logger logger )
        throws IOException
    {
        this.scanOpen = false;
        this.dirStack = new Stack<File>();
        this.xstream = XStreamFactory.newInstance();

        this.logger = logger;

        // Parent folders are created first so the FileOutputStream below can open a file in a
        // directory that does not exist yet.
        scanFile.getAbsoluteFile().getParentFile().mkdirs();

        writer =
            new OutputStreamWriter( new GZIPOutputStream( new BufferedOutputStream( new FileOutputStream( scanFile ),
                32768 ) ), "UTF-8" );
        // Runs last in both constructors and before any subclass constructor body, so an override
        // cannot yet rely on its own fields.
        initializeXStream( xstream );
    }

    public ScanWriter( Writer writer, Logger logger )
    {
        this.scanOpen = false;
        this.dirStack = new Stack<File>();
        this.logger = logger;
        this.xstream = XStreamFactory.newInstance();
        this.writer = writer;
        initializeXStream( xstream );
    }

    protected void initializeXStream( XStream xstream )
    {
    }

    /**
     * The writer is closed even if serialization fails, so any later write goes to a closed
     * writer.
     */
    public void writeWholeScan( Scan scan )
        throws IOException
    {
        logger.debug( "Writing whole scan to stream and closing when complete" );

        try
        {
            writeObject( scan );
        }
        finally
        {
            close();
        }
    }

    /**
     * Cuts at the first quote followed by a bracket, which ends the last attribute of the start
     * tag; otherwise a self-closing element is turned into an opening tag, e.g. <scan
     * version="1.0"/> yields <scan version="1.0"> plus a newline. Returns null when neither marker
     * occurs.
     */
    private String getOpenScanTag( String xml )
    {
        // <scan version="1.0">\n
        int idx = xml.indexOf( "\">" );
        if ( idx > -1 )
        {
            String val = xml.substring( 0, idx + "\">".length() );
            val += "\n";
            return val;
        }

        idx = xml.indexOf( "/>" );
        if ( idx > -1 )
        {
            String val = xml.substring( 0, idx );
            val += ">";
            val += "\n";
            return val;
        }

        // Failed.
        return null;
    }

    /**
     * Drops the end tag by cutting at the last "</", keeping any nested content before it; an
     * element with no content, e.g. <dir path="a" size="123"/>, becomes <dir path="a" size="123">
     * plus a newline. Returns null when neither form is found.
     */
    private String getOpenDirectoryItemTag( String xml )
    {
        // <dir path="" size="123" lastModified="timestamp-value">\n
        int start = xml.lastIndexOf( "</" );

        if ( start > -1 )
        {
            String val = xml.substring( 0, start );
            val += "\n";
            return val;
        }

        int idx = xml.lastIndexOf( "/>" );
        if ( idx > -1 )
        {
            String val = xml.substring( 0, idx );
            val += ">";
            val += "\n";
            return val;
        }

        // failed.
        return null;
    }

    public void openScan( Scan scan )
        throws IOException
    {
        logger.debug( "Opening scan tag" );

        if ( scanOpen )
        {
            throw new IOException( "Scan already open, cannot open a new one" );
        }

        // The flag is set before the tag is taken, so if the check below throws, the scan still
        // counts as open and a second openScan is refused.
        scanOpen = true;

        String xml = xstream.toXML( scan );
        String scanTag = getOpenScanTag( xml );

        if ( ( scanTag == null ) || ( scanTag.isEmpty() ) )
        {
            throw new IOException( "XML Parse Error: Unable to retrieve open tag for scan.\n" + xml + "\n" );
        }

        writer.write( scanTag );
    }

    public void closeScan()
        throws IOException
    {
        logger.debug( "Closing scan tag" );
        
        if ( !scanOpen )
        {
            throw new IOException( "Scan not open, cannot close it" );
        }

        writer.write( "</scan>\n" );
        scanOpen = false;
    }

    public void openDirectoryScanItem( DirectoryScanItem dsi, File dir )
        throws IOException
    {
        logger.debug( "Opening directory " + dir );

        String xml = xstream.toXML( dsi );
        String dirTag = getOpenDirectoryItemTag( xml );

        if ( ( dirTag == null ) || ( dirTag.isEmpty() ) )
        {
            throw new IOException( "XML Parse Error: Unable to retrieve open tag for directory.\n" + xml + "\n" );
        }

        // Indenting before the push uses the parent's depth, matching the depth used after the pop
        // in the close method.
        indent();
        writer.write( dirTag );
        dirStack.push( dir );
    }

    public void closeDirectoryScanItem( File dir )
        throws IOException
    {
        logger.debug( "Closing directory " + dir );

        if ( dirStack.isEmpty() )
        {
            throw new IOException( "Tried to close a directory item when none were open" );
        }

        // A mismatch is rejected before anything is written, so the stack stays unchanged.
        if ( !eq( dirStack.peek(), dir ) )
        {
            throw new IOException( "Tried to close a directory that isn't on top of stack, " + dir );
        }

        dirStack.pop();
        indent();
        writer.write( "</dir>\n" );
    }

    public void openProjectScanItem( ProjectScanItem psi, File dir )
        throws IOException
    {
        logger.debug( "Opening project " + dir );

        String xml = xstream.toXML( psi );
        // Projects reuse the directory tag cutter and the same stack, so directories and projects
        // can nest in each other, but each must be closed with its own method to get the right end
        // tag.
        String projectTag = getOpenDirectoryItemTag( xml );

        if ( ( projectTag == null ) || ( projectTag.isEmpty() ) )
        {
            throw new IOException( "XML Parse Error: Unable to retrieve open tag for project.\n" + xml + "\n" );
        }

        indent();
        writer.write( projectTag );
        dirStack.push( dir );
    }

    public void closeProjectScanItem( File dir )
        throws IOException
    {
        logger.debug( "Closing project " + dir );

        if ( dirStack.isEmpty() )
        {
            throw new IOException( "Tried to close a project item when none were open" );
        }

        if ( !eq( dirStack.peek(), dir ) )
        {
            throw new IOException( "Tried to close a project that isn't on top of stack, " + dir );
        }

        dirStack.pop();
        indent();
        writer.write( "</project>\n" );
    }

    private static <T> boolean eq( T a, T b )
    {
        // Two nulls count as equal; a null and a non-null do not.
        return ( a != null ? a.equals( b ) : b == null );
    }

    public void writeScanItem( ScanItem scanItem )
        throws IOException
    {
        indent();
        writeObject( scanItem );
    }

    public void writeSummary( ScanSummary summary )
        throws IOException
    {
        logger.debug( "Writing scan summary" );
        writeObject( summary );
    }

    public void writeConfiguration( ScanConfiguration config )
        throws IOException
    {
        logger.debug( "Writing scan configuration" );
        writeObject( config );
    }

    public void writeApplication( Application app )
        throws IOException
    {
        logger.debug( "Writing scan application" );
        writeObject( app );
    }

    public void writeRepository( Repository repo )
        throws IOException
    {
        logger.debug( "Writing scan repository" );
        writeObject( repo );
    }

    @Override
    public void close()
        throws IOException
    {
        logger.debug( "Closing writer" );
        // Closing the outer writer also closes the gzip stream in file mode; in writer mode it
        // closes the caller's writer.
        writer.close();
    }

    private void writeObject( Object obj )
        throws IOException
    {
        // A null object writes nothing, not even the newline.
        if ( obj != null )
        {
            try
            {
                xstream.toXML( obj, writer );
                writer.write( "\n" );
            }
            catch ( XStreamException e )
            {
                throw new IOException( e.getMessage(), e );
            }
        }
    }

    private void indent()
        throws IOException
    {
        indent( dirStack.size() );
    }

    /**
     * Two spaces per level: depth 3 gives six spaces, depth 0 none.
     */
    private void indent( int depth )
        throws IOException
    {
        for ( int i = 0; i < depth; i++ )
        {
            writer.write( "  " );
        }
    }
}
