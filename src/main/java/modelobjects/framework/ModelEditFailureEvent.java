package modelobjects.framework;

import java.util.EventObject;

/**
 * Event that indicated a model-edit application failed,
 * including current underlying Java model object
 * that failed and a corresponding exception object.
 */
public class ModelEditFailureEvent  extends EventObject {

	private Object modelObject;
	private Exception exception;

	/**
	 * Create failure event containing given Java model object and exception
	 */
	ModelEditFailureEvent(Object source, Object modelObject, Exception exception) {
		super(source);
		this.modelObject = modelObject;
		this.exception = exception;
	}

	/**
	 * @return object that failed application
	 */
	public Object getModelObject() {
		return modelObject;
	}
	/**
	 * @return corresponding exception indicating the failure
	 */
	public Exception getException() {
		return exception;
	}


}
