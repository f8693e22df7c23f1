package modelobjects.framework;

/**
 * Rule for determining if an aspect editor component in an
 * <tt>EditForm</tt> is editable.
 * <p>
 * EditRule provides three common rules as shared constants.
 */
public abstract class EditRule  {

	/**
	 * Returns <tt>true</tt> if the specified aspect is editable in the
	 * context of the given <tt>ModelEditMediator</tt>.
	 */
	public abstract boolean isEditableInEditor(ViewAspectAdapter aspect, ModelEditMediator editContext);


	/**
	 * These rules hold no state, so one shared instance each, via the constants below, serves
	 * every aspect.
	 */
	private static class AlwaysEditable extends EditRule {
		public boolean isEditableInEditor(ViewAspectAdapter aspect, ModelEditMediator editContext) {
			return true;
		}
	}

	private static class NeverEditable extends EditRule {
		public boolean isEditableInEditor(ViewAspectAdapter aspect, ModelEditMediator editContext) {
			return false;
		}
	}

	private static class EditableForInit extends EditRule {
		/**
		 * @return the mediator's getEditModelAsNewObject()
		 */
		public boolean isEditableInEditor(ViewAspectAdapter aspect, ModelEditMediator editContext) {
			// Editable while the mediator edits a new object. Once it edits an existing one, the
			// aspect is read-only.
			return editContext.getEditModelAsNewObject();
		}
	}
	/** Rule returning constant true indicating editable always and in all contexts. */
	public static EditRule ALWAYS = new AlwaysEditable();

	/** Rule returning constant false indicating not editable any time. */
	public static EditRule NEVER  = new NeverEditable();

	/** Rule editable only while the given mediator edits a new object. */
	public static EditRule FOR_INIT = new EditableForInit();
}
