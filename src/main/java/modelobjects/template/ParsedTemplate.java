package modelobjects.template;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * A ParsedTemplate represents a template read from a file, that
 * is intended to be processed more than once- like for example
 * a template that is read from a file and then used to generate
 * output at regular intervals.
 *
 * Parsing the stored template is done inside the constructor.
 */
public class ParsedTemplate {

    /**
     * Return a ParsedTemplate constructed previously with the given template file.
     * The cached template will be returned if the cached template has a mod time
     * identical to the mod time of templateFile.  Otherwise the cached object, if
     * any, is removed from the internal cache, and null is returned.
     * @param  templateFile   The file that was used to construct a ParseTemplate
     *                        in a prevous call to this method.
     */
    public static ParsedTemplate  getParsedTemplate(File templateFile) {
        // The key is a File, and equal paths share one entry. An entry is returned only while the
        // file's mod time is unchanged.
        ParsedTemplate  cached = (ParsedTemplate)parsedTemplateCache.get(templateFile);
        // A stale entry is removed, not rebuilt; the caller must construct a new ParsedTemplate,
        // which caches itself when useCache is true.
        if (cached != null && cached.getTemplateModTime() != templateFile.lastModified()) {
            // Old template expired, toss it
            parsedTemplateCache.remove(templateFile);
            cached = null;
        }
        return cached;
    }
    
    
    /**
     * Construct a ParsedTemplate object using the given template file.
     */
    public ParsedTemplate(File templateFile, Class[] staticMethodClasses) throws IOException {
        // Defaults: case sensitive and cached.
        this(templateFile, staticMethodClasses, true, true); 
    }
    
    
    /**
     * Construct a ParsedTemplate object using the given template file.
     */
    public ParsedTemplate(File templateFile, 
                          Class[] staticMethodClasses, boolean caseSensitive) throws IOException {
        this(templateFile, staticMethodClasses, caseSensitive, true);
    }

    /**
     * Construct a ParsedTemplate object using the given template file.
     * @param  templateFile  The file from which to load the template source.
     * @param  staticMethodClasses  An array of java.lang.Class objects containing static methods callable by template substitution expressions.
     * @param  caseSensitive  Passed on to the template parser.
     * @param useCache  If TRUE, the new object will be put in a global cache (keyed by File objects) after it is completely constructed.
     */
    public ParsedTemplate(File templateFile, 
                          Class[] staticMethodClasses, boolean caseSensitive,
                          boolean useCache)
        throws IOException
    {
        // FileReader decodes with the platform default charset.
        FileReader reader = new FileReader(templateFile);
        this.templateSourceFileName = templateFile.getPath();
        this.templateModTime = templateFile.lastModified();
        // The buffer holds as many chars as the file has bytes. Reading stops when it is full or
        // at end of input.
        int fileSize = (int)templateFile.length();
        this.templateSource = new char[fileSize];
        // The file length is in bytes; read until the reader is exhausted and keep only the chars read.
        int total = 0;
        int count;
        while (total < fileSize && (count = reader.read(templateSource, total, fileSize - total)) != -1) {
            total += count;
        }
        // Trimmed so the parser never sees unused trailing slots. Example: 10 bytes decoding to 8
        // chars leave an 8-char array.
        if (total < fileSize) {
            this.templateSource = Arrays.copyOf(templateSource, total);
        }
        reader.close();
        this.templateFragments =
            TemplateParser.defaultParseTemplateSource(templateSource, staticMethodClasses, caseSensitive);
        // Cached only after parsing has returned, so a template whose parse throws is never
        // cached.
        if (useCache) {
            // Now cache the parsed template using the template file as key.
           parsedTemplateCache.put(templateFile, this); 
        }
    }
    
