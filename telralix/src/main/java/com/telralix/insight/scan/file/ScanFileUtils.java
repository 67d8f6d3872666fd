/*
 * Static helpers for the scan visitor: unmounting archives that TrueZIP has mounted, counting and
 * logging each scan failure, filling a scan item's digest fields from one read of a file, and
 * turning a path into a slash-separated path relative to a base directory. fillHashes reads the
 * stream once through the digest calculator and passes each requested digest type to its own
 * setter. The methods hold no state of their own. The only object they change besides their
 * arguments is the statistics counter that logScanError increments.
 */
package com.telralix.insight.scan.file;

import com.telralix.insight.scan.model.ScanItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

import zz.Digest;
import zz.DigestCalculator;
import zz.DigestType;
import zz.DigestValue;
import zz.FileContents;
import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TVFS;
import de.schlichtherle.truezip.zip.ZipCryptoException;

/**
 * File utilities.
 * 
 */
class ScanFileUtils
{
  /**
   * unmount archive
   * 
   * @param archive
   * @param logger
   * @param path
   */
  public static void unmountArchive(final TFile archive, final Logger logger, final String path) {
    // Only archives are unmounted, so for a plain directory this does nothing. An IOException from
    // the unmount is logged and swallowed, so it never reaches the caller.
    if (archive.isArchive()) {
      try {
        TVFS.umount(archive);
      }
      catch (IOException e) {
        logger.warn("Failed to unmount {}: {}", path, e.getMessage());
        logger.debug("Errors details", e);
      }
    }
  }

  /**
   * The error is counted before anything is logged, so encrypted entries are counted too, even
   * though they only get a warning. A null item, meaning the failure came before an item was made,
   * is counted and logged but not flagged.
   */
  public static void logScanError(final ScanStatistics statistics, final Exception e, final ScanItem item, final String path, final Logger logger) {
    statistics.errors.incrementAndGet();

    // Don't print stacktraces for encrypted files unless debug-logging is enabled
    if (isEncryptionError(e)) {
      logger.warn("Skipping encrypted file " + path);
      logger.debug("Error details:", e);
    }
    else {
      logger.error(e.getMessage());
      logger.error("Error details:", e);
    }
    if (item != null) {
      item.setHasError();
    }
  }

  private static boolean isEncryptionError(Exception e) {
    // The whole cause chain is checked, not just e itself, so a ZipCryptoException wrapped inside
    // other exceptions is still recognised.
    Throwable t = e;
    while (t != null) {
      if (t instanceof ZipCryptoException) {
        return true;
      }
      t = t.getCause();
    }
    return false;
  }

  /**
   * fill hashes
   * 
   * @param item
   * @param file
   * @param digester
   * @param digests
   * @throws Exception
   */
  public static void fillHashes(final ScanItem item,
                                final TFile file,
                                final DigestCalculator digester,
                                final Set<DigestType> digests)
      throws Exception
  {
    // The stream is opened outside the try, so a failed open propagates with no close attempt.
    // Once the stream is open, the finally block closes it on every path.
    InputStream input = FileContents.open(file);
    try {
      Map<DigestType, DigestValue> values = digester.digest(input, file.getName(), digests);

      // Single-valued types become one string through digestValue. FIELD, METHOD_SIGNATURE, METHOD
      // and their NOPKG variants become arrays through digestValues. A type missing from the
      // result map gives null to its setter.
      item.setSha1(digestValue(values.get(DigestType.CONTENT)));
      item.setSha1JA001(digestValue(values.get(DigestType.BYTECODE)));
      item.setSha1JB001(digestValue(values.get(DigestType.SIGNATURE)));
      item.setSha1JC001(digestValue(values.get(DigestType.NOPKG_BYTECODE)));
      item.setSha1JD001(digestValue(values.get(DigestType.NOPKG_SIGNATURE)));
      item.setSha1KA001(digestValue(values.get(DigestType.TYPE)));
      item.setSha1KB001(digestValues(values.get(DigestType.FIELD)));
      item.setSha1KC001(digestValues(values.get(DigestType.METHOD_SIGNATURE)));
      item.setSha1KD001(digestValues(values.get(DigestType.METHOD)));
      item.setSha1LA001(digestValue(values.get(DigestType.NOPKG_TYPE)));
      item.setSha1LB001(digestValues(values.get(DigestType.NOPKG_FIELD)));
      item.setSha1LC001(digestValues(values.get(DigestType.NOPKG_METHOD_SIGNATURE)));
      item.setSha1LD001(digestValues(values.get(DigestType.NOPKG_METHOD)));
    }
    finally {
      input.close();
    }
  }

  private static String digestValue(final DigestValue value) {
    // A single-valued type is read as one Digest. A missing value stays null.
    return value != null ? ((Digest) value).value() : null;
  }

  /**
   * Returns null both for a missing value and for an empty digest collection, never an empty
   * array.
   */
  private static String[] digestValues(final DigestValue value) {
    String[] values = null;

    if (value != null) {
      Collection<Digest> digests = value.digests();
      if (!digests.isEmpty()) {
        values = new String[digests.size()];

        int i = 0;
        for (Digest digest : digests) {
          values[i++] = digest.value();
        }
      }
    }

    return values;
  }

  /**
   * relativePath
   * 
   * @param path
   * @param basedir
   * @return
   */
  public static String relativePath(final File path, final File basedir) {
    if (path != null) {
      // A relative path, or a null basedir, is returned unchanged. For example, new
      // File("lib/a.jar") gives "lib/a.jar" whatever the base is.
      if (basedir == null || !path.isAbsolute()) {
        return path.getPath();
      }
      // The base is made absolute to match the absolute form of path. File.equals compares path
      // strings, not files on disk.
      File basePath = basedir;
      if (!basePath.isAbsolute())
      {
        basePath = basePath.getAbsoluteFile();
      }

      String rp = "";

      // Climbs from path toward the root, prepending each name followed by '/'. Example:
      // /opt/app/lib/a.jar with base /opt/app gives "a.jar", then "lib/a.jar", and stops at
      // /opt/app. If path equals base, the loop never runs and the result is the empty string.
      File current = path.getAbsoluteFile();
      while (!basePath.equals(current)) {
        String name = current.getName();

        current = current.getParentFile();
        // Reaching the top without meeting basedir means path is not under it, so the result is
        // null.
        if (current == null) {
          return null;
        }

        if (rp.isEmpty()) {
          rp = name;
        }
        else {
          rp = name + '/' + rp;
        }
      }

      return rp;
    }
    // A null path gives null.
    return null;
  }
}
