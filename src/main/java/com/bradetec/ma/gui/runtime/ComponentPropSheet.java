/*
 * Shows the properties of one runtime component in a read-only tabbed dialog with General, Loading
 * and Tracing tabs. initUI builds the tabs and lays out the widgets. initForm then binds each
 * widget to a named model aspect through the edit form's mediator. initUI must run first, because
 * initForm hands m_trace to the trace adapters, whose constructor reads its model. Most aspects
 * use the inherited text-field, text-area and label adapters; the state icon, the error-level icon
 * and the trace checklist use the inner adapter classes, and the trace list's two aspects meet
 * through m_startMask so either may arrive first.
 */
package com.bradetec.ma.gui.runtime;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.runtime.propsheets.JRuntimeTabbedDialog;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.ColorIcon;
import com.bradetec.ma.gui.util.ExtendedJScrollPane;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.gui.util.JPathChooser;
import com.bradetec.ma.gui.util.StateHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import modelobjects.framework.EditRule;
import modelobjects.framework.LongDateToStringConverter;
import modelobjects.framework.ModelEditMediator;
import modelobjects.framework.ViewAspectAdapter;
import modelobjects.framework.ViewValueConversionException;
import modelobjects.framework.ViewValueConverter;
import modelobjects.framework.model.ModelAspectId;

public class ComponentPropSheet extends JRuntimeTabbedDialog
{
    
    private static final String SCHEMA_FILE = "file:/";
    private static final String RES_COMPONENT = "component";
    
    /**
     * Last trace mask received from the TraceMask aspect; -1 means none has arrived yet, and
     * enforceMask only runs once it is zero or more. It lives on the outer class, so both trace
     * adapters see the same value.
     */
    private int m_startMask = -1;
    private JPartitionPanel m_generalPanel;
    private JTextField      m_name = new JTextField();;
    private JTextField      m_uptime = new JTextField();;
    private JTextField      m_releaseVersion = new JTextField();;
    private JTextField      m_className = new JTextField(32);
    /**
     * Holds the classpath as one entry per line, as produced by ClassViewValueConverter from the
     * model's ';'-separated string.
     */
    private JTextArea       m_classPath = new JTextArea(8,32);
    private JTextField      m_configID = new JTextField();
    private JTextField      m_sharedSpace = new JTextField();
    private JLabel          m_state = new JLabel();
    private JLabel          m_stateIcon = new JLabel();
    private JLabel          m_errorIcon = new JLabel();
    private JLabel          m_errorLevel = new JLabel();
    private JTextArea       m_lastError = new JTextArea( 4, 32);
    /**
     * Created in makeTracePanel during initUI rather than at declaration, so it stays null until
     * initUI has run.
     */
    private JTraceList      m_trace;

    
    /**
     * Uses the resource name "runtime.component"; the second constructor accepts any other
     * resource name.
     */
    public ComponentPropSheet(JMAFrame frame)
    {
        this(frame, "runtime." + RES_COMPONENT);
    }
    

    public ComponentPropSheet(JMAFrame frame, String resName)
    {
        super(frame, resName);
    }
    
    /**
     * Builds the three tabs in order. Building the Tracing tab also creates m_trace, which
     * initForm needs, so this has to be called before initForm.
     */
    public void initUI() throws Exception
    {
        m_generalPanel = (JPartitionPanel) makeGeneralPanel();
        addTabPanel("General", JPartitionPanel.wrap(m_generalPanel));
        addTabPanel("Loading", makeLoadingPanel());
        addTabPanel("Tracing", makeTracePanel());
    }
    
