/*
 * Walks a directory tree, entering archives that TrueZIP opens as directories, and turns selected
 * files and archives into scan items. Each item holds paths, name hashes, sizes, timestamps,
 * digests and Maven ids. enterDirectory returns null to skip a subtree, this to go on with the
 * same state, or a new visitor when the container, archive depth, symlink depth or root selection
 * changes. This way every visitor's fields stay final for its own subtree. Items go either to the
 * ScanWriter, which streams archives as open/close pairs tracked in openDirectories, or, when
 * there is no writer, into the current container under a lock. Statistics, lookup table, digester,
 * anonymizer and options are passed unchanged to every visitor derived from one root.
 */
package com.telralix.insight.scan.file;

import com.telralix.insight.scan.anon.Anonymizer;
import com.telralix.insight.scan.model.ArtifactId;
import com.telralix.insight.scan.model.DirectoryScanItem;
import com.telralix.insight.scan.model.ReverseLookupTable;
import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.ScanItem;
import com.telralix.insight.scan.model.ScanItemContainer;
import com.telralix.insight.scan.model.io.ScanWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import zz.BaseFileVisitor;
import zz.DigestCalculator;
import zz.DirectoryVisitor;
import zz.FileContents;
import zz.PathFilter;
import de.schlichtherle.truezip.file.TArchiveDetector;
import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;

