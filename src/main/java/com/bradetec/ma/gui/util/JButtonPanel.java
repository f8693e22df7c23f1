package com.bradetec.ma.gui.util;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import modelobjects.layout.PartitionLayout;

/**
 * A row or column of buttons laid out with a PartitionLayout: each button takes its preferred
 * size, and a remainder added with addRemainder() takes up the free space, so buttons added
 * after it line up at the far end.
 */
public class JButtonPanel extends JPanel
{
    /**
     * Marks the filler added by addRemainder.
     */
    private static class Remainder extends JPanel
    {
    }

    private boolean m_vertical;

    /**
     * Construction; uses the default gap of 5 px between the buttons and at the edges
     */
    public JButtonPanel(boolean vertical)
    {
        // Gaps come from JPartitionPanel, so both panel kinds space their contents alike.
        this(vertical,
             JPartitionPanel.DEFAULT_GAP_SIZE,
             JPartitionPanel.DEFAULT_TB_EDGE_GAP,
             JPartitionPanel.DEFAULT_LR_EDGE_GAP);
    }

    /**
     * Construction
     * @param vertical true for a column of buttons, false for a row
     * @param gapSize gap between the buttons
     * @param tbEdgeGap gap at the top and bottom edges
     * @param lrEdgeGap gap at the left and right edges
     */
    public JButtonPanel(boolean vertical, int gapSize, int tbEdgeGap, int lrEdgeGap)
    {
        // Partition specs are set by updatePartitions after each add or remove.
        super(new PartitionLayout(vertical, "", gapSize, tbEdgeGap, lrEdgeGap, "JButtonPanel"));
        m_vertical = vertical;
    }

    /**
     * Adds a button for the action and returns it.
     */
    public JButton addButton(Action action)
    {
        JButton button = new JBasicButton(action);
        add(button);
        return button;
    }

    /**
     * Adds a filler that takes up the free space.
     */
    public void addRemainder()
    {
        // Only the Remainder type marks the filler; a plain JPanel would be given its preferred
        // size.
        add(new Remainder());
    }

    /**
     * Adds a separator line across the panel.
     */
    public void addSeparator()
    {
        // A separator runs across the panel, so it is horizontal in a column and vertical in a
        // row.
        add(new JSeparator(m_vertical ? JSeparator.HORIZONTAL : JSeparator.VERTICAL));
    }

    /**
     * Returns the button whose action has the given action command, or null.
     */
    public JButton getButton(String actionCommand)
    {
        if (actionCommand == null)
            return null;

        Component[] components = getComponents();
        for (int i = 0; i < components.length; i++)
        {
            if (components[i] instanceof JButton)
            {
                JButton button = (JButton) components[i];
                Action action = button.getAction();
                // With an action only its command key is compared, else the button's own command.
                Object command = (action != null) ? action.getValue(Action.ACTION_COMMAND_KEY) : button.getActionCommand();
                if (actionCommand.equals(command))
                    return button;
            }
        }
        return null;
    }

    /**
     * Returns the first button that is an instance of the class, or null.
     */
    public JButton getButton(Class buttonClass)
    {
        Component[] components = getComponents();
        // Components are searched in the order they were added, and the first match wins.
        for (int i = 0; i < components.length; i++)
        {
            if (buttonClass.isInstance(components[i]))
                return (JButton) components[i];
        }
        return null;
    }

    /**
     * Keeps one partition per component: remainders fill, everything else takes its preferred
     * size.
     */
    protected void addImpl(Component comp, Object constraints, int index)
    {
        super.addImpl(comp, constraints, index);
        // Specs are rebuilt from all components, so their count always equals the component count.
        updatePartitions();
    }

    public void remove(int index)
    {
        // AWT's remove(Component) also goes through this method, so both keep the specs current.
        super.remove(index);
        updatePartitions();
    }

    private void updatePartitions()
    {
        Component[] components = getComponents();
        int[] sizes = new int[components.length];
        for (int i = 0; i < components.length; i++)
        {
            // e.g. button, remainder, button gives PREFERRED, REMAINDER, PREFERRED, pushing the
            // last button to the far end.
            sizes[i] = (components[i] instanceof Remainder) ? PartitionLayout.REMAINDER : PartitionLayout.PREFERRED;
        }
        ((PartitionLayout) getLayout()).setPartitionSpecs(sizes);
    }
}
