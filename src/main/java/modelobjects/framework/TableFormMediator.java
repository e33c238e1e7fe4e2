package modelobjects.framework;

import java.applet.Applet;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.util.swing.ModelListTableModel;
import modelobjects.util.swing.RelayAction;

/**
 * Support master-detail Editing ala JTable and form using ListSelectionListener on 
 * JTable, allowing selected row object to provide (editable or uneditable) form.
 * Meant for use with JTable with ModelListTableModel and EditFormManager,
 * maintains a cursor for only one edit form.  Note that this must coordinate with the
 * EditFormManager because there is a timing issue regarding when unapplied edits are
 * applied/aborted and when selection changes and/or new instances are created.
 */
public class TableFormMediator
  implements
    ModelEditListener,
    ModelEditFailureListener,
    ListSelectionListener,
    PropertyChangeListener
{
  /**
   * The table's model must be a ModelListTableModel or the cast throws ClassCastException.
   * Listeners go on the form manager, the selection model and the table model, and none are
   * removed here.
   */
  public TableFormMediator( JTable table, EditFormManager formManager)
  {
    this.table = table;
    tableModel = (ModelListTableModel) table.getModel();
    this.formManager = formManager;
    
    modelEditEventSupport = new ModelEditEventSupport( this);
    modelEditFailureSupport = new ModelEditFailureSupport( this);
    
    formManager.addModelEditListener( this);
    formManager.addModelEditFailureListener( this);
    table.getSelectionModel().addListSelectionListener( this);
    formManager.addPropertyChangeListener( this);
    tableModel.addPropertyChangeListener( this);

    newInstanceAction = new RelayAction( formManager.getNewInstanceAction()) {
      public void actionPerformed( ActionEvent event) {
        // the unapplied changes are processed prior to clearing any row selection,
        // since clearing the selection goes through the same process.
        if ( !formManager.hasUnappliedChanges() || handleUnappliedChanges()) 
        { 
          // Cleared before the relay, so the selection handler's reaction to zero selected rows
          // happens before the new instance is offered, not after it.
          table.clearSelection(); 
          super.actionPerformed( event); 
          
          if ( SwingUtilities.getAncestorOfClass(Applet.class, table) == null) {
            // no messing with focus inside an applet
            SwingUtilities.invokeLater( new FocusOnForm());
          }   
        }
      }
    };
    deleteRowAction = new DeleteRowAction();
    // Delete starts disabled unless exactly one row is already selected.
    enableActions();
  }

  // Properties
  // ----------
  
  public void addModelEditListener( ModelEditListener listener)
    { modelEditEventSupport.addModelEditListener( listener); }
  
  public void removeModelEditListener( ModelEditListener listener)
    { modelEditEventSupport.removeModelEditListener( listener); }
  
  public void addModelEditFailureListener( ModelEditFailureListener listener)
    { modelEditFailureSupport.addModelEditFailureListener( listener); }
  
  public void removeModelEditFailureListener( ModelEditFailureListener listener)
    { modelEditFailureSupport.removeModelEditFailureListener( listener); }
  
  public boolean getAutoInsertNewModels() { return this.autoInsertNewModels; }

  public void setAutoInsertNewModels( boolean newValue)
    { this.autoInsertNewModels = newValue; }

  public Action getDeleteRowAction() { return this.deleteRowAction; }

  public Action getNewInstanceAction() { return this.newInstanceAction; }
  
  // Utilities
  // ---------
  
  /**
   * Automatically apply pending changes.  A more complex strategy should involve
   * prompting the user instead if permitted.  Return true if fixed.
   */
  protected boolean handleUnappliedChanges()
  {
    // This always returns true, so the callers' revert branches run only when a subclass overrides
    // this method. A null event is passed to the apply action.
    System.out.println( "automatically applying unapplied changes...");
    formManager.getApplyAction().actionPerformed(null);
    return true;
  }

  /**
   * We tried to change row selection but failed because of an invalid form. So
   * reset to the row of the model currently in the form, or clear the selection.
   */
  protected void revertTableSelection()
  {
    // Reselects the row holding the form's object so the table and the form agree again.
    if ( rowModelInForm != null)
    {
      int index = tableModel.getIndexOf( rowModelInForm);
      table.setRowSelectionInterval( index, index);
    }
    else
    {
      table.clearSelection();
    }
  }

  /** Return true if OK to delete the object in question.  This defaults to always true. */
  public boolean confirmDelete( Object modelObject)
  {
    return true; // subclasses may ask the user for confirmation
  }
  
  // Implementation of ListSelectionListener interface with whom we mediate
  // ----------------------------------------------------------------------
  
  public void valueChanged( ListSelectionEvent listSelectionEvent)
  {
    // Both flags are checked, so during a drag only the final, settled event gets through.
    if ( listSelectionEvent.getValueIsAdjusting()
      || table.getSelectionModel().getValueIsAdjusting())
    {
      // selection is still changing; wait for the final event
      return;
    }

    try
    {
      int numSelectedRows = table.getSelectedRowCount();
      if ( numSelectedRows == 0 && formManager.getEditModelAsNewObject())
        return; // don't interfere with offering empty form for new objects
      
      if ( numSelectedRows != 1)
      {
        // Clearing this means that reselecting the same row later reloads it into the form.
        rowModelInForm = null;
        EditForm activeForm = formManager.getActiveEditForm();
        if ( activeForm != null) // clear out any existing object
          formManager.editModelObject( null, activeForm.getEditTypeKey());
      }
      else
      {
        int row = table.getSelectedRow();
        // Guards against a selected index that is outside the model's rows.
        if ( row >= 0 && row < tableModel.getRowCount())
        {
          Object rowModel = tableModel.getRowModel( row);
          // Identity compare: reselecting the row already in the form does not reload it, so its
          // unapplied edits are kept.
          if ( rowModel != rowModelInForm)
          {
            // anything pending should be applied or aborted prior to changing
            if ( formManager.hasUnappliedChanges() && !handleUnappliedChanges())
            {
              revertTableSelection();
            }
            else
            {
              rowModelInForm = rowModel;
              Object editTypeKey = formManager.getEditTypeKey(rowModel);
              formManager.editModelObject( rowModel, editTypeKey);
            }
          }
        }
      }
    }
    catch ( PropertyVetoException vetoException)
    {
      revertTableSelection();
    }
    catch ( ViewValueConversionException conversionException)
    {
      revertTableSelection();
    }

    // Runs on every path except adjusting events, keeping Delete in step with the selection.
    enableActions();
  }

  public void modelEdited( ModelEditEvent modelEditEvent)
  {
    // New objects go to modelCreated. For existing ones the selected row is refreshed, on the
    // assumption that it holds the edited object.
    if ( modelEditEvent.getObjectWasNew())
      modelCreated( modelEditEvent);
    else
    {
      tableModel.rowChanged( table.getSelectedRow());
      modelEditEventSupport.fireModelEdited( modelEditEvent);
    }
  }

  public void modelCreated( ModelEditEvent modelEditEvent)
  {
    // With auto-insert off, creation events are not forwarded to this mediator's listeners either.
    if ( !autoInsertNewModels)
      return;

    Object modelObject = modelEditEvent.getModelObject();
    tableModel.insertRowMaintainSort( modelObject);
    // The index is looked up after insertion because the sorted insert chooses the position. A
    // result of -1 leaves the selection unchanged.
    int row = tableModel.getIndexOf( modelObject);
    if ( row >= 0)
      table.setRowSelectionInterval( row, row);
    modelEditEventSupport.fireModelCreated( modelEditEvent);
  }

  public void modelDeleted( ModelEditEvent modelEditEvent)
  {
    // let clients take care of consequences of deletion 
    modelEditEventSupport.fireModelDeleted( modelEditEvent);
  }

  public void modelEditFailed( ModelEditFailureEvent event)
  {
    modelEditFailureSupport.fireModelEditFailure( event);
  }

  public void propertyChange( PropertyChangeEvent propertyChangeEvent)
  {
    Object eventSource = propertyChangeEvent.getSource();
    if ( eventSource == tableModel)
    {
      // table model properties changed, so refresh the table header
      table.getTableHeader().repaint();
    }
    else if ( eventSource == formManager)
    {
      // Cached so that enableActions can disable Delete while edits are pending.
      this.hasPendingEdits = formManager.hasUnappliedChanges();
      enableActions();
    }
  }

  // Implementation Classes
  // ----------------------
  
  class DeleteRowAction extends AbstractAction
  {
    public DeleteRowAction() { super( "Delete..."); }

    public void actionPerformed( ActionEvent event)
    {
      // With zero or several rows selected this does nothing, not even enableActions.
      if ( table.getSelectedRowCount() == 1)
      {
        int row = table.getSelectedRow();
        Object rowModel = tableModel.getRowModel( row);
        if ( confirmDelete( rowModel))
        {
          try
          {
            // Fetched before the selection is cleared, since clearing can empty the form and
            // change the adapter the manager holds.
            ModelObjectAdapter rowModelAdapter = formManager.getModelObjectAdapter();
            // Cleared before the row is removed so the selection never points at the row being
            // deleted.
            table.clearSelection();
            tableModel.deleteRow(row);
            if ( rowModelAdapter != null && rowModelAdapter.getModelObject() == rowModel)
              // deleted model is the one in the form
            {
              rowModelAdapter.validateModelDeletion();
              rowModelAdapter.propagateModelDeletion();
            }
            
            // notify all interested listeners of the deletion
            modelEditEventSupport.fireModelDeleted( 5, rowModel, false);

            // The same index now holds the following row. If the last row was deleted, the new
            // last row is selected: deleting row 4 of rows 0–4 leaves 4 rows and selects row 3.
            int rowCount = tableModel.getRowCount();
            if ( rowCount > row)
              table.setRowSelectionInterval( row, row);
            else if ( rowCount > 0)
              table.setRowSelectionInterval( row - 1, row - 1);
          }
          catch ( Exception exception)
          {
            // On any failure the object goes back at its old index and is reselected before the
            // failure is reported.
            tableModel.insertRow( rowModel, row);
            table.setRowSelectionInterval( row, row);
            modelEditFailureSupport.fireModelEditFailure( rowModel, exception);
          }
        } // end if ok to delete?
        enableActions();
      } // end if single row selected
    } // end actionPerformed( ActionEvent)
  } // end DeleteRowAction
  
  class FocusOnForm implements Runnable
  {
    public void run()
    {
      Component formComp = formManager.getActiveEditForm().getFormComponent();
      FocusManager focusManager = FocusManager.getCurrentManager();
      // Focus moves to the component that follows the form component in traversal order.
      focusManager.focusNextComponent( formComp);
    }
  }
  
  // Implementation
  // --------------

  void enableActions()
  {
    int numSelectedRows = table.getSelectedRowCount();
    // Delete is enabled only with exactly one selected row and no pending form edits.
    deleteRowAction.setEnabled( numSelectedRows == 1 && !hasPendingEdits);
  }
  
	/** Auto-insert newly created models into the table model at the appropriate location. */
  private boolean autoInsertNewModels = true;

  private Action deleteRowAction;
  private RelayAction newInstanceAction;
  
  private JTable table;
  private ModelListTableModel tableModel;
  private EditFormManager formManager;
  
  /** Maintain a copy of the object currently in the Form. */
  private Object rowModelInForm;
  
  /** Maintain a local copy of the form manager's pending edit status. */
  private boolean hasPendingEdits;
  
  private ModelEditEventSupport modelEditEventSupport;
  private ModelEditFailureSupport modelEditFailureSupport;
}
