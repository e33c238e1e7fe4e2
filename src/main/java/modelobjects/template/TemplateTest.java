/*
 * Reads a template file, parses it with the default tag set, prints each fragment to standard
 * error, then merges the fragments with a fixed Hashtable of sample data and writes the result to
 * standard output with type checking on. Each Product constructor adds itself to its Manufacturer,
 * so building the sample data also fills the manufacturers' product vectors. Any exception,
 * including a processing failure that processTemplate rethrows, prints a stack trace and exits
 * with status 1.
 */
package modelobjects.template;

import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

public class TemplateTest {

  /**
   *  Construct an instance of the TemplateTest utility.
   */
  TemplateTest() {
  }

  /**
   *  Test the template facility.
   */
  public static void main(String[] args) {
    // Without an argument, or with a missing or unreadable file, the program exits with status 1
    // before parsing.
    if (args.length < 1) {
      System.out.println("usage: TemplateTest <template-source-file>");
      System.exit(1);
    }

    File templateFile = new File(args[0]);
    if (!templateFile.exists() || !templateFile.canRead()) {
      System.out.println("Can't find or read file: " + templateFile);
      System.exit(1);
    }

    try {
      FileReader reader = new FileReader(templateFile);
      // The buffer is sized from the byte length, which is at least the number of chars a reader
      // can return for the file.
      int fileSize = (int) templateFile.length();
      char[] templateSource = new char[fileSize];
      // The file length is in bytes; keep only the chars read, as ParsedTemplate does.
      templateSource = Arrays.copyOf(templateSource, Math.max(reader.read(templateSource, 0, fileSize), 0));

      TemplateFragment[] fragments = TemplateParser.defaultParseTemplateSource(templateSource);
      int n = fragments.length;
      for (int i = 0; i < n; ++i) {
        TemplateFragment frag = fragments[i];
        // Fragments go to standard error so they stay apart from the merged document on standard
        // output.
        System.err.println("frag " + i + ": " + frag);
      }

      PrintWriter outputSink = new PrintWriter(System.out);
      TemplateProcessor processor = new TemplateProcessor(templateSource, fragments, templateFile.toString(), outputSink,
          makeReplacementData());
      // With this on, a VARIABLE tag whose TYPE differs from the value's class name after its last
      // '.' or '$' gets a warning; for example, TYPE="product" matches TemplateTest$Product, since
      // the comparison ignores case.
      processor.setTypeCheckingEnabled(true);

      processor.processTemplate();
    } catch (Exception e) {
      e.printStackTrace(System.out);
      System.exit(1);
    }

    // A fragment that stops the processing makes processTemplate throw, so the run exits 1 above.
    System.exit(0);
  }

  /**
   * Because Hashtable is a Dictionary, TemplateProcessor resolves these keys through a
   * DictionaryWrapper, and the Object[] values count as collections for isCollectionValue.
   */
  static Hashtable makeReplacementData() {
    Manufacturer mfc1 = new Manufacturer("Fred's Comedy Shop");
    Manufacturer mfc2 = new Manufacturer("Barney's Cosmic Gizmos");
    Product prod1 = new Product("Foo Product", mfc1, "fooModel");
    Product prod2 = new Product("Bar Product", mfc1, "barModel");
    Product prod3 = new Product("Baz Product", mfc1, null);
    Product prod4 = new Product("Gax Product", mfc1, "gaxModel");
    Product prod5 = new Product("Yrg Product", mfc2, null);
    Product prod6 = new Product("Wud Product", mfc2, null);
    Product prod7 = new Product("Zof Product", mfc2, "ZofModel");
    Product prod8 = new Product("Ung Product", mfc2, null);

    Hashtable result = new Hashtable();
    result.put("Maker", new Object[] {mfc1, mfc2});
    result.put("Product", new Object[] {prod1, prod2, prod3, prod4, prod5, prod6, prod7, prod8});
    result.put("Title", "Some cool things to look at");
    result.put("KeyProduct", prod3);

    return result;
  }

  public static class Manufacturer {
    public Manufacturer(String name) {
      theName = name;
      theProducts = new Vector();
    }
    public String getName() {
      return theName;
    }
    public String toString() {
      return "<Manufacturer " + theName + ">";
    }
    public Vector getProducts() {
      return theProducts;
    }

    void addProduct(Product prod) {
      theProducts.addElement(prod);
    }

    private String theName;

    private Vector theProducts;
  }

  public static class Product {

    public Product(String name, Manufacturer source, String model) {
      theName = name;
      theSource = source;
      theModel = model;
      // With the eight products above, each manufacturer ends up holding four; a null source
      // throws here.
      source.addProduct(this);
    }
    public String getName() {
      return theName;
    }
    public String getModel() {
      return theModel;
    }
    public Manufacturer getSource() {
      return theSource;
    }
    public String toString() {
      return "<product " + theName + ", model = " + theModel + ">";
    }

    private String theName;
    private String theModel;
    private Manufacturer theSource;
  }
}
