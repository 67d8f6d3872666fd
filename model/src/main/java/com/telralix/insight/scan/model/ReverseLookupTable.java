package com.telralix.insight.scan.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a scan records so that anonymized values can be traced back: the scanned roots, the paths
 * that content hashes came from, and the values that name hashes stand for.
 */
public class ReverseLookupTable
    implements Serializable
{
    private static final long serialVersionUID = -5009785131530412273L;

    private List<String> files = new ArrayList<String>();

    private Map<String, String> fileHashes = new LinkedHashMap<String, String>();

    private Map<String, String> hashes = new LinkedHashMap<String, String>();

    public void addFile(final File file) {
        // Paths are kept in add order, duplicates included. A null file throws
        // NullPointerException.
        files.add(file.getPath());
    }

    public void addFileHash(final String sha1, final String path) {
        // A repeated sha1 replaces its path but keeps its first position in the map.
        fileHashes.put(sha1, path);
    }

    public void addHash(final String hash, final String value) {
        // The same holds for hashes, and getValue returns the latest value.
        hashes.put(hash, value);
    }

    /**
     * @return the value recorded for the hash, or null
     */
    public String getValue(final String hash) {
        return hashes.get(hash);
    }
}
