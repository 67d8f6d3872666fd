package com.telralix.insight.scan.anon;

import com.telralix.insight.scan.model.ReverseLookupTable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Replaces names, paths and artifact ids by hashes; a lookup table, when given, records what each
 * hash stands for.
 */
public class Anonymizer
{
    /**
     * @return the lower-case hex SHA-1 of the UTF-8 value
     */
    public String hash( String value, ReverseLookupTable table )
    {
        String hash;
        try
        {
            StringBuilder hex = new StringBuilder();
            // A null value throws NullPointerException. Equal values always give equal
            // 40-character hashes, so one name maps to one hash however often it occurs.
            for ( byte b : MessageDigest.getInstance( "SHA-1" ).digest( value.getBytes( StandardCharsets.UTF_8 ) ) )
            {
                hex.append( String.format( "%02x", b ) );
            }
            hash = hex.toString();
        }
        catch ( NoSuchAlgorithmException e )
        {
            throw new IllegalStateException( e );
        }
        if ( table != null )
        {
            // Recorded on every call that has a table, so the same pair may be added more than
            // once.
            table.addHash( hash, value );
        }
        return hash;
    }

    public String anonymizeArtifactId( String id, ReverseLookupTable table )
    {
        return hash( id, table );
    }

    /**
     * @return the id that the hash stands for, or the hash itself when the table knows none
     */
    public String restoreArtifactId( String id, ReverseLookupTable table )
    {
        String value = ( table != null ) ? table.getValue( id ) : null;
        // An id the table cannot map back is returned unchanged, so an id that was never hashed
        // passes through.
        return ( value != null ) ? value : id;
    }

    /**
     * Hashes each '/'-separated segment of the path, keeping the separators.
     */
    public String anonymizePath( String path, ReverseLookupTable table )
    {
        StringBuilder result = new StringBuilder();
        // The limit -1 keeps trailing empty segments, and empty segments are not hashed, so every
        // slash survives: "/a//b/" gives "/" + hash(a) + "//" + hash(b) + "/".
        String[] segments = path.split( "/", -1 );
        for ( int i = 0; i < segments.length; i++ )
        {
            if ( i > 0 )
            {
                result.append( '/' );
            }
            if ( !segments[i].isEmpty() )
            {
                result.append( hash( segments[i], table ) );
            }
        }
        return result.toString();
    }
}
