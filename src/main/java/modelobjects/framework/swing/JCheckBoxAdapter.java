/*
 * Keeps a JCheckBox's selected state in step with a boolean model aspect through
 * ViewAspectAdapter. The constructor makes the adapter the box's item listener, so every change of
 * the selection calls fireChangeEvent. That includes a change made by a user click or by the
 * setters here.
 */
package modelobjects.framework.swing;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

import modelobjects.framework.EditRule;
import modelobjects.framework.ModelEditMediator;
import modelobjects.framework.ViewAspectAdapter;
import modelobjects.framework.ViewValueConverter;
import modelobjects.framework.model.ModelAspectId;

/**
 * Binds a JCheckBox to a boolean model aspect. The view value is a Boolean (its string form
 * "true" or "false"); a null value shows as unchecked. Editability is the enabled state.
 */
public class JCheckBoxAdapter extends ViewAspectAdapter implements ItemListener
{
  public JCheckBoxAdapter( ModelAspectId modelAspectId, JCheckBox checkBox,
    EditRule editRule, ViewValueConverter viewValueConverter, ModelEditMediator mediator)
  {
    super( modelAspectId, editRule, viewValueConverter, mediator);
    this.checkBox = checkBox;
    // Swing fires an item event only when the selection actually changes, so setting the box to
    // the state it already has reports nothing.
    checkBox.addItemListener( this);
  }

  public Component getViewComponent() { return checkBox; }

  public boolean isEditable() { return checkBox.isEnabled(); }

  public void setEditable( boolean editable) { checkBox.setEnabled( editable); }

  public Object getViewAspectValue() { return Boolean.valueOf( checkBox.isSelected()); }

  public String getViewAspectStringValue() { return String.valueOf( checkBox.isSelected()); }

  protected void setViewAspectValue( Object viewAspectValue)
  {
    // Only Boolean.TRUE checks the box: null, Boolean.FALSE or the String "true" all leave it
    // unchecked.
    checkBox.setSelected( Boolean.TRUE.equals( viewAspectValue));
  }

  protected void setViewAspectStringValue( String viewAspectStringValue)
  {
    // Boolean.valueOf ignores case, so "TRUE" checks the box while "yes" or null unchecks it.
    checkBox.setSelected( Boolean.valueOf( viewAspectStringValue).booleanValue());
  }

  public void itemStateChanged( ItemEvent event) { fireChangeEvent(); }

  private JCheckBox checkBox;
}
