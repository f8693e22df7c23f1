package com.bradetec.ma.gui.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import modelobjects.layout.PartitionLayout;

/**
 * Swing component for editing a list of path strings, shown modally by showDialog. The path field
 * is a text field when there are no choices and a combo box otherwise; Apply writes the field into
 * the list and OK is enabled only once the list has been changed.
 */
public class JPathChooser extends JComponent
    implements ListSelectionListener,
               KeyListener,
               ItemListener {

    // return values of showDialog
    public static final int CANCEL_OPTION = 1;
    public static final int APPROVE_OPTION = 0;
    public static final int ERROR_OPTION = -1;

    // MODE_EDIT indicates list item selected
    // MODE_NEW indicates new op
    private static final int MODE_NOP = 0;
    private static final int MODE_EDIT = 1;
    private static final int MODE_NEW = 2;

    /**
     * PREF_SIZE and MIN_SIZE are built from these values when the class loads, so changing these
     * fields later has no effect on the dialog size.
     */
    private static int PREF_WIDTH = 500;
    private static int PREF_HEIGHT = 326;

    private static Dimension PREF_SIZE = new Dimension(PREF_WIDTH,PREF_HEIGHT);

    private static int MIN_WIDTH = 500;
    private static int MIN_HEIGHT = 326;

    private static Dimension MIN_SIZE = new Dimension(MIN_WIDTH,MIN_HEIGHT);

    DefaultListModel pathModel; // holds list of selected paths
    JDialog dialog = null;
    JList pathList;

    // edit panel
    JLabel lblField;
    JComponent field; // depending on context, could be text field or combo box

    // button panel
    JButton btnOk, btnCancel;

    // table button panel
    JButton btnNew, btnDelete, btnApply;

    // return value
    int returnValue;

    // current mode
    int mode = MODE_NOP;

    /**
     * Set by typing or by a combo selection, and cleared on Apply, Delete or a list selection
     * change; it gates Apply and blocks New while an edit is pending.
     */
    boolean fieldChanged = false;

    // has the form been modified?
    boolean formChanged = false;

    // debounce combo selection
    boolean selChanged = false;

    /**
     * Holds the array given to setSelectedPaths as it was passed, untrimmed.
     */
    String[] oldPath;

    // possible values to be chosen for the path
    String[] choices = {};

    boolean pathEditable = true;

    JButton btnMoveUp, btnMoveDown;

    Action applyAction;

    boolean m_readOnly = false; // readonly form


    /**
     * The field is created before setPathChoices runs, because setPathChoices swaps the current
     * field in its parent.
     */
    public JPathChooser() {
        createDefaultModels();
        setLayout(new BorderLayout());
        add(createMainPanel(), BorderLayout.CENTER);
        add(createButtonPanel(), BorderLayout.SOUTH);
        add(createTableButtonPanel(), BorderLayout.EAST);
        applyAction = new ApplyAction();
        btnApply.setAction(applyAction);
        field.addKeyListener(this);
        ((JTextField)field).setAction(applyAction);
        setPathChoices(null);
        formUpdate();
    }

    /**
     * Creates the main panel (list & edit)
     */
    private JPanel createMainPanel() {
        JPanel panel = new JPanel();
        PartitionLayout layout = new PartitionLayout(true, "r,p", 5, 2, 2, "JPathChooserMainPanel");
        panel.setLayout(layout);
        pathList = new JList(pathModel);
        pathList.addListSelectionListener(this);
        panel.add(new ExtendedJScrollPane(pathList));
        panel.add(createEditPanel());
        return panel;
    }

    /**
     * Creates the edit panel (label & path field)
     */
    private JPanel createEditPanel() {
        JPanel panel = new JPanel();
        PartitionLayout layout = new PartitionLayout(false, "p,r", 5, 2, 2, "JPathChooserEditPanel");
        panel.setLayout(layout);
        lblField = new JLabel("Path: "); // todo - internationalizable
        field = new JTextField();
        panel.add(lblField);
        panel.add(field);
        return panel;
    }

    public int showDialog(Component parent) throws HeadlessException {
        dialog = createDialog(parent);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                returnValue = CANCEL_OPTION;
            }
        });
        // Stays ERROR_OPTION only if the modal dialog returns without OK, Cancel or a window close
        // setting it.
        returnValue = ERROR_OPTION; // at this point any approve/cancel action should have set this
        // The dialog is modal, so this call blocks until OK, Cancel or close hides the dialog.
        dialog.show();
        dialog.dispose();
        dialog = null;
        return returnValue;
    }

    protected JDialog createDialog(Component parent) throws HeadlessException {
        // Falls back to the nearest Frame ancestor of parent; if there is none, the dialog is
        // created with a null owner.
        Frame frame = parent instanceof Frame ? (Frame)parent : (Frame)SwingUtilities.getAncestorOfClass(Frame.class, parent);
        JDialog d = new JDialog(frame, "Path Chooser", true); // todo - internationalize
        Container contentPane = d.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(this,BorderLayout.CENTER);
        setPreferredSize(PREF_SIZE);
        setMinimumSize(MIN_SIZE);
        // todo : set icon image(s) for dialog in showDialog
        d.pack();
        d.setLocationRelativeTo(parent);
        return d;
    }

    // set possible choices for path(s) - ok to be called multiple times - THIS MUST BE CALLED BEFORE SHOWING DIALOG
    public void setPathChoices(String [] choices) {
        this.choices = choices != null ? choices : new String[0];
        // Looks up the parent of the current field, whether it is a text field or a combo box.
        Container parentContainer  = field.getParent();
        // Tests the argument, not this.choices, so null and an empty array both lead to a plain
        // text field.
        if(choices == null || choices.length == 0) {
            // The field is swapped only when its kind changes, so repeated calls with the same
            // kind of input keep the current component and its listeners.
            if(field instanceof JComboBox) {
                parentContainer.remove(field);
                ((JComboBox)field).removeItemListener(this);
                ((JComboBox)field).getEditor().getEditorComponent().removeKeyListener(this);
                // This text field gets the key listener and Apply action; the one made in
                // createEditPanel gets them in the constructor.
                field = new JTextField();
                ((JTextField)field).addKeyListener(this);
                ((JTextField)field).setAction(applyAction);
                parentContainer.add(field);
                formUpdate();
            }
        } else {
            if(field instanceof JTextField) {
                parentContainer.remove(field); // remove old component
                field.removeKeyListener(this);
                // Built from the normalized array; later calls with a different non-empty array do
                // not rebuild it, so the items stay as first given.
                field = new JNoActionComboBox(this.choices);
                ((JComboBox)field).setSelectedItem(null);
                ((JComboBox)field).addItemListener(this);
                ((JComboBox)field).getEditor().getEditorComponent().addKeyListener(this);
                ((JComboBox)field).setAction(applyAction);
                parentContainer.add(field); // add new component
                formUpdate();
            }
        }
    }

    public String [] getPathChoices() {
        return choices;
    }

    // Specify initial selected path(s) - ok to be called multiple times - THIS MUST BE CALLED BEFORE SHOWING DIALOG
    public void setSelectedPaths(String [] paths) {
        // Paths are appended and not cleared, so calling this twice adds both sets. Each entry is
        // trimmed, blanks are skipped and duplicates are kept. A null array throws.
        this.oldPath = paths;
        // add old path to model
        for(int i = 0; i < paths.length; i++) {
            String path = paths[i].trim();
            if(path.length() > 0) pathModel.addElement(path);
        }
    }

    // returns paths defined by the user as seperate array elements
    public String [] getSelectedPaths() {
        // Returns a new array each call, in list order; it is empty if no paths are left.
        String [] paths = new String[pathModel.getSize()];
        // store this data in an array
        for(int i = 0; i < paths.length; i++) {
            paths[i] = (String)pathModel.getElementAt(i);
        }
        return paths;
    }

    // set if the path combo box should be editable - must be called before component is added to parent
    public void setPathEditable(boolean isEditable) {
        this.pathEditable = isEditable;
        // Only an existing combo box is updated; a combo created later by setPathChoices does not
        // get this flag.
        if(field instanceof JComboBox) {
            ((JComboBox)field).setEditable(this.pathEditable);
        }
    }

    public boolean isPathEditable() {
        return pathEditable;
    }

    // may be called at anytime
    public void setReadOnly(boolean readOnly) {
        this.m_readOnly = readOnly;
        formUpdate();
    }

    public boolean isReadOnly() {
        return m_readOnly;
    }

    private JPanel createButtonPanel() {
        JPanel btnPanel = new JPanel();
        PartitionLayout btnPanelBoxLayout = new PartitionLayout(false, "r,p,p,r", 5, 2, 2, "JPathChooserButonPanel");

        btnPanel.setLayout(btnPanelBoxLayout);

        btnOk = new JButton("OK"); // todo - internationalize
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
                returnValue = APPROVE_OPTION;
            }
        });
        btnCancel = new JButton("Cancel"); // todo - internationalize
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
                returnValue = CANCEL_OPTION;
            }
        });

        // add buttons to button panel
        btnPanel.add(new JPanel());
        btnPanel.add(btnOk);
        btnPanel.add(btnCancel);
        btnPanel.add(new JPanel());

        return btnPanel;
    }

    // creates the table buttons
    private JPanel createTableButtonPanel() {
        JPanel tblBtnPanel = new JPanel();
        PartitionLayout tblBtnPanelBoxLayout = new PartitionLayout(true, "p,p,p,r", 5, 2, 2, "JPathChooserTableButonPanel");

        tblBtnPanel.setLayout(tblBtnPanelBoxLayout);

        btnNew = new JButton(new NewAction());
        btnDelete = new JButton(new DeleteAction());
        btnApply = new JButton(); // set action as a field later

        // add buttons to button panel
        tblBtnPanel.add(btnNew);
        tblBtnPanel.add(btnDelete);
        tblBtnPanel.add(btnApply);

        return tblBtnPanel;
    }

    /**
     * Creates the default models used by this dialog
     */
    private void createDefaultModels() {
        pathModel = new DefaultListModel();
    }

    /**
     * Sets the enabled state of the buttons and the path field based on
     * the list selection, the current mode and the read-only flag.
     */
    protected void formUpdate() {
        DefaultListModel model = (DefaultListModel)pathList.getModel();
        int idx = pathList.getSelectedIndex();
        // isSel is computed here but never read.
        boolean isSel = pathList.getSelectedIndices().length == 1 && idx >= 0 && idx < model.size();

        // enable new if not selected and editor closed
        btnNew.setEnabled((!isReadOnly()) && (!fieldChanged) && mode != MODE_NEW);

        // enable delete if selection active
        btnDelete.setEnabled((!isReadOnly()) && (mode != MODE_NEW) && pathList.getSelectedIndices().length > 0);

        // enable apply if fieldChanged and new or edit
        btnApply.setEnabled((!isReadOnly()) && (fieldChanged && (mode == MODE_NEW || mode == MODE_EDIT)));

        // enable field if not in nop mode
        field.setEnabled((!isReadOnly()) && mode != MODE_NOP);

        // enable okbutton if form is modified
        btnOk.setEnabled(formChanged);
    }
    /**
     * Table selection changed - change to view or noop
     */
    public void valueChanged(ListSelectionEvent lse) {
        // Skips intermediate events during a drag, so the mode is set once per final selection.
        if(lse.getValueIsAdjusting()) return;
        fieldChanged = false;
        mode = pathList.getSelectedIndices().length > 0 ? MODE_EDIT : MODE_NOP;
        // The field update runs through Helper.invoke. With several rows selected, txt is null and
        // the field is cleared.
        Helper.invoke(new Runnable() {
            public void run() {
                DefaultListModel model = (DefaultListModel)pathList.getModel();
                int idx = pathList.getSelectedIndex();
                boolean isSel = pathList.getSelectedIndices().length == 1 && idx >= 0 && idx < model.size();
                String txt = isSel ? (String)model.getElementAt(idx) : null;
                if(field instanceof JTextField) {
                    ((JTextField)field).setText(txt);
                } else {
                    ((JComboBox)field).setSelectedItem(txt);
                }
                formUpdate();
            }
        });
    }

    /**
     * Any SELECTED change marks the field dirty, including ones caused by valueChanged pushing the
     * selected list entry into the combo.
     */
    public void itemStateChanged(ItemEvent ie) {
        if(ie.getStateChange() == ItemEvent.SELECTED) {
            fieldChanged = true;
        }
        Helper.invoke(new Runnable() {
            public void run() {
                formUpdate();
            }
        });
    }

    public void keyTyped(KeyEvent e) {
        // Enter fires the Apply action, so it must not mark the field changed again after Apply
        // has cleared the flag.
        if(e.getKeyChar() == KeyEvent.VK_ENTER) return;
        fieldChanged = true;
        Helper.invoke(new Runnable() {
            public void run() {
                formUpdate();
            }
        });
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    /**
     * Action class that stores a new item to the list
     */
    class ApplyAction extends BasicGuiAction {
        public ApplyAction() {
            super("JPathChooser.apply");
        }

        public void actionPerformed(ActionEvent ae) {
            // ignore the action that follows a combo box selection change, resetting the flag
            if(ae.getSource().getClass().equals(JNoActionComboBox.class) && selChanged) {
                selChanged = false;
                return;
            }
            
            // field should be either a text field or a combo box
            String val = field instanceof JTextField ? ((JTextField)field).getText() : (String)((JComboBox)field).getSelectedItem();
            
            // An empty value is ignored, but one that is only blanks passes here and is added to
            // the list as an empty string after trimming.
            if(val == null || val.length() == 0) return;
            val = val.trim();

            DefaultListModel model = (DefaultListModel)pathList.getModel();
            if(mode == MODE_NEW) {
                // Duplicates are not added; the existing entry is selected instead, for example
                // "a" entered again selects the old "a".
                if(model.indexOf(val) == -1) model.addElement(val);
                pathList.setSelectedIndex(model.indexOf(val));
                mode = MODE_EDIT;
            } else if(mode == MODE_EDIT) {
                // With several rows selected, only the first selected index (getSelectedIndex) is
                // overwritten.
                model.setElementAt(val,pathList.getSelectedIndex());
            }
            
            fieldChanged = false;
            formChanged = true;
            Helper.invoke(new Runnable() {
                public void run() {
                    formUpdate();
                }
            });
        }
    }

    /**
     * Action class that deletes the selcted item(s) from the list
     */
    class DeleteAction extends BasicGuiAction {
        public DeleteAction() {
            super("JPathChooser.delete");
        }

        public void actionPerformed(ActionEvent ae) {
            DefaultListModel model = (DefaultListModel)pathList.getModel();
            int [] indecies = pathList.getSelectedIndices();
            // Removes from the highest index down so the lower indices stay valid. Delete is only
            // enabled while something is selected, so indecies is not empty.
            for(int i = indecies.length - 1; i >= 0; i--) {
                model.remove(indecies[i]);
            }
            // pick the index to select after removal
            int idx = Math.min(indecies[indecies.length - 1] - 1, model.getSize() - 1);
            pathList.setSelectedIndex(idx);
            mode = idx >= 0 ? MODE_EDIT : MODE_NOP;
            formChanged = true;
            fieldChanged = false;
            Helper.invoke(new Runnable() {
                public void run() {
                    formUpdate();
                }
            });
        }
    }


    /**
     * Action class that launches a new item in the list
     */
    class NewAction extends BasicGuiAction {
        public NewAction() {
            super("JPathChooser.new");
        }

        public void actionPerformed(ActionEvent ae) {
            mode = MODE_NEW;
            Helper.invoke(new Runnable() {
                public void run() {
                    formUpdate();
                    field.requestFocus();
                }
            });
        }
    }

    /**
     * Combo that sets selChanged on every selection, so ApplyAction can skip the action event the
     * selection fires.
     */
    class JNoActionComboBox extends JComboBox {
        public JNoActionComboBox(Object[] items) {
            super(items);
        }

        public void setSelectedItem(Object o) {
            selChanged = true;
            super.setSelectedItem(o);
        }
    }
}
