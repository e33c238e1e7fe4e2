package modelobjects.template;

import java.io.PrintWriter;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import modelobjects.expr.PostEvalConverter;
import modelobjects.util.ObjectWrapper;
import modelobjects.util.PropertiesAccess;

/**
 * Default processor for merging sequences of parsed TemplateFragments with
 * replacement data to produce a completed output document.
 * <p>
 * Normal client code will construct a TemplateProcessor instance with an array
 * of TemplateFragments produced by a {@link TemplateParser}, along with a
 * sink for the output character stream and the root of the replacement data
 * hierarchy of objects. The resulting TemplateProcessor can then be invoked by
 * a call to {@link TemplateProcessor#processTemplate()}.
 * 
 */
public class TemplateProcessor implements PropertiesAccess, ObjectWrapper {

  /**
   * Identifier for the enclosing replacement data object in Expression
   * evaluations.
   * 
   * @see TemplateParser#getTopLevelId()
   * @see TemplateParser#DEFAULT_TOP_LEVEL_ID
   */
  public static final String TOP_LEVEL_OBJ_ID = new String("TOP_LEVEL");

  /**
   * Instantiate a processor to do the work of merging a sequence of parsed
   * TemplateFragments with the replacement data to produce a final document.
   * 
   * @param parsedTemplate The parsed representation of a source template: an
   *          array of objects derived from class TemplateFragment.
   * @param outputSink The PrintWriter to which the results of processing should
   *          be written.
   * @param replacementData The root of the replacement data hierarchy. This
   *          object is assigned to the calling
   *          template's enclosing object identified {@link #TOP_LEVEL_OBJ_ID}.
   *          All expressions in template source statements/attributes will be
   *          resolved by calls to the publicly
   *          accessible getter methods of the replacement data object.
   */
  public TemplateProcessor(ParsedTemplate parsedTemplate, PrintWriter outputSink, Object replacementData) {
    // Takes the source, fragments and file name from the ParsedTemplate.
    this(parsedTemplate.getTemplateSource(), parsedTemplate.getTemplateFragments(), // TemplateFragment[]
        parsedTemplate.getTemplateSourceFileName(), outputSink, replacementData);
  }

  /**
   * Instantiate a processor to do the work of merging a sequence of parsed
   * TemplateFragments with the replacement data to produce a final document.
   * 
   * @param templateSource The raw source text of the template being processed.
   * @param parsedTemplate The parsed representation of a source template: an
   *          array of objects derived from class TemplateFragment.
   * @param templateSourceFileName The source file name to report with any
   *          errors, or null if no name is desired.
   * @param outputSink The PrintWriter to which the results of processing should
   *          be written.
   * @param replacementData The root of the replacement data hierarchy. This
   *          object is assigned to the calling
   *          template's enclosing object (as an implicit property) identified
   *          {@link #TOP_LEVEL_OBJ_ID}. All expressions in template source
   *          statements/attributes will ultimately be
   *          resolved by reflective calls to the publicly accessible getter
   *          methods of this replacement data object.
   */
  public TemplateProcessor(char[] templateSource, TemplateFragment[] parsedTemplate, String templateSourceFileName, PrintWriter outputSink,
      Object replacementData) {
    this.templateSource = templateSource;
    this.parsedTemplate = parsedTemplate;

    this.outputSink = outputSink;
    this.replacementData = replacementData;
    this.sourceFileName = templateSourceFileName;
    this.postEvalConverter = getDefaultPostEvalConverter();
    // processTemplate continues from fragmentIndex and never resets it. A second call on the same
    // instance therefore writes nothing more.
    this.fragmentIndex = 0;
    this.objectStack = new Stack();
    this.typeCheckingEnabled = false;

    // If they've supplied us a dictionary as replacement data, then we'll want
    // to index it.
    this.replacementDataWrapper = (replacementData instanceof Dictionary) ? new DictionaryWrapper((Dictionary) replacementData)
        : new BeanWrapper(replacementData);
  }

  /**
   * Process the document template to produce a completed document. For each
   * parsed TemplateFragment, call the fragment's 'processFragment' method to do
   * the work. A fragment that stops the processing with a TemplateException
   * ends it: the output so far is flushed and the exception reaches the caller
   * as the cause of a RuntimeException.
   */
  public void processTemplate() {
    int numFrags = parsedTemplate.length;
    while (fragmentIndex < numFrags) {
      // The index is advanced before the fragment runs. While a fragment is processing,
      // fragmentIndex already points one past it. A fragment that calls setCurrentFragmentIndex
      // chooses the next fragment to run.
      TemplateFragment frag = parsedTemplate[fragmentIndex++];
      try {
        frag.processFragment(this);
      }
      catch (TemplateException e) {
        outputSink.flush();
        throw new RuntimeException(e);
      }
    }
    outputSink.flush();
  }

