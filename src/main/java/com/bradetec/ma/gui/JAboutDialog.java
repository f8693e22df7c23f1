package com.bradetec.ma.gui;

import com.bradetec.ma.gui.propsheets.JPropSheetTabbedDialog;
import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.gui.table.RowTableColumn;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.ExtendedJScrollPane;
import com.bradetec.ma.gui.util.JBasicButton;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.gui.util.JRowTable;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.mf.common.Version;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.table.TableColumn;
import javax.swing.text.NumberFormatter;

/**
 * About dialog
 *
 */
public final class JAboutDialog extends JPropSheetTabbedDialog
{
    private static final String COMPANY = "Example Software Corporation.";
    private static final String PRODUCT_NAME = "Sonic Management Console";
    private static final String MQ_PRODUCT_NAME = "SonicMQ";
    private static final String COPYRIGHT =
              "Copyright (c) 1999-2008, Example Software Corporation. All Rights Reserved.";

    /**
     * Its text is rewritten by the timer on every tick.
     */
    private JLabel m_heap;
    /**
     * Non-null only between createGCInfoPanel and maCleanup.
     */
    private Timer  m_timer;


    public JAboutDialog(JMAFrame parent)
    {
        // Registers AboutModel as the model type; getModel supplies a new, empty instance each
        // time.
        super(parent,"help.about", AboutModel.class);
    }

    public Object getModel()
    {
        return new AboutModel();
    }

    public Action[] getButtonActions()
    {
        // The only button is Close, wrapping the dialog's default cancel action.
        return new Action[] {
          new CloseAction(getDefaultCancelAction())
        };
    }
    
    /**
     * Stops the timer before base cleanup so it no longer updates a disposed dialog; nulling the
     * field makes a repeat call do nothing.
     */
    protected void maCleanup()
    {
        if (m_timer != null)
        {
            m_timer.stop();
            m_timer = null;
        }
        
        super.maCleanup();
    }


    public void initUI() throws Exception
    {
        // Tabs appear in this order, and building the Info tab is what starts the timer.
        addTabPanel("About", createAboutPanel());
        addTabPanel("Info", createInfoPanel());
    } // end method

    public void initForm() throws Exception
    {
	
    } // end method
	

    private JPanel createAboutPanel()
    {
        JPanel panel = new JPartitionPanel(true, "r,p,p,p,r", null, 0, 10, 10);
        panel.setBackground(Color.WHITE);
        // Empty non-opaque panels at the top and bottom let the white background show around the
        // centred content.
        panel.add( new JTransparentPanel());
        panel.add(new JLabel(ResourceManager.getIcon(getClass(), "logo")));
        panel.add(new JLabel(PRODUCT_NAME+" " + com.bradetec.mf.common.Version.getVersionText() , JLabel.CENTER));
	
        String buildNumber;
        // Build number and release name come from a separate client Version class, not the
        // com.bradetec.mf.common.Version used for the product line above.
        buildNumber = progress.message.zclient.Version.getBuildNumber();
        String releaseName = progress.message.zclient.Version.getReleaseName();
    		
        panel.add(new JLabel("SonicMQ Release " + releaseName +  " Build Number " + buildNumber,  JLabel.CENTER ));
        panel.add( new JLabel(COPYRIGHT, JLabel.CENTER));
        panel.add( new JTransparentPanel());
        return panel;	
		
    }

    ////
    // Private methods.
    ////

