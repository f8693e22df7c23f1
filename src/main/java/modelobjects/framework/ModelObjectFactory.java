package modelobjects.framework;

/**
 * Creates new model objects of one type for an {@link EditFormManager}.
 *
 * @see JavaBeanModelObjectFactory
 */
public interface ModelObjectFactory {

    /**
     * @return a new model object, or null to cancel the creation
     */
    Object createNewInstance()
    throws InstantiationException, IllegalAccessException, ExceptionInInitializerError;

    /** @return the class of the model objects this factory creates */
    Class getModelObjectType();

    /** @return true if creating an instance asks the user first (the New action then shows "New...") */
    boolean isCreationInteractive();
}