    /**
     * Binds each widget to the model aspect of the same resource key. Classpath goes through
     * ClassViewValueConverter, and Uptime goes through a converter that formats the value as days,
     * hours and minutes. The icon and trace adapters register with the mediator in their
     * constructors, so the created objects need not be kept.
     */
    public void initForm() throws Exception
    {
        createJTextFieldAdapter("_NAME", m_name, null);
        createJTextFieldAdapter("Classname",  m_className, null);
        createJTextAreaAdapter("Classpath",  m_classPath, new ClassViewValueConverter());
        createJTextFieldAdapter("ReleaseVersion", m_releaseVersion, null);
        createJTextFieldAdapter("ConfigID", m_configID, null);
        createJTextFieldAdapter("Uptime", m_uptime, new LongDateToStringConverter(true, "{0} days, {1} hours, {2} minutes"));
        
        new JStateIconLabelAdapter(ModelAspectId.forName("State"), m_stateIcon, null, getEditForm().getModelEditMediator());
        createJLabelAdapter("StateString", m_state, null);
        new JErrorLevelIconLabelAdapter(ModelAspectId.forName("LastErrorLevel"), m_errorIcon, null, getEditForm().getModelEditMediator());
        createJLabelAdapter("LastErrorLevelString", m_errorLevel, null);
        createJTextAreaAdapter("LastError",  m_lastError, null);
        
        // Lets long error text wrap at word boundaries inside the 4x32 area instead of scrolling
        // sideways.
        m_lastError.setWrapStyleWord(true);
        m_lastError.setLineWrap(true);
        
        // Two adapters share the one list: TraceMaskValues supplies the "mask=description" entries
        // that fill it, and TraceMask supplies the number whose bits get ticked. Both listen to
        // the list model, so each tick change fires a change event from each adapter.
        new JTraceListViewAspectAdapter(ModelAspectId.forName("TraceMaskValues"),m_trace, null, getEditForm().getModelEditMediator());
        new JTraceListViewAspectAdapter(ModelAspectId.forName("TraceMask"),m_trace, null, getEditForm().getModelEditMediator());
    }
        
    /**
     * Returns the General partition panel built in initUI; it is null before initUI runs.
     */
    protected JPartitionPanel getGeneralPanel()
    {
        return(m_generalPanel);
    }

    // General Tab ===============================================================================
    private JPanel  makeGeneralPanel()
    {
        JPartitionPanel result = new JPartitionPanel(true, "p,p,p", null, 0,0,0);
        result.add(makeGeneralMainPanel());
        result.add(makeGeneralStatusPanel());
        return(result);
    }
    
    private JPanel  makeGeneralMainPanel()
    {
        JPartitionPanel result = new JPartitionPanel("Identity");
        result.addRow(getResourceLabel("_NAME"), m_name);
        result.addRow(getResourceLabel("ConfigID"), m_configID);
        result.addRow(getResourceLabel("Uptime"), m_uptime);
        return(result);
    }
    
    private JPanel  makeGeneralStatusPanel()
    {
        // Puts each colour icon just left of its text label, so the pair fills a single row cell
        // in the Status group.
        JPartitionPanel state = JPartitionPanel.merge("p,r", false, 5,0,0, new Component[] { m_stateIcon, m_state});
        JPartitionPanel err = JPartitionPanel.merge("p,r", false, 5,0,0, new Component[] { m_errorIcon, m_errorLevel});
        JPartitionPanel result = new JPartitionPanel("Status");
        result.addRow(getResourceLabel("StateString"), state);
        result.addRow(getResourceLabel("LastErrorLevelString"), err);
        result.addRow(getResourceLabel("LastError"), new ExtendedJScrollPane(m_lastError));
        return(result);
    }
    
    // Loading Tab ===============================================================================
    private JPanel makeLoadingPanel()
    {
        JPartitionPanel result = new JPartitionPanel("Loader Details");
        result.addRow(getResourceLabel("Classname"), m_className);
        result.addRow(getResourceLabel("Classpath"), new ExtendedJScrollPane(m_classPath));
        result.addRow(getResourceLabel("ReleaseVersion"), m_releaseVersion);
        return(JPartitionPanel.wrap(result));
    }
    