    private JPanel createInfoPanel()
    {		
        JPanel panel = new JPartitionPanel(true, "r,p", null);
		
		
        JRowTable table = new JRowTable( new TableColumn[] { new NameColumn(), new ValueColumn() }, getClass().getName());
		
        // Viewport is ten rows tall and as wide as the table's preferred width.
        table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredSize().width, table.getRowHeight() * 10));
		
        panel.add(new ExtendedJScrollPane(table));
        panel.add(createGCInfoPanel());
		
        try
        {
            // Each system property entry becomes one row, and the two columns read its key and
            // value. Rows follow the property set's iteration order and are not sorted.
            Iterator iter = System.getProperties().entrySet().iterator();
            while (iter.hasNext())
            {
                ((IModelTableModel)table.getModel()).addRow((Map.Entry)iter.next());
            }
        }
        catch (Exception ex)
        {
            // A failure is only printed; the panel is still returned, possibly with only some
            // rows.
            ex.printStackTrace();
        }

        return panel;
    } // end method

	
    private JPanel createGCInfoPanel()
    {
        JPanel panel = new JPartitionPanel(false, "p,r,p", null);
	
        // Holds a single space until the first tick, 1000 ms after the timer starts, writes the
        // real text.
        m_heap = new JLabel(" ");
        panel.add(new JLabel("Java Heap: "));
        panel.add(m_heap);

        // force the GC
	    JBasicButton gc = new JBasicButton(new ForceGCAction());
        panel.add(gc);
	
        // refreshes the heap usage label
        ActionListener actionListener = new ActionListener()
		{
            public void actionPerformed(ActionEvent event)
            {
                Runtime runtime = Runtime.getRuntime();

                // Used heap is allocated minus free, converted from bytes to MB by dividing by
                // 1024 twice; for example, 64 MB allocated with 16 MB free gives 48.0.
                float used = (runtime.totalMemory() - runtime.freeMemory()) / 1024.0F / 1024.0F;

                float total = runtime.totalMemory() / 1024.0F / 1024.0F;

                try
                {
                    // Use a formatter to display the numbers
                    // much nicer.
                    DecimalFormat floatFormat = new DecimalFormat("0.0");
                    // Formats with one decimal place through the "0.0" pattern, so 47.96 is shown
                    // as "48.0".
                    NumberFormatter formatter = new NumberFormatter(floatFormat);
                    formatter.setOverwriteMode(true);
                    formatter.setAllowsInvalid(false);

                    m_heap.setText(formatter.valueToString(new Float(used))  + "MB used, " +
                                   formatter.valueToString(new Float(total)) + "MB allocated");
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        };

        // Fires every 1000 ms on the Swing event thread, so updating the label here needs no extra
        // synchronisation.
        m_timer = new Timer(1000, actionListener);
        m_timer.start();
	
        return panel;
    } // end method


    ////
    // Runtime classes...
    ////

    class ForceGCAction extends BasicGuiAction
    {
        public ForceGCAction()
        {
            super("help.about.force-gc", null);
        }


        public void actionPerformed(ActionEvent event)
        {
            // System.gc is only a request to the JVM; any effect shows on the next heap label
            // refresh.
            System.gc();
        }
    } // end class ForceGCAction

    /**
     * Has no fields; it exists only as the model type passed to the base dialog.
     */
    class AboutModel
	{
    } // ehd class AboutModel

    
    // Table columns...
    
    class NameColumn extends RowTableColumn
    {
        public NameColumn() 
        {
            // Column 0 shows each property's key.
            super( 0, "Name", 60);
        }
        
        public Object getColumnValue(Object rowValue)
        {
            Map.Entry entry = (Map.Entry)rowValue;
            return(entry.getKey());
        }
    
    } // end class
    
    class ValueColumn extends RowTableColumn
    {
        public ValueColumn() 
        {
            super( 1, "Value", 40);
        }
    
        /**
         * Column 1 shows the property's value from the same Map.Entry row.
         */
        public Object getColumnValue(Object rowValue)
        {
            Map.Entry entry = (Map.Entry)rowValue;
            return(entry.getValue());
        }
    
    } // end class
    

    class JTransparentPanel extends JPanel
    {
        public JTransparentPanel()
        {
            // Not opaque, so the About panel's white background shows through.
            setOpaque(false);
        }

    } // end class JTransparentPanel


    /**
     * The close action
     */
    class CloseAction extends BasicGuiAction 
    {

        public CloseAction(Action defaultAction)
        {
            // Passes the default cancel action to the base class with the "help.about.close" key;
            // this class defines no actionPerformed of its own.
            super("help.about.close", defaultAction);
        }

    } // end class CloseAction

} // end class JAboutDialog
