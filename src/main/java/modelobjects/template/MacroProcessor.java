package modelobjects.template;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import modelobjects.util.Lexer;
import modelobjects.util.LexerTokenTypes;
import modelobjects.util.SourceString;

/**
* A MacroProcessor preprocesses a Java source file
* to convert embedded templates, aka "template macros,"
* into java code that uses a StringBuffer to accumulate
* the template output.
*<p>
* A template macro is introduced by the words "template macro", followed
* by a method name and parameter list, with its body (outermost curly
* braces and everything between) interpreted as a template.
* "template macro" is translated to "static String".
*<p>
* Inside the body, a StringBuffer declaration is inserted after the
* opening brace, each template content line becomes an append() call,
* and a return of the accumulated string is inserted before the
* closing brace.  Substitution expressions are written as
* &lt;( expression )&gt;.
*<p>
* If the template content is continued onto another line, the line
* should be terminated with a backslash (\).
*
* @see modelobjects.template.TemplateProcessor
*
* @see modelobjects.expr.ExprParser
**/
public class MacroProcessor implements LexerTokenTypes
{
    /**
    * Write a Java source file, with translated templates,
    * to the given file path.
    * If the given outputFileName is null, the Java
    * source file is sent to stdout.
    * @param  sourceFileName  A filesystem path to a Java-like source file,
    *                         containing embedded template macros.
    * @param  outputFileName  Filesystem path of the output file.
    *                         If null, the output goes to stdout.
    */
    public MacroProcessor(String sourceFileName, String outputFileName)
        throws IOException
    {
        // Check source file
        File sourceFile = new File(sourceFileName);
        if (!sourceFile.exists()) {
            throw new FileNotFoundException(sourceFileName);
        }
        if (!sourceFile.canRead()) {
            throw new IOException("Not readable:"+sourceFileName);
        }
        this.sourceFileName = sourceFileName;
        
        // Prepare output file.
        if (outputFileName != null) {
            File outputFile = new File(outputFileName);
            if (outputFile.exists()) {
                // Deleting first lets an existing file be replaced; the writability check below
                // fails only if the file is still there.
                outputFile.delete();  // discard if we can
            }
            if (outputFile.exists() && !outputFile.canWrite()) {
                throw new IOException("Not writeable:"+outputFileName);
            }
            
            // Be sure output directories exist.
            String outputDirName = outputFile.getParent();
            if (outputDirName != null) {
                // getParent is null for a bare file name, which needs no directories.
                File outputDir = new File(outputFile.getParent());
                if (!outputDir.exists()) {
                    if (!outputDir.mkdirs()) {
                        throw new IOException("Could not create directories:"+outputDir);
                    }
                }
            }
            this.outputFileName = outputFileName;
            // FileWriter creates the file or truncates it.
            out = new PrintWriter(new FileWriter(outputFile));
        }
        else {
            // Null output file means stdout.
            this.outputFileName = null;
            // Stdout is wrapped here; translate flushes it but does not close it.
            out = new PrintWriter(System.out);
        }
        
        // Set up the source file lexer, handling java syntax.
        lexer = new Lexer(new FileReader(sourceFile));
        lexer.setIdStyle(Lexer.JAVA_ID_STYLE);
        // Both Java comment styles and backslash escapes must be lexed, so the Java parts pass
        // through intact.
        lexer.setLexSlashSlashComments(true);
        lexer.setLexSlashStarComments(true);
        lexer.setUseBackslashEscapes(true);
        lexer.setInternmentEnabled(true);
    }
    
