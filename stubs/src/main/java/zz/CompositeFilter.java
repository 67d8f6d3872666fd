/*
 * Stand-in for the zz utility library's CompositeFilter, which that library ships and no registry
 * serves: written from the scanner's calls.
 */
package zz;

/**
 * Selects the paths that lie in one of the given packages or that the given filter marks
 * proprietary (EXCLUDED); any other path is not included.
 */
public class CompositeFilter
    implements PathFilter
{
    private final String noPathReason;

    private final String[] packagePrefixes;

    private final PathFilter filter;

    public CompositeFilter( String noPathReason, String[] packages, PathFilter filter )
    {
        this.noPathReason = noPathReason;
        this.filter = filter;
        // Package a.b holds the paths that start with a/b/.
        packagePrefixes = new String[packages.length];
        for ( int i = 0; i < packages.length; i++ )
        {
            packagePrefixes[i] = packages[i].replace( '.', '/' ) + '/';
        }
    }

    @Override
    public Selection select( String path )
    {
        for ( String prefix : packagePrefixes )
        {
            if ( path.startsWith( prefix ) )
            {
                return Selection.SELECTED;
            }
        }
        if ( filter.select( path ) == Selection.EXCLUDED )
        {
            return Selection.SELECTED;
        }
        return Selection.NOT_INCLUDED;
    }

    @Override
    public String noPathReason()
    {
        return noPathReason;
    }
}
