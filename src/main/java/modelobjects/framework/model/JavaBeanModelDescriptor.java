package modelobjects.framework.model;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

/**
 *  Provides basic functionality for obtaining and modifying model data.
 *  A JavaBeanModelDescriptor introspects a bean class (up to a stop class) and
 *  registers a JavaBeanPropertyAdapter for each bean property found.
 */

public class JavaBeanModelDescriptor extends ModelDescriptor {

	public JavaBeanModelDescriptor(Class beanClass)
		throws IntrospectionException
		{
			// Stopping at Object keeps Object's own getClass out of the property list. The bean
			// class doubles as the edit type key.
			this(beanClass, Object.class, beanClass);
			}

	public JavaBeanModelDescriptor(Class beanClass, Class stopClass)
		throws IntrospectionException
		{
			this(beanClass, stopClass, beanClass);
			}

	public JavaBeanModelDescriptor(Class beanClass, Object editTypeKey)
		throws IntrospectionException {
			this(beanClass, Object.class, editTypeKey);
			}

	public JavaBeanModelDescriptor(Class beanClass, Class stopClass, Object editTypeKey)
		throws IntrospectionException
	{
		super(beanClass, editTypeKey);

		// Properties declared in stopClass and its superclasses are left out.
		BeanInfo beanInfo = Introspector.getBeanInfo(beanClass, stopClass);
		PropertyDescriptor[] propDescs = beanInfo.getPropertyDescriptors();
		int n = propDescs.length;
		for (int i=0; i<n; i++) {
			PropertyDescriptor prop = propDescs[i];
			prop.getPropertyType();
			// One adapter is registered per property, including read-only and write-only ones.
			addModelAspectAdapter( new JavaBeanPropertyAdapter(prop) );
			}
	}
	}
