package com.telralix.insight.scan.file;

/**
 * A file whose hashes could not be computed.
 */
class ScanHashException
    extends RuntimeException
{
    private static final long serialVersionUID = 5724389461157237034L;

    /**
     * cause must not be null, because its message is read while this message is built.
     */
    ScanHashException( String path, Throwable cause )
    {
        super( "Failed to hash " + path + ": " + cause.getMessage(), cause );
    }
}
