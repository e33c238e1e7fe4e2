/*
 * Exercises the edit framework by binding a small bean, Pet, to Swing text fields and a check box
 * through one ModelEditMediator, then typing into the fields and firing the mediator's apply,
 * undo, redo and reset actions. The @Before method wires six aspect adapters, each with a
 * different edit rule, and logs every property change, edit event and failure exception into one
 * shared list in firing order. edit() loads a bean and then clears that log, so each test sees
 * only what its own steps caused. Later tests put the same mediator behind an EditForm managed by
 * EditFormManager and a TableFormMediator, and also cover UndoableSetModelEdit, an adapter built
 * from a property editor, and CancellableThread.
 */
package modelobjects.framework;

import static org.junit.Assert.*;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyEditorManager;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import modelobjects.framework.model.JavaBeanModelDescriptor;
import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.framework.model.ModelValidationException;
import modelobjects.framework.swing.JCheckBoxAdapter;
import modelobjects.framework.swing.JComboBoxAdapter;
import modelobjects.framework.swing.JTextFieldAdapter;
import modelobjects.framework.threads.CancellableThread;
import modelobjects.framework.threads.ThreadEvent;
import modelobjects.framework.threads.ThreadEventListener;
import modelobjects.util.undo.CannotDoException;
import modelobjects.util.swing.ModelListTableModel;
import modelobjects.util.swing.TableColumnAdapter;
import modelobjects.util.undo.CannotUndoException;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules ModelEditMediator, EditForm and EditFormManager apply to a bean bound to Swing fields.
 */
public class FrameworkTest
{
    /**
     * Bean under edit, whose properties match the aspect ids bound below by name; setName's
     * refusal is the one setter failure the tests use to make a commit break partway through.
     */
    public static class Pet
    {
        /**
         * The string properties start empty rather than null, so a bean made by the no-argument
         * constructor shows blank fields.
         */
        private String name = "", note = "", tag = "", code = "";
        private int age;
        private boolean female;

        public Pet() { }
        Pet(String name, int age, boolean female) { this.name = name; this.age = age; this.female = female; }

        public String getName() { return name; }
        public void setName(String name)
        {
            // Any space makes the setter throw; the names "Rex II" and "T m" below rely on this to
            // make an apply fail after other aspects were already set.
            if (name.indexOf(' ') >= 0) throw new IllegalArgumentException("no spaces");
            this.name = name;
        }
        public int getAge() { return age; }
        public void setAge(int age) { this.age = age; }
        public boolean isFemale() { return female; }
        public void setFemale(boolean female) { this.female = female; }
        public String getNote() { return note; }
        public void setNote(String note) { this.note = note; }
        public String getTag() { return tag; }
        public void setTag(String tag) { this.tag = tag; }
        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
    }

    static ModelAspectId id(String name) { return ModelAspectId.forName(name); }

    ModelEditMediator m;
    JavaBeanModelDescriptor desc;
    /**
     * These field objects stay bound to m for the whole test, so forms built later on m still
     * drive them, as the manager and table tests do.
     */
    JTextField age = new JTextField(), name = new JTextField(), note = new JTextField(),
        tag = new JTextField(), code = new JTextField();
    JCheckBox female = new JCheckBox();
    /**
     * The log mixes types: strings for property names, "edited" plus an event id, "created" plus
     * the new-object flag, "deleted", and exception objects from failures.
     */
    List events = new ArrayList();