    // Tracing Tab ===============================================================================
    private JPanel makeTracePanel()
    {
        // Assigns the field as a side effect, which is what makes initUI a prerequisite of
        // initForm.
        m_trace = new JTraceList();
        JPartitionPanel result = new JPartitionPanel(false, "r", null);
        result.add(new ExtendedJScrollPane(m_trace));
        return(result);
    }

    // Implementing Classes =====================================================================
    public class ClassPathAction extends BasicGuiAction
    {
        public ClassPathAction()
        {
            super("ComponentPropSheet.classpath");
        }

        /**
         * Splits the current classpath text with Helper.stringToArray and shows it in a read-only
         * path chooser parented on this dialog. Any exception is reported through MgmtConsole
         * instead of propagating out of the action.
         */
        public void actionPerformed(ActionEvent event)
        {
            try
            {
                String pathString = m_classPath.getText();
                String[] array = Helper.stringToArray(pathString);
                JPathChooser pathChooser = new JPathChooser();
                pathChooser.setReadOnly(true);
                pathChooser.setSelectedPaths(array);
                pathChooser.showDialog(ComponentPropSheet.this);
            }
            catch (Exception e)
            {
                String msg = "Error in ClassPathAction.";
                MgmtConsole.displayMessage(4, msg, e, true);
            }
        }
    }
    
    /**
     * Shows the component state as a coloured icon on a label that never accepts edits. The
     * numeric aspect value picks the icon colour through StateHelper, while string values go to
     * the label text; reading the value back returns the text, not the icon.
     */
    public class JStateIconLabelAdapter extends ViewAspectAdapter 
    {
        private JLabel viewComponent;

        /**
         * For non-editable model aspects that do not require
         * conversion between model and view value.
         */
        public JStateIconLabelAdapter(ModelAspectId aspectId,
                JLabel viewComponent)
        {
            super(aspectId);
            setViewComponent(viewComponent);
        }

        /**
         * Recommended Constructor for Aspects that are editable or require conversion.
         * 
         * @param aspectId
         *            Id of the model object aspect that will be adapted.
         * @param converter
         *            for converting between the model and view object values
         * @param editMediator
         *            the aspect is automatically added to the mediator 
         */
        public JStateIconLabelAdapter(ModelAspectId aspectId,
                JLabel viewComponent,
                ViewValueConverter converter, 
                ModelEditMediator editMediator) 
        {
            super(aspectId, EditRule.NEVER, converter, editMediator);
            setViewComponent(viewComponent);
        }

        private void setViewComponent(JLabel viewComponent)
        {
            this.viewComponent = viewComponent;
        }

        public Component getViewComponent()
        {
            return viewComponent;
        }
                
        public boolean isEditable()
        {
            return false;
        }
                
        public void setEditable(boolean b)
        {
            // this guy is always not editable.
        }

        public Object getViewAspectValue()
        {
            return viewComponent.getText();
        }
        
        public String getViewAspectStringValue()
        {
            return viewComponent.getText();
        }

        /**
         * null removes the icon. A Short is mapped to a colour by StateHelper and drawn as a
         * 14-pixel ColorIcon, and any other type throws. When StateHelper returns no colour, the
         * previous icon stays in place, so the label can still show an earlier state.
         */
        protected void setViewAspectValue(Object value)
            throws IllegalArgumentException
        {
            if (value == null)
            { 
                viewComponent.setIcon(null);
            }
            else
            {
                if(!(value instanceof Short))
                    throw new IllegalArgumentException("value must be a Short");
                short shortVal = ((Short)value).shortValue();
                
                // do color icon. 
                Color iconColor = StateHelper.componentStateToColor(shortVal);
                if(iconColor != null)
                {
                    ColorIcon icon = new ColorIcon(iconColor, 14);
                    viewComponent.setIcon(icon);
                }
                else
                {
                    // there is no reasonable -no change- default.
                }
            }
            return;
        }

