/*
 * Builds a Swing master-detail demo: a table of Person rows above an edit form, with every form
 * field bound to a named Person property through one shared ModelEditMediator. The constructor
 * first builds the table from column adapters. It then binds each widget to a model aspect under
 * an edit rule and wraps the labelled panel in an EditForm held by an EditFormManager. A
 * TableFormMediator links the table to that manager and supplies the new and delete actions, while
 * the mediator supplies apply, reset, undo and redo. main builds the window, sizes it to its
 * preferred size and shows it.
 */
package modelobjects.framework.test;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.IntrospectionException;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import modelobjects.framework.BooleanToStringConverter;
import modelobjects.framework.DependentFieldEditRule;
import modelobjects.framework.EditForm;
import modelobjects.framework.EditFormManager;
import modelobjects.framework.EditRule;
import modelobjects.framework.JavaBeanModelObjectFactory;
import modelobjects.framework.ModelEditMediator;
import modelobjects.framework.ModelObjectFactory;
import modelobjects.framework.PropertyEditorViewAspectAdapter;
import modelobjects.framework.TableFormMediator;
import modelobjects.framework.ViewAspectAdapter;
import modelobjects.framework.ViewValueConverter;
import modelobjects.framework.model.JavaBeanModelDescriptor;
import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.model.ModelDescriptor;
import modelobjects.framework.swing.JCheckBoxAdapter;
import modelobjects.framework.swing.JComboBoxAdapter;
import modelobjects.framework.swing.JTextFieldAdapter;
import modelobjects.layout.PartitionLayout;
import modelobjects.util.swing.ColorPropertyEditor;
import modelobjects.util.swing.ModelListTableModel;
import modelobjects.util.swing.TableColumnAdapter;
import modelobjects.util.swing.TableSorter;

public
class Test3
{
	JFrame window;
	JTextField firstNameField;
	JTextField lastNameField;
	JCheckBox happyField;
	JComboBox genderField;
	Component ageField;
	Component hairColorField;
	ModelDescriptor personDescriptor;
	/**
	 * The single mediator that every field adapter, the EditForm and four of the buttons are built
	 * on, so all edits go through one instance.
	 */
	ModelEditMediator modelEditMediator;
	EditFormManager formManager;

