package modelobjects.util.swing;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

/**
 * A JTable showing the contents of a {@link ModelListTableModel}. A
 * {@link TableSorter} listens to mouse events on the table header, and the
 * table is repainted whenever it gains or loses the focus.
 */

public class ModelTable extends JTable implements
	FocusListener
{

	// ------------------------------------------------------------------
	// Constructors :

	public ModelTable()
	{
		// This keeps JTable's default model, so getModelListTableModel returns null until
		// setModelListTableModel is called.
		getTableHeader().addMouseListener(new TableSorter(this));
		addFocusListener(this);
	}

	public ModelTable(Class rowClass,
		TableColumnAdapter[] columnAdapters)
	{
		this(rowClass, columnAdapters, new ArrayList());
	}

	public ModelTable(Class rowClass,
		TableColumnAdapter[] columnAdapters,
		List initialContents)
	{
		this(new ModelListTableModel(rowClass, columnAdapters, initialContents));
	}

	public ModelTable(ModelListTableModel tableModel)
	{
		// Because a column model is supplied, JTable does not build columns from the table model.
		// The adapter-made columns and header renderers stay in place.
		super(tableModel, tableModel.getTableColumnModel());
		this.tableModel = tableModel;
		getTableHeader().addMouseListener(new TableSorter(this));
		addFocusListener(this);
	}

	// ------------------------------------------------------------------
	// Public methods :

	/**
	 * Set the number of visible rows the viewport will have by default.
	 */
	public void setPreferredVisibleRowCount(int numRows)
	{
		// The height is rows times row height, e.g. 10 rows of 16 px gives 160 px.
		Dimension prefSize =
			new Dimension(getPreferredSize().width, getRowHeight() * numRows);
		setPreferredScrollableViewportSize(prefSize);
	}

	/**
	 * Return the {@link ModelListTableModel} of this table, or null if none
	 * was given.
	 */
	public ModelListTableModel getModelListTableModel()
	{
		return tableModel;
	}

	/**
	 * Set the model for this table. This version of the method installs the
	 * column model of the new data model as well.
	 */
	public void setModelListTableModel(ModelListTableModel tableModel)
	{
		// This must happen before setModel. Otherwise setModel would rebuild columns from the
		// model and discard the adapter columns.
		setAutoCreateColumnsFromModel(false);
		super.setModel(tableModel);
		super.setColumnModel(tableModel.getTableColumnModel());
		this.tableModel = tableModel;
	}

	// ------------------------------------------------------------------
	// FocusListener implementation :

	public void focusGained(FocusEvent e)
	{
		// Repaint so the renderers can show the selection in its focused or unfocused colours.
		repaint();
	}

	public void focusLost(FocusEvent e)
	{
		repaint();
	}

	// ------------------------------------------------------------------
	// Instance members :

	private ModelListTableModel tableModel;
}
