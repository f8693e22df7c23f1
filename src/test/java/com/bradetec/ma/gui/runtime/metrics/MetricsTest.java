/*
 * Checks metric monitoring in the Manage tab: enabling a component's metric and watching it,
 * aggregating a collection's members, applying the poll frequency set in the options dialog, and
 * drawing a value beyond the int range in the history chart. A RuntimeFixture connects for each
 * test. Its plugin() walks the Manage tree to a runtime plug-in, whose monitor model supplies the
 * metrics. Watch windows are shown through the fixture so that its close() disposes them, and
 * values are awaited by polling the window's table rows.
 */
package com.bradetec.ma.gui.runtime.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradetec.ma.gui.ConsoleFixture;
import com.bradetec.ma.gui.PreferenceManager;
import com.bradetec.ma.gui.runtime.RuntimeFixture;
import com.bradetec.ma.gui.runtime.metrics.model.AggregateMetricsModel;
import com.bradetec.ma.gui.runtime.metrics.model.MetricsModel;
import com.bradetec.ma.gui.runtime.util.AbstractNode;
import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.plugin.IMonitorPlugin;
import com.bradetec.mf.common.metrics.IMetricIdentity;
import com.bradetec.mf.common.metrics.IMetricInfo;
import com.bradetec.mf.common.metrics.MetricsFactory;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 13: a component's metric enabled and watched; a collection's metrics aggregated.
 */
public class MetricsTest extends ConsoleFixture
{
    private RuntimeFixture m_fixture;
    /**
     * Shown through m_fixture.show(), so the fixture disposes it when it closes.
     */
    private MetricsWatchWindow m_window;

    @Before
    public void connect() throws Exception
    {
        m_fixture = new RuntimeFixture(m_console);
    }

    @After
    public void close() throws Exception
    {
        m_fixture.close();
    }

    @Test
    public void enabledMetricIsWatchedWithTheComponentsValue() throws Exception
    {
        IMonitorPlugin broker = (IMonitorPlugin) m_fixture.plugin("/Containers/Container1/Broker1");
        MetricsModel model = (MetricsModel) broker.getMonitorModel("_Metrics");
        // Found in the model's metric tree by identity name; it starts disabled, so the enable can
        // be seen.
        AbstractNode total = node(model, "requests.Total");
        assertFalse(total.isEnabled());

        onEdt(() -> {
            model.enableMetric(total);
            return null;
        });
        // The node reports enabled as soon as enableMetric returns on the event thread.
        assertTrue(total.isEnabled());

        m_window = onEdt(() -> MetricsWatchWindow.getWatchWindow((short) 2, model.getComponentName()));
        m_fixture.show(m_window);
        onEdt(() -> {
            m_window.addWatch(((IMetricInfo) total.getUserObject()).getMetricIdentity(), model);
            return null;
        });
        // The window's table has one row per watch, and row 0 is this metric.
        IModelTableModel rows = (IModelTableModel) m_window.m_panelMetrics.m_table.getModel();
        // the requests the console made to Broker1, the enable among them
        waitUntil("a value", () -> ((MetricValue) rows.getRowModel(0)).getValue() != null);
        assertTrue(((MetricValue) rows.getRowModel(0)).getValue().longValue() > 0);
    }

    @Test
    public void collectionsMetricIsWatchedAsTotalAverageMaximumAndMinimumOfItsMembers() throws Exception
    {
        IMonitorPlugin monitor = (IMonitorPlugin) m_fixture.plugin("/Containers/Container1/Monitor1");
        AggregateMetricsModel model = (AggregateMetricsModel) monitor.getMonitorModel("_AggregateMetrics");
        // The model identifies the collection by its configuration ID.
        assertEquals("/Components/Monitor1", model.getCollectionConfigID());

        m_window = onEdt(() -> AggregateMetricsWatchWindow.getWatchWindow(model.getComponentName()));
        m_fixture.show(m_window);
        // the largest heap of the stand-in's process, the same for both members
        IMetricIdentity max = MetricsFactory.createMetricIdentity("memory.Max");
        onEdt(() -> {
            // One watch on a collection adds a row per aggregation type, and all four rows must
            // get values.
            m_window.addWatch(max, model);
            return null;
        });
        IModelTableModel rows = (IModelTableModel) m_window.m_panelMetrics.m_table.getModel();
        Map<String, Long> values = new HashMap<>();
        waitUntil("four values", () -> {
            values.clear();
            for (int i = 0; i < rows.getRowCount(); i++)
            {
                MetricValue value = (MetricValue) rows.getRowModel(i);
                // described as "metric [source] (aggregation type)"
                String description = value.getMetricDescription();
                if (value.getValue() != null)
                    values.put(description.substring(description.lastIndexOf('(') + 1, description.length() - 1), value.getValue());
            }
            return values.size() == 4;
        });
        long maximum = values.get("Maximum").longValue();
        assertTrue(maximum > 0);
        assertEquals(maximum, values.get("Minimum").longValue());
        assertEquals(maximum, values.get("Average").longValue());
        // Equal minimum, average and maximum, with a total of twice the maximum, means two members
        // reporting the same value.
        assertEquals(2 * maximum, values.get("Total").longValue());
    }

