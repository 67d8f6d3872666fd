/*
 * Stand-in for the zz utility library's BaseFileVisitor, which that library ships and no registry
 * serves: written from the scanner's calls.
 */
package zz;

/**
 * Base class of the scanner's directory visitors.
 */
public abstract class BaseFileVisitor
    implements DirectoryVisitor
{
}
