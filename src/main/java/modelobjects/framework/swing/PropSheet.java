/*
 * Builds a labeled property form for a JavaBean class from bean introspection. Each writable
 * property with a usable property editor becomes a right-aligned label plus an editor component,
 * bound through a view aspect adapter to one shared ModelEditMediator. The ModelDescriptor wraps
 * bean instances so that mediator can load them. editObject keeps one sheet per runtime class and
 * loads the given instance into it.
 */
package modelobjects.framework.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.beans.PropertyVetoException;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import modelobjects.framework.EditRule;
import modelobjects.framework.ModelEditMediator;
import modelobjects.framework.PropertyEditorViewAspectAdapter;
import modelobjects.framework.ViewAspectAdapter;
import modelobjects.framework.ViewValueConversionException;
import modelobjects.framework.model.JavaBeanModelDescriptor;
import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.model.ModelDescriptor;
import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.layout.PartitionLayout;

/**
 * Automatically constructs a properties panel for any JavaBean.
 */

public class PropSheet extends JPanel {

	/* Looks up or creates a cached PropSheet for the class of the given object, loads the object
	 * into it and says whether it did. */
	
	public static boolean editObject(Object modelObject) {
	    
	    // A null object is rejected before the cache is consulted, so no sheet is built.
	    if (modelObject == null) {
            return false;
        }
        
        Class modelClass = modelObject.getClass();
	    // The cache is keyed by the object's runtime class. A construction failure is not cached,
	    // so a later call for the same class tries again.
	    PropSheet propSheet = (PropSheet) propSheetCache.get(modelClass);
    		if (propSheet == null) {
        		try {
        		    propSheet = new PropSheet(modelClass);
        			propSheetCache.put(modelClass, propSheet);
        		} catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
        		}
    		}
	    try {
	        // The instance is wrapped by the sheet's own descriptor. If loading fails, the
	        // exception is printed and false is returned, but the sheet stays cached.
	        propSheet.modelEditMediator.editModelObject(propSheet.modelDescriptor.makeModelObjectAdapter(modelObject));
	        return true;
	    } catch (Exception ex) {
	        ex.printStackTrace();
	        return false;
	    }
	}
	
    private Class modelClass;
	private ModelEditMediator modelEditMediator;
    private ModelDescriptor modelDescriptor;

    private PropSheet(Class modelClass)
		throws IntrospectionException, InstantiationException, IllegalAccessException,
		PropertyVetoException, ViewValueConversionException
	{
	    setLayout(new PartitionLayout(false, "p, r", 2));
        this.modelClass = modelClass;
        modelEditMediator = new ModelEditMediator();
        modelDescriptor = new JavaBeanModelDescriptor(modelClass);

		// Every descriptor from introspection goes to addFieldForProperty, which may decide to add
		// no field for it.
		BeanInfo beanInfo = Introspector.getBeanInfo(modelClass);
		PropertyDescriptor[] propertyDescs = beanInfo.getPropertyDescriptors();
		int n = propertyDescs.length;
		for (int i = 0; i < n; i++) {
			addFieldForProperty(propertyDescs[i]);
		}
		// The sheet starts with no model object loaded until editObject or main supplies one.
		modelEditMediator.editModelObject(null);
    }
    
    private void addFieldForProperty(PropertyDescriptor propertyDesc)
        throws InstantiationException, IllegalAccessException
    {
		Class propertyType = propertyDesc.getPropertyType();
		
		// An editor class set on the descriptor wins and is built with its no-arg constructor. Its
		// instantiation exceptions escape the constructor, which makes editObject return false.
		Class editorClass = propertyDesc.getPropertyEditorClass();
		PropertyEditor propertyEditor = null;
		if (editorClass != null) {
		    propertyEditor = (PropertyEditor) editorClass.newInstance();
		}
		else if (propertyType == null || propertyType == Font.class || propertyType == Color.class) {
		    /* Font and Color properties are skipped. */ 
		}
		else {
		    // PropertyEditorManager may find no editor for the type, leaving the editor null.
		    propertyEditor = PropertyEditorManager.findEditor(propertyType);
		}
		
		// A property ends up with no field when its type is null, Font or Color without an
		// explicit editor, or has no registered editor.
		if (propertyEditor != null) {
		    addFieldForProperty(propertyDesc, propertyEditor);
		}		
    }
	
	private void addFieldForProperty(PropertyDescriptor propertyDesc, PropertyEditor propertyEditor) {
		
	    propertyDesc.getReadMethod();
		Method writeMethod = propertyDesc.getWriteMethod();
		String shortDesc = propertyDesc.getShortDescription();
		String propName = propertyDesc.getDisplayName();
		
		// Read-only properties get no field, so every field on the sheet is editable.
		if (writeMethod == null) {
			return;
		}

        EditRule editRule = (writeMethod == null) ? EditRule.NEVER : EditRule.ALWAYS;
		
		// The aspect id uses the programmatic property name, while the label shows the display
		// name.
		ModelAspectId aspectId = ModelAspectId.forName(propertyDesc.getName()); 
		ViewAspectAdapter va = PropertyEditorViewAspectAdapter.makeViewAspectAdapter(
		    aspectId, editRule, propertyEditor, modelEditMediator);
		
		JLabel propLabel = new JLabel(propName, SwingConstants.RIGHT);
		Component propField = va.getViewComponent();
		// A tooltip is added only when the short description says something beyond the display
		// name. The field gets it only if it is a JComponent.
		if (shortDesc != null && !shortDesc.equals(propName)) {
		    if (propField instanceof JComponent) {
		        ((JComponent)propField).setToolTipText(shortDesc);
		    }
		    propLabel.setToolTipText(shortDesc);
		}
		
		propLabel.setFont(propSheetLabelFont);
		propLabel.setForeground(Color.black);
		propField.setFont(propSheetFieldFont);
		
		// The label is added before its field so the two-column layout receives them as pairs.
		add(propLabel);
		add(propField);		
	}

    public static void main(String args[]) throws Exception {

        // Needs a fully qualified class name as the first argument. This path builds a sheet
        // directly and bypasses the cache.
        String className = args[0];
        Class modelClass = Class.forName(className);
        PropSheet propSheet = new PropSheet(modelClass);
        
        JFrame window = new JFrame("PropSheet Test");
        window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        window.getContentPane().add(new JScrollPane(propSheet), BorderLayout.CENTER);
        window.setBounds(300, 300, 300, 500);
        // Creating the peer and validating first lets getPreferredSize reflect the laid-out form
        // before the window is resized to it.
        window.addNotify();
        window.validate();
        window.setSize(window.getPreferredSize());
        window.setVisible(true);

        Object instance = null;
        try {
            // The class needs an accessible no-arg constructor; any failure is printed and the
            // empty sheet stays on screen.
            instance = modelClass.newInstance();
            ModelObjectAdapter modelObjectAdapter = propSheet.modelDescriptor.makeModelObjectAdapter(instance);
            propSheet.modelEditMediator.editModelObject(modelObjectAdapter);
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    /**
     * Shared by all callers and filled only by editObject; nothing in this class removes entries.
     */
    private static HashMap propSheetCache = new HashMap();
    private Font propSheetLabelFont = new Font("SansSerif", Font.PLAIN, 12);
    private Font propSheetFieldFont = new Font("SansSerif", Font.PLAIN, 12);

}
