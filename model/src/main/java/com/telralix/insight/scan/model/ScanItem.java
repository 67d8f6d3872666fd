/*
 * Describes one scanned entry: its path or the reason there is none, size, timestamps, several
 * hash values, kind and id, extra artifact ids, and error and proprietary flags. It is a leaf with
 * no children. Some setters turn a sentinel into null: a negative size, a zero last access, or a
 * zero or negative last-modified time. The matching getters turn null back into -1 for size and 0
 * for last access, while getLastModified returns the null itself.
 */
package com.telralix.insight.scan.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Scan item.
 */
public class ScanItem
    implements ScanItemProvider, Serializable
{
    private static final long serialVersionUID = 4088105852505240622L;

    /**
     * Counts characters, not bytes; setSha1 and setNameSha1 cut longer values to this length.
     */
    private static final int SHA1_CHAR_SIZE = 20;

    private String path;

    private String noPathReason;

    private String nameSha1;

    /**
     * Null means unknown. For example, setSize(-5) stores null and getSize then returns -1, while
     * setSize(0) stores 0.
     */
    private Long size;

    private Long lastModified;

    private String sha1;

    private String sha1JA001;

    private String sha1JB001;

    private String sha1JC001;

    private String sha1JD001;

    private String sha1KA001;

    private String[] sha1KB001;

    private String[] sha1KC001;

    private String[] sha1KD001;

    private String sha1LA001;

    private String[] sha1LB001;

    private String[] sha1LC001;

    private String[] sha1LD001;

    /**
     * Null means unset. Only exactly 0 clears it, so a negative value is stored as given.
     */
    private Long lastAccess;

    private String id;

    private String kind;

    private List<ArtifactId> ids;

    /**
     * This flag has three states. Only setHasError changes it, and only to true, so once set it
     * cannot be cleared.
     */
    private Boolean hasError = null;

    private Boolean proprietary = null;

    public String getPath() {
        return path;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public long getSize() {
        return size != null ? size : -1;
    }

    public void setSize(final long size) {
        this.size = size < 0 ? null : size;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(final String kind) {
        this.kind = kind;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public List<ArtifactId> getIds() {
        // Returns a read-only view, so new ids must go through addId, which skips nulls.
        return ids == null ? Collections.<ArtifactId>emptyList() : Collections.unmodifiableList(ids);
    }

    public void addId(final ArtifactId id) {
        if (id != null) {
            if (ids == null) {
                ids = new ArrayList<ArtifactId>();
            }
            ids.add(id);
        }
    }

    @Override
    public List<? extends ScanItem> getItems() {
        // Always empty because this is a leaf; DirectoryScanItem overrides it to return its
        // children.
        return Collections.emptyList();
    }

    @Override
    public String toString() {
        return getPath() + ", " + getSize() + ", sha1:" + getSha1();
    }

    public String getSha1() {
        return sha1;
    }

    public void setSha1(final String sha1) {
        // A longer value is cut to its first 20 characters; for example, a 40-character string
        // keeps only its first half. Null and shorter values are stored unchanged.
        String result = sha1;
        if (result != null) {
            if (result.length() > SHA1_CHAR_SIZE) {
                result = result.substring(0, SHA1_CHAR_SIZE);
            }
        }
        this.sha1 = result;
    }

    /**
     * @return J-A-001 sha1
     */
    public String getSha1JA001() {
        return sha1JA001;
    }

    /**
     * Unlike setSha1, this setter and the other coded-hash setters store values without
     * truncation.
     */
    public void setSha1JA001(final String sha1JA001) {
        this.sha1JA001 = sha1JA001;
    }

    /**
     * @return J-B-001 sha1
     */
    public String getSha1JB001() {
        return sha1JB001;
    }

    public void setSha1JB001(final String sha1JB001) {
        this.sha1JB001 = sha1JB001;
    }

    /**
     * @return  J-C-001 sha1
     */
    public String getSha1JC001() {
        return sha1JC001;
    }

    public void setSha1JC001(final String sha1JC001) {
        this.sha1JC001 = sha1JC001;
    }

    /**
     * @return J-D-001 sha1
     */
    public String getSha1JD001() {
        return sha1JD001;
    }

    public void setSha1JD001(final String sha1JD001) {
        this.sha1JD001 = sha1JD001;
    }

    /**
     * @return K-A-001 sha1
     */
    public String getSha1KA001() {
        return sha1KA001;
    }

    public void setSha1KA001(final String sha1KA001) {
        this.sha1KA001 = sha1KA001;
    }

    /**
     * @return K-B-001 sha1
     */
    public String[] getSha1KB001() {
        return sha1KB001;
    }

    public void setSha1KB001(final String[] sha1KB001) {
        // The array reference is stored and returned as is, so changes made through either
        // reference are shared; the same holds for the other array fields.
        this.sha1KB001 = sha1KB001;
    }

    /**
     * @return K-C-001 sha1's
     */
    public String[] getSha1KC001() {
        return sha1KC001;
    }

    public void setSha1KC001(final String[] sha1KC001) {
        this.sha1KC001 = sha1KC001;
    }

    /**
     * @return K-D-001 sha1's
     */
    public String[] getSha1KD001() {
        return sha1KD001;
    }

    public void setSha1KD001(final String[] sha1KD001) {
        this.sha1KD001 = sha1KD001;
    }

    /**
     * @return L-A-001 sha1
     */
    public String getSha1LA001() {
        return sha1LA001;
    }

    public void setSha1LA001(final String sha1LA001) {
        this.sha1LA001 = sha1LA001;
    }

    /**
     * @return L-B-001 sha1
     */
    public String[] getSha1LB001() {
        return sha1LB001;
    }

    public void setSha1LB001(final String[] sha1LB001) {
        this.sha1LB001 = sha1LB001;
    }

    /**
     * @return L-C-001 sha1
     */
    public String[] getSha1LC001() {
        return sha1LC001;
    }

    public void setSha1LC001(final String[] sha1LC001) {
        this.sha1LC001 = sha1LC001;
    }

    /**
     * @return L-D-001 sha1
     */
    public String[] getSha1LD001() {
        return sha1LD001;
    }

    public void setSha1LD001(final String[] sha1LD001) {
        this.sha1LD001 = sha1LD001;
    }

    public long getLastAccess() {
        return lastAccess != null ? lastAccess : 0;
    }

    public void setLastAccess(final long lastAccess) {
        this.lastAccess = lastAccess != 0 ? lastAccess : null;
    }

    public void setHasError() {
        hasError = true;
    }

    public Boolean getHasError() {
        return hasError;
    }

    public String getNameSha1() {
        return nameSha1;
    }

    public void setNameSha1(String nameSha1) {
        // Uses the same 20-character cut as setSha1, applied to the parameter before it is stored.
        if (nameSha1 != null && nameSha1.length()>SHA1_CHAR_SIZE)
        {
            nameSha1 = nameSha1.substring(0,SHA1_CHAR_SIZE);
        }
        this.nameSha1 = nameSha1;
    }

    public String getNoPathReason() {
        return noPathReason;
    }

    public void setNoPathReason(String noPathReason) {
        this.noPathReason = noPathReason;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        // Zero and negative times become null, so getLastModified can return null, unlike getSize
        // and getLastAccess.
        this.lastModified = lastModified > 0 ? lastModified : null;
    }

    /**
     * Returns null when never set, so unboxing the result without a check can throw a
     * NullPointerException.
     */
    public Boolean isProprietary() {
        return proprietary;
    }

    public void setProprietary(Boolean proprietary) {
        this.proprietary = proprietary;
    }
}
