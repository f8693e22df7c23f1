/*
 * Builds a property-sheet style form over a small bean: a JavaBeanModelDescriptor with a validator
 * and a propagator, an EditForm with its ModelEditMediator, and a JTextFieldAdapter that binds the
 * pollFrequency aspect to a text field through IntToStringConverter. Tests type into the field,
 * press the mediator's Apply, Undo and Redo actions, and then check the bean, the propagated
 * values, the edit events and the failure events. JUnit creates a new instance for each test, so
 * the bean and the recording lists start empty each time. The adapter must be registered with the
 * mediator before editModelObject, so that loading the bean fills the field.
 */
package modelobjects.framework;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

import modelobjects.framework.model.JavaBeanModelDescriptor;
import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.framework.model.ModelObjectPropagator;
import modelobjects.framework.model.ModelObjectValidator;
import modelobjects.framework.model.ModelValidationException;
import modelobjects.framework.swing.JTextFieldAdapter;

/** A property-sheet style form: text field + IntToStringConverter, validator, propagator. */
public class ModelEditMediatorTest {

    /**
     * The edited bean: writes counts only successful sets, and locked makes every set refuse.
     */
    public static class Watch {
        private int pollFrequency = 30;
        private int writes;
        private boolean locked;
        public int getPollFrequency() { return pollFrequency; }
        /**
         * The veto is thrown before any assignment, so a refused write leaves both the value and
         * the write count unchanged.
         */
        public void setPollFrequency(int f) throws PropertyVetoException {
            if (locked)
                throw new PropertyVetoException("The watch is locked", null);
            pollFrequency = f;
            writes++;
        }
    }

    private final Watch watch = new Watch();
    private final List<Integer> propagated = new ArrayList<>();
    private final List<ModelEditFailureEvent> failures = new ArrayList<>();
    private final List<ModelEditEvent> edits = new ArrayList<>();
    private final JTextField field = new JTextField();
    private EditForm form;

    @Before
    public void setUp() throws Exception {
        JavaBeanModelDescriptor desc = new JavaBeanModelDescriptor(Watch.class);
        desc.addModelObjectValidator(new ModelObjectValidator() {
            // The validator reads the bean itself, so the new value has already been written when
            // it runs; setting 5 gives 5 < 10, the exception is thrown and the value returns to
            // 30.
            public void validateModelEdit(ModelObjectAdapter a) throws ModelValidationException {
                if (((Watch)a.getModelObject()).getPollFrequency() < 10)
                    throw new ModelValidationException("The poll frequency must be >= 10 seconds");
            }
            public void validateModelCreation(ModelObjectAdapter a) {}
            public void validateModelDeletion(ModelObjectAdapter a) {}
        });
        desc.setModelObjectPropagator(new ModelObjectPropagator() {
            // Records the bean's value after each edit that gets through, undos included, so an
            // apply of 45 and its undo record 45 and then 30.
            public void propagateModelEdit(ModelObjectAdapter a) {
                propagated.add(((Watch)a.getModelObject()).getPollFrequency());
            }
            public void propagateModelCreation(ModelObjectAdapter a) {}
            public void propagateModelDeletion(ModelObjectAdapter a) {}
        });
        ModelEditMediator mediator = new ModelEditMediator();
        form = new EditForm(desc, new JPanel(), mediator);
        form.addModelEditFailureListener(failures::add);
        form.addModelEditListener(new ModelEditListener() {
            public void modelEdited(ModelEditEvent e) { edits.add(e); }
            public void modelCreated(ModelEditEvent e) {}
            public void modelDeleted(ModelEditEvent e) {}
        });
        // Only the mediator keeps the adapter; the false passed to the converter is left as the
        // other tests exercise it.
        new JTextFieldAdapter(ModelAspectId.forName("pollFrequency"), field, EditRule.ALWAYS,
            new IntToStringConverter(false), mediator);
        // Loads the bean into the form, which fills the field with "30" from the default poll
        // frequency.
        form.editModelObject(desc.makeModelObjectAdapter(watch));
    }