  /**
   * Answer whether type checking for &lt;VARIABLE&gt; statements is enabled or
   * not.
   * 
   * @return whether type checking for &lt;VARIABLE&gt; statements is enabled.
   */
  public boolean isTypeCheckingEnabled() {
    return typeCheckingEnabled;
  }

  /**
   * Set the desired value for the flag enabling type checking for
   * &lt;VARIABLE&gt; statements.
   * 
   * @param enabled the new value for the flag enabling type checking for
   *          &lt;VARIABLE&gt; statements.
   */
  public void setTypeCheckingEnabled(boolean enabled) {
    this.typeCheckingEnabled = enabled;
  }

  /**
   * Answer the default PostEvalConverter instance.
   * 
   * @return the default PostEvalConverter instance.
   * @see WrapperConverter#getInstance()
   */
  public static PostEvalConverter getDefaultPostEvalConverter() {
    return WrapperConverter.getInstance();
  }

  /**
   * Answer the current PostEvalConverter instance.
   * 
   * @return the current PostEvalConverter instance.
   */
  public PostEvalConverter getPostEvalConverter() {
    return postEvalConverter;
  }

  /**
   * Change the PostEvalConverter for this instance.
   * 
   * @param converter - the new PostEvaluationConverter to use.
   */
  public void setPostEvalConverter(PostEvalConverter converter) {
    this.postEvalConverter = converter;
  }

  /**
   * Answer whether exception stack traces should be printed for any exceptions
   * thrown during template processing.
   * 
   * @return whether exception stack traces should be printed for any exceptions
   *         thrown during template processing.
   */
  public static boolean isStackTraceOnErrorEnabled() {
    return TemplateProcessor.stackTraceOnErrorEnabled;
  }

  /**
   * Change the setting controlling whether exception stacks will be printed on
   * errors during template processing.
   * 
   * @param enabled - the new value for the flag controlling whether exception
   *          stacks will be printed on errors during template processing.
   */
  public static void setStackTraceOnErrorEnabled(boolean enabled) {
    TemplateProcessor.stackTraceOnErrorEnabled = enabled;
  }

  // Implementation of {@link modelobjects.util.ObjectWrapper}
  public Object getWrappedObject() {
    return this.replacementData;
  }

  /**
   * Answer the data root of the replacement data hierarchy referred to by
   * {@link #TOP_LEVEL_OBJ_ID}.
   * 
   * @return the data root of the replacement data hierarchy referred to by
   *         {@link #TOP_LEVEL_OBJ_ID}.
   */
  Object getReplacementData() {
    return replacementData;
  }

  /**
   * Answer the index of the current fragment being processed.
   * 
   * @return the index of the current fragment being processed.
   */
  int getCurrentFragmentIndex() {
    return fragmentIndex;
  }

  /**
   * Change the current template fragment being processed to the one at index
   * position.
   * 
   * @param position The index position of the fragment that processing will be
   *          resumed at.
   */
  void setCurrentFragmentIndex(int position) {
    fragmentIndex = position;
  }

  /**
   * Answer the value of the property referred to by 'varName', if any, or null
   * otherwise. The value is resolved from one of the following (in sequence):
   * <ul compact> <li>a currently defined variable</li> <li>the identifier used
   * to denote the enclosing replacement data object</li> <li>a property of the
   * enclosing replacement data object</li> </ul>
   * 
   * @return the value of the property referred to by 'varName', if any, or null
   *         otherwise.
   */
  public Object getProperty(String varName) {
    if (varName == null) {
      throw new NullPointerException("null property name");
    }

    // Resolution order: defined variables first, then the top-level id, then properties of the
    // replacement data. A variable can therefore shadow both.
    VariableEntry varEntry = findVariable(varName);
    if (varEntry != null) {
      return varEntry.getValue();
    }

    // The top-level id is matched ignoring case, so "top_level" also returns the root object.
    if (varName.equalsIgnoreCase(TOP_LEVEL_OBJ_ID)) {
      return replacementData;
    }

    return replacementDataWrapper.getProperty(varName);
  }

  /**
   * Assign a new mapping of varName to initialValue.
   */
  void recordVariable(TemplateFragment frag, String varName, String varType, Object initialValue) {
    typeCheck(initialValue, varType, frag.getStartPosition());
    // Entries are only pushed, so a name can appear several times. findVariable returns the most
    // recently pushed one.
    objectStack.push(new VariableEntry(varName, initialValue));
  }

  boolean isVariableDefined(String varName) {
    if (findVariable(varName) != null) {
      return true;
    }
    return false;
  }

  /**
   * Pop entries off the stack up to and including the VariableEntry whose name
   * is 'topVarName'.
   * 
   * @param topVarName The name of the VariableEntry at the topmost scope to be
   *          removed.
   */
  void popScope(String topVarName) {
    // Pops down to and including the newest entry whose name matches exactly, case included. If no
    // entry matches, the stack is emptied.
    while (!objectStack.isEmpty()) {
      VariableEntry varEntry = (VariableEntry) objectStack.pop();
      if (varEntry.getName().equals(topVarName)) {
        break;
      }
    }
  }

