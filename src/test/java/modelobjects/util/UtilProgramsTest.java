/*
 * Runs the package's command-line mains and the classes behind them (Lexer, StringMatcher,
 * IndexedSortedSet, ExtensionsClassLoader and the code-generation references) and compares what
 * they print or return with fixed expected text. captureOut redirects System.out around a call so
 * that printed output can be asserted. The class-loader test first compiles a class into a
 * per-test temporary folder.
 */
package modelobjects.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import modelobjects.util.codegen.ClassReference;
import modelobjects.util.codegen.JavaMethodSignature;
import modelobjects.util.codegen.JavaTypeReference;
import modelobjects.util.codegen.PackageReference;
import modelobjects.util.codegen.TypeNameContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console programs of modelobjects.util, run as their mains run them.
 */
public class UtilProgramsTest
{
    /**
     * TemporaryFolder gives each test fresh directories and deletes them afterwards, so the
     * compiled class and jar do not outlive the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Package-private so that other tests in the package, such as the sorted-list test, can reuse
     * it.
     */
    static String captureOut(Runnable r)
    {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try
        {
            r.run();
        }
        finally
        {
            // Restoring in finally keeps a throwing run from leaving System.out pointed at the
            // buffer for later tests.
            System.setOut(old);
        }
        // Line endings are normalised to \n so the expected text matches on every platform.
        return buf.toString().replace("\r\n", "\n");
    }

    @Test
    public void lexerTokenisesJavaLikeSourceWithLinesAndPositions() throws Exception
    {
        // As Lexer.main sets it up for a file.
        Lexer lexer = new Lexer("int x = 0x1F; // note\n  s = \"a\\tb\" + 'c';");
        // Because slash-slash comments are enabled, "// note" yields no token. Because backslash
        // escapes are enabled, the literal's text is a, tab, b.
        lexer.setLexSlashSlashComments(true);
        lexer.setLexSlashStarComments(true);
        lexer.setUseBackslashEscapes(true);
        lexer.setIdStyle(Lexer.JAVA_ID_STYLE);
        StringBuffer seen = new StringBuffer();
        int ttype;
        while ((ttype = lexer.getToken()) != LexerTokenTypes.TT_EOF)
        {
            seen.append(lexer.getTokenLineNumber()).append(':').append(lexer.getTokenPosition())
                .append(' ').append(ttype).append(' ').append(lexer.getTokenString(ttype)).append('|');
        }
        // Positions count characters from the start of the whole input, not of the line. The first
        // line and its newline take 22 characters, so s, after two spaces, is at 24 while its line
        // number is 2. The string token's 28 is its opening quote.
        assertEquals("1:0 -10 int|1:4 -10 x|1:6 -20 =|1:8 -15 0x1F|1:12 -53 ;|"
                     + "2:24 -10 s|2:26 -20 =|2:28 -11 a\tb|2:35 -30 +|2:37 -12 c|2:40 -53 ;|",
                     seen.toString());
    }

    @Test
    public void lexerEndsTokensAtEndOfInputAndBlockCommentsAtStarSlash() throws Exception
    {
        String[][] cases = { { "x = 1", "x|=|1|" }, { "a /*/ still comment */ b", "a|b|" } };
        for (String[] c : cases)
        {
            Lexer lexer = new Lexer(c[0]);
            lexer.setLexSlashStarComments(true);
            StringBuffer seen = new StringBuffer();
            int ttype;
            while ((ttype = lexer.getToken()) != LexerTokenTypes.TT_EOF)
            {
                seen.append(lexer.getTokenString(ttype)).append('|');
            }
            assertEquals(c[1], seen.toString());
        }
    }

    @Test
    public void lexerEndsShortOctalEscapesAndReadsLinesUntilNull() throws Exception
    {
        // In "\0" the next character is b, not a digit, so the escape ends after one digit and
        // gives a NUL. "\12" is read as octal for a newline.
        Lexer lexer = new Lexer("\"a\\0b\\12c\" rest\nlast");
        lexer.setUseBackslashEscapes(true);
        assertEquals(LexerTokenTypes.TT_STRING_LITERAL, lexer.getToken());
        assertEquals("a\0b\nc", lexer.getTokenString(LexerTokenTypes.TT_STRING_LITERAL));
        // readCurrentLine returns the rest of the current line after the last token, then whole
        // lines. After "last" comes one empty string before null marks the end.
        assertEquals(" rest", lexer.readCurrentLine());
        assertEquals("last", lexer.readCurrentLine());
        assertEquals("", lexer.readCurrentLine());
        assertNull(lexer.readCurrentLine());
    }

    @Test
    public void stringMatcherPrintsUsageMatcherAndMatchIndex()
    {
        assertEquals("Args:  <pattern> [ <sampleString> ]\n",
                     captureOut(() -> StringMatcher.main(new String[0])));
        // 5 is the index just past the match, since FOO occupies 2 to 4 in "xxFOOyy". Because the
        // uppercase text matches, the expected output assumes main parses the pattern ignoring
        // case.
        assertEquals("contains(\"foo\")\nMatch index on \"xxFOOyy\" = 5\n",
                     captureOut(() -> StringMatcher.main(new String[] { "*foo*", "xxFOOyy" })));
    }