        /**
         * null is shown as an empty label rather than passed through.
         */
        protected void setViewAspectStringValue(String value) throws IllegalArgumentException 
        {
            if (value == null)
            {
                viewComponent.setText("");
            }
            else
            {
                viewComponent.setText(value);
            }
            
        }

    }
    
    /**
     * Same shape as JStateIconLabelAdapter, but for the last error level, which arrives as an
     * Integer instead of a Short.
     */
    public class JErrorLevelIconLabelAdapter extends ViewAspectAdapter
    {
        private JLabel viewComponent;

        /**
         * For non-editable model aspects that do not require
         * conversion between model and view value.
         */
        public JErrorLevelIconLabelAdapter(ModelAspectId aspectId,
                JLabel viewComponent)
        {
            super(aspectId);
            setViewComponent(viewComponent);
        }

        /**
         * Recommended Constructor for Aspects that are editable or require conversion.
         * 
         * @param aspectId
         *            Id of the model object aspect that will be adapted.
         * @param converter
         *            for converting between the model and view object values
         * @param editMediator
         *            the aspect is automatically added to the mediator 
         */
        public JErrorLevelIconLabelAdapter(ModelAspectId aspectId,
                JLabel viewComponent, ViewValueConverter converter, 
                ModelEditMediator editMediator)
        {
            super(aspectId, EditRule.NEVER, converter, editMediator);
            setViewComponent(viewComponent);
        }


        private void setViewComponent(JLabel viewComponent)
        {
            this.viewComponent = viewComponent;
        }


        public Component getViewComponent()
        {
            return viewComponent;
        }
                
        public boolean isEditable()
        {
            return false;
        }
                
        public void setEditable(boolean b)
        {
            // this guy is always not editable.
        }

        public Object getViewAspectValue()
        {
            return viewComponent.getText();
        }

        public String getViewAspectStringValue()
        {
            return viewComponent.getText();
        }

        /**
         * Unlike the state adapter, null sets a blue icon instead of clearing it. An Integer is
         * mapped to a colour by StateHelper.errorLevelToColor, and an unmapped level leaves the
         * existing icon unchanged.
         */
        protected void setViewAspectValue(Object value) throws IllegalArgumentException 
        {
            if (value == null)
            {
                viewComponent.setIcon(new ColorIcon(Color.BLUE, 14));
            }
            else
            {
                if(!(value instanceof Integer))
                    throw new IllegalArgumentException("value must be an Integer");
                
                // do color icon. 
                Color iconColor = StateHelper.errorLevelToColor(((Integer)value).intValue());
                if(iconColor != null)
                {
                    ColorIcon icon = new ColorIcon(iconColor, 14);
                    viewComponent.setIcon(icon);
                }
                else
                {
                    // there is no reasonable -no change- default.
                }
            }
            return;
        }

            
        protected void setViewAspectStringValue(String value) throws IllegalArgumentException 
        {
            if (value == null)
            {
                viewComponent.setText("");
            }
            else
            {
                viewComponent.setText(value);
            }
        }

    }


    /**
     * Converts the model's classpath string for display only. The view-to-model direction always
     * throws, so the Classpath text area cannot write a value back.
     */
    public class ClassViewValueConverter implements ViewValueConverter
    {
        public Class getModelClass()
        {
            return String.class;
        }

        public Class getViewClass()
        {
            return String.class;
        }

        public Object viewValueToModel(Object pVal)
                throws ViewValueConversionException
        {
            throw new ViewValueConversionException("not supported - read only");
        }

