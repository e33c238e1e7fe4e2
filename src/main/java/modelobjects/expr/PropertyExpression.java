package modelobjects.expr;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import modelobjects.util.PropertiesAccess;

/**
 * Node in the expression tree which represents dereferencing a property
 */
public class PropertyExpression extends Expression {

	/**
	 * case-sensitivity for name comparisons of property names
	 * packages and classes
	 */
	protected boolean caseSensitive;

	/**
	 * name of the property being referenced
	 */
	protected String propertyName;

	/**
	 * expression to determine base (what we are dereferencing to get property)
	 */
	protected Expression base;

	/**************************************************************
	 *                 caching variables
	 */
	private Class cachedObjClass; // class of the last evaluated object
	/**
	 * Both caches share cachedObjClass as their key, so a node remembers one class at a time.
	 * Lookups that find nothing are not cached and repeat on every evaluation.
	 */
	private PropertyDescriptor cachedPropDesc;
	private Field cachedField; // cached for direct-field access

	/**
	 * Constructor, takes parsed property name and base expression generating
	 * value to dereference
	 */
	public PropertyExpression(String propertyName, Expression base, boolean caseSensitive) {
		this.propertyName = propertyName;
		// Parser-built nodes therefore always have a non-null base; a bare name reads from the
		// root object.
		this.base = base == null ? new RootObjectReference() : base;
		this.caseSensitive = caseSensitive;
	}

	/**
	 * this expression is a PropertyExpression
	 */
	public boolean isPropertyExpression() {
		return true;
	}

	/**
	 * return name of property being dereferenced
	 */
	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * return expression for base of dereference
	 */
	public Expression getBaseExpression() {
		return base;
	}

	/**
	 * return the last used property descriptor -- handy for debugging
	 */
	public PropertyDescriptor getPropertyDescriptor() {
		return cachedPropDesc;
	}

	/**
	 * evaluate expression tree rooted at this node in the context of 'rootObject'.  
	 */
	protected Object eval1(Object rootObject, PostEvalConverter cvtr, int rule) throws Exception {
		// Lookup order: Dictionary key, PropertiesAccess, array length, Vector size in script
		// mode, bean property, then public field. A Dictionary is never asked for its bean
		// properties, and a missing key yields null rather than an error.
		Object baseValue = base == null ? rootObject : base.eval(rootObject, cvtr, rule);

		// check for no-such-property errors

		if (baseValue == null)
			throw new NullPointerException("Null base for " + propertyName);

		// special case for Dictionaries - look up the key using the basic 
		// Dictionary protocol

		if (baseValue instanceof Dictionary)
			return getDictionaryValue((Dictionary) baseValue, propertyName);

		// CHECK SPECIAL CASES FOR ARRAY.LENGTH AND VECTOR.length
		// OTHERWISE USE getPropertyDescriptor() TO LOCATE A PROPERTY
		// THAT MATCHES PropertyName

		if (baseValue instanceof PropertiesAccess) {
			// access properties of Bean via common dictionary-like interface
			return ((PropertiesAccess) baseValue).getProperty(propertyName);
		} else if (propertyName.equals("length") && baseValue.getClass().isArray()) {
			// special access for Arrays to length attribute
			return new Integer(Array.getLength(baseValue));
		} else if (rule == SCRIPT_EVAL &&
				propertyName.equals("length") &&
				(baseValue instanceof Vector)) {
			// script evaluations can read a Vector's size as "length"

			return new Integer(((Vector) baseValue).size());
		} else {
			// A bean property wins over a public field of the same name.
			PropertyDescriptor propDesc = getPropertyDescriptor(baseValue);

			if (propDesc == null) {
				// not a bean property, maybe a public field can be found

				Field field = getPropertyField(baseValue);
				if (field == null) {
					throw new RuntimeException("No such property: " + propertyName + " in " + baseValue.getClass());
				} else
					return field.get(baseValue);
			} else {
				Method getterMethod = propDesc.getReadMethod();

				if (getterMethod == null)
					throw new RuntimeException("No read method for: " + propertyName);

				// A null argument array calls the getter with no arguments.
				return getterMethod.invoke(baseValue, null);
			}

		}
	}


