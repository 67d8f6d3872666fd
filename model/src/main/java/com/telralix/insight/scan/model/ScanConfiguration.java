/*
 * Holds a scan's settings as strings in a TreeMap, so the keys stay sorted, and reads them back as
 * strings, booleans or ints. Each getter takes the default first and returns it only when the key
 * is absent.
 */
package com.telralix.insight.scan.model;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * Scan configuration: the settings a scan was made with, as string keys and values.
 */
public class ScanConfiguration
    implements Serializable
{
    private static final long serialVersionUID = 2761837462281719534L;

    private Map<String, String> properties = new TreeMap<String, String>();

    /**
     * A repeated key replaces the earlier value.
     */
    public void setProperty(final String key, final String value) {
        properties.put(key, value);
    }

    public String getString(final String defaultValue, final String key) {
        String value = properties.get(key);
        return value != null ? value : defaultValue;
    }

    public boolean getBoolean(final boolean defaultValue, final String key) {
        String value = properties.get(key);
        // Only "true", in any case and after trimming, gives true. Any other present value, such
        // as "yes", gives false rather than the default.
        return value != null ? Boolean.parseBoolean(value.trim()) : defaultValue;
    }

    public int getInteger(final int defaultValue, final String key) {
        String value = properties.get(key);
        // A present value that is not a number, such as "ten", makes parseInt throw
        // NumberFormatException instead of returning the default.
        return value != null ? Integer.parseInt(value.trim()) : defaultValue;
    }
}