    /** The fields of a form as Test3 binds them; every event the mediator fires is logged. */
    @Before
    public void bind() throws Exception
    {
        m = new ModelEditMediator();
        desc = new JavaBeanModelDescriptor(Pet.class);
        // age is an int, so its text passes through IntToStringConverter on load and on apply;
        // text such as "x" cannot convert, and apply throws.
        new JTextFieldAdapter(id("age"), age, EditRule.ALWAYS, new IntToStringConverter(), m);
        new JTextFieldAdapter(id("name"), name, EditRule.ALWAYS, null, m);
        new JCheckBoxAdapter(id("female"), female, EditRule.ALWAYS, null, m);
        // note follows the female aspect: it is editable only while that aspect's view value is
        // Boolean.TRUE, and this is rechecked as the check box changes.
        new JTextFieldAdapter(id("note"), note,
                              new DependentFieldEditRule(m, id("female"), Boolean.TRUE), null, m);
        // FOR_INIT opens tag only while a new object is being edited.
        new JTextFieldAdapter(id("tag"), tag, EditRule.FOR_INIT, null, m);
        // NEVER keeps code read-only in every mode.
        new JTextFieldAdapter(id("code"), code, EditRule.NEVER, null, m);
        m.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
        m.addModelEditListener(new ModelEditListener() {
            public void modelEdited(ModelEditEvent e) { events.add("edited" + e.getEventId()); }
            public void modelCreated(ModelEditEvent e) { events.add("created" + e.getObjectWasNew()); }
            public void modelDeleted(ModelEditEvent e) { events.add("deleted"); }
        });
        // The exception itself is logged, so tests can check its class and its cause chain.
        m.addModelEditFailureListener(e -> events.add(e.getException()));
    }

    ModelObjectAdapter edit(Pet pet) throws Exception
    {
        ModelObjectAdapter a = desc.makeModelObjectAdapter(pet);
        m.editModelObject(a);
        // Clearing after the load drops the events that loading fires, so assertions count only
        // the steps that follow.
        events.clear();
        return a;
    }

    @Test
    public void editRulesFollowTheModeAndTheViewsNotYetApplied() throws Exception
    {
        // With no model loaded, every view is locked and shows nothing.
        m.editModelObject(null);
        assertFalse(age.isEditable() || female.isEnabled());
        assertEquals("", name.getText());

        edit(new Pet("Rex", 3, false));
        assertEquals("3", age.getText());
        assertTrue(age.isEditable() && female.isEnabled());
        assertFalse(note.isEditable());     // only for a female
        assertFalse(tag.isEditable());      // only for a new object
        assertFalse(code.isEditable());     // never

        // note's editability is recomputed from the check box's unapplied value, without any
        // apply.
        female.setSelected(true);
        assertTrue(note.isEditable());
        female.setSelected(false);
        assertFalse(note.isEditable());

        // Editing as a new object is what opens the FOR_INIT tag field; code stays locked.
        m.editModelAsNewObject(desc.makeModelObjectAdapter(new Pet()));
        assertTrue(tag.isEditable());
        assertFalse(code.isEditable());
    }

    @Test
    public void applyUndoRedoAndResetOfAnExistingObject() throws Exception
    {
        Pet pet = new Pet("Rex", 3, false);
        edit(pet);
        // A freshly loaded object has nothing to apply and no history to undo.
        assertFalse(m.getApplyAction().isEnabled() || m.getUndoAction().isEnabled());

        age.setText("4");
        assertTrue(m.hasUnappliedChanges() && m.getResetAction().isEnabled());
        // The action ignores its event, so null is enough to fire it.
        m.getApplyAction().actionPerformed(null);
        assertEquals(4, pet.getAge());
        assertEquals("Rex", pet.getName());
        // only the changed aspect is committed and announced
        assertTrue(events.contains("edited2") && events.contains("age") && !events.contains("name"));
        assertFalse(m.hasUnappliedChanges());
        assertTrue(m.getUndoAction().isEnabled());

        m.getUndoAction().actionPerformed(null);
        assertEquals(3, pet.getAge());
        assertEquals("3", age.getText());
        assertTrue(m.getRedoAction().isEnabled());
        m.getRedoAction().actionPerformed(null);
        assertEquals(4, pet.getAge());
        assertEquals("4", age.getText());
        // The log must end with the undo and redo events, ids 3 and 4, after the apply's id 2.
        assertTrue(events.toString().endsWith("edited3, edited4]"));

        age.setText("9");
        // Reset copies the bean's current value, 4, back over the typed 9 and leaves the bean
        // unchanged.
        m.getResetAction().actionPerformed(null);
        assertEquals("4", age.getText());
        assertFalse(m.hasUnappliedChanges());
        assertEquals(4, pet.getAge());
    }

