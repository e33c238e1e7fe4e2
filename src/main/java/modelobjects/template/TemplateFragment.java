package modelobjects.template;

/**
 * Base class of the pieces a template is parsed into.  Each fragment covers
 * the inclusive source range [startPos..endPos] and does its part of the
 * merge when the TemplateProcessor reaches it.
 *
 * @see TemplateParser
 * @see TemplateProcessor
 */
public abstract class TemplateFragment {

  TemplateFragment(int startPos, int endPos) {
    this.startPos = startPos;
    this.endPos = endPos;
  }

  /**
   * Do this fragment's part of the merge: write output, or move the
   * processor to another fragment.
   */
  abstract void processFragment(TemplateProcessor processor) throws TemplateException;

  /**
   * Called once every fragment of the template exists, so a fragment can
   * find its partners in parsedTemplate.  Nothing to do by default.
   */
  void postParseAnalyze(char[] templateSource, TemplateFragment[] parsedTemplate, int fragmentIndex) {
  }

  /**
   * Answer whether whitespace just before this fragment's tag is left out of
   * the output.  True for block tags; inline tags keep it.
   */
  boolean ignorePrecedingWhitespace() {
    return true;
  }

  public int getStartPosition() {
    return startPos;
  }

  public int getEndPosition() {
    return endPos;
  }

  void setEndPosition(int endPos) {
    this.endPos = endPos;
  }

  protected int startPos;

  protected int endPos;
}
