package com.telralix.insight.scan.model;

import java.util.List;

/**
 * Something that holds scan items.
 */
public interface ScanItemProvider
{
    /**
     * With the wildcard type, callers can read items but cannot add non-null ones.
     */
    List<? extends ScanItem> getItems();
}
