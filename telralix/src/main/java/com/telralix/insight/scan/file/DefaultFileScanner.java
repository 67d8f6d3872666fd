/*
 * Walks files, directories and archives into scan items and adds their counts to the scan summary,
 * along two paths. scan(ScanRequest) walks each request entry with its own visitor into the
 * request's container, then may fill in the application version from the only item's only artifact
 * id. scan(ScanBuilder) builds one project item with its dependency tree, scans each library
 * directory through a FileTreeScanner unless a hash for it is already known, and walks the path
 * aliases with visitors. Each call keeps its own ScanStatistics, which is added to the summary at
 * the end even after a caught failure; getArchiveDetector decides which extensions are opened as
 * archives.
 */
package com.telralix.insight.scan.file;

import com.telralix.insight.scan.anon.Anonymizer;
import com.telralix.insight.scan.model.Application;
import com.telralix.insight.scan.model.ArtifactId;
import com.telralix.insight.scan.model.Dependency;
import com.telralix.insight.scan.model.DirectoryScanItem;
import com.telralix.insight.scan.model.ProjectScanItem;
import com.telralix.insight.scan.model.ReverseLookupTable;
import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.ScanConfiguration;
import com.telralix.insight.scan.model.ScanItem;
import com.telralix.insight.scan.model.ScanSummary;
import com.telralix.insight.scan.model.io.ScanWriter;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;

import zz.ArchiveDetectors;
import zz.DefaultFileWalker;
import zz.Digester;
import zz.FileWalker;
import de.schlichtherle.truezip.file.TArchiveDetector;
import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.fs.FsScheme;

/**
 * A file scanner walks files, directories and archives, records their details such as hashes as scan items and
 * updates the summary of the scan.
 */
