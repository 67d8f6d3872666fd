/*
 * Lets XStream write a String array as a single attribute value and read it back. toString joins
 * the elements with commas, and fromString splits them apart again.
 */
package com.telralix.insight.scan.model.io;

import com.thoughtworks.xstream.converters.SingleValueConverter;

/**
 * Writes an array of hashes as one attribute value, the hashes joined with ','.
 */
class HashArrayConverter
    implements SingleValueConverter
{
    @Override
    public boolean canConvert( Class type )
    {
        // The test is on the exact class, so only String[] arrays are handled.
        return String[].class.equals( type );
    }

    @Override
    public String toString( Object obj )
    {
        StringBuilder buf = new StringBuilder();
        // The comma is added before every element except the first. For example, {"a","b"} becomes
        // "a,b".
        for ( String hash : (String[]) obj )
        {
            if ( buf.length() > 0 )
            {
                buf.append( ',' );
            }
            buf.append( hash );
        }
        return buf.toString();
    }

    @Override
    public Object fromString( String str )
    {
        // An empty array is written as "", which split turns into a one-element array holding "".
        return str.split( "," );
    }
}