    @Test
    public void applyCommitsAllOrNothing() throws Exception
    {
        Pet pet = new Pet("Rex", 3, false);
        edit(pet);
        age.setText("5");
        name.setText("Rex II");
        // The apply action does not throw here: the failure goes to the failure listeners and is
        // logged as the last event.
        m.getApplyAction().actionPerformed(null);
        // age was set before the name failed, and is rolled back
        assertEquals(3, pet.getAge());
        assertEquals("Rex", pet.getName());
        Exception failure = (Exception) events.get(events.size() - 1);
        assertTrue(failure instanceof CannotDoException);
        // The setter's IllegalArgumentException sits two causes deep under the CannotDoException.
        assertTrue(failure.getCause().getCause() instanceof IllegalArgumentException);
        // After the failure, apply stays enabled and the typed name remains so it can be
        // corrected; nothing was committed, so undo stays off.
        assertTrue(m.getApplyAction().isEnabled());
        assertEquals("Rex II", name.getText());
        assertFalse(m.getUndoAction().isEnabled());

        age.setText("x");
        // Unlike the action, a direct call to apply() throws; the unconvertible "x" stops it
        // before the bean changes.
        try { m.apply(); fail(); } catch (ViewValueConversionException expected) { }
        assertEquals(3, pet.getAge());

        age.setText("5");
        name.setText("Rexa");
        m.apply();
        assertEquals(5, pet.getAge());
        assertEquals("Rexa", pet.getName());
    }

    @Test
    public void vetoesStopApplyAndModelSwitch() throws Exception
    {
        Pet pet = new Pet("Rex", 3, false);
        ModelObjectAdapter rex = edit(pet);
        // Refuses any negative new age and any change of the edited model object.
        m.addVetoableChangeListener(e -> {
            if (e.getPropertyName().equals("age") && ((Integer) e.getNewValue()).intValue() < 0
                || e.getPropertyName().equals(ModelEditMediator.MODEL_OBJECT_PROPERTY))
                throw new PropertyVetoException("no", e);
        });
        age.setText("-1");
        // The veto exception comes out of apply(); the bean keeps 3, and the typed -1 stays
        // pending.
        try { m.apply(); fail(); } catch (PropertyVetoException expected) { }
        assertEquals(3, pet.getAge());
        assertTrue(m.hasUnappliedChanges());

        // Switching to another object is vetoed too, so the mediator keeps rex and the field keeps
        // the unapplied -1.
        try { m.editModelObject(desc.makeModelObjectAdapter(new Pet("Tom", 1, false))); fail(); }
        catch (PropertyVetoException expected) { }
        assertSame(rex, m.getModel());
        assertEquals("-1", age.getText());
    }

