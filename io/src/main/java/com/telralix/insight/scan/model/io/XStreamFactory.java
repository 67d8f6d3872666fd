/*
 * Builds the XStream that ScanWriter uses: it gives the model classes short element names, writes
 * their lists as repeated child elements, and moves identifying fields into attributes. Each call
 * creates and configures a fresh instance. Because path, size, version and similar fields are
 * attributes, they land inside the start tag, which is the part ScanWriter cuts out of a
 * serialized object when it opens a scan, dir or project.
 */
package com.telralix.insight.scan.model.io;

import com.telralix.insight.scan.model.Application;
import com.telralix.insight.scan.model.ArtifactId;
import com.telralix.insight.scan.model.Dependency;
import com.telralix.insight.scan.model.DependencyScanItem;
import com.telralix.insight.scan.model.DirectoryScanItem;
import com.telralix.insight.scan.model.JavaRuntimeScanItem;
import com.telralix.insight.scan.model.ProjectScanItem;
import com.telralix.insight.scan.model.Repository;
import com.telralix.insight.scan.model.ReverseLookupTable;
import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.ScanConfiguration;
import com.telralix.insight.scan.model.ScanItem;
import com.telralix.insight.scan.model.ScanSummary;
import com.thoughtworks.xstream.XStream;

import java.lang.reflect.Field;

class XStreamFactory
{
    static XStream newInstance()
    {
        XStream xstream = new XStream();
        // Model classes are resolved through the loader that loaded this class rather than
        // XStream's default.
        xstream.setClassLoader( XStreamFactory.class.getClassLoader() );

        // TOP LEVEL
        xstream.alias( "scan", Scan.class );
        // Without these aliases XStream would name elements by fully qualified class name, and
        // ScanWriter's hard-coded end tags such as </dir> and </scan> would not match.
        xstream.alias( "summary", ScanSummary.class );
        xstream.alias( "configuration", ScanConfiguration.class );
        xstream.alias( "item", ScanItem.class );
        xstream.alias( "dir", DirectoryScanItem.class );
        xstream.alias( "project", ProjectScanItem.class );
        xstream.alias( "dep", Dependency.class );
        xstream.alias( "dependency", DependencyScanItem.class );
        xstream.alias( "jre", JavaRuntimeScanItem.class );
        xstream.alias( "id", ArtifactId.class );
        xstream.alias( "application", Application.class );
        xstream.alias( "repository", Repository.class );
        xstream.alias( "reverse-lookup-table", ReverseLookupTable.class );

        // Implicit collections write each list entry directly inside its owner, with no wrapper
        // element for the field; ipAddresses entries each become an ipAddress element holding a
        // string.
        xstream.addImplicitCollection( Scan.class, "items" );
        xstream.addImplicitCollection( DirectoryScanItem.class, "items" );
        xstream.addImplicitCollection( DependencyScanItem.class, "dependencies" );
        xstream.addImplicitCollection( Dependency.class, "dependencies" );
        xstream.addImplicitCollection( ScanSummary.class, "ipAddresses", "ipAddress", String.class );

        // One converter instance is shared by every array-valued sha1 field registered below.
        final HashArrayConverter hashArrayConverter = new HashArrayConverter();

        // FIELDS
        xstream.useAttributeFor( Scan.class, "version" );

        xstream.useAttributeFor( ScanItem.class, "path" );
        xstream.useAttributeFor( ScanItem.class, "noPathReason" );
        xstream.useAttributeFor( ScanItem.class, "proprietary" );
        xstream.useAttributeFor( ScanItem.class, "size" );
        xstream.useAttributeFor( ScanItem.class, "lastModified" );
        // every sha1* field becomes an attribute; array-valued ones need the hash array converter
        for ( Field field : ScanItem.class.getDeclaredFields() )
        {
            // getDeclaredFields sees only fields declared in ScanItem itself, not those inherited
            // or added in subclasses, and the match is by name prefix alone.
            if ( field.getName().startsWith( "sha1" ) )
            {
                xstream.useAttributeFor( ScanItem.class, field.getName() );
                if ( field.getType().isArray() )
                {
                    // Registered only for this field of ScanItem; scalar sha1 fields keep
                    // XStream's default conversion.
                    xstream.registerLocalConverter( ScanItem.class, field.getName(), hashArrayConverter );
                }
            }
        }

        xstream.useAttributeFor( ScanItem.class, "nameSha1" );
        xstream.useAttributeFor( ScanItem.class, "lastAccess" );
        xstream.useAttributeFor( ScanItem.class, "kind" );
        xstream.useAttributeFor( ScanItem.class, "id" );
        xstream.useAttributeFor( ScanItem.class, "hasError" );

        xstream.useAttributeFor( Application.class, "id" );
        xstream.useAttributeFor( Application.class, "version" );

        xstream.useAttributeFor( Repository.class, "manager" );
        xstream.useAttributeFor( Repository.class, "id" );
        xstream.useAttributeFor( Repository.class, "name" );
        xstream.useAttributeFor( Repository.class, "format" );
        xstream.useAttributeFor( Repository.class, "proxyUrl" );

        xstream.useAttributeFor( ArtifactId.class, "kind" );
        xstream.useAttributeFor( ArtifactId.class, "id" );

        xstream.useAttributeFor( DependencyScanItem.class, "scopes" );

        xstream.useAttributeFor( Dependency.class, "id" );
        xstream.useAttributeFor( Dependency.class, "direct" );

        xstream.useAttributeFor( DirectoryScanItem.class, "dependency" );

        return xstream;
    }
}
