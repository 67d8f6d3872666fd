package com.telralix.insight.scan.model;

import java.io.Serializable;

/**
 * Identifier of an artifact, such as a Maven coordinate.
 */
public class ArtifactId
    implements Serializable
{
    private static final long serialVersionUID = 1380462286945512397L;

    public static ArtifactId maven(String groupId, String artifactId, String version) {
        // For example maven("g", "a", "1.0") gives kind "maven" and id "g:a:1.0". Null parts
        // appear as "null".
        return new ArtifactId("maven", groupId + ':' + artifactId + ':' + version);
    }

    private String kind;

    private String id;

    public ArtifactId(final String kind, final String id) {
        this.kind = kind;
        this.id = id;
    }

    public String getKind() {
        return kind;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getVersion() {
        // The version is the part after the last ':'; an id without one has none.
        int idx = id != null ? id.lastIndexOf(':') : -1;
        // 'g:a:1.0' gives '1.0', and 'g:a:' gives an empty version.
        return idx >= 0 ? id.substring(idx + 1) : null;
    }
}
