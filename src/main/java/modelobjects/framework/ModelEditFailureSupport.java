package modelobjects.framework;

import modelobjects.util.CommonEventSupport;

/**
 * Simple support class for broadcasting events of type ModelEditFailureEvent in the modelobjects framework.
 *
 * Extends CommonEventSupport.
 */
public class ModelEditFailureSupport extends CommonEventSupport {

    /**
     * Construct a ModelEditFailureSupport for use by an owner along with the identity of the
     * owner for event sources.
     */
    public ModelEditFailureSupport( Object p_owner ) {
        super(p_owner);
    }

    /**
     * Adds a model edit failure event listener.
     */
    public void addModelEditFailureListener(
        ModelEditFailureListener p_modelEditFailureListener ) {

        addEventListener(p_modelEditFailureListener);
    }

    /**
     * Removes a model edit failure event listener.
     */
    public void removeModelEditFailureListener(
        ModelEditFailureListener p_modelEditFailureListener ) {

        removeEventListener(p_modelEditFailureListener);
    }

    /**
     * Fires an edit failure event with the given properties: invokes
     * modelEditFailed( ModelEditFailureEvent ) on listeners registered for
     * ModelEditFailureEvents with the owner as the source of the event.
     */
    public void fireModelEditFailure( Object p_model, Exception p_exception ) {

        // Skip building the event when nobody listens, so firing with no listeners never touches
        // the arguments.
        if ( anyListeners() ) {
            ModelEditFailureEvent evt
                = new ModelEditFailureEvent(getOwner(), p_model, p_exception);
            // Dispatch is by listener type and method name, so renaming modelEditFailed in
            // ModelEditFailureListener must be matched here.
            fireEvent(ModelEditFailureListener.class, "modelEditFailed", evt);
        }
    }

    /**
     * Clones an existing edit failure event with a new source: invokes
     * modelEditFailed( ModelEditFailureEvent ) on listeners registered for
     * ModelEditFailureEvents with the owner as the source of the new event.
     */
    public void fireModelEditFailure( ModelEditFailureEvent p_evt ) {

        if ( anyListeners() ) {
            // The copy keeps the model object and exception of p_evt but takes this owner as its
            // source, so a relayed failure appears to come from here.
            ModelEditFailureEvent evt
                = new ModelEditFailureEvent(
                    getOwner(), p_evt.getModelObject(),
                    p_evt.getException());
            fireEvent(ModelEditFailureListener.class, "modelEditFailed", evt);
        }
    }

}
