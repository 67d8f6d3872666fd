package com.telralix.insight.scan.file;

import com.telralix.insight.scan.model.ScanConfiguration;

import java.util.EnumSet;
import java.util.Set;

import zz.CompositeFilter;
import zz.DigestType;
import zz.PathFilter;
import zz.PatternFilter;
import zz.RegexFilters;

/**
 * A collection of scan options, i.e. configuration properties that affect the scan behavior.
 */
public class ScanOptions
{

    /**
     * The maximum allowed nesting level of directories, nested archives, etc., >= 0.
     */
    public final int maxDepth;

    /**
     * The maximum allowed nesting level of symbolic links, >= 0.
     */
    public final int maxSymlinkDepth;

    /**
     * Whether to report resource details.
     */
    public final boolean resourceDetails;

    /**
     * Whether to read pom.properties metadata.
     */
    public final boolean pomProperties;

    /**
     * Whether to compute the sizes of files, not just merely the names.
     */
    public final boolean fileSizes;

    /**
     * Whether to compute hashes/checksums of files, not just merely the names.
     */
    public final boolean hashFiles;

    /**
     * Whether to obfuscate filenames and directory names.
     */
    public final boolean anonymizePaths;

    /**
     * Whether to obfuscate artifact ids.
     */
    public final boolean anonymizeArtifactIds;

    /**
     * The filter for directories.
     */
    public final PathFilter dirFilter;

    /**
     * The filter for files.
     */
    public final PathFilter fileFilter;

    /**
     * The types of hash IDs to compute.
     */
    public final Set<DigestType> hashedTypes;

    /**
     * A filter for files identified by name/path.
     */
    public final PathFilter archiveNameFilter;

    /**
     * A filter for resources identified by name/path.
     */
    public final PathFilter resourceNameFilter;

    /**
     * A filter for proprietary packages.
     */
    public final PathFilter proprietaryFilter;

    /**
     * The flag whether to hash file and directory names in addition to their content.
     */
    public final boolean nameHashes;

    /**
     * Creates a scan option block from the specified scan configuration.
     *
     * @param config The scan configuration to read from.
     */
    public ScanOptions( ScanConfiguration config )
    {
        // Negative configured depths are clamped to 0. Unlimited nesting is the default, and
        // symlink nesting defaults to 5.
        maxDepth = Math.max( 0, config.getInteger( Integer.MAX_VALUE, "maxDepth" ) );
        maxSymlinkDepth = Math.max( 0, config.getInteger( 5, "maxSymlinkDepth" ) );
        resourceDetails = config.getBoolean( true, "resourceDetails" );
        pomProperties = config.getBoolean( true, "pomProperties" );
        fileSizes = config.getBoolean( true, "fileSizes" );
        hashFiles = config.getBoolean( true, "hashFiles" );
        anonymizePaths = config.getBoolean( false, "anonymizePaths" );
        anonymizeArtifactIds = config.getBoolean( true, "anonymizeArtifactIds" );

        // By default, directories whose names start with a dot are excluded at any depth.
        dirFilter = new PatternFilter( config.getString( "", "dirIncludes" ),
                config.getString( "**/.*", "dirExcludes" ) );
        fileFilter = new PatternFilter( config.getString( "", "fileIncludes" ),
                config.getString( "", "fileExcludes" ) );
        String proprietaryRegexes = config.getString( "", "proprietaryRegexes" );
        proprietaryFilter = RegexFilters.compileRegexes( proprietaryRegexes );

        if ( config.getBoolean( true, "archiveNames" ) )
        {
            archiveNameFilter = new PatternFilter( "", "", "archiveNames" );
        }
        else
        {
            // When archive names are disabled, the pattern "**" excludes every path, so no archive
            // name is reported.
            archiveNameFilter = new PatternFilter( "", "**", "all" );
        }

        if ( config.getBoolean( true, "resourceNames" ) )
        {
            String packageNames = config.getString( "", "proprietaryPackages" );
            // Resource names are reported only for the configured proprietary packages combined
            // with the proprietary regexes.
            resourceNameFilter = new CompositeFilter( "proprietaryPackages",
                    PatternFilter.splitPatterns( packageNames ), proprietaryFilter );
        }
        else
        {
            resourceNameFilter = new PatternFilter( "", "**", "all" );
        }

        nameHashes = config.getBoolean( true, "nameHashes" );

        hashedTypes = EnumSet.noneOf( DigestType.class );
        boolean hashJavaTypes = config.getBoolean( false, "hashJavaTypes" );
        boolean hashJavaTypeMembers = config.getBoolean( false, "hashJavaTypeMembers" );
        // No hash type is added unless hashFiles is on, so the Java type flags have no effect
        // without it.
        if ( hashFiles )
        {
            hashedTypes.add( DigestType.CONTENT );
            if ( hashJavaTypes )
            {
                hashedTypes.add( DigestType.BYTECODE );
                hashedTypes.add( DigestType.SIGNATURE );
                hashedTypes.add( DigestType.NOPKG_BYTECODE );
                hashedTypes.add( DigestType.NOPKG_SIGNATURE );
            }
            if ( hashJavaTypeMembers )
            {
                hashedTypes.add( DigestType.TYPE );
                hashedTypes.add( DigestType.FIELD );
                hashedTypes.add( DigestType.METHOD );
                hashedTypes.add( DigestType.METHOD_SIGNATURE );
                hashedTypes.add( DigestType.NOPKG_TYPE );
                hashedTypes.add( DigestType.NOPKG_FIELD );
                hashedTypes.add( DigestType.NOPKG_METHOD );
                hashedTypes.add( DigestType.NOPKG_METHOD_SIGNATURE );
            }
        }
    }

}
