/*
 * A ScanItem that also carries a scopes string and a list of Dependency trees.
 */
package com.telralix.insight.scan.model;

import java.util.List;

/**
 * Dependency scan item.
 */
public class DependencyScanItem
    extends ScanItem
{
    private static final long serialVersionUID = 6153830938473651188L;

    private String scopes;

    private List<Dependency> dependencies;
}
