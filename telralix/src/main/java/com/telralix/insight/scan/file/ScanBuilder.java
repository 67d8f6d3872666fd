package com.telralix.insight.scan.file;

import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.io.ScanWriter;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Settings for a file scan.
 *
 */
public class ScanBuilder
{
  private Scan scan;

  private File outputFile;

  private ScanWriter writer;

  private String projectName;

  private String projectVersion;

  private File projectFile;

  /**
   * Linked maps keep insertion order, so callers iterate paths in the order they were added.
   */
  private Map<File, String> libraries;

  private Map<File, String> pathAliases;

  private Map<String, List<String>> dependencies;

  private Set<String> directDependencies;

  /**
   * Unlike the other collections, this one stays null until it is set.
   */
  private Map<File, String> overrideSha1s;

  /**
   * Constructor
   *
   * @param scan
   */
  public ScanBuilder(final Scan scan) {
    this(scan, null);
  }

  /**
   * Constructor
   *
   * @param scan
   * @param writer
   */
  public ScanBuilder(final Scan scan, final ScanWriter writer) {
    this.scan = scan;
    this.writer = writer;
    this.libraries = new LinkedHashMap<File, String>();
    this.pathAliases = new LinkedHashMap<File, String>();
    this.dependencies = new LinkedHashMap<String, List<String>>();
    this.directDependencies = new HashSet<String>();
  }

  /**
   * Getter
   */
  Scan getScan() {
    return scan;
  }

  /**
   * Chainable setter
   */
  public ScanBuilder setScan(final Scan scan) {
    this.scan = scan;
    return this;
  }

  /**
   * Getter
   */
  File getOutputFile() {
    return outputFile;
  }

  /**
   * Chainable setter
   */
  public ScanBuilder setOutputFile(final File outputFile) {
    this.outputFile = outputFile;
    return this;
  }

  /**
   * Getter
   */
  ScanWriter getWriter() {
    return writer;
  }

  /**
   * Chainable setter
   */
  public ScanBuilder setWriter(final ScanWriter writer) {
    this.writer = writer;
    return this;
  }

  /**
   * Getter
   */
  String getProjectName() {
    return projectName;
  }

  /**
   * Getter
   */
  String getProjectVersion() {
    return projectVersion;
  }

  /**
   * Getter
   */
  File getProjectFile() {
    return projectFile;
  }

  /**
   * Chainable setter
   *
   * @param name
   * @param version
   * @param file
   */
  public ScanBuilder setProject(final String name, final String version, final File file) {
    this.projectName = name;
    this.projectVersion = version;
    this.projectFile = file;
    return this;
  }

  /**
   * Chainable setter
   *
   * @param name
   * @param version
   * @param file
   */
  public ScanBuilder setProject(final String name, final String version, final String file) {
    // A null string is passed on as a null File rather than turned into new File(null).
    return setProject(name, version, file != null ? new File(file) : null);
  }

  /**
   * Getter
   */
  Map<File, String> getLibraries() {
    return libraries;
  }

  /**
   * Getter
   */
  Map<File, String> getPathAliases() {
    return pathAliases;
  }

  /**
   * Getter
   */
  Map<String, List<String>> getDependencies() {
    return dependencies;
  }

  /**
   * Getter
   */
  Set<String> getDirectDependencies() {
    return directDependencies;
  }

  /**
   * Getter
   */
  Map<File, String> getOverrideSha1s() {
    return overrideSha1s;
  }

  /**
   * Add path name
   *
   * @param path
   * @param name
   */
  public ScanBuilder addPathName(final File path, final String name) {
    // A null path is ignored silently; a later add for the same path replaces the earlier name.
    if (path != null) {
      this.libraries.put(path, name);
    }
    return this;
  }

  /**
   * Add path alias
   *
   * @param path
   * @param alias
   */
  public ScanBuilder addPathAlias(final File path, final String alias) {
    if (path != null) {
      this.pathAliases.put(path, alias);
    }
    return this;
  }

  /**
   * Add group
   *
   * @param key
   * @param direct
   * @param paths
   */
  public ScanBuilder addGroup(final String key, final boolean direct, final List<String> paths) {
    // A repeated key replaces its paths, but a flag set by an earlier call stays set even when
    // direct is now false.
    this.dependencies.put(key, paths);
    if (direct) {
      this.directDependencies.add(key);
    }
    return this;
  }

  /**
   * Set override names
   *
   * @param overrideSha1s
   */
  public ScanBuilder setOverrideNames(final Map<File, String> overrideSha1s) {
    this.overrideSha1s = overrideSha1s;
    return this;
  }
}
