package modelobjects.template;

import java.util.Dictionary;
import java.util.Enumeration;

import modelobjects.util.PropertiesAccess;

/**
 * Properties view of Dictionary replacement data: a property is the value
 * stored under the key of that name.
 */
public class DictionaryWrapper implements PropertiesAccess {

  public DictionaryWrapper(Dictionary dictionary) {
    this.dictionary = dictionary;
  }

  /**
   * Answer the value under the key 'propertyName', or else under the first
   * String key equal to it ignoring case, or null if there is none.
   */
  public Object getProperty(String propertyName) {
    Object value = dictionary.get(propertyName);
    for (Enumeration keys = dictionary.keys(); value == null && keys.hasMoreElements();) {
      Object key = keys.nextElement();
      if (key instanceof String && propertyName.equalsIgnoreCase((String) key)) {
        value = dictionary.get(key);
      }
    }
    return value;
  }

  private Dictionary dictionary;
}
