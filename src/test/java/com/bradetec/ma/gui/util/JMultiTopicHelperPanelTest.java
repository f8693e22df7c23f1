/*
 * Tests the multi-topic helper panel in both directions. One test types a qualifier and topic
 * names to build a MultiTopic. The other shows an existing MultiTopic's qualifier and members.
 * Panels are built and read on the event thread through the ConsoleFixture helpers, and each add
 * is confirmed by polling the table's row count.
 */
package com.bradetec.ma.gui.util;

import static com.bradetec.ma.gui.ConsoleFixture.button;
import static com.bradetec.ma.gui.ConsoleFixture.click;
import static com.bradetec.ma.gui.ConsoleFixture.find;
import static com.bradetec.ma.gui.ConsoleFixture.onEdt;
import static com.bradetec.ma.gui.ConsoleFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import progress.message.jclient.DestinationFactory;
import progress.message.jclient.MultiTopic;

/**
 * Job 16: the multi-topic helper builds a MultiTopic from topic names sharing one qualifier.
 */
public class JMultiTopicHelperPanelTest
{
    @Test
    public void topicsAddedUnderAGroupNameMakeTheMultiTopicAndLockTheQualifier() throws Exception
    {
        // No owner is passed, and TYPE_ALL is the dialog type used.
        JMultiTopicHelperPanel panel = onEdt(() -> new JMultiTopicHelperPanel(null, JMultiTopicHelperDialog.TYPE_ALL));
        JComboBox qualifier = find(panel, JComboBox.class);
        // Index 0 is the qualifier value field and index 1 is the new topic's name field, in the
        // order textFields() finds them.
        List<JTextField> fields = textFields(panel);
        onEdt(() -> {
            // Choosing "Group Name" with value G1 makes each member carry the {group:G1} prefix.
            qualifier.setSelectedItem("Group Name");
            fields.get(0).setText("G1");
            return null;
        });

        // The last argument is the row count expected after this add, so it counts all topics
        // added so far: 1, then 2.
        addTopic(panel, fields.get(1), "prices", 1);
        addTopic(panel, fields.get(1), "news", 2);

        // Members are joined with commas in the order they were added, and each carries the shared
        // qualifier, for example {group:G1}prices.
        assertEquals("{group:G1}prices,{group:G1}news", panel.getResult().getTopicName());
        // Once the table holds topics, the qualifier choice and its value are disabled, so every
        // member keeps the same qualifier.
        assertFalse(onEdt(qualifier::isEnabled));
        assertFalse(onEdt(fields.get(0)::isEnabled));
    }

    @Test
    public void anExistingMultiTopicShowsItsMembersAndTheirQualifier() throws Exception
    {
        // Both members share the routing qualifier N1, which the panel should show as "Routing
        // Node" with the value N1.
        MultiTopic topic = (MultiTopic) DestinationFactory.createTopic("{routing:N1}a,{routing:N1}b");
        JMultiTopicHelperPanel panel = onEdt(() -> new JMultiTopicHelperPanel(null, false, topic, JMultiTopicHelperDialog.TYPE_SEND));

        assertEquals("Routing Node", onEdt(() -> find(panel, JComboBox.class).getSelectedItem()));
        assertEquals("N1", onEdt(() -> textFields(panel).get(0).getText()));
        // Two members in the topic name give two table rows.
        assertEquals(2, (int) onEdt(() -> find(panel, JTable.class).getRowCount()));
    }

    /**
     * The name is set on the event thread and Add is clicked, then the table is polled until it
     * holds the expected total number of rows.
     */
    private static void addTopic(JMultiTopicHelperPanel panel, JTextField name, String topic, int rows) throws Exception
    {
        onEdt(() -> {
            name.setText(topic);
            return null;
        });
        click(button(panel, "Add"));
        JTable table = find(panel, JTable.class);
        waitUntil(topic + " added", () -> table.getRowCount() == rows);
    }

    /** The qualifier name, then the new topic's name. */
    private static List<JTextField> textFields(Container container)
    {
        // Searches depth first in component order. A JTextField is collected before the Container
        // check, so the search does not descend into it.
        List<JTextField> fields = new ArrayList<>();
        for (Component c : container.getComponents())
        {
            if (c instanceof JTextField)
                fields.add((JTextField) c);
            else if (c instanceof Container)
                fields.addAll(textFields((Container) c));
        }
        return fields;
    }
}
