/*
 * Holds the tallies of a scan as int fields with paired getters and setters, plus a list of IP
 * addresses. The class does no counting itself: whatever fills it must read a count, change it and
 * set it back. In the shown code, ScanExample reads every count except inaccessibleFiles after the
 * scan finishes.
 */
package com.telralix.insight.scan.model;

import java.io.Serializable;
import java.util.List;

/**
 * Scan summary: the counts of what a scan saw.
 */
public class ScanSummary
    implements Serializable
{
    private static final long serialVersionUID = -6412583401284711950L;

    private int archives;

    private int directories;

    private int files;

    private int classFiles;

    /**
     * Kept apart from errorCount, so a file that could not be read has its own tally.
     */
    private int inaccessibleFiles;

    private int errorCount;

    private List<String> ipAddresses;

    public int getArchives() {
        return archives;
    }

    /**
     * Each setter overwrites the stored value. Calling it with a new total, not an increment,
     * keeps the count right.
     */
    public void setArchives(final int archives) {
        this.archives = archives;
    }

    public int getDirectories() {
        return directories;
    }

    public void setDirectories(final int directories) {
        this.directories = directories;
    }

    public int getFiles() {
        return files;
    }

    public void setFiles(final int files) {
        this.files = files;
    }

    public int getClassFiles() {
        return classFiles;
    }

    public void setClassFiles(final int classFiles) {
        this.classFiles = classFiles;
    }

    public int getInaccessibleFiles() {
        return inaccessibleFiles;
    }

    public void setInaccessibleFiles(final int inaccessibleFiles) {
        this.inaccessibleFiles = inaccessibleFiles;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(final int errorCount) {
        this.errorCount = errorCount;
    }
}
