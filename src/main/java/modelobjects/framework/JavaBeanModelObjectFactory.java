package modelobjects.framework;

/**
 * Straightforward implementation of <tt>{@link ModelObjectFactory}</tt>
 * for the common case of using the no-arg constructor for that class
 * to create new instances.
 * <p>
 * This implementation of the <tt>ModelObjectFactory</tt> interface
 * holds a reference to the <tt>Class</tt> of model objects it
 * creates.
 */
public class JavaBeanModelObjectFactory implements ModelObjectFactory {

	private Class modelClass;

	public JavaBeanModelObjectFactory(Class modelClass) {
		this.modelClass = modelClass;
	}

	/**
	 * Call <tt>newInstance()</tt> on the held model object class.
	 * @return an object with values init'd by constructor
	 */
	public Object createNewInstance()
	throws InstantiationException, IllegalAccessException,
	ExceptionInInitializerError {
		// Needs an accessible no-arg constructor; this never returns null, so it never cancels
		// creation in EditFormManager.
		return modelClass.newInstance();
	}

	/**
	 * @return model class
	 */
	public Class getModelObjectType() {
		return modelClass;
	}

	/**
	 * @return false always
	 */
	public boolean isCreationInteractive() {
		return false;
	}
}