	/**
	 * return string form of expression.  Attempt to rebuild original expression string
	 */
	public String toString() {
		if (base instanceof PropertyExpression || base instanceof CallExpression)
			return base.toString() + "." + propertyName;
		else if (base instanceof RootObjectReference)
			return propertyName;
		else
			return base.toString() + "." + propertyName;
	}

	/**************************************************************
	 *   utility methods
	 **************************************************************/

	/**
	 * property name compare, honouring case-sensitivity
	 */
	private boolean equiv(String s1, String s2) {
		if (s1 == s2 || s1.equals(s2))
			return true;

		if (caseSensitive)
			return false;

		return s1.equalsIgnoreCase(s2);
	}

	/**
	 * extract object values by simple dictionary lookup
	 */
	private Object getDictionaryValue(Dictionary dict, String propName) {
		Object val = dict.get(propName);

		// The exact key is tried first. The case-insensitive scan runs only on a miss, skips
		// non-String keys and takes the first match in enumeration order, which for a Hashtable is
		// unspecified.
		if (val == null && !caseSensitive) {
			// no matching propery found for Dict -- if the Dict
			// is case-insensitive, search elements of dict
			// for case-insensitive matches

			Enumeration keys = dict.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				if (key instanceof String && propName.equalsIgnoreCase((String) key)) {
					val = dict.get(key);
					break;
				}
			}
		}
		return val;
	}

	/**
	 * find field in baseObj which has a name matching our property name
	 */
	private Field getPropertyField(Object baseObj) {
		String propName = propertyName;
		Class objClass = baseObj.getClass();

		if (objClass == cachedObjClass)
			return cachedField;

		// getFields returns public fields only, inherited ones included.
		Field[] fields = objClass.getFields();

		for (int i = 0, n = fields.length; i < n; i++) {
			Field field = fields[i];
			String name = field.getName();
			if (equiv(name, propName)) {
				// cache for later
				cachedObjClass = objClass;
				cachedPropDesc = null;
				cachedField = field;
				return field;
			}
		}

		return null;
	}

	/**
	 * cache of BeanInfo per class
	 */
	private static Hashtable beanInfoHash;

	/**
	 * get BeanInfo for a class -- caching results to improve performance
	 */
	private BeanInfo getBeanInfo(Class objClass) {
		// One cache is shared by all nodes. A class whose introspection fails is not stored, so it
		// is retried and reported on every lookup.
		if (beanInfoHash == null) beanInfoHash = new Hashtable();

		BeanInfo result = (BeanInfo) beanInfoHash.get(objClass);
		if (result == null) {
			try {
				result = Introspector.getBeanInfo(objClass);
				beanInfoHash.put(objClass, result);
			} catch (IntrospectionException noBeanInfo) {
				// no Beaninfo available for class 
				System.out.println("Introspection error: " + noBeanInfo);
			}
		}

		return result;
	}

	/**
	 * find property descriptor in baseObj which has a name matching our property name
	 */
	private PropertyDescriptor getPropertyDescriptor(Object baseObj) {
		String propName = propertyName;
		Class objClass = baseObj.getClass();

		// only the object's own class is searched
		for (; objClass != null; objClass = null) {
			// Check if we have a cached answer from last call

			if (objClass == cachedObjClass)
				return cachedPropDesc;

			// get beanInfo for the class and search for a 
			// property descriptor matching our property name

			// The BeanInfo already includes inherited properties, so the single pass over the
			// object's own class still finds them.
			BeanInfo bInfo = getBeanInfo(objClass);

			if (bInfo != null) {
				PropertyDescriptor[] descs = bInfo.getPropertyDescriptors();

				int numProps = descs == null ? 0 : descs.length;

				for (int i = 0; i < numProps; i++) {
					PropertyDescriptor desc = descs[i];

					String name = desc.getName();

					if (equiv(name, propName)) {

						// cache for quick access next time
						cachedObjClass = objClass;
						cachedPropDesc = desc;

						return desc;
					}
				}
			}
		}

		return null;
	}
}
