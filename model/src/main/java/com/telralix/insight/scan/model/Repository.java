/*
 * Serializable record of the source repository's manager, id, name, format and proxy URL, set one
 * field at a time through setters.
 */
package com.telralix.insight.scan.model;

import java.io.Serializable;

/**
 * Source repository of the scanned project.
 */
public class Repository
    implements Serializable
{
    private static final long serialVersionUID = -3302765134780457616L;

    private String manager;

    private String id;

    private String name;

    private String format;

    private String proxyUrl;

    public void setManager(final String manager) {
        this.manager = manager;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setFormat(final String format) {
        this.format = format;
    }

    public void setProxyUrl(final String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }
}
