package com.bradetec.ma.gui.runtime.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradetec.ma.gui.ConsoleFixture;
import com.bradetec.ma.gui.runtime.RuntimeFixture;
import com.bradetec.ma.gui.runtime.metrics.model.AggregateMetricsModel;
import com.bradetec.ma.gui.runtime.metrics.model.MetricsModel;
import com.bradetec.ma.gui.runtime.util.AbstractNode;
import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.plugin.IMonitorPlugin;
import com.bradetec.mf.common.metrics.IMetricIdentity;
import com.bradetec.mf.common.metrics.IMetricInfo;
import com.bradetec.mf.common.metrics.MetricsFactory;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 13: a component's metric enabled and watched; a collection's metrics aggregated.
 */
public class MetricsTest extends ConsoleFixture
{
    private RuntimeFixture m_fixture;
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
        AbstractNode total = node(model, "requests.Total");
        assertFalse(total.isEnabled());

        onEdt(() -> {
            model.enableMetric(total);
            return null;
        });
        assertTrue(total.isEnabled());

        m_window = onEdt(() -> MetricsWatchWindow.getWatchWindow((short) 2, model.getComponentName()));
        m_fixture.show(m_window);
        onEdt(() -> {
            m_window.addWatch(((IMetricInfo) total.getUserObject()).getMetricIdentity(), model);
            return null;
        });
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
        assertEquals("/Components/Monitor1", model.getCollectionConfigID());

        m_window = onEdt(() -> AggregateMetricsWatchWindow.getWatchWindow(model.getComponentName()));
        m_fixture.show(m_window);
        // the largest heap of the stand-in's process, the same for both members
        IMetricIdentity max = MetricsFactory.createMetricIdentity("memory.Max");
        onEdt(() -> {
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
        assertEquals(2 * maximum, values.get("Total").longValue());
    }

    private static AbstractNode node(MetricsModel model, String metric)
    {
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