        /**
         * Splits on ';', turns each "%20" back into a space and joins the entries with newlines;
         * StringTokenizer drops empty entries. For example, "lib/a.jar;my%20libs/b.jar;" becomes
         * "lib/a.jar" and "my libs/b.jar" on two lines. Any non-String value, including null,
         * yields null.
         */
        public Object modelValueToView(Object pVal)
                throws ViewValueConversionException
        {
            if(pVal != null && pVal instanceof String)
            {
                String eachPath = null;
                StringTokenizer classPaths = new StringTokenizer((String)pVal,";"); 
                StringBuffer buffer = new StringBuffer();
                while(classPaths.hasMoreTokens())
                {
                    String thisPath = classPaths.nextToken();
                    thisPath = thisPath.replaceAll("%20", " ");
                    if(buffer.length() > 0)
                        buffer.append("\n");
                    buffer.append(thisPath);
                }
                return buffer.toString();
            }
            else
                return null;
        }

        public boolean isViewValueToModelSupported()
        {
            return true;
        }

        public String[] getViewStringValues()
        {
            return null;
        }
    }

    /**
     * Draws each TraceItem as a check box whose tick mirrors the item's selected flag, taking its
     * colours, font, orientation and enabled state from the list. The same instance is returned
     * for every cell, and the overridden validate, repaint and property-change methods below do
     * nothing.
     */
    class TraceListCellRenderer extends JCheckBox implements ListCellRenderer 
    {
        public TraceListCellRenderer()
        {
            setOpaque(true);
            setHorizontalAlignment(LEFT);
            setBorder(BorderFactory.createEmptyBorder(2,5,2,5));
            setBorderPainted(true);
        }

        public Component getListCellRendererComponent(JList list, Object obj, int paramInt, boolean isSelected, boolean cellHasFocus)
        {
            // Assumes every list element is a TraceItem; anything else throws ClassCastException.
            TraceItem item = (TraceItem)obj;

            setComponentOrientation(list.getComponentOrientation());
            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());

            setText(item.toString());
            setSelected(item.isSelected());
            setEnabled(list.isEnabled());
            setFont(list.getFont());            
            
            return this;
        }

        /**
         * You can't have the UI do a validate().
         */                    
        public void validate() {}            

        /**
         * You can't have the UI do a revalidate().
         */                    
        public void revalidate() {}
        

        /**
         * You can't have the UI do a repaint().
         */
        public void repaint(long tm, int x, int y, int width, int height) {}

        /**
         * You can't have the UI do a repaint().
         */
        public void repaint(Rectangle r) {}

        /**
         * You can't have the UI firePropertyChange.
         */
        public void firePropertyChange(String propertyName, byte oldValue, byte newValue) {}

        /**
         * You can't have the UI firePropertyChange.
         */
        public void firePropertyChange(String propertyName, char oldValue, char newValue) {}

        /**
         * You can't have the UI firePropertyChange.
         */
        public void firePropertyChange(String propertyName ,short oldValue ,short newValue) {}

        /**
         * You can't have the UI firePropertyChange.
         */
        public void firePropertyChange(String propertyName, int oldValue, int newValue) {}

        /**
         * You can't have the UI firePropertyChange.
         */
        public void firePropertyChange(String propertyName, long oldValue, long newValue) {}

        /**
         * You can't have the UI firePropertyChange.
         */
        public void firePropertyChange(String propertyName, float oldValue, float newValue) {}

        /**
         * You can't have the UI firePropertyChange.
         */
        public void firePropertyChange(String propertyName, double oldValue, double newValue) {}

