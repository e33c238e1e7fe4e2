package modelobjects.template;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;

import modelobjects.util.PropertiesAccess;
import modelobjects.util.WrapperRuntimeException;

/**
 * Properties view of JavaBean replacement data: a property is the value
 * returned by the bean's getter of that name.
 */
public class BeanWrapper implements PropertiesAccess {

  public BeanWrapper(Object bean) {
    this.bean = bean;
  }

  /**
   * Answer the value of the bean's readable property 'propertyName', matched
   * by exact name or else ignoring case, or null if there is none.
   */
  public Object getProperty(String propertyName) {
    if (bean == null) {
      return null;
    }
    try {
      PropertyDescriptor found = null;
      PropertyDescriptor[] descs = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();
      for (int i = 0; i < descs.length; ++i) {
        String name = descs[i].getName();
        if (descs[i].getReadMethod() == null) {
          continue;
        }
        if (name.equals(propertyName)) {
          found = descs[i];
          break;
        }
        if (found == null && name.equalsIgnoreCase(propertyName)) {
          found = descs[i];
        }
      }
      return (found == null) ? null : found.getReadMethod().invoke(bean);
    } catch (Exception e) {
      throw new WrapperRuntimeException("Can't read property " + propertyName + " of " + bean.getClass(), e);
    }
  }

  private Object bean;
}