    @Test
    public void stringMatcherRules()
    {
        assertTrue(StringMatcher.stringMatches("abcde", "a*c*e"));
        assertFalse(StringMatcher.stringMatches("abcdf", "a*c*e"));
        assertTrue(StringMatcher.stringMatches("abc", "abc"));
        // stringMatches is case-sensitive, while parsePattern with true matches "ABC" against
        // "abc".
        assertFalse(StringMatcher.stringMatches("ABC", "abc"));
        assertTrue(StringMatcher.parsePattern("ABC", true).matches("abc"));
        // The third argument names the wildcard character, so % matches "xx".
        assertTrue(StringMatcher.stringMatches("axxb", "a%b", '%'));
    }

    @Test
    public void indexedSortedSetDemoPrintsSetViewsIndexesAndResort()
    {
        String out = captureOut(() -> IndexedSortedSet.main(new String[0]));
        assertEquals("[IndexedSortedSet, a, is, of, test, this, zebra]\n"
                     + "[a, is, of, test, this]\n"
                     + "[a, is, of, test, this]\n"
                     + "indexOf(of) = 3\n"
                     + "indexOf(foo) = -1\n"
                     + "[IndexedSortedSet, a, is, of]\n"
                     + "[test, this, zebra]\n"
                     + "Reversing...\n"
                     + "[zebra, this, test, of, is, a, IndexedSortedSet]\n"
                     + "[zebra, this, test, of, is]\n", out);
    }

    @Test
    public void extensionsClassLoaderLoadsFromDirectoryAndJar() throws Exception
    {
        File src = tmp.newFolder("src");
        File classes = tmp.newFolder("classes");
        File javaFile = new File(src, "Hello.java");
        Files.write(javaFile.toPath(),
                    "package demo; public class Hello { public String toString() { return \"hi\"; } }".getBytes());
        // getSystemJavaCompiler returns null where no compiler is available, and run returns 0 on
        // success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d",
                     classes.getPath(), javaFile.getPath()));
        File jar = new File(tmp.getRoot(), "hello.jar");
        try (java.util.jar.JarOutputStream jos =
                 new java.util.jar.JarOutputStream(new java.io.FileOutputStream(jar)))
        {
            jos.putNextEntry(new java.util.jar.JarEntry("demo/Hello.class"));
            jos.write(Files.readAllBytes(new File(classes, "demo/Hello.class").toPath()));
        }

        // main takes the class name first and then the places to search. It prints the loaded
        // class and the toString of a new instance.
        assertEquals("cl = class demo.Hello\nobj = hi\n", captureOut(() ->
            ExtensionsClassLoader.main(new String[] { "demo.Hello", classes.getPath() })));
        Class fromJar = new ExtensionsClassLoader(new File[] { jar }).loadClass("demo.Hello");
        assertEquals("hi", fromJar.newInstance().toString());
        try
        {
            // A fresh loader over the same jar must throw ClassNotFoundException for a class the
            // jar lacks.
            new ExtensionsClassLoader(new File[] { jar }).loadClass("demo.Nope");
            fail();
        }
        catch (ClassNotFoundException expected)
        {
        }
    }

    @Test
    public void classAndPackageReferenceChecks()
    {
        // The mains turn name checking on for every reference, so it is turned off whatever fails.
        try
        {
            ClassReference.main(new String[] { "java.util.List" });
            PackageReference.main(new String[] { "modelobjects.util" });
            try
            {
                ClassReference.main(new String[] { "java.util.Nope" });
                fail();
            }
            catch (IllegalArgumentException e)
            {
                assertTrue(e.getMessage().contains("java.util.Nope"));
            }
            try
            {
                PackageReference.main(new String[] { "no.such.pkg" });
                fail();
            }
            catch (IllegalArgumentException e)
            {
                assertTrue(e.getMessage().contains("no.such.pkg"));
            }
        }
        finally
        {
            ClassReference.setCheckClassNames(false);
            PackageReference.setCheckPackageNames(false);
        }
    }

    @Test
    public void typeNameContextResolvesThroughImportsAndNestedNames()
    {
        TypeNameContext ctx = new TypeNameContext();
        ctx.setLocalPackage(new PackageReference("modelobjects.util"));
        ctx.addClassImport(new ClassReference("java.util.List"));
        ctx.addPackageImport(new PackageReference("java.io"));
        // Lexer resolves through the local package, List through the class import and File through
        // the java.io package import. ArrayList stays null because java.util itself is not
        // imported.
        assertEquals(int.class, ctx.resolveTypeName("int"));
        assertEquals(Lexer.class, ctx.resolveTypeName("Lexer"));
        assertEquals(java.util.List.class, ctx.resolveTypeName("List"));
        assertEquals(File.class, ctx.resolveTypeName("File"));
        // A fully qualified dotted name reaches the nested type Map.Entry.
        assertEquals(java.util.Map.Entry.class, ctx.resolveTypeName("java.util.Map.Entry"));
        assertNull(ctx.resolveTypeName("ArrayList"));
        assertNull(ctx.resolveTypeName("java.util.Nope"));

        JavaMethodSignature sig = new JavaMethodSignature();
        sig.setMethodName("read");
        sig.setReturnType(new JavaTypeReference("int"));
        sig.setParameters(new JavaMethodSignature.ParameterDecl[] {
            new JavaMethodSignature.ParameterDecl("buf", new JavaTypeReference("byte[]")),
            new JavaMethodSignature.ParameterDecl("len", new JavaTypeReference("int")) });
        sig.setExceptions(new JavaTypeReference[] { new JavaTypeReference("IOException") });
        // toString puts the throws clause on its own line, indented four spaces.
        assertEquals("int read(byte[] buf, int len)\n    throws IOException", sig.toString());
    }
}