        /**
         * You can't have the UI firePropertyChange.
         */
        public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}
    }
    
    /**
     * Single-selection list of TraceItem check boxes backed by a DefaultListModel, which the trace
     * adapter and enforceMask cast to. The list listens to its own mouse clicks to toggle ticks.
     */
    class JTraceList extends JList implements MouseListener
    {
        public JTraceList()
        {
            super(new DefaultListModel());
            setCellRenderer(new TraceListCellRenderer());
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
              addMouseListener(this);
        }

        /**
         * Toggles the tick on a double click, or on a single click of the row that is already
         * selected. Writing the item back with model.set fires contentsChanged, which the trace
         * adapters turn into change events; flipping the flag alone would not notify them or
         * repaint the cell.
         */
        public void mouseClicked(MouseEvent event)
        {
            int clicks = event.getClickCount();
            Point point = event.getPoint();

            DefaultListModel model = (DefaultListModel)getModel();
            int index = locationToIndex(point);
            // no item under the click (e.g. empty list)
            if(index < 0)
            {
                return;
            }
            TraceItem item = (TraceItem)model.getElementAt(index);

            if(clicks==1 && index == m_trace.getSelectedIndex() ||
               clicks==2)
            {
                item.setSelected(!item.isSelected());
                model.set(index,item);
            }
        }

        public void mouseEntered(MouseEvent param1){}

        public void mouseExited(MouseEvent param1){}

        public void mousePressed(MouseEvent param1){}

        public void mouseReleased(MouseEvent param1){}
    }
    
    /**
     * One trace option: a bit mask value, its display description and whether it is ticked. Items
     * start unticked; clicks and enforceMask set the flag.
     */
    class TraceItem
    {
        private int m_mask;
        private String m_desc;
        private boolean m_selected;

        public TraceItem(int mask, String desc)
        {
            m_mask = mask;
            // The description is capitalised on construction, so getDescription never returns the
            // raw text.
            m_desc = capitalizeDescription(desc);
            m_selected = false;
        }

        public int getMask()
        {
            return m_mask;
        }

        public String getDescription()
        {
            return m_desc;
        }

        public boolean isSelected()
        {
            return m_selected;
        }

        public void setSelected(boolean selected)
        {
            m_selected = selected;
        }

        /**
         * Builds the label shown in the list; for example, mask 4 with description "Method Calls"
         * renders as "Method Calls (4)".
         */
        public String toString()
        {
            StringBuffer toStr = new StringBuffer();
            toStr.append(getDescription());
            toStr.append(" (");
            toStr.append(getMask());
            toStr.append(")");
            return toStr.toString();
        }
    }
    
    /**
     * Upper-cases the first character and every letter or digit that follows a non-alphanumeric
     * character; other characters keep their case. For example, "method calls/timing" becomes
     * "Method Calls/Timing". The string must be non-empty, because charAt(0) throws on an empty
     * one.
     */
    private String capitalizeDescription(String str)
    {
        StringBuffer capStr = new StringBuffer(str);

        // Capitalize the first character
        if(Character.isLowerCase(capStr.charAt(0)))
        {
            capStr.setCharAt(0,Character.toUpperCase(capStr.charAt(0)));
        }

        // Capitalize the first character after every non-alphanumeric character
        for(int i=1; i<capStr.length(); i++)
        {
            if(!Character.isLetterOrDigit(capStr.charAt(i-1)) && Character.isLetterOrDigit(capStr.charAt(i)))
            {
                capStr.setCharAt(i,Character.toUpperCase(capStr.charAt(i)));
            }
        }

        return capStr.toString();
    }


    /**
     * Binds the trace checklist to an aspect in both directions. The model side is the OR of the
     * ticked masks, while incoming values either rebuild the list (a String) or tick items (an
     * Integer). Every list model change fires a change event to the mediator.
     */
    class JTraceListViewAspectAdapter extends ViewAspectAdapter implements ListDataListener
    {
        private JTraceList m_list;

        public JTraceListViewAspectAdapter(ModelAspectId id, JTraceList list, EditRule rule, ModelEditMediator mediator)
        {
            super(id,rule,null,mediator);
            m_list = list;
            m_list.getModel().addListDataListener(this);
        }

        public Component getViewComponent()
        {
            return m_list;
        }

        /**
         * ORs the masks of all ticked items. With items 1, 2 and 4 and only 1 and 4 ticked, the
         * result is 5; an empty list or no ticks gives 0.
         */
        public Object getModelAspectValue() throws ViewValueConversionException
        {
            TraceItem item = null;
            int mask = 0;

            ListModel model = m_list.getModel();
            for(int i=0; i<model.getSize(); i++)
            {
                item = (TraceItem)model.getElementAt(i);
                if(item.isSelected())
                {
                    mask |= item.getMask();
                }
            }

            return new Integer(mask);
        }

        public Object getViewAspectValue()
        {
            return m_list.getModel();
        }

        /**
         * An Integer is stored in m_startMask and applied at once; negative values are ignored. A
         * String of comma-separated "mask=description" pairs, for example "1=errors,2=warnings",
         * clears and refills the list, then reapplies any stored mask because the new items start
         * unticked. Each pair needs an '=' and a decimal mask, or parseInt or the array index
         * throws. null is ignored, and any other type throws.
         */
        public void setViewAspectValue(Object obj)
        {
            if(obj != null)
            {
                if(obj instanceof Integer)
                {
                    int mask = ((Integer)obj).intValue();
                    if(mask >= 0)
                    {
                        m_startMask = mask;
                        enforceMask();
                    }
                }
                else if(obj instanceof String)
                {
                    StringTokenizer strToken = new StringTokenizer((String)obj,",");
                    ((DefaultListModel)m_list.getModel()).clear();
                    while(strToken.hasMoreTokens())
                    {
                        String mask[] = strToken.nextToken().split("=");
                        ComponentPropSheet.TraceItem item = new TraceItem(Integer.parseInt(mask[0]),mask[1]);
                        ((DefaultListModel)m_list.getModel()).addElement(item);
                    }

                    // Need to ensure that the start mask has all the masks enabled
                    if(m_startMask >= 0)
                    {
                        enforceMask();
                    }
                }
                else
                {
                    throw new IllegalArgumentException("value must be a String");
                }
            }
        }

        /**
         * String access is not used for this adapter; both directions throw
         * UnsupportedOperationException.
         */
        public String getViewAspectStringValue()
        {
            throw new UnsupportedOperationException();
        }

        public void setViewAspectStringValue(String param1)
        {
            throw new UnsupportedOperationException();
        }

        public void setEditable(boolean param1)
        {
            m_list.setEnabled(true);
        }

        public boolean isEditable()
        {
            return m_list.isEnabled();
        }

        /**
         * Each list model event, including the model.set calls from clicks and from enforceMask,
         * becomes a change event for the mediator.
         */
        public void contentsChanged(ListDataEvent param1)
        {
            fireChangeEvent();
        }

        public void intervalAdded(ListDataEvent param1)
        {
            fireChangeEvent();
        }

        public void intervalRemoved(ListDataEvent param1)
        {
            fireChangeEvent();
        }

        /**
         * Ticks every item whose mask equals a set bit of m_startMask, testing bits 0 to 15 and
         * stopping once the bit value exceeds the mask. For a mask of 5, it ticks the items with
         * masks 1 and 4, then stops at 8. It only adds ticks: items already ticked stay ticked,
         * and bits with no matching item are skipped.
         */
        private void enforceMask()
        {
            DefaultListModel model = (DefaultListModel)m_list.getModel();
            for(int i=0; i<16; i++)
            {
                int startBit = (int)Math.pow(2,i);
                if(startBit > m_startMask)
                {
                    break;
                }

                if((startBit&m_startMask) == startBit)
                {
                    int index = findMask(model,startBit);
                    if(index >= 0)
                    {
                        TraceItem item = (TraceItem)model.getElementAt(index);
                        if(item != null)
                        {
                            item.setSelected(true);
                            model.set(index, item);
                        }
                    }
                }
            }
        }

        /**
         * Linear search for the first item whose mask equals the given value; returns -1 when no
         * item matches.
         */
        private int findMask(DefaultListModel model, int mask)
        {
            int index = -1;
            for(int i=0; i<model.size(); i++)
            {
                if(mask == ((TraceItem)model.getElementAt(i)).getMask())
                {
                    index = i;
                    break;
                }
            }
            return index;
        }
    }
}
