/*
 * Runs a file scan from the command line and prints what it counted. The first argument names the
 * output file. Each later argument is either a configuration property or a path to scan. The
 * writer is opened with the scan before the request that carries it is scanned, and the summary is
 * written only after scanning returns. The counts are then printed from the same Scan object.
 */
package com.telralix.insight.scan.example;

import com.telralix.insight.scan.anon.Anonymizer;
import com.telralix.insight.scan.file.DefaultFileScanner;
import com.telralix.insight.scan.file.ScanRequest;
import com.telralix.insight.scan.model.ReverseLookupTable;
import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.ScanSummary;
import com.telralix.insight.scan.model.io.ScanWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import zz.Digester;

/**
 * Scans files and folders into a gzip XML scan: ScanExample OUT PATH... [key=value...]
 */
public class ScanExample
{
    public static void main( String[] args )
        throws Exception
    {
        // The check only asks for an output file plus one more argument, so a run whose other
        // arguments are all key=value pairs still gets through with an empty file list.
        if ( args.length < 2 )
        {
            System.err.println( "usage: ScanExample OUT PATH... [key=value...]" );
            System.exit( 2 );
        }

        Scan scan = new Scan();
        List<File> files = new ArrayList<File>();
        for ( int i = 1; i < args.length; i++ )
        {
            int eq = args[i].indexOf( '=' );
            // Only an '=' after the first character makes a property. For example, "a=b=c" gives
            // key "a" and value "b=c", because indexOf finds the first '='. An argument such as
            // "=x" is taken as a path.
            if ( eq > 0 )
            {
                scan.getConfiguration().setProperty( args[i].substring( 0, eq ), args[i].substring( eq + 1 ) );
            }
            else
            {
                files.add( new File( args[i] ) );
            }
        }

        Logger log = LoggerFactory.getLogger( ScanExample.class );
        DefaultFileScanner scanner = new DefaultFileScanner( new Digester(), new Anonymizer(), log );
        ScanWriter writer = new ScanWriter( new File( args[0] ), log );

        writer.openScan( scan );
        scanner.scan( new ScanRequest( scan, new ReverseLookupTable(), files, writer ) );
        // The summary is written after scanning and before closeScan, so it falls inside the scan
        // that openScan began.
        writer.writeSummary( scan.getSummary() );
        writer.closeScan();
        writer.close();

        // The summary is read after the writer is closed, so the printed counts come from the
        // in-memory Scan, not from the written file.
        ScanSummary summary = scan.getSummary();
        System.out.println( "files: " + summary.getFiles() );
        System.out.println( "class files: " + summary.getClassFiles() );
        System.out.println( "archives: " + summary.getArchives() );
        System.out.println( "directories: " + summary.getDirectories() );
        System.out.println( "errors: " + summary.getErrorCount() );
    }
}
