package modelobjects.framework;

import modelobjects.util.WrapperRuntimeException;

/**
 * <code>ModelEditException</code> for exceptions
 * when applying an edit to a model object.
 */
public class ModelEditException extends WrapperRuntimeException {

	/**
	 * No state is added; message and cause are kept by the superclass.
	 */
	public ModelEditException(Throwable cause) {
		super(cause);
	}

	public ModelEditException(String message) {
		super(message);
	}

	public ModelEditException(String message, Throwable cause) {
		super(message, cause);
	}
}
