/*
 * Stand-in for the zz utility library's DigestType, which that library ships and no registry
 * serves: written from the scanner's calls.
 */
package zz;

/**
 * The kinds of digest a DigestCalculator computes: CONTENT for any file, the others for Java
 * class files; NOPKG_ ones ignore the packages of class names.
 */
public enum DigestType
{
    CONTENT, BYTECODE, SIGNATURE, NOPKG_BYTECODE, NOPKG_SIGNATURE, TYPE, FIELD, METHOD_SIGNATURE, METHOD,
    NOPKG_TYPE, NOPKG_FIELD, NOPKG_METHOD_SIGNATURE, NOPKG_METHOD
}
