/*
 * Stand-in for the zz utility library's Digester, which that library ships and no registry
 * serves: written from the scanner's calls, with ASM parsing the class files.
 */
package zz;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.util.Textifier;
import org.objectweb.asm.util.TraceMethodVisitor;

/**
 * Computes SHA-1 digests of a file's content and, for a Java class file, of its structure.
 */
public class Digester
    implements DigestCalculator
{
    /**
     * Drops the package of every class name.
     */
    private static final Remapper NO_PACKAGE = new Remapper()
    {
        @Override
        public String map( String internalName )
        {
            return internalName.substring( internalName.lastIndexOf( '/' ) + 1 );
        }
    };

    @Override
    public Map<DigestType, DigestValue> digest( InputStream in, String name, Set<DigestType> types )
        throws IOException
    {
        byte[] bytes = readAll( in );
        Map<DigestType, DigestValue> values = new EnumMap<DigestType, DigestValue>( DigestType.class );
        values.put( DigestType.CONTENT, new Digest( sha1( bytes ) ) );

        if ( name.endsWith( ".class" ) && !EnumSet.of( DigestType.CONTENT ).containsAll( types ) )
        {
            Map<DigestType, DigestValue> javaValues = new EnumMap<DigestType, DigestValue>( DigestType.class );
            try
            {
                ClassReader reader = new ClassReader( bytes );
                ClassNode plain = new ClassNode();
                reader.accept( plain, ClassReader.SKIP_DEBUG );
                ClassNode noPackage = new ClassNode();
                reader.accept( new ClassRemapper( noPackage, NO_PACKAGE ), ClassReader.SKIP_DEBUG );

                digestClass( plain, javaValues, DigestType.BYTECODE, DigestType.SIGNATURE, DigestType.TYPE,
                             DigestType.FIELD, DigestType.METHOD_SIGNATURE, DigestType.METHOD );
                digestClass( noPackage, javaValues, DigestType.NOPKG_BYTECODE, DigestType.NOPKG_SIGNATURE,
                             DigestType.NOPKG_TYPE, DigestType.NOPKG_FIELD, DigestType.NOPKG_METHOD_SIGNATURE,
                             DigestType.NOPKG_METHOD );
                values.putAll( javaValues );
            }
            catch ( RuntimeException e )
            {
                // Not a class that parses: its content digest alone is given.
            }
        }

        values.keySet().retainAll( types );
        return values;
    }

    private static void digestClass( ClassNode node, Map<DigestType, DigestValue> values, DigestType bytecode,
                                     DigestType signature, DigestType type, DigestType field,
                                     DigestType methodSignature, DigestType method )
    {
        ClassWriter writer = new ClassWriter( 0 );
        node.accept( writer );
        values.put( bytecode, new Digest( sha1( writer.toByteArray() ) ) );

        StringBuilder typeText = new StringBuilder( node.name ).append( ' ' ).append( node.superName );
        for ( String iface : node.interfaces )
        {
            typeText.append( ' ' ).append( iface );
        }
        Digest typeDigest = new Digest( sha1( typeText.toString() ) );
        values.put( type, typeDigest );

        List<Digest> fields = new ArrayList<Digest>();
        for ( FieldNode f : node.fields )
        {
            fields.add( new Digest( sha1( f.name + ' ' + f.desc ) ) );
        }

        List<Digest> methodSignatures = new ArrayList<Digest>();
        List<Digest> methods = new ArrayList<Digest>();
        for ( MethodNode m : node.methods )
        {
            methodSignatures.add( new Digest( sha1( m.name + m.desc ) ) );

            Textifier text = new Textifier();
            m.instructions.accept( new TraceMethodVisitor( text ) );
            StringWriter code = new StringWriter();
            text.print( new PrintWriter( code ) );
            methods.add( new Digest( sha1( m.name + m.desc + '\n' + code ) ) );
        }
        values.put( field, new Digests( fields ) );
        values.put( methodSignature, new Digests( methodSignatures ) );
        values.put( method, new Digests( methods ) );

        StringBuilder signatureText = new StringBuilder( typeDigest.value() );
        for ( Digest d : fields )
        {
            signatureText.append( ' ' ).append( d.value() );
        }
        for ( Digest d : methodSignatures )
        {
            signatureText.append( ' ' ).append( d.value() );
        }
        values.put( signature, new Digest( sha1( signatureText.toString() ) ) );
    }

    private static byte[] readAll( InputStream in )
        throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ( ( n = in.read( buffer ) ) != -1 )
        {
            out.write( buffer, 0, n );
        }
        return out.toByteArray();
    }

    private static String sha1( String text )
    {
        return sha1( text.getBytes( StandardCharsets.UTF_8 ) );
    }

    private static String sha1( byte[] bytes )
    {
        try
        {
            StringBuilder hex = new StringBuilder();
            for ( byte b : MessageDigest.getInstance( "SHA-1" ).digest( bytes ) )
            {
                hex.append( String.format( "%02x", b ) );
            }
            return hex.toString();
        }
        catch ( NoSuchAlgorithmException e )
        {
            throw new IllegalStateException( e );
        }
    }

    /**
     * Several digests, one per member.
     */
    private static class Digests
        implements DigestValue
    {
        private final List<Digest> digests;

        Digests( List<Digest> digests )
        {
            this.digests = digests;
        }

        @Override
        public Collection<Digest> digests()
        {
            return digests;
        }
    }
}
