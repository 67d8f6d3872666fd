/*
 * Stand-in for the zz utility library's PatternFilter, which that library ships and no registry
 * serves: written from the scanner's calls.
 */
package zz;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Selects paths by Ant-style include and exclude patterns: '**' any number of segments, '*' any
 * run of characters within a segment, '?' one character.
 */
public class PatternFilter
    implements PathFilter
{
    private final Pattern[] includes;

    private final Pattern[] excludes;

    private final String noPathReason;

    public PatternFilter( String includes, String excludes )
    {
        this( includes, excludes, null );
    }

    public PatternFilter( String includes, String excludes, String noPathReason )
    {
        this.includes = compile( splitPatterns( includes ) );
        this.excludes = compile( splitPatterns( excludes ) );
        this.noPathReason = noPathReason;
    }

    /**
     * Splits a comma- or space-separated list into its non-empty entries.
     */
    public static String[] splitPatterns( String list )
    {
        List<String> patterns = new ArrayList<String>();
        if ( list != null )
        {
            for ( String pattern : list.split( "[,\\s]+" ) )
            {
                if ( !pattern.isEmpty() )
                {
                    patterns.add( pattern );
                }
            }
        }
        return patterns.toArray( new String[patterns.size()] );
    }

    @Override
    public Selection select( String path )
    {
        if ( matches( excludes, path ) )
        {
            return Selection.EXCLUDED;
        }
        if ( includes.length > 0 && !matches( includes, path ) )
        {
            return Selection.NOT_INCLUDED;
        }
        return Selection.SELECTED;
    }

    @Override
    public String noPathReason()
    {
        return noPathReason;
    }

    private static boolean matches( Pattern[] patterns, String path )
    {
        for ( Pattern pattern : patterns )
        {
            if ( pattern.matcher( path ).matches() )
            {
                return true;
            }
        }
        return false;
    }

    private static Pattern[] compile( String[] patterns )
    {
        Pattern[] compiled = new Pattern[patterns.length];
        for ( int i = 0; i < patterns.length; i++ )
        {
            compiled[i] = Pattern.compile( toRegex( patterns[i] ) );
        }
        return compiled;
    }

    private static String toRegex( String pattern )
    {
        StringBuilder regex = new StringBuilder();
        int i = 0;
        while ( i < pattern.length() )
        {
            char c = pattern.charAt( i );
            if ( pattern.startsWith( "**/", i ) )
            {
                regex.append( "(?:.*/)?" );
                i += 3;
            }
            else if ( pattern.startsWith( "/**", i ) && i + 3 == pattern.length() )
            {
                regex.append( "(?:/.*)?" );
                i += 3;
            }
            else if ( pattern.startsWith( "**", i ) )
            {
                regex.append( ".*" );
                i += 2;
            }
            else
            {
                if ( c == '*' )
                {
                    regex.append( "[^/]*" );
                }
                else if ( c == '?' )
                {
                    regex.append( "[^/]" );
                }
                else if ( Character.isLetterOrDigit( c ) )
                {
                    regex.append( c );
                }
                else
                {
                    regex.append( '\\' ).append( c );
                }
                i++;
            }
        }
        return regex.toString();
    }
}