    /**
    * Construct a ParsedTemplate by reading source
    * from a given URL, using the static methods
    * of the given classes.
    */
    public ParsedTemplate(
        URL templateURL,
        Class[] staticMethodClasses,
        boolean caseSensitive)
        throws IOException
    {
        // Templates read from a URL are never cached, and templateModTime stays 0.
        InputStream inStream = templateURL.openStream();
        Reader reader = new InputStreamReader(inStream);
        StringWriter writer = new StringWriter();
        int c;
        while ((c = reader.read()) != -1) {
            writer.write((char)c);
        }
        writer.flush();
        writer.close();
        reader.close();
        this.templateSource = writer.toString().toCharArray();
        // getFile returns the URL path plus any query, not a filesystem path.
        this.templateSourceFileName = templateURL.getFile();
        this.templateFragments =
            TemplateParser.defaultParseTemplateSource(templateSource, staticMethodClasses, caseSensitive);
    }

    /**
     * Construct a ParsedTemplate by extracting source from a ClassLoader 
     * resource whose name is given.
     * @param  classLoaderResourceName  The name of a ClassLoader resource.
     *
     * @see  java.lang.Class.getClassLoader()
     * @see  java.lang.ClassLoader.getResource(String)
     */
    public ParsedTemplate(String classLoaderResourceName) throws IOException {
        // No static method classes; case sensitive.
        this(classLoaderResourceName,
             new Class[]{}, true);
    }
    
    
    /**
     * Construct a ParsedTemplate by extracting source from a ClassLoader 
     * resource whose name is given.
     * @param  classLoaderResourceName  The name of a ClassLoader resource.
     * @param  staticMethodClasses  An array of java.lang.Class objects whose
     *                              public static methods will be made available
     *                              to the template expressions.
     * @param  caseSensitive  Passed on to the template parser.
     *
     * @see  java.lang.Class.getClassLoader()
     * @see  java.lang.ClassLoader.getResource(String)
     */
    public ParsedTemplate(String classLoaderResourceName,
                          Class[] staticMethodClasses, boolean caseSensitive)
        throws IOException
    {
        // The resource is looked up through this class's own loader; a missing resource gives
        // null, which is reported as FileNotFoundException.
        InputStream inStream =
            getClass().getClassLoader().getResourceAsStream(classLoaderResourceName);
        if (inStream == null) {
            throw new FileNotFoundException(classLoaderResourceName);
        }
        
        // Copy the resource contents into a character array
        Reader reader = new InputStreamReader(inStream);
        StringWriter writer = new StringWriter();
        int c;
        while ((c = reader.read()) != -1) {
            writer.write((char)c);
        }
        writer.flush();
        writer.close();
        reader.close();
        this.templateSource = writer.toString().toCharArray();
        // The 'resource:' prefix keeps the name distinct from a file path.
        this.templateSourceFileName = "resource:" + classLoaderResourceName;
        this.templateFragments =
            TemplateParser.defaultParseTemplateSource(
                        templateSource, staticMethodClasses, caseSensitive);
        
    }
    
    
    /** Return the path of the file which was the source of this template,
     * the file part of the URL, or "resource:" followed by the resource name.
     */
    public String getTemplateSourceFileName() {
        return this.templateSourceFileName;
    }
    
    /** 
     * Return a character array containing the template source.
     */
    public char[]getTemplateSource() {
        // Returns the internal array, not a copy, so changes to it affect this template.
        return templateSource;
    }
    
    /**
     * Return an array with the parser's parsed set of template fragments.
     */
    public TemplateFragment[] getTemplateFragments() {
        return this.templateFragments;
    }
    
    /**
     * Return a long representing the last-modified date of the template file from which this object was constructed.
     */
    public long getTemplateModTime() {
        return this.templateModTime;
    }

    /**
     * Maps cache keys to ParsedTemplate objects.
     */
    private static Hashtable parsedTemplateCache = new Hashtable();

    /** The name of the file from which the source was read, or some other human-meaningful identity. */
    private String templateSourceFileName;
    /** The array of chars containing the source. */
    private char[] templateSource;
    /** The array of TemplateFragment objects resulting from parsing the source. */
    private TemplateFragment[] templateFragments;
    /** A long holding the template file's last-modified date. */
    private long templateModTime;

}
