/*
 * Checks that ScanWriter produces gzip XML that passes the same checks whether a scan streams
 * through it during scanning or is written whole afterwards. Both runs scan the fixture folder
 * with member hashing on. Further tests check that the writer refuses a second open and closing
 * directories out of order.
 */
package com.telralix.insight.scan.file;

import static com.telralix.insight.scan.file.ScanFixtures.folder;
import static com.telralix.insight.scan.file.ScanFixtures.parseGzip;
import static com.telralix.insight.scan.file.ScanFixtures.scanner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telralix.insight.scan.model.DirectoryScanItem;
import com.telralix.insight.scan.model.ReverseLookupTable;
import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.io.ScanWriter;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class ScanWriterTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final XPath xpath = XPathFactory.newInstance().newXPath();

    private Scan newScan()
    {
        Scan scan = new Scan();
        // Member hashing is on so the class item gets array-valued hash attributes.
        scan.getConfiguration().setProperty( "hashJavaTypeMembers", "true" );
        return scan;
    }

    private void assertScanXml( File file )
        throws Exception
    {
        Document doc = parseGzip( file );
        // Expects the root to carry version 2.13 and the summary to count seven files.
        assertEquals( "2.13", xpath.evaluate( "/scan/@version", doc ) );
        // Both lib.jar and outer.zip are dir elements, so these two are the only top-level dirs.
        assertEquals( "2", xpath.evaluate( "count(/scan/dir)", doc ) );
        assertEquals( "2", xpath.evaluate( "count(/scan/dir[@path='lib.jar']/item)", doc ) );
        assertEquals( "2", xpath.evaluate( "count(/scan/dir[@path='outer.zip']/dir[@path='lib.jar']/item)", doc ) );
        assertEquals( "7", xpath.evaluate( "/scan/summary/files", doc ) );

        // One attribute each for the array hashes, joined with ','.
        String methods = xpath.evaluate( "/scan/item[@sha1KC001]/@sha1KC001", doc );
        // The pattern requires at least two comma-joined 40-character hashes.
        assertTrue( methods, methods.matches( "[0-9a-f]{40}(,[0-9a-f]{40})+" ) );
    }

    @Test
    public void streamsAndWritesWholeScanAsGzipXml()
        throws Exception
    {
        File root = folder( tmp.newFolder( "root" ) );
        List<File> files = Collections.singletonList( root );

        File streamed = new File( tmp.getRoot(), "out/streamed.xml.gz" );
        Scan scan = newScan();
        ScanWriter writer = new ScanWriter( streamed, LoggerFactory.getLogger( "test" ) );
        writer.openScan( scan );
        // Passing the writer hands the scanner the output for its items.
        scanner().scan( new ScanRequest( scan, new ReverseLookupTable(), files, writer ) );
        // In the streamed run the summary is written explicitly before the scan is closed.
        writer.writeSummary( scan.getSummary() );
        writer.closeScan();
        writer.close();
        assertScanXml( streamed );

        File whole = new File( tmp.getRoot(), "whole.xml.gz" );
        Scan inMemory = newScan();
        scanner().scan( new ScanRequest( inMemory, new ReverseLookupTable(), files, null ) );
        // writeWholeScan writes a finished in-memory scan in a single call, including its
        // configuration.
        new ScanWriter( whole, LoggerFactory.getLogger( "test" ) ).writeWholeScan( inMemory );
        assertScanXml( whole );
        // Each configuration entry is written as two string elements, key then value.
        assertEquals( "true", xpath.evaluate( "/scan/configuration//entry[string='hashJavaTypeMembers']/string[2]",
            parseGzip( whole ) ) );
    }

    @Test
    public void refusesSecondOpenScanAndUnnestedClose()
        throws IOException
    {
        // The writer also accepts any character Writer, so nothing reaches disk in this test.
        ScanWriter writer = new ScanWriter( new StringWriter(), LoggerFactory.getLogger( "test" ) );
        writer.openScan( new Scan() );
        try
        {
            // A second openScan on the same writer throws IOException.
            writer.openScan( new Scan() );
            fail( "second openScan" );
        }
        catch ( IOException expected )
        {
        }

        // Directories must close innermost first, so closing outer while inner is still open
        // throws IOException.
        writer.openDirectoryScanItem( new DirectoryScanItem(), new File( "outer" ) );
        writer.openDirectoryScanItem( new DirectoryScanItem(), new File( "inner" ) );
        try
        {
            writer.closeDirectoryScanItem( new File( "outer" ) );
            fail( "closed a directory that is not the innermost" );
        }
        catch ( IOException expected )
        {
        }
    }
}
