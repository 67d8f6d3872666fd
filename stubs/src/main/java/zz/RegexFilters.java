/*
 * Stand-in for the zz utility library's RegexFilters, which that library ships and no registry
 * serves: written from the scanner's calls.
 */
package zz;

import java.util.regex.Pattern;

/**
 * Filters built from regular expressions.
 */
public class RegexFilters
{
    /**
     * Compiles a list of regexes, in the syntax of PatternFilter.splitPatterns, into a filter that
     * excludes each path in which one of them finds a match and leaves any other not included.
     */
    public static PathFilter compileRegexes( String regexes )
    {
        String[] list = PatternFilter.splitPatterns( regexes );
        final Pattern[] patterns = new Pattern[list.length];
        for ( int i = 0; i < list.length; i++ )
        {
            patterns[i] = Pattern.compile( list[i] );
        }
        return new PathFilter()
        {
            @Override
            public Selection select( String path )
            {
                for ( Pattern pattern : patterns )
                {
                    if ( pattern.matcher( path ).find() )
                    {
                        return Selection.EXCLUDED;
                    }
                }
                return Selection.NOT_INCLUDED;
            }

            @Override
            public String noPathReason()
            {
                return null;
            }
        };
    }
}
