package modelobjects.template;

/**
 * Thrown by a fragment to stop the processing of a template.
 */
public class TemplateException extends Exception {

  public TemplateException(String message) {
    super(message);
  }

  public TemplateException(String message, Throwable cause) {
    super(message, cause);
  }
}
