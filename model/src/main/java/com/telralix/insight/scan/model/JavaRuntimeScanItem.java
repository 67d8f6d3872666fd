package com.telralix.insight.scan.model;

/**
 * Java runtime scan item.
 *
 */
public class JavaRuntimeScanItem
    extends DirectoryScanItem
{

    /**
     * Adds no state; it differs from a plain directory item only by its type.
     */
    private static final long serialVersionUID = -4859157363982812956L;

}
