/*
 * Runs the template engine end to end: TemplateTest's main in a child JVM, MacroProcessor's
 * generated Java compiled and loaded, and templates from TemplateParser or ParsedTemplate merged
 * by TemplateProcessor with Hashtable or bean data. Most checks use merge, which returns the
 * written text with any stderr output appended, so error messages can be asserted next to the
 * partial output. TemplateProcessor's stack-trace switch is static, so the test that turns it off
 * restores it.
 */
package modelobjects.template;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import javax.tools.ToolProvider;

import modelobjects.util.ObjectWrapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The template engine's two programs, the tag rules they rest on, and their error paths.
 */
public class TemplateEngineTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Output of TemplateTest's main run in its own JVM on the given file: stdout, exit code. */
  private static String runTemplateTest(String path) throws Exception {
    // The child uses this JVM's java binary and classpath; -Dfile.encoding=UTF-8 makes its default
    // charset match the UTF-8 decoding of its stdout below, which the non-ASCII case relies on.
    ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), "modelobjects.template.TemplateTest", path);
    // Only stdout is compared, so stderr is discarded rather than left in a pipe nobody reads.
    pb.redirectError(ProcessBuilder.Redirect.DISCARD);
    Process p = pb.start();
    // All of stdout is read before waitFor, and the exit code is then appended, giving rc=1 for
    // the missing file below.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    return out + "rc=" + p.waitFor();
  }

  /** Merge a template with data as TemplateTest does; stderr is appended after "||". */
  private static String merge(String template, Object data) {
    // System.err is replaced for the whole process while merging, so messages the parser and
    // processor print there are captured; the finally puts it back even if merging throws.
    PrintStream oldErr = System.err;
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    System.setErr(new PrintStream(err, true));
    StringWriter out = new StringWriter();
    try {
      char[] source = template.toCharArray();
      TemplateFragment[] frags = TemplateParser.defaultParseTemplateSource(source);
      new TemplateProcessor(source, frags, null, new PrintWriter(out), data).processTemplate();
    } finally {
      System.setErr(oldErr);
    }
    return out + (err.size() == 0 ? "" : "||" + err);
  }

  @Test
  public void templateTestMergesEveryTagWithItsDemoData() throws Exception {
    File f = tmp.newFile("job.tmpl");
    Files.writeString(f.toPath(), "<[Title]>\n"
        + "<FOREACH m=Maker><[m.name]>:<FOREACH p=m.products>\n"
        + "  <IF p.model><[p.name]> (<[p.model]>)<ELSE><[p.name]></IF></FOREACH>\n"
        + "</FOREACH>\n"
        + "<VARIABLE n=Product.length TYPE=Integer>n=<[n]> key=<SUBST KeyProduct.model>none</SUBST>\n");
    // Product.length gives n=8, matching the eight products listed, and the SUBST prints its body,
    // none, here.
    assertEquals("Some cool things to look at\n"
        + "Fred's Comedy Shop:\nFoo Product (fooModel)\nBar Product (barModel)\nBaz Product\nGax Product (gaxModel)\n"
        + "Barney's Cosmic Gizmos:\nYrg Product\nWud Product\nZof Product (ZofModel)\nUng Product\n"
        + "\nn=8 key=none\nrc=0", runTemplateTest(f.getPath()));
    // Text beyond ASCII has fewer chars than bytes, and merges with nothing after it.
    File utf8 = tmp.newFile("utf8.tmpl");
    Files.writeString(utf8.toPath(), "Caf\u00e9 \u20ac <[Title]> \u00fc");
    // No newline follows the last character, so rc=0 runs straight on after it.
    assertEquals("Caf\u00e9 \u20ac Some cool things to look at \u00fcrc=0", runTemplateTest(utf8.getPath()));
    File missing = new File(tmp.getRoot(), "missing.tmpl");
    // A missing file is reported on stdout with exit code 1.
    assertEquals("Can't find or read file: " + missing + "\nrc=1", runTemplateTest(missing.getPath()));
  }

  @Test
  public void macroProcessorWritesJavaThatCompilesAndBuildsTheText() throws Exception {
    File src = tmp.newFile("Page.jtm");
    // The backslash at the end of a text line joins it to the next line, <> starts a text line,
    // and the plain field named template must come through as ordinary Java.
    Files.writeString(src.toPath(), "public class Page {\n"
        + "  template macro page(String title, int n) {\n"
        + "    <h1><( title )></h1>\n"
        + "    for (int i = 0; i < n; i++) {\n"
        + "      <>row <(i)> of \\\n"
        + "<(n)>, \"q\"\n"
        + "    }\n"
        + "    <></body>\n"
        + "  }\n"
        + "  template macro pair(int a, int b) {\n"
        + "    <( a )><( b )> = <( a + b )>\n"
        + "  }\n"
        + "  String template = \"template\";\n"
        + "}\n");
    File out = tmp.newFolder("out");
    MacroProcessor.main(new String[] {"-d", out.getPath(), src.getPath()});
    File java = new File(out, "Page.java");
    // The compiler from ToolProvider exists only when running on a JDK, and it must return 0 for
    // the generated Page.java.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", java.getPath()));
    try (URLClassLoader loader = new URLClassLoader(new java.net.URL[] {out.toURI().toURL()})) {
      Method page = loader.loadClass("Page").getDeclaredMethod("page", String.class, int.class);
      // setAccessible lets the test call the generated method whatever access it was given.
      page.setAccessible(true);
      assertEquals("<h1>Hi</h1>\nrow 0 of 2, \"q\"\nrow 1 of 2, \"q\"\n</body>\n", page.invoke(null, "Hi", 2));
      Method pair = loader.loadClass("Page").getDeclaredMethod("pair", int.class, int.class);
      pair.setAccessible(true);
      // <( a )><( b )> prints 1 then 2 with nothing between them, and <( a + b )> evaluates the
      // sum, giving 12 = 3.
      assertEquals("12 = 3\n", pair.invoke(null, 1, 2));
    }
  }

  /**
   * Used as data in place of a Hashtable: title and items resolve through getTitle and getItems.
   */
  public static class Bean {
    public String getTitle() { return "T"; }
    public Vector getItems() { Vector v = new Vector(); v.add("a"); v.add("b"); return v; }
  }

  @Test
  public void tagRulesScopesAndDataLookups() {
    Hashtable data = new Hashtable();
    data.put("Title", "T");
    data.put("Items", new Object[] {"a", "b"});
    data.put("Nums", new Vector(java.util.Arrays.asList("1", "2")));
    data.put("Wrapped", (ObjectWrapper) () -> "inner");
    // Block tags drop the whitespace before them, SUBST keeps it; names at the top ignore case.
    assertEquals("x T;|a,b,", merge("x <[title]>;  <IF true>|</IF><FOREACH i=items><[i]>,</FOREACH>", data));
    // Nested IF with its own ELSE, a false IF without ELSE, FOREACH over null and over one object.
    assertEquals("[in-else][][one]", merge("[<IF Title><IF false>no<ELSE>in-else</IF></IF>]"
        + "[<IF null>no</IF><FOREACH x=null>no</FOREACH>][<FOREACH x='\"one\"'><[x]></FOREACH>]", data));
    // Nested loops; a VARIABLE is set again in place, and a variable shadows the data.
    assertEquals("a1a2b1b2|2|V", merge("<FOREACH i=items><FOREACH j=nums><[i]><[j]></FOREACH></FOREACH>|<VARIABLE c=1><VARIABLE c=2><[c]>"
        + "|<VARIABLE title='\"V\"'><[Title]>", data));
    // The default converter unwraps ObjectWrapper values; a bean's properties serve as data too.
    assertEquals("inner", merge("<[Wrapped]>", data));
    assertEquals("T:a,b,", merge("<[title]>:<FOREACH i=items><[i]>,</FOREACH>", new Bean()));
  }

  @Test
  public void parsedTemplateFromFileAndUrlWithStaticMethodsAndCache() throws Exception {
    File f = tmp.newFile("t.tmpl");
    Files.writeString(f.toPath(), "<[max(2, 3)]>/<[Title]>");
    // Math.class supplies static methods to the template, so max(2, 3) prints 3.
    ParsedTemplate pt = new ParsedTemplate(f, new Class[] {Math.class});
    StringWriter out = new StringWriter();
    Hashtable data = new Hashtable();
    data.put("Title", "T");
    new TemplateProcessor(pt, new PrintWriter(out), data).processTemplate();
    assertEquals("3/T", out.toString());
    // The file constructor also caches the parse: lookup by file returns that same object until
    // the file's modification time changes, and then returns null.
    assertSame(pt, ParsedTemplate.getParsedTemplate(f));
    f.setLastModified(f.lastModified() - 10000);
    assertNull(ParsedTemplate.getParsedTemplate(f));
    // Built from a file URL, the template reports the plain path as its source name and parses
    // into three fragments: the max call, the slash and the Title tag.
    pt = new ParsedTemplate(f.toURI().toURL(), new Class[] {Math.class}, false);
    assertEquals(f.getPath(), pt.getTemplateSourceFileName());
    assertEquals(3, pt.getTemplateFragments().length);
    try {
      // A missing template file throws FileNotFoundException whose message is the path as given.
      new ParsedTemplate("no/such/template.tmpl");
      fail();
    } catch (FileNotFoundException e) {
      assertEquals("no/such/template.tmpl", e.getMessage());
    }
  }

  @Test
  public void aFragmentThatStopsTheProcessingReachesTheCaller() {
    char[] source = "ab".toCharArray();
    // Overrides the package-private processFragment, reachable because the test shares the
    // package, so the second fragment throws.
    TemplateFragment stop = new TemplateFragment(1, 1) {
      void processFragment(TemplateProcessor processor) throws TemplateException {
        throw new TemplateException("stop");
      }
    };
    StringWriter out = new StringWriter();
    try {
      new TemplateProcessor(source, new TemplateFragment[] {new LiteralFragment(0, 0), stop}, null, new PrintWriter(out), null)
          .processTemplate();
      fail();
    } catch (RuntimeException e) {
      // processTemplate wraps the TemplateException as the cause of a RuntimeException; the
      // literal fragment over source range 0 to 0 has already written a.
      assertEquals("stop", e.getCause().getMessage());
    }
    assertEquals("a", out.toString());
  }

  /**
   * The timeout fails the test instead of letting it hang if parsing a malformed tag never ends.
   */
  @Test(timeout = 5000)
  public void badTagsAndExpressionsShowAsTheParserSays() {
    Hashtable data = new Hashtable();
    data.put("Title", "T");
    // With stack traces off, stderr holds only the messages; the switch is static, hence the reset
    // in finally.
    TemplateProcessor.setStackTraceOnErrorEnabled(false);
    try {
      String r = merge("a<[1 +]>b<SUBST Title>c", data);
      // The bad expression prints ???, and a SUBST with no closing tag still substitutes T and
      // keeps the text after it.
      assertTrue(r, r.startsWith("a???bTc||") && r.contains("Error in subst expression"));
      assertTrue(r, r.contains("No matching </SUBST> tag for <SUBST> tag on line 1"));
      r = merge("<SUBST Title>x</SUBST y", data);
      // An unterminated closing tag leaves the whole source printed as written, with one message.
      assertEquals("<SUBST Title>x</SUBST y||unterminated </SUBST> tag on line 1\n", r);
      r = merge("a\n<VARIABLE v=Title", data);
      assertTrue(r, r.startsWith("a\n<VARIABLE v=Title||") && r.contains("ERROR parsing tag on line 2"));
      r = merge("<[Title.nosuch]>|<SUBST Title.nosuch>d</SUBST>|<IF 1>", data);
      // The failed lookup prints nothing, the SUBST whose expression fails prints its body d, and
      // the unclosed IF prints nothing, so stderr begins right after the second bar.
      assertTrue(r, r.startsWith("|d|||"));
      assertTrue(r, r.contains("Evaluation error in template on line 1 - expr = 'Title.nosuch'"));
      assertTrue(r, r.contains("Warning: missing </IF> tag for <IF...> tag on line 1"));
    } finally {
      TemplateProcessor.setStackTraceOnErrorEnabled(true);
    }
  }
}
