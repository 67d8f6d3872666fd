/*
 * Builds a directory scan item identified by kind and id, which are set directly or derived from
 * Maven coordinates through ArtifactId.maven. It keeps two separate collections. A
 * DependencyScanItem goes into the inherited child item list. A Dependency goes into a lazily
 * created dependencies list.
 */
package com.telralix.insight.scan.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Project scan item (e.g. Maven project).
 *
 */
public class ProjectScanItem
    extends DirectoryScanItem
{
    /**
     * Copies only the kind and id from the built ArtifactId; the ArtifactId itself is not stored.
     */
    public static ProjectScanItem maven(String groupId, String artifactId, String version) {
        ArtifactId at = ArtifactId.maven(groupId, artifactId, version);
        return new ProjectScanItem(at.getKind(), at.getId());
    }

    private static final long serialVersionUID = -3245508725736845394L;

    private List<Dependency> dependencies;

    public ProjectScanItem() {
    }

    public ProjectScanItem(final String kind, final String id) {
        this.setKind(kind);
        this.setId(id);
    }

    /**
     * Goes to the child item list through addItem, not into dependencies, so getDependencies does
     * not see it.
     */
    public void addDependency(final DependencyScanItem dependency) {
        this.addItem(dependency);
    }

    public List<Dependency> getDependencies() {
        return dependencies == null ? Collections.<Dependency>emptyList() : dependencies;
    }

    public void addDependency(final Dependency dependency) {
        if (dependency != null) {
            if (dependencies == null) {
                dependencies = new ArrayList<Dependency>();
            }
            dependencies.add(dependency);
        }
    }

    @Override
    public String toString() {
        // A null path prints as "null", for example "null, <id>".
        return getPath() + ", " + getId();
    }
}
