package modelobjects.framework.swing;

import java.awt.Component;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import modelobjects.framework.EditRule;
import modelobjects.framework.ModelEditMediator;
import modelobjects.framework.ViewAspectAdapter;
import modelobjects.framework.ViewValueConverter;
import modelobjects.framework.model.ModelAspectId;

/**
 * Binds a JTextField to a model aspect. The view value is the field's text; every change to the
 * text is reported as a change event. A null value shows as an empty field.
 */
public class JTextFieldAdapter extends ViewAspectAdapter implements DocumentListener
{
  public JTextFieldAdapter( ModelAspectId modelAspectId, JTextField textField,
    EditRule editRule, ViewValueConverter viewValueConverter, ModelEditMediator mediator)
  {
    super( modelAspectId, editRule, viewValueConverter, mediator);
    this.textField = textField;
    textField.getDocument().addDocumentListener( this);
  }

  public Component getViewComponent() { return textField; }

  public boolean isEditable() { return textField.isEditable(); }

  public void setEditable( boolean editable) { textField.setEditable( editable); }

  public Object getViewAspectValue() { return textField.getText(); }

  public String getViewAspectStringValue() { return textField.getText(); }

  protected void setViewAspectValue( Object viewAspectValue)
  {
    textField.setText( viewAspectValue == null ? "" : viewAspectValue.toString());
  }

  protected void setViewAspectStringValue( String viewAspectStringValue)
  {
    textField.setText( viewAspectStringValue);
  }

  // DocumentListener interface implementation

  public void insertUpdate( DocumentEvent event) { fireChangeEvent(); }

  public void removeUpdate( DocumentEvent event) { fireChangeEvent(); }

  public void changedUpdate( DocumentEvent event) { fireChangeEvent(); }

  private JTextField textField;
}
