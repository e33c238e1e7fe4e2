package modelobjects.framework.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import modelobjects.framework.EditRule;
import modelobjects.framework.ModelEditMediator;
import modelobjects.framework.ViewAspectAdapter;
import modelobjects.framework.ViewValueConverter;
import modelobjects.framework.model.ModelAspectId;

/**
 * Binds a JComboBox to a model aspect. The view value is the selected item. A string value
 * selects the item that reads the same, ignoring case if none matches exactly, since converters
 * such as BooleanToStringConverter match that way; a null or unmatched value clears the
 * selection of a non-editable combo. Editability is the enabled state.
 */
public class JComboBoxAdapter extends ViewAspectAdapter implements ActionListener
{
  public JComboBoxAdapter( ModelAspectId modelAspectId, JComboBox comboBox,
    EditRule editRule, ViewValueConverter viewValueConverter, ModelEditMediator mediator)
  {
    super( modelAspectId, editRule, viewValueConverter, mediator);
    this.comboBox = comboBox;
    comboBox.addActionListener( this);
  }

  public Component getViewComponent() { return comboBox; }

  public boolean isEditable() { return comboBox.isEnabled(); }

  public void setEditable( boolean editable) { comboBox.setEnabled( editable); }

  public Object getViewAspectValue() { return comboBox.getSelectedItem(); }

  public String getViewAspectStringValue()
  {
    Object item = comboBox.getSelectedItem();
    return item == null ? "" : item.toString();
  }

  protected void setViewAspectValue( Object viewAspectValue)
  {
    comboBox.setSelectedItem( viewAspectValue);
  }

  protected void setViewAspectStringValue( String viewAspectStringValue)
  {
    Object match = null;
    for ( int i = comboBox.getItemCount() - 1; i >= 0; i--)
    {
      Object item = comboBox.getItemAt( i);
      if ( item != null && item.toString().equalsIgnoreCase( viewAspectStringValue)
        && ( match == null || item.toString().equals( viewAspectStringValue)))
        match = item;
    }
    if ( match == null && comboBox.isEditable())
      match = viewAspectStringValue;
    comboBox.setSelectedItem( match);
  }

  public void actionPerformed( ActionEvent event) { fireChangeEvent(); }

  private JComboBox comboBox;
}