@Named
public class DefaultFileScanner
    implements FileScanner
{

    private final Logger log;

    /**
     * Handed to every visitor and tree scanner created here, and used directly to restore the
     * artifact id when filling in the application version.
     */
    private final Anonymizer anonymizer;

    /**
     * Handed unchanged to every visitor and tree scanner this class creates.
     */
    private final Digester digester;

    /**
     * Creates a new file scanner with the specified components.
     * 
     * @param digester The digester used to compute hash codes.
     * @param anonymizer The anonymizer used to obfuscate the results.
     * @param log The logger to use.
     */
    @Inject
    public DefaultFileScanner( Digester digester, Anonymizer anonymizer, Logger log )
    {
        this.digester = digester;
        this.anonymizer = anonymizer;
        this.log = log;
    }

    /**
     * Entries are walked in list order. An exception stops the remaining entries, is logged and
     * counted as one error, and the summary is still updated with whatever was counted before it.
     */
    @Override
    public void scan( ScanRequest request )
    {
        Scan scan = request.getScan();
        ScanStatistics stats = new ScanStatistics();

        try
        {
            // When a test exception has been set it is thrown here, so it goes through the same
            // catch block as a real scan failure.
            if ( simulateExceptionForTests != null )
            {
                throw simulateExceptionForTests;
            }

            // May be null; then no files are registered and each visitor receives null.
            ReverseLookupTable lookupTable = request.getLookupTable();

            FileWalker walker = new DefaultFileWalker();

            TArchiveDetector detector = getArchiveDetector( scan.getConfiguration() );
            log.debug( "Using archive detector {}", detector );

            for ( Iterator<ScanRequest.ScanEntry> it = request.getEntries().iterator(); it.hasNext(); )
            {
                ScanRequest.ScanEntry entry = it.next();
                // Made absolute first, so a relative entry resolves against the working directory
                // both when it is registered and when its prefix is computed.
                File file = entry.file.getAbsoluteFile();
                if ( null != lookupTable )
                {
                    lookupTable.addFile( file );
                }
                // An explicit entry prefix wins; otherwise getPrefix derives one from the base
                // directory. For example, with no base directory, /work/lib/a.jar gets the prefix
                // a.jar.
                ScanFileVisitor visitor =
                    new ScanFileVisitor( scan, request.getContainer(),
                                         ( entry.prefix != null ) ? entry.prefix : getPrefix( file, request.getBaseDir() ),
                                         entry.label, stats, lookupTable, digester, anonymizer, log,
                                         request.getWriter() );
                // The TFile carries the configured detector, so the walker opens files with
                // matching extensions as archives.
                walker.walk( new TFile( file, detector ), visitor );
            }
        }
        catch ( Exception e )
        {
            // The message and the stack trace are logged separately; only the error counter
            // carries the failure into the summary.
            log.error( e.getMessage() );
            log.error( "Error details:", e );
            stats.errors.incrementAndGet();
        }

        // Placed after the try block, so counts from entries walked before a failure are kept.
        updateSummary( scan.getSummary(), stats );

        // If no version has been set and the scan holds a single item with a single artifact id,
        // the version is taken from that artifact.

        Application application = scan.getApplication();
        if ( application != null )
        {
            // A null or empty version counts as unset, and a version that is already set is never
            // replaced.
            if ( null == application.getVersion() || 0 >= application.getVersion().length() )
            {
                List<ScanItem> items = scan.getItems();
                // Exactly one item with exactly one id is required; zero or several leave the
                // version unset.
                if ( 1 == items.size() )
                {
                    ScanItem item = items.get( 0 );
                    List<ArtifactId> ids = item.getIds();

                    if ( 1 == ids.size() )
                    {
                        ArtifactId id = ids.get( 0 );
                        // The stored id goes through the anonymizer's restore with the request's
                        // lookup table, and a new ArtifactId of the same kind is built from the
                        // result to supply the version.
                        String restoredId = anonymizer.restoreArtifactId( id.getId(), request.getLookupTable() );
                        ArtifactId aid = new ArtifactId( id.getKind(), restoredId );
                        application.setVersion( aid.getVersion() );
                    }
                }
            }
        }
    }

    /**
     * Builds a single project item. Its dependencies, library directories and path aliases are
     * added in that order, and a writer, when present, receives the project open before all of
     * them and the close after them.
     */
    @Override
    public void scan( ScanBuilder scanBuilder )
    {
        Scan scan = scanBuilder.getScan();
        ScanStatistics stats = new ScanStatistics();

        try
        {
            if ( simulateExceptionForTests != null )
            {
                throw simulateExceptionForTests;
            }

            TArchiveDetector detector = getArchiveDetector( scan.getConfiguration() );
            log.debug( "Using archive detector {}", detector );

            final ScanWriter writer = scanBuilder.getWriter();
            final ScanOptions options = new ScanOptions( scan.getConfiguration() );

            ProjectScanItem project =
                new ProjectScanItem( scanBuilder.getProjectVersion(), scanBuilder.getProjectName() );

            // The project path is relative to the output file when possible, and otherwise the
            // project file's bare name; it stays null when there is no project file and no
            // relative path.
            String relPath =
                ScanFileUtils.relativePath( scanBuilder.getProjectFile(), scanBuilder.getOutputFile() );
            if ( relPath == null && scanBuilder.getProjectFile() != null )
            {
                relPath = scanBuilder.getProjectFile().getName();
            }
            project.setPath( relPath );

            // Each map key becomes one top-level dependency; a null or empty list yields a
            // dependency without children.
            for ( Map.Entry<String, List<String>> mapEntry : scanBuilder.getDependencies().entrySet() )
            {
                String key = mapEntry.getKey();
                // A key is a direct dependency only when it also appears in the builder's direct
                // dependencies; its list entries become nested dependencies.
                boolean isDirect = scanBuilder.getDirectDependencies().contains( key );
                Dependency dependency = new Dependency();
                dependency.setId( key );
                dependency.setDirect( isDirect );

                List<String> list = mapEntry.getValue();
                if ( list != null && ! list.isEmpty() )
                {
                    for ( String artifact : list )
                    {
                        Dependency submodule = new Dependency();
                        submodule.setId( artifact );
                        dependency.addDependency( submodule );
                    }
                }

                project.addDependency( dependency );
            }

            // Without a writer the project is kept in memory on the scan; with one it is streamed
            // and closed once the aliases are done.
            if ( writer == null )
            {
                scan.addItem( project );
            }
            else
            {
                writer.openProjectScanItem( project, scanBuilder.getProjectFile() );
            }

            final FileTreeScanner treeScanner =
                new FileTreeScanner( log, digester, anonymizer, scanBuilder, options, stats );

            // The builder's map is both read and written: a present entry skips scanning that
            // directory, and a scanned directory's hash is stored back into it.
            Map<File, String> overrideSha1s = scanBuilder.getOverrideSha1s();

            for ( Map.Entry<File, String> mapEntry : scanBuilder.getLibraries().entrySet() )
            {
                File dir = mapEntry.getKey();
                String libId = mapEntry.getValue();

                DirectoryScanItem library = new DirectoryScanItem();
                library.setPath( dir.getName() );
                library.setId( libId );
                library.setDependency( true );

                // In memory the library joins the project before its hash is known. When
                // streaming, this method writes the library only on the override branch; otherwise
                // FileTreeScanner opens and closes it on the writer.
                if (writer == null)
                {
                    project.addItem( library );
                }

                String sha1 = (overrideSha1s != null) ? overrideSha1s.get( dir ) : null;

                // An empty string is what gets stored below for a directory whose scan left no
                // hash, so the library is marked as having an error instead of being scanned
                // again.
                if (sha1 != null)
                {
                    if ( sha1.isEmpty() )
                    {
                        library.setHasError();
                    }
                    else
                    {
                        library.setSha1( sha1 );
                    }
                    if (writer != null)
                    {
                        writer.writeScanItem( library );
                    }
                }
                else
                {
                    // FileTreeScanner fills the library's hashes and file items and adds its
                    // counts to this call's statistics.
                    treeScanner.scanDirectory( new TFile( dir, detector ), library );
                    sha1 = library.getSha1();
                    if ( overrideSha1s != null )
                    {
                        // A null hash is stored as an empty string so the missing result is still
                        // remembered. For example, a directory whose hashing failed maps to "" and
                        // is later marked with setHasError.
                        overrideSha1s.put( dir, ( sha1 == null ) ? "" : sha1 );
                    }
                }
            }

            // Each alias key is walked like a request entry, but its prefix is relative to the
            // output file, its label is the alias value, its items go into the project, and no
            // lookup table is used.
            for ( Map.Entry<File, String> mapEntry : scanBuilder.getPathAliases().entrySet() )
            {
                File file = mapEntry.getKey();
                String fileName = mapEntry.getValue();

                ScanFileVisitor visitor =
                    new ScanFileVisitor( scan, project, getPrefix( file, scanBuilder.getOutputFile() ),
                            fileName, stats, null, digester, anonymizer, log, scanBuilder.getWriter() );
                FileWalker walker = new DefaultFileWalker();
                walker.walk( new TFile( file, detector ), visitor );
            }

            if ( writer != null )
            {
                writer.closeProjectScanItem( scanBuilder.getProjectFile() );
            }
        }
        catch ( Exception e )
        {
            log.error( e.getMessage() );
            log.error( "Error details:", e );
            stats.errors.incrementAndGet();
        }

        updateSummary( scan.getSummary(), stats );
    }

    /**
     * Adds this call's counters to the summary's existing totals, so repeated scans into the same
     * Scan accumulate. Unreadable archives are reported as inaccessible files.
     */
    private void updateSummary( ScanSummary summary, ScanStatistics stats )
    {
        summary.setArchives( summary.getArchives() + stats.archives.get() );
        summary.setDirectories( summary.getDirectories() + stats.directories.get() );
        summary.setFiles( summary.getFiles() + stats.files.get() );
        summary.setClassFiles( summary.getClassFiles() + stats.classFiles.get() );
        summary.setInaccessibleFiles( summary.getInaccessibleFiles() + stats.unreadableArchives.get() );
        summary.setErrorCount( summary.getErrorCount() + stats.errors.get() );
    }

    /**
     * Gets the archive detector to use for the specified set of configuration properties. The archive detector
     * provides information about the supported file extensions for archives.
     */
    private TArchiveDetector getArchiveDetector( ScanConfiguration config )
    {
        // Each extension kind is read from a configuration key equal to its constant name
        // lower-cased with the English locale, so the key does not depend on the default locale;
        // the default value is null.
        Map<ArchiveDetectors.Extension, String> mapping = new HashMap<ArchiveDetectors.Extension, String>();
        for ( ArchiveDetectors.Extension ext : ArchiveDetectors.Extension.values() )
        {
            String names = config.getString( null, ext.name().toLowerCase( Locale.ENGLISH ) );
            mapping.put( ext, names );
        }
        // Collects the extensions ArchiveDetectors.create reports as invalid. They are only
        // logged, sorted, as a warning.
        Set<String> illegal = new TreeSet<String>();
        TArchiveDetector detector = ArchiveDetectors.create( mapping, illegal );
        if ( !illegal.isEmpty() )
        {
            log.warn( "Ignored invalid file extensions {}", illegal );
        }
        return detector;
    }

    /**
     * Returns null for a null file. Otherwise it returns the path relative to base, falling back
     * to the bare file name when base is null or no relative path is found.
     */
    static String getPrefix( File file, File base )
    {
        if ( file == null )
        {
            return null;
        }

        String prefix = ( base != null ) ? ScanFileUtils.relativePath( file, base ) : null;
        if ( prefix == null )
        {
            prefix = file.getName();
        }

        return prefix;
    }

    /**
     * Lists, sorted, the scheme strings the configured detector maps, minus the file and exe
     * schemes.
     */
    @Override
    public Set<String> getSupportedArchiveTypes( ScanConfiguration config )
    {
        TArchiveDetector detector = getArchiveDetector( config );
        Set<String> schemes = new TreeSet<String>();
        for ( Map.Entry<FsScheme, ?> e : detector.get().entrySet() )
        {
            schemes.add( e.getKey().toString() );
        }
        schemes.remove( "file" );
        schemes.remove( "exe" );
        return schemes;
    }

    // Exception to simulate when scan should throw it
    private Exception simulateExceptionForTests = null;

    /**
     * Simulate an exception when scan is performed by throwing the exception.
     * 
     * @param e The exception
     */
    public void setSimulateExceptionForTests( Exception e )
    {
        // The exception stays set until it is replaced with null, so every later scan call on this
        // instance fails the same way.
        this.simulateExceptionForTests = e;
    }

}