    /**
    * Translate the Java input file, writing
    * the new file to the output.
    **/
    public void translate() throws IOException {
        PrintWriter out = this.out;
        Lexer lexer = this.lexer;
        // Starts at -1 so that the first content token always counts as starting a new line.
        int prevTokenLineNumber = -1;
        
        for (;;) {
            int ttype = lexer.getToken();
            String tokString = lexer.getTokenString(ttype);
            String whiteSpace = lexer.getWhiteSpaceBeforeToken();
            // Literal tokens are turned back into source form, with their quote char, before they
            // are echoed.
            if (ttype == TT_STRING_LITERAL) {
                // string literal
                tokString = SourceString.toSource(tokString, '\"');
            }
            else if (ttype == TT_CHAR_LITERAL) {
                // character literal
                tokString = SourceString.toSource(tokString, '\'');
            }
            // Whitespace before every token, including end of input, is copied so the layout of
            // the source is kept.
            out.print(whiteSpace);
            if (ttype == TT_EOF) {
                // end of input
                break;
            }
            
            // 'template' starts a macro only outside one. Inside a macro, a token of type TT_LT or
            // TT_LTGT counts as content only when it is the first token on a new source line.
            if (!inMacro && tokString.equals("template")) {
                processTemplateMacroStart();
            }
            else if (inMacro
                     && (ttype == TT_LT ||
                         ttype == TT_LTGT)
                     && lexer.getTokenLineNumber() > prevTokenLineNumber) {
                // A template content line, starting on a new line of the macro body
               processContent(ttype);
            }
            else if (inMacro && (ttype == TT_LBRACE || ttype == TT_RBRACE)) {
                if (ttype == TT_LBRACE) {
                    out.print(tokString);
                    // Only the macro's outermost opening brace gets the StringBuffer declaration
                    // after it; nested braces are only counted.
                    if (braceNesting++ == 0) {
                        out.print(SB_DECL);
                    }
                }
                else if (ttype == TT_RBRACE) {
                    // The closing brace that brings the nesting back to 0 gets the return inserted
                    // before it and ends the macro.
                    if (--braceNesting == 0) {
                        out.print(SB_RETURN);
                        inMacro = false;
                    }
                    out.print(tokString);
                }
            }
            else {
                out.print(tokString);
            }
            // Recorded after every token, so later tokens on the same line are echoed as Java.
            prevTokenLineNumber = lexer.getTokenLineNumber();
        }
        out.flush();
        // Stdout is only flushed, never closed, so the caller can keep using it.
        if (outputFileName != null) {
            out.close();
        }
    }
    
    /**
    * We've encountered the token 'template', which
    * might signal the start of a template macro.
    * If it checks out, process the signature as a template macro start.
    **/
    private void processTemplateMacroStart()
            throws IOException
    {
        PrintWriter	out = this.out;
        Lexer lexer = this.lexer;
        
        // One more token is consumed to check for 'macro'.
        int ttype = lexer.getToken();
        // Expect the identifier 'macro' to follow 'template'.
        if (ttype == TT_IDENTIFIER
            && lexer.getTokenString(ttype).equals("macro")) {
            inMacro = true;
            braceNesting = 0;
            // 'template macro' becomes 'static String', and the whitespace between the two words
            // is kept.
            out.print("static");  //For now, all macros are static
            out.print(lexer.getWhiteSpaceBeforeToken());
            out.print("String"); //For now, all macro methods return String
        }
        else {
            // Not a recognized template macro start.
            out.print("template");
            // The extra token is pushed back so the main loop still echoes it. Only 'template' is
            // printed here, because its leading whitespace was already written.
            lexer.pushBack();
        }
    }
    
    private void processContent(int initialTokenType) throws IOException {
        String	contentLine = lexer.readCurrentLine();
        // For a TT_LT start token, a '<' is put in front of the line that was read.
        if (initialTokenType == TT_LT) {
            contentLine = "<" + contentLine;
        }
        
        // Lookahead, see if content continues on the next line                
        boolean eolContinuation = false;
        // A trailing backslash is dropped and no newline is added, so the next line's text
        // continues the same output. Other lines get '\n'.
        if (contentLine.endsWith("\\")) {
            eolContinuation = true;
            contentLine = contentLine.substring(0, contentLine.length() - 1);
        }
        else {
            // The processed content will get a newline, if it does
            // not end with a continuation character.
            contentLine += "\n";
        }
        
        translateContent(contentLine);
        if (eolContinuation) {
            // An empty indent means continuation lines are printed with no leading whitespace.
            processContentContinuation("");
        }
    }
    
    private void processContentContinuation(String indentWhiteSpace)
            throws IOException
    {
        // Only the text after the last newline counts as indent; with no newline, the whole string
        // is used.
        int newlinePos = indentWhiteSpace.lastIndexOf('\n');
        if (newlinePos >= 0) {
            indentWhiteSpace = indentWhiteSpace.substring(newlinePos + 1);
        }
        // Lines are translated one at a time until a line lacks the trailing backslash.
        for (;;) {
            String contentLine = lexer.readCurrentLine();
            boolean eolContinuation = false;
            if (contentLine.endsWith("\\")) {
                eolContinuation = true;
                contentLine = contentLine.substring(0, contentLine.length() - 1);
            }
            else {
                contentLine += "\n";  // the continued line ends like any other
            }
            out.print(indentWhiteSpace);
            translateContent(contentLine);
            if (!eolContinuation) {
                break;
            }
        }
    }
    
