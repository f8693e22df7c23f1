/*
 * Shows watched metrics in a vertical split pane, with a table at the bottom and tabbed bar
 * ("Latest") and line ("History") charts at the top, and takes value updates as an IMetricWatcher.
 * addWatch makes one MetricValue per source ObjectName and metric identity, puts it in the table
 * and both charts, and subscribes to the model. valueUpdated finds that MetricValue again, stores
 * the new value and timestamp, and refreshes the table row and charts. removeWatch undoes each of
 * these steps, and refreshWatch asks the source's model to fetch values again. maCleanup detaches
 * every listener and nulls the maps, charts and actions, so it ends the panel's use.
 */
package com.bradetec.ma.gui.runtime.metrics;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.PreferenceManager;
import com.bradetec.ma.gui.runtime.metrics.model.AbstractMetricsModel;
import com.bradetec.ma.gui.runtime.metrics.model.IMetricWatcher;
import com.bradetec.ma.gui.runtime.metrics.model.IValueUpdatedEvent;
import com.bradetec.ma.gui.runtime.metrics.model.MetricsModel;
import com.bradetec.ma.gui.runtime.metrics.model.ValueUpdatedEvent;
import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.gui.table.ModelListTableModel;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.ColorSeries;
import com.bradetec.ma.gui.util.ExtendedImageIcon;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.JBasicMenuItem;
import com.bradetec.ma.gui.util.JMAFrame;
import modelobjects.util.swing.PopupMenuShower;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.mf.common.metrics.IMetricIdentity;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.management.ObjectName;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MetricsWatchPanel extends JSplitPane implements IMetricWatcher
{
    /**
     * Palette behind m_colors; each new watch takes the next color from the ColorSeries built from
     * it.
     */
    protected static Color [] sm_listColors =
    {
        Color.red,
        Color.green,
        Color.blue,
        Color.orange,
        Color.darkGray,
        Color.cyan,
        Color.pink,
        Color.yellow,
        Color.magenta,
        Color.black,
    };

    /**
     * Scope given at construction; passed to the table and returned by getWatchScope.
     */
    protected short m_scope;
    protected MetricsTable m_table;
    protected MetricsLineChart m_chartLine;
    protected MetricsBarChart m_chartBar;
    /**
     * The source name and metric identity together identify a watch, so a second addWatch for the
     * same pair finds the existing MetricValue and does nothing.
     */
    protected HashMap m_subscriptions = new HashMap(); // of ObjectName -> HashMap of IMetricIdentity -> MetricValue
    /**
     * The count sits in a one-element int array so it can be changed in place without putting the
     * entry back. For example, two watches on one source give a count of 2, and the entry is
     * dropped when removeWatch brings it back to 0.
     */
    protected HashMap m_modelMap = new HashMap(); // of ObjectName -> Object[]{AbstractMetricsModel, int[]{number of watches}}

    /**
     * These same instances are enabled and disabled by the table's selection listener.
     */
    protected RemoveWatchAction m_removeAction = new RemoveWatchAction(this);
    protected RefreshWatchAction m_refreshAction = new RefreshWatchAction(this);

    /**
     * Filled by maInitialize from preferences (defaults 30 and 500) and changed through the
     * setters below.
     */
    protected int m_pollFrequency;
    protected int m_nMaxPoints;

    protected ColorSeries m_colors = new ColorSeries(sm_listColors);
    private JTabbedPane m_paneTabs;

    public MetricsWatchPanel(short scope)
    {
        // Vertical split: the charts tab pane goes in the top part and the table in the bottom
        // part.
        super(JSplitPane.VERTICAL_SPLIT);
        m_scope = scope;
        createGui(scope);
    }

    protected void createGui(short scope)
    {
        setOneTouchExpandable(true);

        m_table = createTable(scope);

        // Both charts start with empty lists and only get series when addWatch adds values.
        m_chartLine = new MetricsLineChart(new ArrayList());
        m_chartLine.init();
        m_chartLine.setBackground(getBackground());

        m_chartBar = new MetricsBarChart(new ArrayList());
        m_chartBar.init();
        m_chartBar.setBackground(getBackground());

        m_paneTabs = new JTabbedPane();
        m_paneTabs.addTab("Latest", ResourceManager.getIcon(getClass(), "viewbarchart"), m_chartBar);
        m_paneTabs.addTab("History", ResourceManager.getIcon(getClass(), "viewlinechart"), m_chartLine);
        m_paneTabs.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

        this.add(m_paneTabs, JSplitPane.TOP);
        this.add(m_table, JSplitPane.BOTTOM);

        // add context menu to table
        final JPopupMenu menu = new JPopupMenu();
        // Location 2 is the only value for which getSelectedMenuItems builds items.
        JComponent [] childs = getSelectedMenuItems(2);
        for(int i = 0; i < childs.length; ++i)
        {
            menu.add(childs[i]);
        }

        m_table.getTable().addMouseListener(new PopupMenuShower(m_table.getTable(), menu));

        // enable/disable actions based on selection
        m_table.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Events fired while the selection is still changing are skipped, so the actions
                // are toggled once per finished change.
                if(e.getValueIsAdjusting())
                {
                    return;
                }

                // Both actions are enabled only while at least one table row is selected.
                m_refreshAction.setEnabled(m_table.getTable().getSelectedRowCount() > 0);
                m_removeAction.setEnabled(m_table.getTable().getSelectedRowCount() > 0);
            }
        });
    }

    /**
     * Factory method so a subclass can supply its own table for the given scope.
     */
    protected MetricsTable createTable(short scope)
    {
        return new MetricsTable(this, scope);
    }

    /**
     * The divider is set as a ratio of the height at each layout until the pane is shown, so it
     * follows the window's sizing before then; 0.7 gives the charts about 70% of the height.
     */
    public void doLayout()
    {
        if(!isShowing() && getHeight() > 0)
        {
            this.setDividerLocation(0.7);
        }
        super.doLayout();
    }

    /**
     * Reads the "preferences.metrics" section and falls back to 30 seconds and 500 points when a
     * key is missing.
     */
    protected void maInitialize()
    {
        PreferenceManager manager = PreferenceManager.getInstance();
        m_pollFrequency = manager.getInt("preferences.metrics", "pollFrequencySecs", 30);
        m_nMaxPoints = manager.getInt("preferences.metrics", "defaultMaxPlotPoints", 500);
    }

    /**
     * For each subscribed source, the model is taken from m_modelMap and every identity is
     * unsubscribed. This needs each source in m_subscriptions to have an entry in m_modelMap,
     * which addWatch and removeWatch keep in step. It also needs the stored model to be a
     * MetricsModel for the cast.
     */
    protected void maCleanup()
    {
        // removing metrics listeners
        Iterator outterIter = m_subscriptions.entrySet().iterator();
        while(outterIter.hasNext())
        {
            Map.Entry mapEntry = (Map.Entry)outterIter.next();
            ObjectName owner = (ObjectName)mapEntry.getKey();
            HashMap subscriptions = (HashMap)mapEntry.getValue();

            Object [] arrMapEntry = (Object [])m_modelMap.get(owner);
            MetricsModel model = (MetricsModel)arrMapEntry[0];

            Iterator iter = subscriptions.keySet().iterator();
            while(iter.hasNext())
            {
                IMetricIdentity metricId = (IMetricIdentity)iter.next();
                model.removeValueListener(metricId, this);
            }

            subscriptions.clear();
        }

        // clean out refs
        m_subscriptions.clear();
        // Nulling the maps and components means no other method of the panel can run after
        // cleanup.
        m_subscriptions = null;
        m_modelMap.clear();
        m_modelMap = null;

        // remove any listeners or other resources from model
        m_chartLine.close();
        m_chartLine = null;
        m_chartBar.close();
        m_chartBar = null;

        m_paneTabs.removeAll();
        m_paneTabs = null;
        m_removeAction = null;
        m_refreshAction = null;

        // The table is cleaned only if it is still present.
        if(m_table != null)
        {
            m_table.maCleanup();
            m_table = null;
        }
    }

    public int getMetricCount()
    {
        return m_table.getMetricCount();
    }

    /**
     * Builds a fresh set of menu components on each call, but reuses the shared remove action. Any
     * location other than 2 returns null.
     */
    public JComponent [] getSelectedMenuItems( int location )
    {
        JComponent [] arrItems = null;

        // table context menu
        if(location == 2)
        {
            arrItems = new JComponent []
            {
                new JBasicMenuItem(new OptionsAction(this)),
                new JSeparator(),
                new JBasicMenuItem(m_removeAction),
            };
        }

        return arrItems;
    }

    /**
     * Turns the table's selected MetricValue collection into a typed array; an empty selection
     * gives a zero-length array.
     */
    private MetricValue[] getSelectedRowValues()
    {
        Collection collMetrics = m_table.getSelectedRowValues();
        MetricValue [] values = (MetricValue [])collMetrics.toArray(new MetricValue [collMetrics.size()]);
        return values;
    }

    //=======================================================================
    // IMetricWatcher interface
    //=======================================================================
    public void addWatch(IMetricIdentity metricId, AbstractMetricsModel model)
    {
        // The component name of the model is the key for both maps.
        ObjectName source = model.getComponentName();
        HashMap subscriptions = (HashMap)m_subscriptions.get(source);
        if(subscriptions == null)
        {
            subscriptions = new HashMap();
            m_subscriptions.put(source, subscriptions);
        }

        MetricValue metricValue = (MetricValue)subscriptions.get(metricId);
        // if matching metric value found, don't create another entry
        if(metricValue == null)
        {
            // The model entry is made on the first watch for a source. A later call with another
            // model for the same source only uses that model for addValueListener; the stored one
            // is kept.
            Object [] arrMapEntry = (Object [])m_modelMap.get(source);
            if(arrMapEntry == null)
            {
                arrMapEntry = new Object [] {model, new int [] {0}};
                m_modelMap.put(source, arrMapEntry);
            }

            int [] counter = (int [])arrMapEntry[1];
            // The count goes up only for a new pair, so repeated addWatch calls for the same pair
            // do not raise it.
            counter[0] += 1;

            metricValue = new MetricValue(source, metricId);

            // The color is set once per watch so the table and both charts can show the same
            // series in the same color.
            Color color = m_colors.getNextColor();
            metricValue.setColorId(color);

            subscriptions.put(metricId, metricValue);

            ((IModelTableModel)m_table.getModel()).addRow(metricValue);
            m_chartLine.add(metricValue);
            m_chartBar.add(metricValue);

            // listen to the model for updated values
            model.addValueListener(metricId, this);
        }
    }

    public void valueUpdated(IValueUpdatedEvent valueEvent)
    {
        // Needs the concrete ValueUpdatedEvent to read the source, metric identity, value and
        // timestamp.
        ValueUpdatedEvent evt = (ValueUpdatedEvent)valueEvent;

        HashMap subscriptions = (HashMap)m_subscriptions.get(evt.getSource());
        // Events for a source or metric that is no longer watched, for example after removeWatch,
        // fall through without effect.
        if(subscriptions != null)
        {
            MetricValue metricValue = (MetricValue)subscriptions.get(evt.getMetricId());
            if(metricValue != null)
            {
                // The row index is looked up first; the table is told of a change only when the
                // value has a row (index 0 or more).
                int iRow = ((IModelTableModel)m_table.getModel()).getIndexOf(metricValue);
                metricValue.setValue(evt.getValue());
                metricValue.setCurrency(evt.getCurrencyTimestamp());

                Helper.logDebugMessage(metricValue.toDebug());

                if(iRow >= 0)
                {
                    // update gui
                    ((ModelListTableModel)m_table.getModel()).rowChanged(iRow);
                }

                // The line chart gets the changed value itself, while the bar chart's update is
                // called with no argument.
                m_chartLine.update(metricValue);
                m_chartBar.update();
            }
        }
    }

    public short getWatchScope()
    {
        return m_scope;
    }

    public int getPollFrequency()
    {
        return m_pollFrequency;
    }

    public void setPollFrequency(int freq)
    {
        m_pollFrequency = freq;
    }

    public int getMaxPoints()
    {
        return m_nMaxPoints;
    }

    public void setMaxPoints(int points)
    {
        m_nMaxPoints = points;
    }


    /**
     * Null elements are skipped. Every other element must be a watch in place now, since both maps
     * are read with no null checks.
     */
    public void removeWatch(MetricValue[] values)
    {
        for(int i = 0; i < values.length; ++i)
        {
            if(values[i] != null)
            {
                ObjectName source = values[i].getSourceName();
                IMetricIdentity metricId = values[i].getMetricIdentity();

                // remove from subscriptions list
                HashMap subscriptions = (HashMap)m_subscriptions.get(source);
                subscriptions.remove(metricId);
                // An empty inner map is removed so that later events for that source are ignored
                // at the first lookup.
                if(subscriptions.size() == 0)
                {
                    m_subscriptions.remove(source);
                }

                // remove from model reference
                Object [] arrMapEntry = (Object [])m_modelMap.get(source);
                // The model is read before its entry may be removed, so unsubscribing still works
                // when the count reaches 0.
                MetricsModel model = (MetricsModel)arrMapEntry[0];
                int [] counter = (int [])arrMapEntry[1];
                counter[0] -= 1;
                if(counter[0] == 0)
                {
                    m_modelMap.remove(source);
                }

                // remove metric listener from model
                model.removeValueListener(metricId, this);

                // remove from chart
                m_chartLine.remove(values[i]);
                m_chartBar.remove(values[i]);

                ((IModelTableModel)m_table.getModel()).delete(values[i]);
            }
        }
    }

    /**
     * Makes one refreshMetricValues call per value, each with a single-element identity array, on
     * the model stored for that value's source.
     */
    public void refreshWatch(MetricValue[] values)
    {
        // refresh selected watches
        for(int i = 0; i < values.length; ++i)
        {
            if(values[i] != null)
            {
                ObjectName source = values[i].getSourceName();
                IMetricIdentity metricId = values[i].getMetricIdentity();

                // update model
                Object [] arrMapEntry = (Object [])m_modelMap.get(source);
                MetricsModel model = (MetricsModel)arrMapEntry[0];
                model.refreshMetricValues(new IMetricIdentity []{metricId});
            }
        }
    }

    //=======================================================================
    // Actions
    //=======================================================================
    public static class OptionsAction extends BasicGuiAction
    {
        private final MetricsWatchPanel panel;

        public OptionsAction(MetricsWatchPanel panel)
        {
            super("MetricsWatchWindow.options");
            this.panel = panel;
        }

        public void actionPerformed(ActionEvent evt)
        {
            try
            {
                // Finds the enclosing JMAFrame to own the dialog; this gives null if the panel is
                // not inside one.
                JMAFrame frame = (JMAFrame)SwingUtilities.getAncestorOfClass(JMAFrame.class, panel);

                JMetricsWatchOptionsDialog dialog = new JMetricsWatchOptionsDialog(frame);
                // Model is an inner class of the dialog, so it is made through this dialog
                // instance and bound to the panel.
                JMetricsWatchOptionsDialog.Model model = dialog.new Model(panel);
                dialog.editInstance(null, model, false);
                dialog.setVisible(true);
            }
            catch(Exception e)
            {
                // Any exception while building or showing the dialog goes to the console's message
                // display and is not thrown on.
                MgmtConsole.getMgmtConsole().notifyMessage(3, "Failed to edit metrics watch properties", e, true);
            }
        }
    }

    public static class RefreshWatchAction extends BasicGuiAction
    {
        private final MetricsWatchPanel panel;

        public RefreshWatchAction(MetricsWatchPanel panel)
        {
            super("MetricsWatchWindow.refresh");
            this.panel = panel;
        }

        public void actionPerformed(ActionEvent evt)
        {
            // Acts on the rows selected when the action fires.
            panel.refreshWatch(panel.getSelectedRowValues());
        }
    }

    public static class RemoveWatchAction extends BasicGuiAction
    {
        private final MetricsWatchPanel panel;

        public RemoveWatchAction(MetricsWatchPanel panel)
        {
            super("MetricsWatchWindow.remove");
            this.panel = panel;

            // The icon is the metric icon with a delete overlay drawn over it.
            putValue(Action.SMALL_ICON, new ExtendedImageIcon(ResourceManager.getIcon(getClass(), "metric"),
                                                              ResourceManager.getIcon(getClass(), "deleteoverlay")));
        }

        public void actionPerformed(ActionEvent evt)
        {
            panel.removeWatch(panel.getSelectedRowValues());
        }
    }

}
