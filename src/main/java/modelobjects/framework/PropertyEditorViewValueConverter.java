package modelobjects.framework;

import java.beans.PropertyEditor;

/**
 * ViewValueConverter using a {@link PropertyEditor}.  This may be useful when an object also
 * needs a GUI editor and therefore already has a PropertyEditor for that purpose.  This may
 * assume that the composition of {@link PropertyEditor#setAsText(String)} and 
 * {@link PropertyEditor#getAsText()} is the identity under the proper circumstances.
 */
public class PropertyEditorViewValueConverter implements ViewValueConverter
{
  /**
   * editAsText defaults to false, so the model value is the editor's object value.
   */
  public PropertyEditorViewValueConverter( Class modelClass, PropertyEditor propertyEditor)
  {
    this( modelClass, propertyEditor, false);
  }

  public PropertyEditorViewValueConverter( Class modelClass, PropertyEditor propertyEditor, 
    boolean editAsText)
  {
    this.modelClass = modelClass;
    this.propertyEditor = propertyEditor;
    this.editAsText = editAsText;
  }

  // The Interface
  // --------------
  
  public Object viewValueToModel( Object viewValue) throws ViewValueConversionException 
  {
    try {
      // View values are always text. A non-String fails the cast, and like any runtime failure
      // here it is wrapped below.
      propertyEditor.setAsText( (String) viewValue);
      // With editAsText the result is the editor's own rendering of the parsed value, which need
      // not equal the input text.
      return editAsText ? propertyEditor.getAsText() : propertyEditor.getValue();
    } catch ( RuntimeException rte) {
      String msg = rte.getMessage();
      // Some exceptions carry no message, and toString at least yields the exception class name.
      if ( msg == null || msg.length() == 0)
        msg = rte.toString();
      throw new ViewValueConversionException( msg);
    }
  }
  
  /**
   * Each conversion overwrites the editor's state, so a shared editor keeps only the last value
   * converted.
   */
  public Object modelValueToView( Object modelValue) throws ViewValueConversionException 
  { 
    try {
      if ( editAsText)
        propertyEditor.setAsText( (String) modelValue);
      else
        propertyEditor.setValue( modelValue);
      return propertyEditor.getAsText(); 
    } catch ( RuntimeException rte) {
      String msg = rte.getMessage();
      if ( msg == null || msg.length() == 0)
        msg = rte.toString();
      throw new ViewValueConversionException( msg);
    }
  }
  
  public String[] getViewStringValues()
  {
    return propertyEditor.getTags();
  }
  
  public boolean isViewValueToModelSupported()
  {
    return true;
  }

  public Class getModelClass() { return modelClass; }

  public Class getViewClass() { return String.class; }

  // Implementation
  // --------------
  
  /** The model class that we convert to/from. */
  private Class modelClass;
  
  /** The property editor that we delegate to. */
  private PropertyEditor propertyEditor;
  
	/** True if the model value is this property editor's {@link PropertyEditor#getAsText()} 
	 * text rather than its {@link PropertyEditor#getValue()} value. */
  private boolean editAsText;
};
