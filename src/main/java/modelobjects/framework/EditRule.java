package modelobjects.framework;

/**
 * Decides whether a view aspect adapter is editable in a given
 * ModelEditMediator at the time isEditableInEditor is called.
 *
 * @see ModelEditMediator
 * @see ViewAspectAdapter
 */
public abstract class EditRule
{
    // shared, reusable instances

    public static EditRule ALWAYS = new AlwaysEditable();
    /**
     * The shared rules hold no state, so one instance of each can serve every adapter and
     * mediator.
     */
    public static EditRule NEVER = new NeverEditable();
    public static EditRule FOR_INIT = new EditableForInit();

    // abstract edit rule methods

    /**
     * Returns true if the given ViewAspectAdapter should currently be
     * editable in the given ModelEditMediator.
     */
    public abstract boolean isEditableInEditor(
            ViewAspectAdapter viewAspectAdapter, ModelEditMediator modelEditMediator);

    //----------------------------------------------------------------------
    // EditRule - not accessible
    //----------------------------------------------------------------------

    /*
     * an EditRule that is always editable by the user
     */
    private static class AlwaysEditable extends EditRule
    {
        public boolean isEditableInEditor(
                ViewAspectAdapter viewAspectAdapter, ModelEditMediator modelEditMediator)
        {
            // Ignores both arguments.
            return true;
        }//end isEditableInEditor()
    }//end innerclass AlwaysEditable

    /*
     * an EditRule that is never editable by the user
     */
    private static class NeverEditable extends EditRule
    {
        public boolean isEditableInEditor(
                ViewAspectAdapter viewAspectAdapter, ModelEditMediator modelEditMediator)
        {
            // Ignores both arguments, so the field stays read-only in every mode.
            return false;
        }//end isEditableInEditor()
    }//end innerclass NeverEditable

    /*
     * an EditRule that is editable only while a model is edited as a new object
     */
    private static class EditableForInit extends EditRule
    {
        public boolean isEditableInEditor(
                ViewAspectAdapter viewAspectAdapter, ModelEditMediator modelEditMediator)
        {
            // Follows the mediator's edit mode, so the answer changes when the mediator switches
            // between new and existing objects. The adapter argument is not used.
            return modelEditMediator.getEditModelAsNewObject();
        }//end isEditableInEditor()
    }//end innerclass EditableForInit

}//end abstract class
