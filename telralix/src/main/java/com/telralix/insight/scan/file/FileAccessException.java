package com.telralix.insight.scan.file;

/**
 * A file or archive that could not be read.
 */
class FileAccessException
    extends RuntimeException
{
    /**
     * The cause must not be null, since its message is copied into this exception's message after
     * the path.
     */
    private static final long serialVersionUID = -2319658290463470161L;

    FileAccessException( String path, Throwable cause )
    {
        super( "Failed to access " + path + ": " + cause.getMessage(), cause );
    }
}
