package com.telralix.insight.scan.model;

/**
 * Scan item provider that items can be added to.
 */
public interface ScanItemContainer
    extends ScanItemProvider
{
    /**
     * The interface sets no rule for null or duplicate items.
     */
    void addItem(ScanItem item);
}