	Test3()
		throws IntrospectionException
	{
		// Each adapter reads one value from a Person row; every setColumnValue here is empty, so
		// nothing typed into a cell reaches the Person.
		TableColumnAdapter[] tableColumnAdapters = {new RowNumberColumnAdapter(),
													new FirstNameColumnAdapter(),
													new LastNameColumnAdapter(),
													new AgeColumnAdapter(),
													new GenderColumnAdapter()};

		// The backing list starts empty, so the table shows no rows at launch.
		ModelListTableModel tableModel =
			new ModelListTableModel(Person.class, tableColumnAdapters, new ArrayList<Person>());
		TableColumnModel tableColumnModel = tableModel.getTableColumnModel();
		JTable table = new JTable(tableModel, tableColumnModel);
		table.getTableHeader().addMouseListener(new TableSorter(table));

		// The viewport is the summed column widths plus 30 pixels, and exactly ten rows tall,
		// whatever the row count.
		Dimension tableSize = new Dimension(tableColumnModel.getTotalColumnWidth() + 30,
											table.getRowHeight() * 10);
		table.setPreferredScrollableViewportSize(tableSize);

		modelEditMediator = new ModelEditMediator();
		personDescriptor = new JavaBeanModelDescriptor(Person.class);
		window = new JFrame();
		firstNameField = new JTextField(20);
		lastNameField = new JTextField(20);
		happyField = new JCheckBox("happy");
		genderField = new JComboBox();
		genderField.addItem("male");
		genderField.addItem("female");
		genderField.setEditable(false);
		// PropertyEditorManager returns the editor registered for the primitive int type, or null
		// when none is registered.
		PropertyEditor intPropertyEditor = PropertyEditorManager.findEditor(Integer.TYPE);
		PropertyEditor colorPropertyEditor = new ColorPropertyEditor();

		new JTextFieldAdapter(ModelAspectId.forName("firstName"), firstNameField,
							  EditRule.ALWAYS, null,
							  modelEditMediator);
		// Bound like the first-name field, but under EditRule.FOR_INIT instead of EditRule.ALWAYS.
		new JTextFieldAdapter(ModelAspectId.forName("lastName"), lastNameField,
							  EditRule.FOR_INIT, null,
							  modelEditMediator);

		ViewAspectAdapter ageAdapter =
			PropertyEditorViewAspectAdapter.makeViewAspectAdapter(ModelAspectId.forName("age"),
																  EditRule.ALWAYS,
																  intPropertyEditor,
																  modelEditMediator);
		ageField = ageAdapter.getViewComponent();

		// Hair colour's editability is tied to the "male" aspect holding Boolean.FALSE;
		// Person.isMale yields false for any gender other than exactly "male".
		EditRule femalesOnlyEditRule = new DependentFieldEditRule(modelEditMediator,
																  ModelAspectId.forName("male"),
																  Boolean.FALSE);
		ViewAspectAdapter hairColorAdapter =
			PropertyEditorViewAspectAdapter.makeViewAspectAdapter(ModelAspectId.forName("hairColor"),
																  femalesOnlyEditRule,
																  colorPropertyEditor,
																  modelEditMediator);
		hairColorField = hairColorAdapter.getViewComponent();

		new JCheckBoxAdapter(ModelAspectId.forName("happy"), happyField, EditRule.ALWAYS,
							 null,
							 modelEditMediator);

		// The gender combo is bound to the boolean "male" aspect through this converter, not to
		// the gender string property.
		ViewValueConverter isMaleConverter = new BooleanToStringConverter("Female", "Male");
		new JComboBoxAdapter(ModelAspectId.forName("male"), genderField, EditRule.ALWAYS, isMaleConverter,
							 modelEditMediator);

		JPanel formPanel = new JPanel();
		formPanel.setLayout(new BorderLayout(4, 4));
		formPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		JPanel topPanel = new JPanel();
		// Components are added afterwards as label/field pairs, six pairs in all, with labels
		// right-aligned.
		topPanel.setLayout(new PartitionLayout(false, "p,r", 4));
		topPanel.add(new JLabel("First name", SwingConstants.RIGHT));
		topPanel.add(firstNameField);
		topPanel.add(new JLabel("Last name", SwingConstants.RIGHT));
		topPanel.add(lastNameField);
		topPanel.add(new JLabel("Age", SwingConstants.RIGHT));
		topPanel.add(ageField);

		topPanel.add(new JLabel("Hair Color", SwingConstants.RIGHT));
		topPanel.add(hairColorField);
		topPanel.add(new JLabel("Gender", SwingConstants.RIGHT));
		topPanel.add(genderField);
		topPanel.add(new JLabel("Happy", SwingConstants.RIGHT));
		topPanel.add(happyField);

		EditForm personForm = new EditForm(personDescriptor, topPanel, modelEditMediator);

		ModelObjectFactory personFactory = new JavaBeanModelObjectFactory(Person.class);
		// The factory builds Person beans through the public no-arg constructor, so new rows start
		// with empty names, age 0, male, black hair and happy false.
		formManager = new EditFormManager(personFactory);
		formManager.addEditForm(personForm);

		TableFormMediator masterDetailMediator = new TableFormMediator(table, formManager);

		try
		{
			// An exception from this initial null edit is swallowed so the rest of the window is
			// still built.
			modelEditMediator.editModelObject(null); // Init
		}
		catch (Exception e)
		{   /* ignored */ }

		Action newPersonAction = masterDetailMediator.getNewInstanceAction();
		Action deleteAction = masterDetailMediator.getDeleteRowAction();

		JPanel buttonPanel = new JPanel();
		JButton newButton = new JButton(newPersonAction);
		JButton deleteButton = new JButton(deleteAction);
		JButton applyButton = new JButton(modelEditMediator.getApplyAction());
		JButton resetButton = new JButton(modelEditMediator.getResetAction());
		JButton undoButton = new JButton(modelEditMediator.getUndoAction());
		JButton redoButton = new JButton(modelEditMediator.getRedoAction());

		buttonPanel.add(newButton);
		buttonPanel.add(deleteButton);
		buttonPanel.add(applyButton);
		buttonPanel.add(resetButton);
		buttonPanel.add(undoButton);
		buttonPanel.add(redoButton);

		// "Center" and "South" are BorderLayout constraints; a JFrame's content pane uses
		// BorderLayout by default.
		window.getContentPane().add(new JScrollPane(table), "Center");

		JPanel bottom = new JPanel();
		bottom.setLayout(new BorderLayout(4, 4));
		// The form manager is added directly as a component, below the table and above the
		// buttons.
		bottom.add(formManager, "Center");
		bottom.add(buttonPanel, "South");
		window.getContentPane().add(bottom, "South");

		window.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// Closing the window disposes it and then ends the whole JVM with status 0.
				window.dispose();
				System.exit(0);
			}
		});
	}

	/**
	 * Gender is stored as a string; the "male" property is derived from it, and setMale writes
	 * back through setGender.
	 */
	public static
	class Person
	{
		private String firstName;
		private String lastName;
		private boolean happy;
		private int age;
		private String gender;
		private Color hairColor;

		public Person()
		{
			this("", "", 0, true, Color.black);
		}

		public Person(String firstName, String lastName, int age, boolean isMale,
					  Color hairColor)
		{
			this.firstName = firstName;
			this.lastName = lastName;
			this.age = age;
			this.hairColor = hairColor;
			// Going through setMale keeps gender as "male" or "female" for objects built by either
			// constructor.
			setMale(isMale);
		}

		public String getFirstName()
		{
			return firstName;
		}

		public void setFirstName(String firstName)
		{
			// Spaces are refused with IllegalArgumentException, and a null name throws
			// NullPointerException from indexOf; the constructors assign names directly and skip
			// this check.
			if (firstName.indexOf(' ') >= 0)
			{
				throw new IllegalArgumentException("no spaces in first name!");
			}

			this.firstName = firstName;
		}

		public String getLastName()
		{
			return lastName;
		}

		public void setLastName(String lastName)
		{
			// Same rule as the first name: any space rejects the whole value and leaves the old
			// name in place.
			if (lastName.indexOf(' ') >= 0)
			{
				throw new IllegalArgumentException("no spaces in last name!");
			}

			this.lastName = lastName;
		}

		public int getAge()
		{
			return age;
		}

		public void setAge(int age)
		{
			this.age = age;
		}

		public boolean isHappy()
		{
			return happy;
		}

		public void setHappy(boolean happy)
		{
			this.happy = happy;
		}

		public String getGender()
		{
			return gender;
		}

		/**
		 * Accepts any string, including null; isMale then reports false for anything but "male".
		 */
		public void setGender(String gender)
		{
			this.gender = gender;
		}

		public boolean isMale()
		{
			// Comparing the literal against gender keeps a null gender from throwing and yields
			// false.
			return "male".equals(gender);
		}

		public void setMale(boolean male)
		{
			setGender(male
					  ? "male"
					  : "female");
		}

		public Color getHairColor()
		{
			return hairColor;
		}

		public void setHairColor(Color hairColor)
		{
			this.hairColor = hairColor;
		}

		public String toString()
		{
			return new StringBuilder("Person[").append(firstName)
											   .append(" ")
											   .append(lastName)
											   .append(", happy=")
											   .append(happy)
											   .append(", gender=")
											   .append(gender)
											   .append(", age=")
											   .append(age)
											   .append(", hair-color=")
											   .append(hairColor)
											   .append("]")
											   .toString();
		}
	}

	static
	class RowNumberColumnAdapter
		extends TableColumnAdapter
	{
		RowNumberColumnAdapter()
		{
			super("Row", false, Integer.class, 20, 40, 50);
			// Row numbers come from position, not from Person, so sorting by this column is
			// switched off.
			setColumnSortable(false);
		}

		public Object getColumnValue(Object rowModel, int rowNumber)
		{
			// The value is the row index handed in by the caller, not a stored property.
			return new Integer(rowNumber);
		}

		/**
		 * Row numbers can't be edited, so writes are ignored.
		 */
		public void setColumnValue(Object rowModel, Object columnValue)
		{
		}
	}

	static
	class FirstNameColumnAdapter
		extends TableColumnAdapter
	{
		FirstNameColumnAdapter()
		{
			super("First Name", false, String.class, 40, 100, 300);
		}

		public Object getColumnValue(Object rowModel, int rowNumber)
		{
			Person person = (Person) rowModel;
			return person.getFirstName();
		}

		public void setColumnValue(Object rowModel, Object columnValue)
		{
		}
	}

	static
	class LastNameColumnAdapter
		extends TableColumnAdapter
	{
		LastNameColumnAdapter()
		{
			super("Last Name", false, String.class, 40, 100, 300);
		}

		public Object getColumnValue(Object rowModel, int rowNumber)
		{
			Person person = (Person) rowModel;
			return person.getLastName();
		}

		public void setColumnValue(Object rowModel, Object columnValue)
		{
		}
	}

	static
	class AgeColumnAdapter
		extends TableColumnAdapter
	{
		AgeColumnAdapter()
		{
			// A DefaultTableCellRenderer set to RIGHT alignment lines the ages up on the right
			// edge.
			super("Age", false, String.class, 40, 60, 200);
			DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
			renderer.setHorizontalAlignment(SwingConstants.RIGHT);
			setCellRenderer(renderer);
		}

		public Object getColumnValue(Object rowModel, int rowNumber)
		{
			Person person = (Person) rowModel;
			// The int age is boxed so the table receives an object value.
			return new Integer(person.getAge());
		}

		public void setColumnValue(Object rowModel, Object columnValue)
		{
		}
	}

	static
	class GenderColumnAdapter
		extends TableColumnAdapter
	{
		GenderColumnAdapter()
		{
			super("Gender", false, String.class, 40, 100, 300);
		}

		public Object getColumnValue(Object rowModel, int rowNumber)
		{
			Person person = (Person) rowModel;
			// Shows the raw gender string, "male" or "female" when set through setMale.
			return person.getGender();
		}

		public void setColumnValue(Object rowModel, Object columnValue)
		{
		}
	}

	/**
	 * Accessible via command line.
	 */
	public static
	void main(String[] args)
	{
		try
		{
			Test3 self = new Test3();
			self.window.setBounds(100, 100, 400, 400);
			// addNotify creates the native peer so validate and getPreferredSize work on real
			// component sizes. setSize then replaces the 400x400 size while keeping the 100,100
			// position.
			self.window.addNotify();
			self.window.validate();
			self.window.setSize(self.window.getPreferredSize());
			self.window.setVisible(true);
		}
		catch (Exception e)
		{
			// A failure while building the form, such as IntrospectionException, is printed, and
			// no window is shown.
			e.printStackTrace();
		}
	}
}