    /**
    * Convert a line of template content to a series of
    * java 'append()' statements, for the sake of the
    * surrounding method.
    **/
    private void translateContent(String contentLine) {
        // Example: "x <(a)> y" becomes one append of "x " + (a) + " y", with the literal parts in
        // source form.
        StringBuffer buf = new StringBuffer();
        buf.append(CONTENT_START);
        int literalPos = 0; //where the next block of literal text will start
        int itemCount = 0; // how many terms we have output
        for (;;) {
            int substStart = contentLine.indexOf(SUBST_OPEN, literalPos);
            if (substStart < 0) {
                break;  // No substitution exprs remaining.
            }
            int substEnd = contentLine.indexOf(SUBST_CLOSE, substStart);
            // indexOf gives -1 when there is no close; the '<(' and the rest of the line are then
            // output as literal text.
            if (substEnd <= 0) {
                break;  //We have an unmatched "<(" on this line
            }
            // Output any previous literal text
            if (substStart > literalPos) {
                String literalPart = contentLine.substring(literalPos, substStart);
                if (itemCount > 0) {
                    buf.append(CONCAT);
                }
                buf.append(SourceString.toSource(literalPart));
                itemCount++;
           }
           // Output the substitution expression
           String expression = contentLine.substring(substStart + 1, substEnd + 1);
           if (itemCount > 0) {
               buf.append(CONCAT);
           }
           else {
               buf.append("\"\"").append(CONCAT);  // so that the values after it join as text
           }
           buf.append(expression);
           itemCount++;
           // Next literal text starts after SUBST_CLOSE
           literalPos = substEnd + SUBST_CLOSE.length();
        }
        // Now output any remaining literal text
        if (literalPos < contentLine.length()) {
            // Covers the text after the last substitution, or the whole line when there was none.
            if (literalPos > 0) {
                // Shift content line to eliminate earlier processed text
                contentLine = contentLine.substring(literalPos);
            }
            if (itemCount > 0) {
                buf.append(CONCAT);
            }
            buf.append(SourceString.toSource(contentLine));
        }
        buf.append(CONTENT_END);
        out.println(buf.toString());
    }

    public static void main(String[] args) {
        if (args.length == 0) {
            usage();
            System.exit(1);
        }
        int firstFileIndex = 0;
        String destDir = null;
        if (args[0].equals("-d")) {
            // -d needs a directory and at least one source file.
            if (args.length < 3) {
                usage();
                System.exit(1);
            }
            destDir = args[1];
            firstFileIndex += 2;
        }
        try {
            for (int i = firstFileIndex;  i < args.length;  ++i) {
                String sourceFileName = args[i];
                // The output name swaps the extension for .java, so a .java input would be
                // overwritten. It is reported on stdout and skipped.
                if (sourceFileName.endsWith(".java")) {
                    System.out.println("Can't preprocess "
                            + sourceFileName + ".  Use a different file extension.");
                }
                else {
                    int lastDotPos = sourceFileName.lastIndexOf('.');
                    String outputFile;
                    if (lastDotPos < 0) {
                        // Extension-less file, reuse the name
                        outputFile = sourceFileName + ".java";
                    }
                    else {
                        outputFile = sourceFileName.substring(0, lastDotPos) + ".java";
                    }
                    if (destDir != null) {
                        File file = new File(outputFile);
                        File dir = new File(destDir);
                        // With -d only the file name is kept, and the source's directories are
                        // dropped.
                        outputFile = new File(dir, file.getName()).getPath();
                    }
                    MacroProcessor mp = new MacroProcessor(sourceFileName, outputFile);
                    mp.translate();
                }
            }
        } catch (Exception e) {
            // Any failure stops the remaining files. The trace is printed and the exit status is 1.
            e.printStackTrace();
            System.exit(1);
        }
    }
    static void usage() {
        System.out.println("usage: MacroProcessor  [ -d <dest-dir> ] <source-file> ...");
    }

	//Use brackets to flag subexpressions.
	private static final String	SUBST_OPEN = "<" + "(" ;
	private static final String	SUBST_CLOSE = ")" + ">";

	//These names need to work in source-code results
	private static final String	SB = "_$_";  //Name of our StringBuffer accumulator
	/**
	 * The generated code uses this as a variable name, so it must not clash with names used in
	 * macro bodies.
	 */
	private static final String	CONTENT_START = SB + ".append(";
	private static final String	CONTENT_END = ");";
	private static final String	CONCAT = " + ";

	/**
	 * The leading space separates the declaration from the opening brace.
	 */
	private static final String	SB_DECL = " StringBuffer " + SB + " = new StringBuffer();";
	private static final String	SB_RETURN = "  return(" + SB + ".toString()); ";
    
    /** Name of the sourcefile being processed. */
    private String sourceFileName;
    /** Name of the output file, or null for stdout. */
    private String outputFileName;
    
    /** Used to get tokens from the java source file. */
    private Lexer lexer;
    
    /** Used to feed java and template output to the output file. */
    private PrintWriter out;
    
    /** True if we are currently processing a template macro. */
    private boolean inMacro;

    /** The number of curly braces we need to see, before concluding the macro body. */
    private int braceNesting;

}
