package modelobjects.framework;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.swing.JComboBoxAdapter;
import modelobjects.framework.swing.JTextFieldAdapter;

/**
 * Use a {@link PropertyEditor} for both an {@link EditForm} for a Model and the actual Model
 * class.  A {@link PropertyEditor} does both the editor GUI and the object-to-String conversion, 
 * so the same one can be used in both places.
 * 
 * <p>Ideally this aspect could either be presented as a String or as the actual value type.
 * Mapping to a String may map to the choices in a pull-down menu, but may also map to a 
 * JComponent in some circumstances.  Typically the token description will be used for display
 * and edit in the pull-down, so care needs to be taken about editing the value as a String.
 * 
 * @see PropertyEditor
 * @see PropertyEditorViewValueConverter
 */
public class PropertyEditorViewAspectAdapter extends ViewAspectAdapter implements PropertyChangeListener
{
  public static ViewAspectAdapter makeViewAspectAdapter( ModelAspectId modelAspectId,
    EditRule editRule, PropertyEditor propertyEditor, ModelEditMediator mediator)
  {
    // editAsString defaults to false, so the aspect value is the editor's object value rather than
    // its text.
    return makeViewAspectAdapter(modelAspectId, editRule, propertyEditor, false, mediator);
  }

  /**
   * Picks the view: the editor's custom component if it supports one and returns non-null, else a
   * combo box of its tags, else a 20-column text field. Only the first case yields this class. The
   * other two wrap the same editor in a PropertyEditorViewValueConverter.
   */
  public static ViewAspectAdapter makeViewAspectAdapter( ModelAspectId modelAspectId,
    EditRule editRule, PropertyEditor propertyEditor, boolean editAsString, 
    ModelEditMediator mediator)
  {
    // Either use the editor's custom component, or fall back to a pull-down or text field
    Component comp = 
      propertyEditor.supportsCustomEditor() ? propertyEditor.getCustomEditor() : null;
    // getTags returns null when the value cannot be picked from a fixed list, and that null sends
    // the editor to the text field branch.
    String[] choices = propertyEditor.getTags();
    
    if ( comp != null)
    {
      return new PropertyEditorViewAspectAdapter(
        modelAspectId, editRule, propertyEditor, editAsString, mediator, comp );
    }
    else if ( choices != null) // use standard editor
    {
      JComboBox comboBox = new JComboBox(choices);
      // Object.class is given as the model class, so the converter declares no narrower model
      // type.
      ViewValueConverter converter = 
        new PropertyEditorViewValueConverter( Object.class, propertyEditor, editAsString );
      return new JComboBoxAdapter( 
        modelAspectId, comboBox, editRule, converter, mediator);
      
    }
    else // fall back to text
    {
      JTextField textField = new JTextField( 20);
      ViewValueConverter converter = 
        new PropertyEditorViewValueConverter( Object.class, propertyEditor, editAsString );
      return new JTextFieldAdapter( 
        modelAspectId, textField, editRule, converter, mediator);
    }
  }

  private PropertyEditorViewAspectAdapter( ModelAspectId modelAspectId,
    EditRule editRule, PropertyEditor propertyEditor, boolean editAsString, 
    ModelEditMediator mediator, Component viewComponent)
  {
    super( modelAspectId, editRule, null, mediator);
    this.propertyEditor = propertyEditor;
    this.editAsString = editAsString;
    this.viewComponent = viewComponent;
    // Registering here makes changes made in the custom component reach fireChangeEvent through
    // propertyChange. Nothing in this class removes the listener.
    propertyEditor.addPropertyChangeListener( this);
  }

  // ViewAspectAdapter interface implementation
	// -----------------------------------------------
  
  public Component getViewComponent() { return viewComponent; }

  /**
   * Editability is the component's enabled state, so setEditable(false) also disables and greys
   * it.
   */
  public boolean isEditable() { return viewComponent.isEnabled(); }

  public void setEditable( boolean val) { viewComponent.setEnabled( val); }
  
  public Object getViewAspectValue() { 
    return editAsString ? propertyEditor.getAsText() : propertyEditor.getValue(); 
  }
  
  public String getViewAspectStringValue() { return propertyEditor.getAsText(); }

  /**
   * With editAsString a non-String value fails the cast with ClassCastException. setAsText may
   * throw IllegalArgumentException for text the editor cannot parse.
   */
  protected void setViewAspectValue( Object viewAspectValue) throws IllegalArgumentException
  {
    if ( editAsString)
      propertyEditor.setAsText( (String) viewAspectValue);
    else
      propertyEditor.setValue( viewAspectValue);
  }

  public void setViewAspectStringValue( String stringValue)
  {
    propertyEditor.setAsText( stringValue);
  }

  // PropertyChangeListener interface implementation
	// ------------------------------------------------
  
  public void propertyChange( PropertyChangeEvent event)
  {
    // Every property change from the editor is relayed, whatever its property name.
    fireChangeEvent();
  }

  // Implementation
  // --------------
  
	/** The property editor to use for both view GUI and conversion of view to/from model values */
  private PropertyEditor propertyEditor;
  
	/** True if this property editor's {@link PropertyEditor#getAsText()} and 
	 * {@link PropertyEditor#setAsText(String)} values are to represent the model value 
	 * rather than {@link #getViewAspectValue()} and {@link #setViewAspectValue(Object)}. */
  private boolean editAsString;
  
	/** The component used for view editing. */
  private Component viewComponent;
 
  /**
   * Demo: looks up an editor for primitive boolean, retries with Boolean if none is found, and
   * builds an adapter with a null mediator.
   */
  public static void main( String[] args)
  {
    PropertyEditor boolEditor = PropertyEditorManager.findEditor( boolean.class);
    System.out.println( "bolean editor = " + boolEditor );
    if ( boolEditor == null) {
      boolEditor = PropertyEditorManager.findEditor( Boolean.class );
      System.out.println( "second try - boolean editor = " + boolEditor );
    }
    if ( boolEditor != null)
    {
      ModelAspectId aspectId = ModelAspectId.forName( "Foo");
      ViewAspectAdapter viewAspectAdapter = PropertyEditorViewAspectAdapter.makeViewAspectAdapter(
        aspectId, EditRule.ALWAYS, boolEditor, null);
      System.out.println( "aspect adapter = " + viewAspectAdapter);
    }
    System.exit(0);
  }
}
