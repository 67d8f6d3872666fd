/*
 * Builds the files the scanner tests read and joins a scanner to a digester, an anonymizer and a
 * logger. Class bytes come from this package's compiled ScanRequest class on the classpath. Jars
 * built here hold a pom.properties with coordinates g:a:1.0, which the tests see as artifact ids
 * and application versions. item() matches either a plain path or the 20-character prefix of a
 * name's SHA-1, so the same lookup works when names are hashed.
 */
package com.telralix.insight.scan.file;

import com.telralix.insight.scan.anon.Anonymizer;
import com.telralix.insight.scan.model.ScanItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

import zz.Digester;

/**
 * Test files and the scanner joined as the example joins it.
 */
class ScanFixtures
{
    /**
     * These coordinates come back in the tests as the artifact id g:a:1.0 and the application
     * version 1.0.
     */
    static final byte[] POM_PROPERTIES = "groupId=g\nartifactId=a\nversion=1.0\n".getBytes( StandardCharsets.UTF_8 );

    static DefaultFileScanner scanner()
    {
        return new DefaultFileScanner( new Digester(), new Anonymizer(), LoggerFactory.getLogger( "test" ) );
    }

    static String sha1( String text )
    {
        // With no table nothing is recorded, and the full 40-character lower-case hex SHA-1 is
        // returned.
        return new Anonymizer().hash( text, null );
    }

    static byte[] classBytes()
        throws IOException
    {
        // The resource name resolves relative to this class's package, which yields a real
        // compiled class file.
        return read( ScanFixtures.class.getResourceAsStream( "ScanRequest.class" ) );
    }

    /**
     * A jar holding META-INF/maven/g/a/pom.properties (version 1.0) and com/acme/X.class.
     */
    static File jar( File file )
        throws IOException
    {
        return zip( file, "META-INF/maven/g/a/pom.properties", POM_PROPERTIES, "com/acme/X.class", classBytes() );
    }

    /**
     * root: a.txt, Req.class, lib.jar, outer.zip holding lib.jar, .hidden/b.txt and sub/c.txt.
     */
    static File folder( File root )
        throws IOException
    {
        write( new File( root, "a.txt" ), "hello\n".getBytes( StandardCharsets.UTF_8 ) );
        write( new File( root, "Req.class" ), classBytes() );
        File jar = jar( new File( root, "lib.jar" ) );
        // outer.zip holds a copy of lib.jar's bytes as its only entry, which gives the nested
        // archive.
        zip( new File( root, "outer.zip" ), "lib.jar", read( new FileInputStream( jar ) ) );
        // write() creates parent folders, so the dot folder and sub come into being here.
        write( new File( root, ".hidden/b.txt" ), new byte[] { 'b' } );
        write( new File( root, "sub/c.txt" ), new byte[] { 'c' } );
        return root;
    }

    /**
     * Arguments alternate entry name and byte array; an argument of the wrong type throws
     * ClassCastException.
     */
    static File zip( File file, Object... namesAndBytes )
        throws IOException
    {
        ZipOutputStream out = new ZipOutputStream( new FileOutputStream( file ) );
        for ( int i = 0; i < namesAndBytes.length; i += 2 )
        {
            out.putNextEntry( new ZipEntry( (String) namesAndBytes[i] ) );
            out.write( (byte[]) namesAndBytes[i + 1] );
        }
        out.close();
        return file;
    }

    static void write( File file, byte[] bytes )
        throws IOException
    {
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream( file );
        out.write( bytes );
        out.close();
    }

    static byte[] read( InputStream in )
        throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies until read returns -1 at end of stream, then closes the input.
        for ( int n; ( n = in.read( buffer ) ) != -1; )
        {
            out.write( buffer, 0, n );
        }
        in.close();
        return out.toByteArray();
    }

    static Document parseGzip( File file )
        throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new GZIPInputStream( new FileInputStream( file ) ) );
    }

    /**
     * The item with that path, or with the name hash of that name.
     */
    static ScanItem item( List<? extends ScanItem> items, String pathOrName )
    {
        for ( ScanItem item : items )
        {
            // Tries the plain path first, then compares the first 20 hex characters of the name's
            // SHA-1 with nameSha1.
            if ( pathOrName.equals( item.getPath() ) || sha1( pathOrName ).substring( 0, 20 ).equals( item.getNameSha1() ) )
            {
                return item;
            }
        }
        // Fails the test with the list of items when nothing matches.
        throw new AssertionError( "no item " + pathOrName + " in " + items );
    }
}
