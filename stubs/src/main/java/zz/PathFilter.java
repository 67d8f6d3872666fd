/*
 * Stand-in for the zz utility library's PathFilter, which that library ships and no registry
 * serves: written from the scanner's calls.
 */
package zz;

/**
 * Decides whether a '/'-separated relative path is selected.
 */
public interface PathFilter
{
    enum Selection
    {
        SELECTED, NOT_INCLUDED, EXCLUDED
    }

    Selection select( String path );

    /**
     * The reason recorded on an item whose path this filter did not select.
     */
    String noPathReason();
}
