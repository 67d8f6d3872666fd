/*
 * Stand-in for the zz utility library's ArchiveDetectors, which that library ships and no
 * registry serves: written from the scanner's calls, with TrueZIP's own drivers.
 */
package zz;

import de.schlichtherle.truezip.file.TArchiveDetector;
import de.schlichtherle.truezip.fs.FsDriver;
import de.schlichtherle.truezip.fs.FsDriverProvider;
import de.schlichtherle.truezip.fs.FsScheme;
import de.schlichtherle.truezip.fs.archive.zip.JarDriver;
import de.schlichtherle.truezip.fs.archive.zip.ZipDriver;
import de.schlichtherle.truezip.fs.file.FileDriver;
import de.schlichtherle.truezip.socket.sl.IOPoolLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the archive detector that decides which file extensions are opened as archives.
 */
public class ArchiveDetectors
{
    /**
     * The kinds of archive, each with its default extensions.
     */
    public enum Extension
    {
        ZIP( "zip" ), JAR( "jar|war|ear|sar|har" );

        private final String defaults;

        Extension( String defaults )
        {
            this.defaults = defaults;
        }
    }

    /**
     * Only the plain file system; the archive drivers are added per extension.
     */
    private static final FsDriverProvider FILE_SYSTEM = new FsDriverProvider()
    {
        @Override
        public Map<FsScheme, FsDriver> get()
        {
            return Collections.<FsScheme, FsDriver>singletonMap( FsScheme.create( "file" ), new FileDriver() );
        }
    };

    /**
     * @param extensions for each kind, names separated by '|' or ',' that replace its defaults;
     *            null keeps the defaults
     * @param illegal receives each name that is not letters and digits; such names are left out
     */
    public static TArchiveDetector create( Map<Extension, String> extensions, Set<String> illegal )
    {
        List<Object[]> config = new ArrayList<Object[]>();
        for ( Extension ext : Extension.values() )
        {
            String names = extensions.get( ext );
            StringBuilder suffixes = new StringBuilder();
            for ( String name : ( names != null ? names : ext.defaults ).split( "[|,]" ) )
            {
                name = name.trim();
                if ( !name.matches( "\\p{Alnum}+" ) )
                {
                    if ( !name.isEmpty() )
                    {
                        illegal.add( name );
                    }
                }
                else
                {
                    suffixes.append( suffixes.length() > 0 ? "|" : "" ).append( name );
                }
            }
            if ( suffixes.length() > 0 )
            {
                FsDriver driver = ext == Extension.ZIP ? new ZipDriver( IOPoolLocator.SINGLETON )
                                : new JarDriver( IOPoolLocator.SINGLETON );
                config.add( new Object[] { suffixes.toString(), driver } );
            }
        }
        return new TArchiveDetector( FILE_SYSTEM, config.toArray( new Object[config.size()][] ) );
    }
}