    @Test
    public void formManagerCreatesNewObjectsAndSwitchesFormsByEditType() throws Exception
    {
        // The factory supplies the Pet instances the manager edits as new objects; forms are
        // picked by their descriptor's edit type.
        EditFormManager mgr = new EditFormManager(new JavaBeanModelObjectFactory(Pet.class));
        // full reuses m, and with it the fields bound in bind(); brief has its own mediator and a
        // single name field, under the edit type "brief".
        EditForm full = new EditForm(desc, new JTextField(), m);
        ModelEditMediator m2 = new ModelEditMediator();
        JTextField briefName = new JTextField();
        new JTextFieldAdapter(id("name"), briefName, EditRule.ALWAYS, null, m2);
        EditForm brief = new EditForm(new JavaBeanModelDescriptor(Pet.class, "brief"), new JTextField(), m2);
        mgr.addEditForm(full);
        mgr.addEditForm(brief);
        final List seen = new ArrayList();
        mgr.addModelEditListener(new ModelEditListener() {
            public void modelEdited(ModelEditEvent e) { seen.add(e.getSource()); }
            public void modelCreated(ModelEditEvent e) { seen.add(e.getModelObject()); }
            public void modelDeleted(ModelEditEvent e) { }
        });

        // New: a factory instance edited as a new object in the form for its edit type
        assertSame(full, mgr.createAndEditNewInstance());
        // After New, the manager is in new-object mode with apply enabled; through m, that opens
        // the FOR_INIT tag field.
        assertTrue(mgr.getEditModelAsNewObject() && mgr.getApplyAction().isEnabled());
        assertTrue(tag.isEditable());
        name.setText("Kit");
        tag.setText("t1");
        mgr.getApplyAction().actionPerformed(null);
        // The modelCreated listener logged the created bean, so the first entry is the new Pet.
        Pet kit = (Pet) seen.get(0);
        assertEquals("Kit", kit.getName());
        assertEquals("t1", kit.getTag());
        assertFalse(mgr.getEditModelAsNewObject());
        // Once applied, the object is no longer new, so tag locks again.
        assertFalse(tag.isEditable());
        assertFalse(m.getUndoAction().isEnabled());     // creation is not undoable

        // A second apply on the same object is an ordinary edit, reported with the form as its
        // source.
        age.setText("2");
        mgr.getApplyAction().actionPerformed(null);
        assertSame(full, seen.get(1));                   // relayed with the form as source

        // another edit type activates its form; the first one is cleared
        Pet other = new Pet("Tom", 1, false);
        // editModelObject returns the form it chose for the "brief" edit type.
        assertSame(brief, mgr.editModelObject(other, "brief"));
        assertSame(brief, mgr.getActiveEditForm());
        // The full form's mediator is emptied when another form takes over.
        assertNull(m.getModel());
        assertEquals("Tom", briefName.getText());
        assertFalse(mgr.getUndoAction().isEnabled());

        // back to the first object: its undo history is resumed
        mgr.editModelObject(kit, Pet.class);
        assertTrue(mgr.getUndoAction().isEnabled());
        mgr.getUndoAction().actionPerformed(null);
        // Undoing the earlier age apply sets the age from 2 back to the int default, 0.
        assertEquals(0, kit.getAge());

        // a new object dropped by discardEdit leaves the form empty
        mgr.createAndEditNewInstance();
        // Discarding a new object that was never applied leaves no adapter at all.
        mgr.discardEdit();
        assertNull(mgr.getModelObjectAdapter());
    }

    @Test
    public void tableFormMediatorEditsTheSelectedRowDeletesAndReportsFailures() throws Exception
    {
        // A read-only name column; setColumnValue does nothing because the cell is never edited.
        TableColumnAdapter nameColumn = new TableColumnAdapter("Name", false, String.class, 10, 50, 100) {
            public Object getColumnValue(Object row, int n) { return ((Pet) row).getName(); }
            public void setColumnValue(Object row, Object value) { }
        };
        Pet rex = new Pet("Rex", 3, false), tom = new Pet("Tom", 1, false);
        ModelListTableModel tm = new ModelListTableModel(Pet.class, new TableColumnAdapter[] { nameColumn },
                                                         new ArrayList(Arrays.asList(rex, tom)));
        JTable table = new JTable(tm, tm.getTableColumnModel());
        // This descriptor refuses only the deletion of tom, by throwing ModelValidationException.
        JavaBeanModelDescriptor keepTom = new JavaBeanModelDescriptor(Pet.class) {
            public void validateModelDeletion(ModelObjectAdapter a) throws ModelValidationException
            {
                if (a.getModelObject() == tom) throw new ModelValidationException("keep Tom");
            }
        };
        EditFormManager mgr = new EditFormManager(new JavaBeanModelObjectFactory(Pet.class));
        mgr.addEditForm(new EditForm(keepTom, new JTextField(), m));
        // The table mediator loads the selected row into the manager's form and passes on its
        // edit, delete and failure events.
        TableFormMediator tfm = new TableFormMediator(table, mgr);
        final List seen = new ArrayList();
        tfm.addModelEditListener(new ModelEditListener() {
            public void modelEdited(ModelEditEvent e) { seen.add("edited"); }
            public void modelCreated(ModelEditEvent e) { }
            public void modelDeleted(ModelEditEvent e) { seen.add(e.getModelObject()); }
        });
        tfm.addModelEditFailureListener(e -> seen.add(e.getException()));

        // Selecting the first row loads rex through m, so the shared name field shows it.
        table.setRowSelectionInterval(0, 0);
        assertEquals("Rex", name.getText());
        assertTrue(tfm.getDeleteRowAction().isEnabled());
        // Deletion removes rex from the table model and reports it to modelDeleted.
        tfm.getDeleteRowAction().actionPerformed(null);
        assertEquals(1, tm.getRowCount());
        assertSame(rex, seen.get(0));
        assertEquals("Tom", name.getText());            // the next row is selected

        // a deletion the descriptor refuses puts the row back
        tfm.getDeleteRowAction().actionPerformed(null);
        // tom stays as row 0 after the refused deletion, and the exception reaches the failure
        // listeners.
        assertSame(tom, tm.getRowModel(0));
        assertTrue(seen.get(1) instanceof ModelValidationException);

        // a failed apply reaches the table mediator's failure listeners
        name.setText("T m");
        // While an unapplied change is pending, deleting is disabled.
        assertFalse(tfm.getDeleteRowAction().isEnabled());
        mgr.getApplyAction().actionPerformed(null);
        // The space in the name makes apply fail, and the failure is passed on to the table
        // mediator's listeners.
        assertTrue(seen.get(2) instanceof CannotDoException);
        name.setText("Tim");
        mgr.getApplyAction().actionPerformed(null);
        assertEquals("edited", seen.get(3));
        // The column reads the bean, so the cell shows the applied name.
        assertEquals("Tim", tm.getValueAt(0, 0));
    }