  /**
   * Replace the value of the variable referred to by 'varName' with 'value', if
   * a variable with name 'varName' is currently defined.
   * 
   * @param varName The name of the variable to modify.
   * @param value The new value for the variable.
   */
  void setVariable(String varName, Object value) {
    if (varName == null) {
      throw new NullPointerException("null variable name");
    }

    // Only the innermost binding with this name (case-insensitive) is changed. An undefined name
    // throws IllegalArgumentException.
    VariableEntry varEntry = findVariable(varName);
    if (varEntry != null) {
      varEntry.setValue(value);
      return;
    }
    throw new java.lang.IllegalArgumentException("Unknown variable: " + varName);
  }

  /**
   * Write a region of the source template to the output sink.
   */
  void writeLiteral(int startPos, int length) {
    // The second argument is a length, not an end position.
    outputSink.write(templateSource, startPos, length);
  }

  void writeString(String val) {
    outputSink.write(val);
  }

  /**
   * Answer whether obj represents a collection of some sort.
   * 
   * @return whether obj represents a collection of some sort.
   */
  static boolean isCollectionValue(Object obj) {
    // Only object arrays, Vector and Enumeration count. Primitive arrays and other collection
    // types return false.
    if (obj instanceof Object[] || obj instanceof Vector || obj instanceof Enumeration) {
      return true;
    }
    return false;
  }

  /**
   * If type checking is enabled, check whether the actual type of obj matches
   * type.
   * 
   * @param obj The object to be type-checked.
   * @param type The type that obj is expected to be.
   * @param fragPos The starting source position of the current fragment,
   *          useful for flagging errors.
   */
  void typeCheck(Object obj, String type, int fragPos) {
    // A null value, an absent type or disabled checking always passes.
    if (obj == null || type == null || typeCheckingEnabled == false) {
      return;
    }

    String objTypeName = obj.getClass().getName();
    // Compares the simple name only, ignoring case. "java.util.Vector" becomes "Vector", and
    // "a.Outer$Inner" becomes "Inner".
    int dotPos = Math.max(objTypeName.lastIndexOf('.'), objTypeName.lastIndexOf('$'));
    if (dotPos >= 0) {
      objTypeName = objTypeName.substring(dotPos + 1); // truncate leading
      // package name
    }

    if (objTypeName.equalsIgnoreCase(type) == false) {
      // A mismatch only prints a warning, and the caller still records the value.
      typeMismatch(fragPos, "object of type " + objTypeName + " but expected " + type);
    }
  }

  /**
   * Emit an error message describing a type mismatch for the statement starting
   * at fragPos.
   * 
   * @param fragPos The starting source position of the current fragment,
   *          useful for flagging errors.
   * @param msg The message to emit describing the type mismatch.
   */
  void typeMismatch(int fragPos, String msg) {
    System.err.println("***************************************************");
    System.err.println("Warning - type mismatch in tag on line " + TemplateParser.lineNumber(templateSource, fragPos) + "\n\t" + msg);
  }

  // Holds a binding between a variable name and its current object value.
  private final static class VariableEntry {
    public VariableEntry(String name, Object value) {
      this.name = name;
      this.value = value;
    }

    public final String getName() {
      return name;
    }

    public final Object getValue() {
      return value;
    }

    public void setValue(Object newValue) {
      value = newValue;
    }

    private String name;

    private Object value;
  }

  private VariableEntry findVariable(String varName) {
    // Searches from the top of the stack down, so inner scopes win. Names match ignoring case.
    for (int i = objectStack.size() - 1; i >= 0; --i) {
      VariableEntry varEntry = (VariableEntry) objectStack.elementAt(i);
      if (varEntry.getName().equalsIgnoreCase(varName)) {
        return varEntry;
      }
    }
    return null;
  }

  void reportError(TemplateFragment fragment, Throwable exception) {
    reportError(fragment, exception, null);
  }

  void reportError(TemplateFragment fragment, Throwable exception, String message) {
    int lineNumber = TemplateParser.lineNumber(templateSource, fragment.getStartPosition());
    // A null file name is reported simply as "template".
    String source = (sourceFileName == null) ? "template" : "template file '" + sourceFileName + "'";
    String extra = (message == null) ? "" : " - " + message;
    System.err.println("***************************************************");
    System.err.println("Evaluation error in " + source + " on line " + lineNumber + extra);

    // This flag is static, so it applies to every processor at once.
    if (isStackTraceOnErrorEnabled()) {
      exception.printStackTrace(System.err);
    } else {
      System.err.println(exception);
    }
  }

  char[] templateSource;

  TemplateFragment[] parsedTemplate;

  String sourceFileName;

  int fragmentIndex;

  PostEvalConverter postEvalConverter;

  PrintWriter outputSink;

  Object replacementData;

  PropertiesAccess replacementDataWrapper;

  Stack objectStack;

  boolean typeCheckingEnabled;

  static boolean stackTraceOnErrorEnabled = true;

}