/**
 * Deep file visitor.
 *
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "deprecation"})
class ScanFileVisitor
    extends BaseFileVisitor
{
  // Tags the info line logged for each selected archive, so that line can be filtered apart from
  // other output.
  private static final Marker PATHS_MARKER = MarkerFactory.getDetachedMarker("PATHS");

  private final Logger logger;

  private final DigestCalculator digester;

  private final Anonymizer anonymizer;

  private final ReverseLookupTable lookupTable;

  private final ScanOptions config;

  private final ScanStatistics statistics;

  // Receives items when there is no writer. In visitors made for an archive's contents, it is that
  // archive's DirectoryScanItem.
  private final ScanItemContainer container;

  // The directory filter's own verdict on the directory this visitor covers. visitFile considers
  // files only when it is true.
  private final boolean rootSelected;

  // The length of the enclosing archive's path plus one for the separator, cut from paths inside
  // that archive. It is 0 outside any archive.
  private final int pathOffset;

  // Raised for each archive and each plain file-system directory entered. It is checked against
  // config.maxDepth.
  private final int archiveDepth;

  // Raised for each non-archive symlinked directory. It is checked against config.maxSymlinkDepth.
  private final int symlinkDepth;

  private final ScanWriter writer;

  // Joined in front of walk-relative paths for logging, the lookup table and some filters. It is
  // also the stripped path of the root itself.
  private final String basePath;

  // Given only to archive items created when archiveDepth, after incrementing, is at most 1.
  private final String itemId;

  // Holds only directories opened through the writer, so closeScanItem ignores all others.
  private final Map<File, Boolean> openDirectories = new HashMap<File, Boolean>();

  /**
   * Construct.
   */
  public ScanFileVisitor(final Scan scan,
                         final ScanItemContainer container,
                         final String basePath,
                         final String itemId,
                         final ScanStatistics statistics,
                         final ReverseLookupTable lookupTable,
                         final DigestCalculator digester,
                         final Anonymizer anonymizer,
                         final Logger logger,
                         final ScanWriter writer)
  {
    // Builds ScanOptions from the scan configuration once. Every nested visitor reuses that
    // instance.
    this(container, new ScanOptions(scan.getConfiguration()), basePath, itemId, statistics, lookupTable, digester, anonymizer, logger, writer);
  }

  /**
   * Construct.
   */
  private ScanFileVisitor(final ScanItemContainer container,
                          final ScanOptions config,
                          final String basePath,
                          final String itemId,
                          final ScanStatistics statistics,
                          final ReverseLookupTable lookupTable,
                          final DigestCalculator digester,
                          final Anonymizer anonymizer,
                          final Logger logger,
                          final ScanWriter writer)
  {
    // The root visitor starts with offset and both depths at 0. Root selection comes from the
    // directory filter's verdict on the empty path.
    this(container,
        0,
        0,
        0,
        PathFilter.Selection.SELECTED.equals(config.dirFilter.select("")),
        basePath,
        itemId,
        config,
        statistics,
        lookupTable,
        digester,
        anonymizer,
        logger,
        writer);
  }

  /**
   * Construct.
   */
  private ScanFileVisitor(final ScanItemContainer container,
                          final int pathOffset,
                          final int archiveDepth,
                          final int symlinkDepth,
                          final boolean rootSelected,
                          final String basePath,
                          final String itemId,
                          final ScanOptions config,
                          final ScanStatistics statistics,
                          final ReverseLookupTable lookupTable,
                          final DigestCalculator digester,
                          final Anonymizer anonymizer,
                          final Logger logger,
                          final ScanWriter writer)
  {
    this.container = container;
    this.pathOffset = pathOffset;
    this.archiveDepth = archiveDepth;
    this.symlinkDepth = symlinkDepth;
    this.rootSelected = rootSelected;
    this.basePath = basePath;
    this.itemId = itemId;
    this.config = config;
    this.statistics = statistics;
    this.lookupTable = lookupTable;
    this.digester = digester;
    this.anonymizer = anonymizer;
    this.logger = logger;
    this.writer = writer;
  }

  // Drops an empty or null side, so joinPath("", "a/b") is "a/b" and joinPath("base", "a") is
  // "base/a".
  private String joinPath(final String a, final String b) {
    if (a == null || a.isEmpty()) {
      return b;
    }
    if (b == null || b.isEmpty()) {
      return a;
    }

    return a + '/' + b;
  }

  private String resolvePath(final String path) {
    return joinPath(basePath, path);
  }

  private void reportError(final Exception e, final ScanItem item, final String path) {
    ScanFileUtils.logScanError(statistics, e, item, resolvePath(path), logger);
  }

  //
  // Visit files and directories
  //

  @Override
  public void visitFile(final File file, final int depth, final String path) throws IOException {
    ScanItem item = null;

    try {
      TFile subject = (TFile) file;
      // A file whose name matches an archive scheme, in a directory that is not excluded, is
      // test-opened first. If it cannot be read, it is counted and recorded as a
      // DirectoryScanItem. The item is assigned before the throw so the finally block writes it
      // however the exception leaves.
      if (subject.getArchiveDetector().getScheme(subject.getName()) != null &&
          !PathFilter.Selection.EXCLUDED.equals(config.dirFilter.select(path))) {
        try {
          new TFileInputStream(file).close();
        }
        catch (IOException e) {
          statistics.unreadableArchives.incrementAndGet();

          // record a scan item so we remember the badness
          item = new DirectoryScanItem();
          // The error item gets a path only when the archive name filter selects the base-joined
          // path.
          if (config.archiveNameFilter.select(joinPath(basePath, path)) == PathFilter.Selection.SELECTED) {
            setItemPath(item, path);
          }
          throw new FileAccessException(resolvePath(path), e);
        }
      }

      PathFilter.Selection selection;
      // Files in a directory the directory filter did not select are skipped, whatever the file
      // filter says.
      if (rootSelected) {
        selection = config.fileFilter.select(path);
      }
      else {
        selection = PathFilter.Selection.NOT_INCLUDED;
      }

      if (!PathFilter.Selection.SELECTED.equals(selection)) {
        logger.debug("Not visiting {}, {}", resolvePath(path), selection);
        return;
      }

      logger.debug("Visiting {}", resolvePath(path));

      // Check if we need to analyze the path or just hash
      boolean isNamed = config.resourceNameFilter.select(stripBasePath(path)) == PathFilter.Selection.SELECTED;
      // A file that is neither named nor hashed gets no item and is not counted.
      if (!isNamed && !config.hashFiles) {
        return;
      }
      statistics.files.incrementAndGet();

      if (file.getName().endsWith(".class")) {
        statistics.classFiles.incrementAndGet();
      }

      // Created only after the skips above. A skipped file leaves item null, and writeItem then
      // writes nothing.
      item = new ScanItem();

      // NOTE: Allow this to be triggered in test cases
      if (throwOnError) {
        throw new RuntimeException("InsightFileVisitor.visitFile error on " + path);
      }

      if (isNamed) {
        setItemPath(item, path);
      }
      else {
        item.setNoPathReason(config.resourceNameFilter.noPathReason());
      }

      // set name hash
      if (config.nameHashes && (!isNamed || config.anonymizePaths)) {
        setNameHash(item, subject);
      }

      // set item size
      if (config.fileSizes) {
        setItemSize(item, subject);
      }

      // set last-modified time
      item.setLastModified(subject.lastModified());

      // set hashes
      if (config.hashFiles) {
        computeHashes(item, subject, path);
      }
    }
    catch (RuntimeException e) {
      // A runtime failure is counted and logged instead of ending the walk. The partly filled item
      // is flagged with setHasError.
      reportError(e, item, path);
    }
    finally {
      // Runs on every exit, including the early returns where item is still null.
      writeItem(item);
    }
  }


  // The local rootSelected keeps the filter's verdict before the root override. A root the filter
  // does not select is still entered, but its files are not visited.
  @Override
  public DirectoryVisitor enterDirectory(final File file, final int depth, final String path) throws IOException {
    DirectoryScanItem item = null;

    try {
      PathFilter.Selection selection = config.dirFilter.select(path);
      boolean rootSelected = PathFilter.Selection.SELECTED.equals(selection);

      // root directory is always selected
      if (path.isEmpty()) {
        selection = PathFilter.Selection.SELECTED;
      }

      // if directory is excluded, skip it
      if (PathFilter.Selection.EXCLUDED.equals(selection)) {
        logger.debug("Not entering {}, {}", resolvePath(path), selection);
        return null;
      }

      TFile subject = (TFile) file;

      if (!subject.isArchive() || PathFilter.Selection.SELECTED.equals(selection)) {
        logger.debug("Scanning {}...", resolvePath(path));
      }

      // Default to use current
      ScanItemContainer container = this.container;
      // Starts from this visitor's state. Any change below goes into a new visitor for the
      // subtree, so this visitor stays unchanged for its siblings.
      int pathOffset = this.pathOffset;
      int archiveDepth = this.archiveDepth;
      int symlinkDepth = this.symlinkDepth;

      // Detect SYM Links and update depth
      if (isSymlink(subject, path)) {
        logger.debug("Detected symlink {}", resolvePath(path));
        // A symlinked archive does not raise symlinkDepth, but it is still counted in statistics.
        if (!subject.isArchive()) {
          symlinkDepth++;
        }
        statistics.symlinks.incrementAndGet();
      }

      // jar/sar/war/ear/har etc as a 'zip', this is used to check if the archive file is treated as a zip
      TFile zipLookup = new TFile(subject.getParentFile(), subject.getName(), TArchiveDetector.NULL);

      // zipLookup sees the same path with archive detection turned off, so isFile is true only for
      // an actual file. A directory whose name merely matches an archive suffix fails the check.
      // An archive that is not selected still raises archiveDepth but gets no item and keeps the
      // current container.
      if (subject.isArchive() && zipLookup.isFile()) {
        // archive
        archiveDepth++;
        if (PathFilter.Selection.SELECTED.equals(selection)) {
          logger.info(PATHS_MARKER, "Scanning {}...", resolvePath(path));
          statistics.archives.incrementAndGet();
          item = new DirectoryScanItem();

          // add ID for first segment of containers if provided
          if (itemId != null && archiveDepth <= 1) {
            item.setId(itemId);
          }

          // set item path
          boolean nameFiltered = config.archiveNameFilter.select(joinPath(basePath, path)) == PathFilter.Selection.SELECTED;
          if (nameFiltered) {
            setItemPath(item, path);
          }

          // set name hash
          if (config.nameHashes && (!nameFiltered || config.anonymizePaths)) {
            setNameHash(item, subject);
          }

          // set proprietary flag
          if (config.proprietaryFilter.select(joinPath(basePath, path)) == PathFilter.Selection.EXCLUDED) {
            // The proprietary flag is set when this filter EXCLUDES the path, not when it selects
            // it.
            item.setProprietary(true);
          }

          // set item size
          if (config.fileSizes) {
            setItemSize(item, subject);
          }

          // set last-modified time
          item.setLastModified(subject.lastModified());

          // set hashes
          if (config.hashFiles) {
            computeHashes(item, subject, path);
          }

          // set maven ids
          if (config.pomProperties) {
            addMavenIds(item, subject);
          }

          // start recording scan item contents (if recording)
          openScanItem(item, file);

          // jump down in chain and process archive below path
          container = item;
          // Example: archive path "lib/a.jar" (length 9) gives offset 10, so the entry
          // "lib/a.jar/META-INF/x" is stripped to "META-INF/x".
          pathOffset = path.length() > 0 ? path.length() + 1 : 0;

          // skip deep scanning of archive, only check a level deep
          if (file.getName().endsWith(".jar") && !config.resourceDetails) {
            // The jar's item is already opened with hashes and Maven ids, but its entries are not
            // walked.
            return null;
          }
        }
      }
      else if (subject.getEnclArchive() == null) {
        // plain file system directory
        statistics.directories.incrementAndGet();
        // Only a directory outside any archive is counted and raises depth. A directory inside an
        // archive changes neither.
        archiveDepth++;
      }

      // Check depth
      if (archiveDepth > config.maxDepth) {
        logger.info("Not recursing into {}, maximum scan depth reached", resolvePath(path));
        return null;
      }
      if (symlinkDepth > config.maxSymlinkDepth) {
        logger.info("Not recursing into {}, maximum symlink depth reached", resolvePath(path));
        return null;
      }

      // A new visitor is returned whenever any per-subtree value differs. The shared collaborators
      // are passed through unchanged.
      if (container != this.container
          || archiveDepth != this.archiveDepth
          || symlinkDepth != this.symlinkDepth
          || rootSelected != this.rootSelected)
      {
        // re-wire the visitor
        return new ScanFileVisitor(container,
            pathOffset,
            archiveDepth,
            symlinkDepth,
            rootSelected,
            this.basePath,
            this.itemId,
            this.config,
            this.statistics,
            this.lookupTable,
            this.digester,
            this.anonymizer,
            this.logger,
            this.writer);
      }

      // NOTE: Allow this to be triggered in test cases
      if (throwOnError) {
        // Test hook, in the same way as in visitFile.
        throw new RuntimeException("InsightFileVisitor.enterDirectory error on " + path);
      }

      return this;
    }
    catch (RuntimeException e) {
      // On failure the method returns this, as for an unchanged directory, instead of skipping it.
      // item is null if the failure came before an archive item was made.
      reportError(e, item, path);
      return this;
    }
  }

  // Closing applies only to directories opened through the writer. Unmounting then does nothing
  // for a non-archive.
  @Override
  public void leaveDirectory(final File file, final int depth, final String path) throws IOException {
    // end recording scan item contents
    closeScanItem(file);

    // true-zip mounts jar/zip/etc files as a directory, unmount now
    ScanFileUtils.unmountArchive((TFile) file, logger, resolvePath(path));
  }

  //
  // Support
  //

  private boolean isSymlink(final TFile dir, final String path) {
    if (dir.getEnclArchive() != null) {
      // do not consider enclosed entries for symlink - otherwise files in directories that are archives
      // and have symlinked parent directory are considered to be detected as symlinks
      return false;
    }
    try {
      boolean symlink = false;
      // Only the parent is canonicalized, and the path is rebuilt with this directory's own name.
      // If canonicalizing that path changes it, the last component is a link. Example: for /a/b
      // where b links to /c, /c differs from /a/b, so the result is true. A link higher up is
      // resolved on both sides and does not count.
      File parent = dir.getAbsoluteFile().getParentFile();
      File myCanonicalPath;
      if (parent == null) {
        // A directory with no parent, such as a filesystem root, is compared with itself.
        myCanonicalPath = dir;
      }
      else {
        File canonicalParent = parent.getCanonicalFile();
        myCanonicalPath = new File(canonicalParent, dir.getName());
      }
      if (!myCanonicalPath.getCanonicalFile().equals(myCanonicalPath.getAbsoluteFile())) {
        symlink = true;
      }
      return symlink;
    }
    catch (IOException e) {
      // warn that the symlink check cannot be performed
      logger.warn("Failed to test {} for symlink: {}", resolvePath(path), e.getMessage());
      logger.debug("Error details", e);
      // If the check fails, the directory counts as not a symlink and adds nothing to
      // symlinkDepth.
      return false;
    }
  }

  private void addMavenIds(final ScanItem item, final TFile archive) {
    // Reads META-INF/maven/<group>/<artifact>/pom.properties, two directory levels down inside the
    // archive. Each file found adds one id, and a missing key becomes an empty string. listFiles
    // gives null for a missing directory, and that level is then skipped.
    File metaDirContents[] = new TFile(archive, "META-INF/maven").listFiles();
    if (metaDirContents != null) {
      // Grab GroupIds (directory names)
      for (File groupId : metaDirContents) {
        File[] groupDirContents = groupId.listFiles();
        if (groupDirContents == null) {
          continue;
        }
        // Grab ArtifactIds (directory names)
        for (File artifactId : groupDirContents) {
          // We only want pom.properties
          TFile pom = new TFile(artifactId, "pom.properties");
          if (pom.isFile()) {
            try {
              InputStream in = new TFileInputStream(pom);
              try {
                Properties p = new Properties();
                p.load(in);

                // Add the new artifact id
                ArtifactId id =
                    ArtifactId.maven(p.getProperty("groupId", ""),
                        p.getProperty("artifactId", ""),
                        p.getProperty("version", ""));

                // The anonymized id replaces the whole id string before the id is added to the
                // item.
                if (config.anonymizeArtifactIds) {
                  id.setId(anonymizer.anonymizeArtifactId(id.getId(), lookupTable));
                }

                item.addId(id);
              }
              finally {
                in.close();
              }
            }
            catch (IOException e) {
              // An unreadable pom.properties is logged and skipped, and the remaining ones are
              // still read.
              logger.warn("Failed to read {}: {}", pom, e.getMessage());
              logger.debug("Error details", e);
            }
          }
        }
      }
    }
  }

  private void setItemPath(final ScanItem item, final String path) {
    String strippedPath = stripBasePath(path);
    if (config.anonymizePaths) {
      strippedPath = anonymizer.anonymizePath(strippedPath, lookupTable);
    }
    item.setPath(strippedPath);
  }

  private String stripBasePath(final String path) {
    // The empty path, meaning the root, maps to basePath itself. Other paths lose their first
    // pathOffset characters, which is the enclosing archive's prefix.
    if (path.length() <= 0) {
      return basePath;
    }
    return path.substring(pathOffset);
  }

  private void setItemSize(final ScanItem item, final TFile file) {
    item.setSize(FileContents.size(file));
  }

  private void setNameHash(final ScanItem item, final TFile file) {
    item.setNameSha1(anonymizer.hash(file.getName(), lookupTable));
  }

  private void computeHashes(final ScanItem item, final TFile file, final String path) {
    try {
      ScanFileUtils.fillHashes(item, file, digester, config.hashedTypes);
      // When a lookup table is present, the content SHA-1 is registered against the base-joined
      // path. Any failure is rethrown as ScanHashException carrying that path.
      if (lookupTable != null) {
        lookupTable.addFileHash(item.getSha1(), resolvePath(path));
      }
    }
    catch (Exception e) {
      throw new ScanHashException(resolvePath(path), e);
    }
  }

  private void openScanItem(final DirectoryScanItem item, final File directory) throws IOException {
    if (writer != null) {
      // Recording the directory here lets leaveDirectory close exactly the items opened here.
      openDirectories.put(directory, true);
      writer.openDirectoryScanItem(item, directory);
    }
    else {
      writeItem(item);
    }
  }

  private void closeScanItem(final File directory) throws IOException {
    if (writer != null && openDirectories.containsKey(directory)) {
      writer.closeDirectoryScanItem(directory);
      openDirectories.remove(directory);
    }
  }

  private void writeItem(final ScanItem item) throws IOException {
    if (item != null) {
      if (writer != null) {
        writer.writeScanItem(item);
      }
      else {
        // Visitors for the same archive all add to one container, so additions synchronize on it.
        synchronized (container) {
          container.addItem(item);
        }
      }
    }
  }

  /**
   * Allow callers to trigger a runtime exception for test/debug purposes.
   */
  private static boolean throwOnError = false;

  // The flag is static, so it affects every visitor, including ones that already exist. When it is
  // set, visitFile and enterDirectory throw a RuntimeException that their own catch blocks report.
  public static void setThrowOnError(final boolean flag) {
    throwOnError = flag;
  }
}