    @Test
    public void undoableSetModelEditSwitchesModelsAndFailsOnVeto() throws Exception
    {
        ModelObjectAdapter a = edit(new Pet("Rex", 3, false));
        ModelObjectAdapter b = desc.makeModelObjectAdapter(new Pet());
        m.editModelAsNewObject(b);
        // Arguments: the previous model a, not new, and the next model b, new; undo restores a in
        // edit mode, and redo restores b in new mode.
        UndoableSetModelEdit edit = new UndoableSetModelEdit("select", m, a, false, b, true);
        edit.undo();
        assertSame(a, m.getModel());
        assertFalse(m.getEditModelAsNewObject());
        edit.redo();
        assertSame(b, m.getModel());
        assertTrue(m.getEditModelAsNewObject());

        m.addVetoableChangeListener(e -> {
            // Vetoes any switch whose new value is a.
            if (e.getNewValue() == a) throw new PropertyVetoException("no", e);
        });
        // The veto becomes a CannotUndoException, and b stays loaded.
        try { edit.undo(); fail(); } catch (CannotUndoException expected) { }
        assertSame(b, m.getModel());
    }

    @Test
    public void propertyEditorAdapterAsItsMainBuildsIt() throws Exception
    {
        // main builds the adapter for the boolean editor: its tags make a combo box
        ViewAspectAdapter va = PropertyEditorViewAspectAdapter.makeViewAspectAdapter(
            id("female"), EditRule.ALWAYS, PropertyEditorManager.findEditor(boolean.class), m);
        assertTrue(va instanceof JComboBoxAdapter);
        // The combo box is the view component the adapter built, bound to m like the other fields.
        JComboBox combo = (JComboBox) va.getViewComponent();
        Pet pet = new Pet("Rex", 3, true);
        edit(pet);
        // The combo box shows the editor's tag for true.
        assertEquals("True", combo.getSelectedItem());
        combo.setSelectedItem("False");
        // The adapter was registered with m, so apply commits the selected tag to the bean.
        m.apply();
        assertFalse(pet.isFemale());
    }

    @Test
    public void cancellableThreadReportsStartAndCompletion() throws Exception
    {
        final List seen = new ArrayList();
        // The task sleeps far longer than the join below waits, so the assertions need cancel to
        // cut the sleep short; the interruption is rethrown as IllegalStateException so that it
        // shows up on the completion event.
        CancellableThread t = new CancellableThread(() -> {
            try { Thread.sleep(10000); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        });
        t.addThreadEventListener(new ThreadEventListener() {
            public void threadStarted(ThreadEvent e) { seen.add(e.getThrowable()); }
            public void threadCompleted(ThreadEvent e) { seen.add(e.getThrowable()); seen.add(e.getThread()); }
        });
        t.start();
        t.cancel();
        t.join(5000);
        // Three entries: the start event's throwable, which is null, then the completion event's
        // throwable and the thread itself.
        assertEquals(3, seen.size());
        assertNull(seen.get(0));
        assertTrue(seen.get(1) instanceof IllegalStateException);
        assertSame(t, seen.get(2));
        assertTrue(t.isCancelled());
    }
}
