/*
 * Contract for scanning a request's files or a builder's project, and for listing the archive
 * types a configuration enables.
 */
package com.telralix.insight.scan.file;

import com.telralix.insight.scan.model.ScanConfiguration;

import java.util.Set;

public interface FileScanner
{
    void scan( ScanRequest request );

    void scan( ScanBuilder builder );

    Set<String> getSupportedArchiveTypes( ScanConfiguration scanConfig );
}
