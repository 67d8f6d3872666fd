/*
 * One node of a dependency tree. Each Dependency holds an id, a flag for whether it is direct, and
 * its own list of child Dependency nodes, built up through addDependency.
 */
package com.telralix.insight.scan.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Dependency in a project's dependency tree.
 */
public class Dependency
    implements Serializable
{
    private static final long serialVersionUID = -2290512871263346471L;

    private String id;

    private boolean direct;

    private List<Dependency> dependencies;

    public void setId(final String id) {
        this.id = id;
    }

    public void setDirect(final boolean direct) {
        this.direct = direct;
    }

    public void addDependency(final Dependency dependency) {
        // A null child is ignored. The list is created on the first non-null add, so a leaf keeps
        // a null list rather than an empty one.
        if (dependency != null) {
            if (dependencies == null) {
                dependencies = new ArrayList<Dependency>();
            }
            dependencies.add(dependency);
        }
    }
}
