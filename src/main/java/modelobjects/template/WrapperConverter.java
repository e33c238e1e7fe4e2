package modelobjects.template;

import modelobjects.expr.PostEvalConverter;
import modelobjects.util.ObjectWrapper;

/**
 * Default PostEvalConverter of template expressions: an ObjectWrapper value
 * is replaced by the object it wraps; any other value is left as it is.
 */
public class WrapperConverter implements PostEvalConverter {

  private static final WrapperConverter instance = new WrapperConverter();

  private WrapperConverter() {
  }

  public static WrapperConverter getInstance() {
    return instance;
  }

  public Object postEvalConvert(Object value) {
    return (value instanceof ObjectWrapper) ? ((ObjectWrapper) value).getWrappedObject() : value;
  }
}
