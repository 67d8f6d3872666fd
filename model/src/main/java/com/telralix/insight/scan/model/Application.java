/*
 * Serializable holder of the scanned application's id and version, filled in through setters.
 */
package com.telralix.insight.scan.model;

import java.io.Serializable;

/**
 * The application that was scanned.
 */
public class Application
    implements Serializable
{
    private static final long serialVersionUID = 5843164417315925003L;

    private String id;

    private String version;

    public void setId(final String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(final String version) {
        this.version = version;
    }
}