    private void press(javax.swing.Action a) {
        // Fires the action as a button press would.
        a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "press"));
    }

    @Test
    public void applyConvertsValidatesPropagatesAndUndoes() {
        assertEquals("30", field.getText());
        assertFalse(form.hasUnappliedChanges());

        // Typing alone marks the form as changed; nothing reaches the bean until Apply.
        field.setText("45");
        assertTrue(form.hasUnappliedChanges());
        // "45" is converted to 45, written, validated and propagated, and one edit event names the
        // same bean.
        press(form.getModelEditMediator().getApplyAction());

        assertTrue(failures.isEmpty());
        assertEquals(45, watch.getPollFrequency());
        assertEquals(List.of(45), propagated);
        assertEquals(1, edits.size());
        assertSame(watch, edits.get(0).getModelObject());
        assertFalse(form.hasUnappliedChanges());

        javax.swing.Action undo = form.getModelEditMediator().getUndoAction();
        assertTrue(undo.isEnabled());
        // Undo writes 30 back, shows it in the field and propagates it, so the list becomes 45
        // then 30.
        press(undo);
        assertEquals(30, watch.getPollFrequency());
        assertEquals("30", field.getText());
        assertEquals(List.of(45, 30), propagated);
    }

    @Test
    public void retypingTheShownValueWritesNothingToTheModel() {
        field.setText("45");
        // The text is back to the shown value, yet the form still reports a change: it tracks
        // edits, not values.
        field.setText("30");
        assertTrue(form.hasUnappliedChanges());
        press(form.getModelEditMediator().getApplyAction());

        assertTrue(failures.isEmpty());
        // Apply finds the value equal to the bean's and calls no setter, so the write count stays
        // at zero.
        assertEquals(0, watch.writes);
    }

    @Test
    public void anUndoOrRedoTheModelRefusesIsReportedWithItsReason() {
        ModelEditMediator mediator = form.getModelEditMediator();
        field.setText("45");
        press(mediator.getApplyAction());
        press(mediator.getUndoAction());
        // Locking after the undo makes the next redo and undo both hit the veto.
        watch.locked = true;
        press(mediator.getRedoAction());
        press(mediator.getUndoAction());

        assertEquals(30, watch.getPollFrequency());
        // Each refused step is reported once with the veto's message, and the value stays at the
        // undone 30.
        assertEquals(2, failures.size());
        assertEquals("The watch is locked", failures.get(0).getException().getMessage());
        assertEquals("The watch is locked", failures.get(1).getException().getMessage());
    }

    @Test
    public void unparsableTextFailsInTheConverterAndLeavesTheModel() {
        // The text cannot be parsed as an int, so the failure is raised in conversion before any
        // write.
        field.setText("abc");
        press(form.getModelEditMediator().getApplyAction());

        assertEquals(1, failures.size());
        Exception e = failures.get(0).getException();
        assertTrue(e instanceof ViewValueConversionException);
        // The failure names the aspect; forName returns the same instance for the same name, as
        // assertSame requires.
        assertSame(ModelAspectId.forName("pollFrequency"), ((ViewValueConversionException)e).getModelAspectId());
        assertEquals(30, watch.getPollFrequency());
        assertTrue(propagated.isEmpty());
        // The unapplied change is kept so the text can be corrected and applied again.
        assertTrue(form.hasUnappliedChanges());
    }

    @Test
    public void validatorRejectionRollsTheEditBack() {
        // 5 converts and is written, but the validator rejects it below 10 and the write is
        // undone.
        field.setText("5");
        press(form.getModelEditMediator().getApplyAction());

        assertEquals(1, failures.size());
        assertEquals("The poll frequency must be >= 10 seconds", failures.get(0).getException().getMessage());
        assertEquals(30, watch.getPollFrequency());
        assertTrue(propagated.isEmpty());
        // A rejected edit neither propagates nor fires an edit event, and it stays pending in the
        // form.
        assertTrue(edits.isEmpty());
        assertTrue(form.hasUnappliedChanges());
    }
}