    @Test
    public void watchWindowPollsAtTheFrequencyItsOptionsSet() throws Exception
    {
        // the preferences poll every second
        PreferenceManager.getInstance().setInt("preferences.metrics", "pollFrequencySecs", 1, false);
        IMonitorPlugin broker = (IMonitorPlugin) m_fixture.plugin("/Containers/Container1/Broker1");
        MetricsModel model = (MetricsModel) broker.getMonitorModel("_Metrics");
        m_window = onEdt(() -> MetricsWatchWindow.getWatchWindow((short) 2, model.getComponentName()));
        m_fixture.show(m_window);
        // enabled on every runtime from the start
        onEdt(() -> {
            m_window.addWatch(MetricsFactory.createMetricIdentity("memory.Used"), model);
            return null;
        });
        IModelTableModel rows = (IModelTableModel) m_window.m_panelMetrics.m_table.getModel();
        // The row object is kept and read again later, because its value and currency are updated
        // in place by the polls.
        MetricValue used = (MetricValue) rows.getRowModel(0);
        waitUntil("a value", () -> used.getValue() != null);

        click(popupItem(m_window.m_panelMetrics.m_table.getTable(), "Options..."));
        Dialog options = waitForDialog("Metrics Watch Options");
        JTextField poll = field(options, "Poll Frequency");
        assertTrue("poll frequency not editable", poll.isEditable());
        onEdt(() -> {
            // Set as text in the options dialog; the preference stays at one second.
            poll.setText("10");
            return null;
        });
        click(button(options, "OK"));
        waitUntil("options closed", () -> !options.isShowing());

        // the poll already set for a second after the last one, then the window's own 10 seconds
        long polled = nextPoll(used, used.getCurrency().longValue());
        // The first call passes the poll already due at the old rate, so the gap to the next one
        // is the new rate.
        long next = nextPoll(used, polled);
        // 9500 ms leaves half a second of slack under the 10 seconds set.
        assertTrue((next - polled) + " ms between polls", next - polled >= 9500);
    }

    @Test
    public void valueAboveTwoToThe31IsDrawnInsideTheHistoryChart() throws Exception
    {
        // the largest heap of a server given 6 GB
        long value = 6312427520L;
        MetricValue max = new MetricValue(m_fixture.plugin("/Containers/Container1/Broker1").getRuntimeName(),
            MetricsFactory.createMetricIdentity("memory.Max"));
        max.setColorId(Color.red);
        max.setValue(value);
        max.setCurrency(System.currentTimeMillis());
        boolean drawn = onEdt(() -> {
            MetricsLineChart history = new MetricsLineChart(new ArrayList());
            // init() runs before the value is added, and the size matches the 400 by 250 image
            // that the chart paints into.
            history.init();
            history.add(max);
            history.setSize(400, 250);
            // Painting goes to an off-screen image, so no window is needed.
            Graphics2D g = new BufferedImage(400, 250, BufferedImage.TYPE_INT_RGB).createGraphics();
            history.paint(g);
            g.dispose();
            // painting keeps the markers drawn inside the plot as hot spots
            for (int x = 0; x < 400; x++)
            {
                for (int y = 0; y < 250; y++)
                {
                    if (history.getHotSpotMap().findEntityAt(new Point(x, y)) != null)
                        return true;
                }
            }
            return false;
        });
        assertTrue("no point drawn inside the chart", drawn);
    }

    /**
     * The time of the first value polled after the time, waiting up to 15 seconds for it.
     */
    private static long nextPoll(MetricValue value, long after) throws Exception
    {
        // The deadline of 15 seconds leaves room for one 10-second poll.
        long end = System.currentTimeMillis() + 15000;
        // A currency strictly greater than after means a newer poll; it is checked every 20 ms.
        while (value.getCurrency().longValue() <= after)
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no poll after " + after);
            Thread.sleep(20);
        }
        return value.getCurrency().longValue();
    }

    private static AbstractNode node(MetricsModel model, String metric)
    {
        // Walks the model's tree depth first and compares only nodes holding IMetricInfo, by
        // identity name; the first match wins.
        Enumeration nodes = ((AbstractNode) model.getRoot()).depthFirstEnumeration();
        while (nodes.hasMoreElements())
        {
            AbstractNode node = (AbstractNode) nodes.nextElement();
            if (node.getUserObject() instanceof IMetricInfo
                && metric.equals(((IMetricInfo) node.getUserObject()).getMetricIdentity().getName()))
                return node;
        }
        throw new AssertionError("no metric " + metric);
    }
}
