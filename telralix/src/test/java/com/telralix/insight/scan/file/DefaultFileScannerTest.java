/*
 * Runs the default file scanner over fixture folders, jars and a project description, and checks
 * the scan model and summary counters it fills. Most tests build the ScanFixtures folder, set
 * configuration properties from key/value pairs, scan it into memory, and find items by path or by
 * name hash. Other tests cover project scans through ScanBuilder, both in memory and streamed to
 * gzip XML through a ScanWriter. The rest cover reported archive types, filters, the depth limit,
 * anonymization, Java type hashes, the application version and error counting.
 */
package com.telralix.insight.scan.file;

import static com.telralix.insight.scan.file.ScanFixtures.folder;
import static com.telralix.insight.scan.file.ScanFixtures.item;
import static com.telralix.insight.scan.file.ScanFixtures.scanner;
import static com.telralix.insight.scan.file.ScanFixtures.sha1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telralix.insight.scan.model.Application;
import com.telralix.insight.scan.model.ArtifactId;
import com.telralix.insight.scan.model.DirectoryScanItem;
import com.telralix.insight.scan.model.ProjectScanItem;
import com.telralix.insight.scan.model.ReverseLookupTable;
import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.ScanConfiguration;
import com.telralix.insight.scan.model.ScanItem;
import com.telralix.insight.scan.model.ScanSummary;
import com.telralix.insight.scan.model.io.ScanWriter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class DefaultFileScannerTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Sets each key/value pair as a configuration property, then scans the single file with a
     * fresh lookup table and no writer, so all results land in the returned scan; keysAndValues
     * must hold an even number of strings.
     */
    private Scan scan( File file, String... keysAndValues )
    {
        Scan scan = new Scan();
        for ( int i = 0; i < keysAndValues.length; i += 2 )
        {
            scan.getConfiguration().setProperty( keysAndValues[i], keysAndValues[i + 1] );
        }
        scanner().scan( new ScanRequest( scan, new ReverseLookupTable(), Collections.singletonList( file ), null ) );
        return scan;
    }

    @Test
    public void scansFolderWithNestedArchivesIntoModel()
        throws IOException
    {
        File root = folder( tmp.newFolder( "root" ) );
        Scan scan = scan( root );

        List<ScanItem> items = scan.getItems();
        assertEquals( 5, items.size() );
        // The item hash is the first 20 hex characters of the content's SHA-1, and the size of 6
        // is the byte length of "hello\n".
        assertEquals( sha1( "hello\n" ).substring( 0, 20 ), item( items, "a.txt" ).getSha1() );
        // Even with no proprietary packages configured, the plain file records proprietaryPackages
        // as its no-path reason.
        assertEquals( "proprietaryPackages", item( items, "a.txt" ).getNoPathReason() );
        assertEquals( 6, item( items, "a.txt" ).getSize() );

        DirectoryScanItem jar = (DirectoryScanItem) item( items, "lib.jar" );
        // The jar's two entries, pom.properties and the class file, become its child items.
        assertEquals( 2, jar.getItems().size() );
        ArtifactId id = jar.getIds().get( 0 );
        assertEquals( "maven", id.getKind() );
        // The coordinates g:a:1.0 from pom.properties are reported as a maven id, hashed by
        // default to the full 40-character SHA-1.
        assertEquals( sha1( "g:a:1.0" ), id.getId() );

        DirectoryScanItem zip = (DirectoryScanItem) item( items, "outer.zip" );
        // An archive inside an archive is opened too and yields the same two children.
        DirectoryScanItem nested = (DirectoryScanItem) item( zip.getItems(), "lib.jar" );
        assertEquals( 2, nested.getItems().size() );
        assertNotNull( item( nested.getItems(), "pom.properties" ).getSha1() );

        ScanSummary summary = scan.getSummary();
        // Class files 3 are Req.class plus the class in each of the two lib.jar copies, and
        // archives 3 are lib.jar, outer.zip and the copy inside it; no errors are counted.
        assertEquals( Arrays.asList( 7, 3, 3, 2, 0 ), Arrays.asList( summary.getFiles(), summary.getClassFiles(),
            summary.getArchives(), summary.getDirectories(), summary.getErrorCount() ) );

        // Turning anonymizeArtifactIds off keeps the coordinates in plain text.
        Scan plain = scan( root, "anonymizeArtifactIds", "false" );
        assertEquals( "g:a:1.0", item( plain.getItems(), "lib.jar" ).getIds().get( 0 ).getId() );

        // Entries scanned as roots: a jar kept shallow, a class file, and a jar that cannot be read.
        File gone = new File( tmp.getRoot(), "gone.jar" );
        // A symlink to a target that does not exist gives a root that has a name but cannot be
        // read.
        Files.createSymbolicLink( gone.toPath(), new File( tmp.getRoot(), "missing" ).toPath() );
        Scan roots = new Scan();
        roots.getConfiguration().setProperty( "resourceDetails", "false" );
        scanner().scan( new ScanRequest( roots, new ReverseLookupTable(), Arrays.asList(
            ScanFixtures.jar( tmp.newFile( "single.jar" ) ), new File( root, "Req.class" ), gone ), null ) );
        // With resourceDetails false, the jar root is listed without children.
        assertTrue( roots.getItems().get( 0 ).getItems().isEmpty() );
        assertEquals( 1, roots.getSummary().getClassFiles() );
        // The dangling link counts as one inaccessible file, and the scan still completes.
        assertEquals( 1, roots.getSummary().getInaccessibleFiles() );
    }

    /**
     * Builds a project request with pom.xml, two dependency groups, a real jar, two paths that
     * exist only as names, and an aliased jar. The first group is direct and has child x:y:2; the
     * second is indirect and has none. The caller's overrides map is filled here and handed to the
     * builder, so the test can read back what the scan stores in it.
     */
    private ScanBuilder project( Scan scan, ScanWriter writer, Map<File, String> overrides )
        throws IOException
    {
        File dir = tmp.getRoot();
        // Neither over nor broken is created on disk; over takes its hash from this entry, while
        // the empty entry for broken leaves that item flagged with an error.
        overrides.put( new File( dir, "over" ), "0123456789abcdef0123" );
        overrides.put( new File( dir, "broken" ), "" );
        return new ScanBuilder( scan, writer ).setOutputFile( dir ).setProject( "proj", "1.0", new File( dir, "pom.xml" ) )
            .addGroup( "g:a:1", true, Arrays.asList( "x:y:2" ) ).addGroup( "g:b:1", false, null )
            .addPathName( ScanFixtures.jar( new File( dir, "lib.jar" ) ), "lib-id" )
            .addPathName( new File( dir, "over" ), "over-id" ).addPathName( new File( dir, "broken" ), "broken-id" )
            .addPathAlias( ScanFixtures.jar( new File( dir, "alias.jar" ) ), "alias-id" ).setOverrideNames( overrides );
    }

    @Test
    public void scansProjectIntoModelAndThroughWriter()
        throws Exception
    {
        Scan scan = new Scan();
        Map<File, String> overrides = new HashMap<File, String>();
        scanner().scan( project( scan, null, overrides ) );

        ProjectScanItem project = (ProjectScanItem) scan.getItems().get( 0 );
        // The project item carries the pom file's name as its path.
        assertEquals( "pom.xml", project.getPath() );
        // Both dependency groups are listed, including the indirect one without children.
        assertEquals( 2, project.getDependencies().size() );
        List<? extends ScanItem> items = project.getItems();
        ScanItem lib = item( items, "lib.jar" );
        assertEquals( 2, lib.getItems().size() );
        // The scan writes the jar's computed hash back into the overrides map under the jar's
        // file.
        assertEquals( lib.getSha1(), overrides.get( new File( tmp.getRoot(), "lib.jar" ) ) );
        assertEquals( "0123456789abcdef0123", item( items, "over" ).getSha1() );
        assertEquals( Boolean.TRUE, item( items, "broken" ).getHasError() );
        // The aliased jar takes the alias as its id.
        assertEquals( "alias-id", item( items, "alias.jar" ).getId() );
        // Archives 2 are lib.jar and alias.jar.
        assertEquals( 2, scan.getSummary().getArchives() );

        File out = new File( tmp.getRoot(), "project.xml.gz" );
        ScanWriter writer = new ScanWriter( out, LoggerFactory.getLogger( "test" ) );
        Scan streamed = new Scan();
        // The streamed run opens the scan on the writer before scanning and closes the scan and
        // then the writer afterwards; the file is parsed only after both closes.
        writer.openScan( streamed );
        scanner().scan( project( streamed, writer, new HashMap<File, String>() ) );
        writer.closeScan();
        writer.close();

        Document doc = ScanFixtures.parseGzip( out );
        XPath xpath = XPathFactory.newInstance().newXPath();
        // Dependencies nest, so the direct group g:a:1 holds x:y:2 as an inner dep element.
        assertEquals( "x:y:2", xpath.evaluate( "/scan/project/dependencies/dep[@id='g:a:1'][@direct='true']/dep/@id", doc ) );
        assertEquals( "false", xpath.evaluate( "/scan/project/dependencies/dep[@id='g:b:1']/@direct", doc ) );
        // In the XML, the named paths appear as dir elements keyed by their given ids.
        assertEquals( "2", xpath.evaluate( "count(/scan/project/dir[@id='lib-id']/item)", doc ) );
        assertEquals( "true", xpath.evaluate( "/scan/project/dir[@id='broken-id']/@hasError", doc ) );
        assertEquals( "1", xpath.evaluate( "count(/scan/project/dir[@id='alias-id'])", doc ) );
        // The broken path is flagged on its item but is not counted in the summary's error count.
        assertEquals( 0, streamed.getSummary().getErrorCount() );
    }

    @Test
    public void reportsSupportedArchiveTypes()
    {
        // The default archive extensions are reported in sorted order.
        assertEquals( "[ear, har, jar, sar, war, zip]", scanner().getSupportedArchiveTypes( new ScanConfiguration() ).toString() );

        ScanConfiguration config = new ScanConfiguration();
        // Setting zip replaces zip in the list with foo and bar, split on both '|' and ','; bad.x
        // is left out and the result stays sorted.
        config.setProperty( "zip", "foo|bad.x,bar" );
        assertEquals( "[bar, ear, foo, har, jar, sar, war]", scanner().getSupportedArchiveTypes( config ).toString() );
    }

    @Test
    public void filtersSkipDotFoldersAndExcludedFiles()
        throws IOException
    {
        File root = folder( tmp.newFolder( "root" ) );
        // Excluding every .txt file drops a.txt and sub/c.txt, leaving three top-level items and
        // five files instead of seven.
        Scan scan = scan( root, "fileExcludes", "**/*.txt" );
        assertEquals( 3, scan.getItems().size() );
        assertEquals( 5, scan.getSummary().getFiles() );

        // Clearing dirExcludes lets .hidden/b.txt in, giving eight files, so the default excludes
        // are what skip the dot folder.
        Scan all = scan( root, "dirExcludes", "" );
        assertEquals( 8, all.getSummary().getFiles() );
    }

    @Test
    public void proprietaryPackagesKeepPathsAndRegexesMarkArchives()
        throws IOException
    {
        File root = folder( tmp.newFolder( "root" ) );
        // The regex marks only the top-level lib.jar as proprietary by its path; the package
        // setting names the package of the jar's class entry.
        Scan scan = scan( root, "proprietaryPackages", "com.acme", "proprietaryRegexes", "root/lib\\.jar$" );

        DirectoryScanItem jar = (DirectoryScanItem) item( scan.getItems(), "lib.jar" );
        assertEquals( Boolean.TRUE, jar.isProprietary() );
        // outer.zip does not match the regex, so its flag is null rather than false.
        assertNull( item( scan.getItems(), "outer.zip" ).isProprietary() );

        ScanItem named = item( jar.getItems(), "com/acme/X.class" );
        // A class in a proprietary package keeps its path and gets no name hash.
        assertNull( named.getNameSha1() );
        ScanItem hidden = item( jar.getItems(), "pom.properties" );
        // Other entries lose their path and record the reason instead, so item() finds them by
        // name hash.
        assertNull( hidden.getPath() );
        assertEquals( "proprietaryPackages", hidden.getNoPathReason() );
    }

    @Test
    public void maxDepthStopsBelowRoot()
        throws IOException
    {
        // With maxDepth 1, lib.jar is not opened and only two files are counted.
        Scan scan = scan( folder( tmp.newFolder( "root" ) ), "maxDepth", "1" );

        assertTrue( item( scan.getItems(), "lib.jar" ).getItems().isEmpty() );
        assertEquals( 2, scan.getSummary().getFiles() );
    }

    @Test
    public void anonymizePathsHashesPaths()
        throws IOException
    {
        Scan scan = scan( folder( tmp.newFolder( "root" ) ), "anonymizePaths", "true" );

        // An anonymized item's path is the full SHA-1 of its name, which item() matches directly;
        // nameSha1 is the first 20 hex characters of that same hash.
        DirectoryScanItem zip = (DirectoryScanItem) item( scan.getItems(), sha1( "outer.zip" ) );
        assertEquals( sha1( "outer.zip" ).substring( 0, 20 ), zip.getNameSha1() );
        // Entries inside the archive are hashed the same way.
        assertNotNull( item( zip.getItems(), sha1( "lib.jar" ) ) );
    }

    @Test
    public void javaTypeHashesFillEveryClassDigest()
        throws IOException
    {
        // Both Java type options are on, so the class gets every single hash and every member hash
        // array.
        Scan scan = scan( folder( tmp.newFolder( "root" ) ), "hashJavaTypes", "true", "hashJavaTypeMembers", "true" );

        ScanItem type = item( scan.getItems(), "Req.class" );
        for ( String hash : Arrays.asList( type.getSha1JA001(), type.getSha1JB001(), type.getSha1JC001(),
            type.getSha1JD001(), type.getSha1KA001(), type.getSha1LA001() ) )
        {
            // Each single hash must be 40 lower-case hex characters.
            assertTrue( hash, hash.matches( "[0-9a-f]{40}" ) );
        }
        for ( String[] hashes : Arrays.asList( type.getSha1KB001(), type.getSha1KC001(), type.getSha1KD001(),
            type.getSha1LB001(), type.getSha1LC001(), type.getSha1LD001() ) )
        {
            // Each member array must hold more than one hash for the fixture class.
            assertTrue( hashes.length > 1 );
        }
        // Two of the hash kinds must differ for the same class, so they are not computed from
        // identical input.
        assertTrue( !type.getSha1JA001().equals( type.getSha1JC001() ) );
        // A non-class file gets no Java type hashes.
        assertNull( item( scan.getItems(), "a.txt" ).getSha1JA001() );
    }

    @Test
    public void applicationVersionComesFromSingleJar()
        throws IOException
    {
        Scan scan = new Scan();
        scan.setApplication( new Application() );
        ReverseLookupTable table = new ReverseLookupTable();
        scanner().scan( new ScanRequest( scan, table, Collections.singletonList( ScanFixtures.jar( tmp.newFile( "app.jar" ) ) ), null ) );

        // The version matches the 1.0 in the jar's pom.properties, and the artifact id stays
        // hashed.
        assertEquals( "1.0", scan.getApplication().getVersion() );
        assertEquals( sha1( "g:a:1.0" ), scan.getItems().get( 0 ).getIds().get( 0 ).getId() );
    }

    @Test
    public void simulatedExceptionIsCountedInSummary()
        throws IOException
    {
        Scan scan = new Scan();
        scan.getSummary().setFiles( 5 );
        DefaultFileScanner scanner = scanner();
        // Both scans below, one by file list and one by builder, then fail. Each adds one error,
        // the preset file count of 5 is left alone, and no items are added.
        scanner.setSimulateExceptionForTests( new IOException( "simulated" ) );

        // A null lookup table is accepted here.
        scanner.scan( new ScanRequest( scan, null, Collections.singletonList( tmp.getRoot() ), null ) );
        scanner.scan( new ScanBuilder( scan ) );

        assertEquals( 2, scan.getSummary().getErrorCount() );
        assertEquals( 5, scan.getSummary().getFiles() );
        assertTrue( scan.getItems().isEmpty() );
    }
}
