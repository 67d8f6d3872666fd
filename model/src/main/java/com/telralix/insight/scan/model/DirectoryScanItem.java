/*
 * Holds a directory's child scan items, creating the list on the first non-null add and reporting
 * an empty list until then. It also carries a dependency flag that is stored only when true.
 */
package com.telralix.insight.scan.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Directory scan item.
 */
public class DirectoryScanItem
    extends ScanItem
    implements ScanItemContainer
{
    private static final long serialVersionUID = -71117219321127500L;

    private Boolean dependency;

    private List<ScanItem> items;

    @Override
    public List<? extends ScanItem> getItems() {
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

    public boolean isDependency() {
        return Boolean.TRUE.equals(dependency);
    }

    public void setDependency(boolean dependency) {
        // False is stored as null rather than Boolean.FALSE, so the field stays unset;
        // isDependency turns null back into false.
        this.dependency = dependency ? Boolean.TRUE : null;
    }

}
