/*
 * Holds a whole scan report. The application, repository, summary, configuration and list of
 * top-level scan items are set and read through plain accessors. Summary and configuration are
 * created on first read, so their getters never return null. The item list is also created on
 * first add. Until then, getItems returns a shared empty list, which cannot be changed.
 */
package com.telralix.insight.scan.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Model for Insight scan.
 *
 * This is the top-level model used to represent a scan report.
 */
public class Scan
    implements ScanItemContainer, Serializable
{
    private static final long serialVersionUID = 9000345559488066082L;

    /**
     * Every new instance starts with this value unless setVersion replaces it.
     */
    private String version = "2.13";

    private Application application;

    /**
     * Repository of the scanned project. May be null.
     */
    private Repository repository;

    private ScanSummary summary;

    private ScanConfiguration configuration;

    private List<ScanItem> items;

    /**
     * Get version.
     * @return version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Set version.
     * @param version
     */
    public void setVersion(final String version) {
        this.version = version;
    }

    /**
     * Get application information.
     * @return application scanned
     */
    public Application getApplication() {
        return application;
    }

    public void setApplication(final Application application) {
        this.application = application;
    }

    /**
     * Source repository information.
     * @return repository or null
     */
    public Repository getRepository() {
        return repository;
    }

    public void setRepository(Repository repository) {
        this.repository = repository;
    }

    public ScanConfiguration getConfiguration() {
        // Reading creates and keeps an empty configuration, so a getter call changes the object.
        // After setConfiguration(null), the next get returns a fresh default.
        if (configuration == null) {
            configuration = new ScanConfiguration();
        }
        return configuration;
    }

    public void setConfiguration(ScanConfiguration configuration) {
        this.configuration = configuration;
    }

    public ScanSummary getSummary() {
        // Works the same way as getConfiguration: a null summary is replaced and stored on read.
        if (summary == null) {
            summary = new ScanSummary();
        }
        return summary;
    }

    public void setSummary(ScanSummary summary) {
        this.summary = summary;
    }

    @Override
    public List<ScanItem> getItems() {
        // Once items exist, the live list is returned, and changes made through it change this
        // scan.
        return items == null ? Collections.<ScanItem>emptyList() : items;
    }

    @Override
    public void addItem(final ScanItem item) {
        if (item != null) {
            if (items == null) {
                items = new ArrayList<ScanItem>();
            }
            items.add(item);
        }
    }

    @Override
    public String toString() {
        // Concatenating with the empty string yields "null" when no application is set, instead of
        // throwing.
        return "" + getApplication();
    }

}
