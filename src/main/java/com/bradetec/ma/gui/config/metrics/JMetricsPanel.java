/*
 * Shows a plugin's metrics-configuration model as a tree and lets the user enable or disable
 * metrics, edit instance patterns and open alert settings for the selected node. changeModel
 * fetches the model the plugin supplies under "_MetricsConfig", makes the panel its listener,
 * refreshes it and expands parent rows. Selection changes and model events both lead to
 * enableButtons, which decides which of the four actions can be used. The actions read the
 * selected node through getCurrentNode and call the current MetricsModel, either directly or after
 * a dialog. maInitialize and maCleanup pair tooltip registration, and maCleanup also detaches the
 * panel from the model.
 */
package com.bradetec.ma.gui.config.metrics;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.config.metrics.model.MetricsModel;
import com.bradetec.ma.gui.runtime.JAbstractMonitorPanel;
import com.bradetec.ma.gui.runtime.metrics.MetricsTreeCellRenderer;
import com.bradetec.ma.gui.runtime.metrics.model.InstanceNode;
import com.bradetec.ma.gui.runtime.metrics.model.InstanceParentNode;
import com.bradetec.ma.gui.runtime.metrics.model.ParentNode;
import com.bradetec.ma.gui.runtime.util.AbstractNode;
import com.bradetec.ma.gui.runtime.util.AbstractParentNode;
import com.bradetec.ma.gui.util.BasicAction;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.ExtendedJScrollPane;
import com.bradetec.ma.gui.util.JBasicMenuItem;
import com.bradetec.ma.gui.util.JMADialog;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.gui.util.PopupMenuShower;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.plugin.IMonitorPlugin;
import com.bradetec.mf.common.metrics.IMetricInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/*
 * The JMetricPanel is main content panel for displaying and interacting
 * with the metrics model. It listens for changes to the selected tree node
 * in order to update the state of the control buttons.
 */

public class JMetricsPanel extends JAbstractMonitorPanel
                                   implements TreeModelListener
{
    /**
     * Starts with no model; changeModel installs a MetricsModel later, and every cast of
     * getModel() in this class assumes that type.
     */
    private JTree m_tree;
    /**
     * The actions are created at field initialisation, so they already exist when the constructor
     * body builds the toolbar and popup menu from them.
     */
    private BasicAction m_enableAction = new EnableAction();
    private BasicAction m_disableAction = new DisableAction();
    private BasicAction m_alertsAction = new AlertsAction();
    private BasicAction m_enableInstancesAction = new InstancesAction();

    // ----------------------------------------------
    // Constructor
    // ----------------------------------------------
    public JMetricsPanel()
    {
        // CustomJTree supplies per-node tooltips; they only appear once maInitialize registers the
        // tree with the ToolTipManager.
        m_tree = new CustomJTree( (TreeModel) null );
        m_tree.setRootVisible( false );
        m_tree.setShowsRootHandles( true );
        m_tree.setCellRenderer( new MetricsTreeCellRenderer() );
        m_tree.setVisibleRowCount( 10 );
        // Single selection keeps the rule that every action works on exactly one node, the last
        // component of the selection path.
        m_tree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
        // The popup is built from the same action objects as the toolbar.
        m_tree.addMouseListener( new PopupMenuShower( m_tree, buildPopupMenu() ) );
        addProperties();
        // With no model and no selection, this first call leaves all four actions disabled until
        // the user selects a node.
        enableButtons();

        m_tree.addTreeSelectionListener( new TreeSelectionListener() {
            public void valueChanged( TreeSelectionEvent evt )
            {
                enableButtons();
            }
        } );
    }

    private void addProperties()
    {
        ExtendedJScrollPane scrollPane = new ExtendedJScrollPane( m_tree );
        JToolBar tb = new JToolBar( JToolBar.HORIZONTAL );
        tb.setFloatable( false );
        tb.setRollover( true );
        tb.add( m_enableAction );
        tb.add( m_disableAction );
        tb.addSeparator();
        tb.add( m_enableInstancesAction );
        tb.addSeparator();
        tb.add( m_alertsAction );
        add( tb, BorderLayout.NORTH );
        add( scrollPane, BorderLayout.CENTER );
    }

    // ----------------------------------------------
    // Life Cycle Methods
    // ----------------------------------------------
    public void maInitialize()
    {
        // Without this registration Swing would never ask CustomJTree.getToolTipText, so node
        // descriptions would not show as tooltips.
        ToolTipManager.sharedInstance().registerComponent( m_tree );
    }

    /**
     * Undoes maInitialize and changeModel: it stops model events from reaching this panel, drops
     * the model from the tree and unregisters the tooltip.
     */
    public void maCleanup()
    {
        MetricsModel model = (MetricsModel) m_tree.getModel();
        if ( model != null )
        {
            model.removeTreeModelListener( this );
        }

        m_tree.setModel( null );
        ToolTipManager.sharedInstance().unregisterComponent( m_tree );
    }


    // ----------------------------------------------
    // Implementation of JAbstractMonitorPanel
    // ----------------------------------------------

    /*
     * Return the string that should be used as the title of the tab
     * into which this panel is placed.
     */
    public String getTabTitle()
    {
        return "Metrics-Config";
    }


    /*
     * Return an icon that is to be used for tabs that are displaying 
     * this panel.
     */
    public Icon getIcon()
    {
        return ( ResourceManager.getIcon( this.getClass(), "Metric" ) );
    }


    /*
     * An id of one of the monitor models supplied by the selected
     * plugin
     */
    public String getMonitorId()
    {
        // Matches the key that changeModel passes to plugin.getMonitorModel.
        return "_MetricsConfig";
    }


    /*
     * Change the metrics model whenever the selected plugin changes.
     */
    public void changeModel( final IMonitorPlugin plugin )
    {
        // The old model is detached first, so that its later events no longer trigger
        // enableButtons on this panel.
        MetricsModel oldModel = (MetricsModel)m_tree.getModel();
        if ( oldModel != null )
        {
            oldModel.removeTreeModelListener( this );
        }

        MetricsModel newModel = (MetricsModel)plugin.getMonitorModel( "_MetricsConfig" );
        if ( newModel != null )
        {
            // The source is set before the model goes into the tree, and the listener is added
            // before refreshTree, so any events the refresh fires already update the buttons.
            newModel.setSource( plugin );
            m_tree.setModel( newModel );
            newModel.addTreeModelListener( this );

            try
            {
                newModel.refreshTree();
            }
            catch ( Exception e )
            {
                // A failed refresh is reported but not rethrown, so the model stays installed and
                // the tree is still expanded below.
                MgmtConsole.getMgmtConsole().notifyMessage( 
                  4, 
                  "Failed to refresh metrics model", 
                  e, 
                  false );

            }
        }

        // Runs even when the plugin supplies no model.
        expandTree();
    }


    // ----------------------------------------------
    // Implementation of TreeModelListener
    // ----------------------------------------------
    public void treeNodesChanged( TreeModelEvent evt )
    {
        enableButtons();
    }

    public void treeNodesInserted( TreeModelEvent evt )
    {
        enableButtons();
    }

    public void treeNodesRemoved( TreeModelEvent evt )
    {
        enableButtons();
    }

    public void treeStructureChanged( TreeModelEvent evt )
    {
        // Every kind of model change can alter the selected node's enabled state or type, so all
        // four events just recompute the action states.
        enableButtons();
    }

    // ----------------------------------------------
    // Private methods
    // ----------------------------------------------
    private void enableButtons()
    {
        // Sets the actions from the selected node. Any parent node gets both Enable and Disable. A
        // leaf that is not an InstanceNode gets Enable when it is disabled and Disable when it is
        // enabled. Alerts depends on isAlertsEnabled, and Instances needs an InstanceParentNode.
        TreePath path = m_tree.getSelectionPath();
        boolean sel = ( path != null );
        // Assumes every node in the tree is an AbstractNode; any other node type would fail this
        // cast.
        AbstractNode node = ( sel ) ? (AbstractNode)path.getLastPathComponent() : null;
        boolean parent = ( sel ) ? path.getLastPathComponent() instanceof AbstractParentNode : false;

        // For example, a disabled leaf metric gets Enable only. A plain InstanceNode gets neither
        // Enable nor Disable, unless it is also an AbstractParentNode.
        m_enableAction.setEnabled( parent || ( ( node != null ) && !node.isEnabled() && !( node instanceof InstanceNode ) ) );
        m_disableAction.setEnabled( parent || ( ( node != null ) && ( node.isEnabled() && !( node instanceof InstanceNode ) ) ) );
        m_alertsAction.setEnabled( ( node != null ) ? isAlertsEnabled( node ) : false );
        m_enableInstancesAction.setEnabled( node != null && ( node instanceof InstanceParentNode ) );
    }

    private AbstractNode getCurrentNode()
    {
        // Throws if nothing is selected. The actions rely on enableButtons keeping them disabled
        // while the selection is empty.
        return (AbstractNode)m_tree.getSelectionPath().getLastPathComponent();
    }

    /**
     * Finds the IMetricInfo for a node. It uses the node's own user object if that is one, and
     * otherwise, for an InstanceNode, the user object of its parent, which the code casts to
     * InstanceParentNode. Alerts are offered when that info supports high or low threshold alerts.
     */
    private boolean isAlertsEnabled( AbstractNode nd )
    {
        boolean result = false;
        IMetricInfo info = null;
        if ( nd.getUserObject() instanceof IMetricInfo )
        {
            info = (IMetricInfo) nd.getUserObject();
        }
        else if ( nd instanceof InstanceNode )
        {
            InstanceParentNode parent = (InstanceParentNode) nd.getParent();
            if ( parent != null )
            {
                info = (IMetricInfo)parent.getUserObject(); 
            }
        }

        if ( info != null )
        {
            // Means high OR low. For example, with high unsupported and low supported, the result
            // is true. With no info found, it stays false.
            result =  ( info.supportsHighThresholdAlerts() ) ? true : info.supportsLowThresholdAlerts();
        }

        return result;
    }

    private JPopupMenu buildPopupMenu()
    {
        JPopupMenu menu = new JPopupMenu();
        menu.add( new JBasicMenuItem( m_enableAction ) );
        menu.add( new JBasicMenuItem( m_disableAction ) );
        menu.addSeparator();
        menu.add( new JBasicMenuItem( m_enableInstancesAction ) );
        menu.add( new JBasicMenuItem( m_alertsAction ) );
        return menu;
    }

    /**
     * getRowCount is read again on each pass. Expanding a row adds its children as the rows that
     * follow, so nested ParentNode rows are also reached and expanded, while the current row keeps
     * its index.
     */
    private void expandTree()
    {
        // expand ParentNode nodes only
        for ( int row = 0; row < m_tree.getRowCount(); row++ )
        {
            if ( m_tree.getPathForRow( row ).getLastPathComponent() instanceof ParentNode )
            {
                m_tree.expandRow( row );
            }
        }
    }



    // -----------------------------------------------------------
    // Inner action classes
    // -----------------------------------------------------------
    private class EnableAction extends BasicGuiAction
    {
        public EnableAction()
        {
            // The string is a key passed to BasicGuiAction, as for the other actions.
            super( "MetricsSheet.enable" );
        }
         
        public void actionPerformed( ActionEvent evt )
        {
            try
            {
                ( (MetricsModel)m_tree.getModel() ).enableMetric( getCurrentNode() );
            }
            catch ( Throwable e )
            {
                MgmtConsole.getMgmtConsole().notifyMessage
                (  
                    3, 
                    "Failed to enable metric",
                    e,
                    true
                );
            }
        }
    }


    private class DisableAction extends BasicGuiAction
    {
        public DisableAction()
        {
            super( "MetricsSheet.disable" );
        }
         
        /**
         * Walks the selected node's subtree breadth-first and stops at the first InstanceNode.
         * That tells actionPerformed whether instance patterns may be affected.
         */
        private boolean hasInstanceMetric( AbstractNode startNode )
        {
            boolean hasInstance = false;
            Enumeration en = startNode.breadthFirstEnumeration();
            while ( en.hasMoreElements() )
            {
                AbstractNode node = (AbstractNode)en.nextElement();
                if ( node instanceof InstanceNode )
                {
                     hasInstance = true;
                     break;
                }
            }

            return hasInstance;
        }

        /**
         * Returns false as soon as any InstanceParentNode under the start node has patterns other
         * than none or a single "*". An error while reading patterns is reported, and that node
         * then counts as simple.
         */
        private boolean isInstanceEnablementSimple( AbstractNode startNode )
        {
            boolean state = true;
            MetricsModel model = ( (MetricsModel)m_tree.getModel() );
            Enumeration en = startNode.breadthFirstEnumeration();
            while ( en.hasMoreElements() )
            {
                AbstractNode node = (AbstractNode) en.nextElement();
                if ( !( node instanceof InstanceParentNode ) )
                {
                    continue;
                }
                try
                {
                   // simple means no patterns or only the '*' pattern
                   String[] enabledPatterns = model.getEnabledMetricsPatterns( (InstanceParentNode) node );
                   // For example, [] and ["*"] pass. ["cpu*"] fails through the equals test, and
                   // ["*", "x"] fails on length.
                   if ( ( enabledPatterns.length > 0 ) && ( enabledPatterns.length > 1 || !enabledPatterns[ 0 ].equals( "*" ) ) )
                   {
                       state = false;
                       break;
                   }
                }
                catch( Exception e )
                {
                    MgmtConsole.getMgmtConsole().notifyMessage
                    (  
                        64, 
                        e.getMessage(),
                        e,
                        false
                    );
                }

            }

            return state;
        }

        public void actionPerformed( ActionEvent evt )
        {
            try
            {
                // CLOSE_CANCEL is the default, so a dialog closed any way other than OK disables
                // nothing.
                int userOpinion = JMADialog.CLOSE_CANCEL; 
                if ( hasInstanceMetric( getCurrentNode() ) )
                {
                    int disableOption = 0;
                    // When every instance parent has no patterns or only "*", no dialog is shown;
                    // userOpinion is set to 0, so the disableMetric call below proceeds.
                    if ( isInstanceEnablementSimple( getCurrentNode() ) )
                    {
                        // Option 1 is the same value the dialog's "Remove all instance patterns"
                        // button sets.
                        disableOption = 1;
                        userOpinion = JMADialog.CLOSE_OK;
                    }
                    else
                    {
                        // The dialog is parented to the JMADialog that encloses this panel, if
                        // there is one.
                        DisableDialog dlg = new DisableDialog
                        (
                            (JMADialog)SwingUtilities.getAncestorOfClass( JMADialog.class, JMetricsPanel.this )
                        );
                        dlg.setVisible( true );
                        userOpinion = dlg.getCloseCommand();
                        if ( userOpinion == JMADialog.CLOSE_OK )
                        {
                            // The option is read only after OK; on cancel disableOption stays 0,
                            // but it is not used.
                            disableOption = dlg.getDisableOption();
                        }
                    }
                    if ( userOpinion == JMADialog.CLOSE_OK )
                    {
                       ( (MetricsModel)m_tree.getModel() ).disableMetric( getCurrentNode(), disableOption );
                    }
                }
                else
                {
                    ( (MetricsModel)m_tree.getModel() ).disableMetric( getCurrentNode() );
                }
            }
            catch ( Throwable e )
            {
                MgmtConsole.getMgmtConsole().notifyMessage
                (  
                    3, 
                    "Failed to disable metric",
                    e,
                    true
                );
            }
        }
    }

    private class AlertsAction extends BasicGuiAction
    {
        public AlertsAction()
        {
            super( "MetricsSheet.alerts" );
        }
         
        public void actionPerformed( ActionEvent evt )
        {
            // No try block here; the model and node go straight to AlertsDialog, which does the
            // alert editing.
            AbstractNode node = getCurrentNode();
            JMADialog parentDialog = (JMADialog) SwingUtilities.getAncestorOfClass( JMADialog.class, JMetricsPanel.this );
            JMADialog dialog = new AlertsDialog( parentDialog, (MetricsModel)m_tree.getModel(), node );
            dialog.setVisible( true );
        }
    }

    private class InstancesAction extends BasicGuiAction
    {
        public InstancesAction()
        {
            super( "MetricsSheet.patterns" );
        }
         
        public void actionPerformed( ActionEvent evt )
        {
            try
            {
                MetricsModel model = ( (MetricsModel)m_tree.getModel() );
                // The cast holds because enableButtons enables this action only when an
                // InstanceParentNode is selected.
                InstanceParentNode node = (InstanceParentNode)getCurrentNode();
                // The current patterns are fetched before the sheet opens and passed to it as its
                // starting state.
                String[] enabledPatterns = model.getEnabledMetricsPatterns( node );
                JMADialog parent = (JMADialog) SwingUtilities.getAncestorOfClass( JMADialog.class, JMetricsPanel.this );
                JMADialog dialog = new InstanceEnablementSheet( parent, model, node, enabledPatterns );
                dialog.setVisible( true );
            }
            catch ( Throwable e )
            {
                MgmtConsole.getMgmtConsole().notifyMessage
                (  
                    3, 
                    "Failed to enable/disable metric instances",
                    e,
                    true
                );
            }
        }
    }
 
    private static class CustomJTree extends JTree
    {
        public CustomJTree( TreeModel newModel )
        {
            super( newModel );
        }
     
        public String getToolTipText( MouseEvent event )
        {
            // Returns null when the pointer is over no row, so no tooltip shows. Otherwise it
            // shows the description of the node under the pointer.
            TreePath path = getPathForLocation( event.getX(), event.getY() );
            if ( path == null )
            {
                return null;
            }
            return ( ( AbstractNode) path.getLastPathComponent() ).getDescription();
        }
    }

    /**
     * Modal choice of what happens to instance patterns when disabling. getDisableOption returns 1
     * to remove all patterns, 2 to remove only "*", and 0 to remove none, and DisableAction passes
     * that value to disableMetric.
     */
    private class DisableDialog extends JMADialog
    {
        /**
         * Written only by the radio-button listeners, so it always holds the last button clicked.
         */
        private int m_option;

        public DisableDialog( final JMADialog parent )
        {
            super( parent, "manage-tools.metric.disable-instance" );
            setResizableProperty();
        }

        private void setResizableProperty()
        {
            setResizable( false );
        }

        // ------------------------------------
        // Life Cycle Methods
        // ------------------------------------
        public void maInitialize()
        {
            JRadioButton btn1 = new JRadioButton( "Remove all instance patterns" );
            JRadioButton btn2 = new JRadioButton( "Remove only the '*' pattern" );
            JRadioButton btn3 = new JRadioButton( "Don't remove any patterns" );

            btn1.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent evt )
                {
                    m_option =  1;
                }
            }
            );
            btn2.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent evt )
                {
                    m_option =  2;
                }
            }
            );
            btn3.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent evt )
                {
                    m_option =  0;
                }
            }
            );
            // The click runs btn2's listener, so the default option is 2 and btn2 shows as
            // selected before the group is formed.
            btn2.doClick();


            // The group makes the three buttons mutually exclusive; the listeners alone would not
            // clear the other buttons.
            ButtonGroup btnGroup = new ButtonGroup();
            btnGroup.add( btn1 );
            btnGroup.add( btn2 );
            btnGroup.add( btn3 );

            // The buttons are stacked vertically with spacing; the layout string has one entry for
            // each of the three buttons.
            JPanel btnPanel = new JPartitionPanel
            (
                true,
                "p,p,p",
                null,
                0,
                5,
                5
            );

            btnPanel.add( btn1 );
            btnPanel.add( btn2 );
            btnPanel.add( btn3 );

            // Stacks the two labels and the button panel. The spec's third entry differs from the
            // "p" entries used for the labels.
            JPanel wrapPanel = new JPartitionPanel
            (
                true,
                "p,p,r", null
            );
            JLabel label1 = new JLabel( "You have choosen to disable the selected instance metric(s).");
            JLabel label2 = new JLabel( "Do you want to:");
            wrapPanel.add( label1 );
            wrapPanel.add( label2 );
            wrapPanel.add( btnPanel );
         
            JPanel panel = new JPartitionPanel
            (
                 false,
                 "p,r",
                 null,
                 5,
                 10,
                 10
            );

            // The standard Swing question icon sits in its own column to the left of the text and
            // choices.
            panel.add
            ( 
                JPartitionPanel.merge
                (
                    "p",
                    true,
                    new Component[]
                    {
                        new JLabel( UIManager.getIcon( "OptionPane.questionIcon" ) ) 
                    } 
                )
            );
            panel.add( wrapPanel );

            getContentPane().add( panel );

        }

        /**
         * Nothing to release: the components and listeners belong to this dialog alone.
         */
        public void maCleanup()
        {
        }

        /**
         * Returns 2 unless the user picked another button; DisableAction reads it only after an OK
         * close.
         */
        public int getDisableOption()
        {
            return m_option;
        }
    }
}
