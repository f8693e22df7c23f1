package com.bradetec.ma.gui.util;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import modelobjects.layout.PartitionLayout;

/**
 * This is a convenience class that allows you to quickly specify a vertically-
 * or horizontally-oriented JPanel of JComponents, laid out with a PartitionLayout
 * built from an encoded layout string such as "p,r,p". Rows are added with the
 * <code>addRow</code> methods; each row fills as many partitions as the layout has,
 * using blank JPanels where there are fewer components than partitions.
 */
public class JPartitionPanel extends JPanel
{
  //
  // CONSTANTS
  //

    /** default orientation: horizontal. */
    private static final boolean DEFAULT_VERTICAL_LAYOUT  = false;

    /** default encoded layout: "p,r,p" partitions. */
    private static final String  DEFAULT_ENCODED_LAYOUT = "p,r,p";

    /** default gap size: 5. */
    public static final int      DEFAULT_GAP_SIZE = 5;

    /** default top/bottom edge gap size: 5. */
    public static final int      DEFAULT_TB_EDGE_GAP = 5;

    /** default left/right edge gap size: 5. */
    public static final int      DEFAULT_LR_EDGE_GAP = 5;

    /** border size: for instance, JSplitPane width. */
    public static final int      BORDER_SIZE = (new JSplitPane()).getWidth();

    /** default border insets. */
    public static final Insets   BORDER_INSETS = new Insets(
                                                     BORDER_SIZE,
                                                     BORDER_SIZE,
                                                     BORDER_SIZE,
                                                     BORDER_SIZE);

  //
  // CONSTRUCTORS
  //

    /**
     * Construction; uses default encoded layout "p,r,p", unnamed JPartitionPanel
     */
    public JPartitionPanel()
    {
        this(null);
    }

    /**
     * Construction; uses default encoded layout "p,r,p"
     */
    public JPartitionPanel(String title)
    {
        this(DEFAULT_VERTICAL_LAYOUT, DEFAULT_ENCODED_LAYOUT, title);
    }

    /**
     * Construction; uses default encoded layout
     */
    public JPartitionPanel(boolean vertical, String title)
    {
        this(vertical, DEFAULT_ENCODED_LAYOUT, title);
    }

    /**
     * Construction; uses default gap size of 5 px
     */
    public JPartitionPanel(boolean vertical,
                           String encodedLayout,
                           String title)
    {
        this(vertical, encodedLayout, title, DEFAULT_GAP_SIZE);
    }

    /**
     * Construction; uses the given gap size for the gap and both edge gaps
     */
    public JPartitionPanel(boolean vertical,
                           String  encodedLayout,
                           String  title,
                           int     gapSize)
    {
        this(vertical, encodedLayout, title,
             gapSize, gapSize, gapSize);
    }

    /**
     * Construction; generally the method of choice, as all parameters are specified
     */
    public JPartitionPanel(boolean vertical,
                           String  encodedLayout,
                           String  title,
                           int     gapSize,
                           int     tbEdgeGap,
                           int     lrEdgeGap)
    {
        // The layout is built before any border is set; every later addRow relies on it staying a
        // PartitionLayout.
        super(new PartitionLayout(vertical, encodedLayout, gapSize,
                                  tbEdgeGap, lrEdgeGap, null));

      // A null title leaves the panel without a border. Any other string, including "", gets a
      // titled border.
      if (title != null)
        this.setBorder(BorderFactory.createTitledBorder(title));
    }

    /**
     * Convenience method for adding an existing JComponent as a row in the partition panel
     */
    public JComponent addRow(JComponent compA)
    {
        // Passing a null label makes the next overload put an empty JLabel in the first partition,
        // so the component lands in the second partition.
        return addRow((JLabel)null, new JComponent[]{compA})[1];
    }

    /**
     * Convenience method for adding an existing JComponent as a row in the partition panel
     */
    public JComponent addRow(JLabel labelA, JComponent compA)
    {
        return addRow(labelA, new JComponent[]{compA})[1];
    }

    /**
     * Convenience method for adding an existing JComponent as a row in the partition panel
     */
    public JComponent addRow(String labelStr, JComponent compA)
    {
        return addRow(labelStr, compA, null);
    }

    /**
     * Convenience method for adding an existing JComponent as a row in the partition panel
     */
    public JComponent addRow(String labelStr, JComponent compA, String optMsg)
    {
        // optMsg always takes a partition, even when null, because a JLabel is created for it
        // either way. With the default "p,r,p" this makes label, component and message.
        return addRow(labelStr, new JComponent[]{compA, new JLabel(optMsg)})[1];
    }

    /**
     * Convenience method for adding an existing JComponent as a row in the partition panel
     */
    public JComponent addRow(JLabel labelA, JComponent compA, String optMsg)
    {
        return addRow(labelA, new JComponent[]{compA, new JLabel(optMsg)})[1];
    }

    /**
     * Convenience method for adding an existing sequence of JComponents as a row in the partition panel
     */
    public JComponent[] addRow(String labelStr, JComponent[] comps)
    {
        // The colon is appended here, so "Name" is shown as "Name:". A null label string gives an
        // empty label that still takes the first partition.
        return addRow(new JLabel((labelStr != null ? labelStr + ":" : "")), comps);
    }

    /**
     * Convenience method for adding an existing sequence of JComponents as a row in the partition panel
     */
    public JComponent[] addRow(JLabel labelA, JComponent[] comps)
    {
        // The label is always put in front, so a row has one more component than comps. Two
        // components give a three-entry array, with the label at index 0.
        JComponent[] compList = new JComponent[comps.length + 1];

    // populate the new list
        compList[0] = (labelA != null ? labelA : new JLabel());
    // [copy over the remaining entries]
        for (int i=1; i < compList.length; i++)
            compList[i] = comps[i - 1];

        return addRow(compList);
    }

    /**
     * Adds the components as a row, one per partition, filling unused partitions with
     * blank <code>JPanel</code>s, and returns the components passed in.
     *
     * If the row contains a <code>JScrollPane</code>, then all other components will be
     * hosted in nested <code>JPanel</code>s.
     *
     */
    public JComponent[] addRow(JComponent[] comps)
    {
        // A layout swapped in with setLayout makes this a no-op that returns an empty array, not
        // comps.
        if (! (this.getLayout() instanceof PartitionLayout))
            return new JComponent[0];

        // containsScrollPane dereferences comps before the null check in the loop below, so a null
        // array never reaches that check.
        boolean hasScrollPane = containsScrollPane(comps);

        // Exactly num components are added per row, one per partition. Extra components beyond the
        // partition count are dropped without error. Missing ones are filled with blank panels so
        // the next row starts aligned.
        int num = ((PartitionLayout) this.getLayout()).getNumPartitions();
        int i = 0;

        for (; num > 0; num--)
        {
            if (comps != null && i < comps.length)
            {
                // Once one scroll pane is in the row, every other component is wrapped. This keeps
                // non-scrolling components from being stretched to the same extent as the scroll
                // pane.
                if (hasScrollPane && ! (comps[i] instanceof JScrollPane))
                    add(internalWrap(comps[i++]));
                else
                    add(comps[i++]);
            }
            else
            {
                add(new JPanel());
            }
        }

        // Returns the caller's array unchanged, not the wrappers, so callers keep references to
        // their own components.
        return comps;
    }

    /**
     * Helper method that checks whether any of the components is a <code>JScrollPane</code>.
     */
    private boolean containsScrollPane(JComponent[] comps)
    {
      // look for any JScrollPanes
        for (int i=0; i < comps.length; i++)
        {
            if (comps[i] instanceof JScrollPane)
                return true;
        }
        return false;
    }

    /**
     * Internal wrapping method - wraps a component in a single-partition panel.
     */
    private JPanel internalWrap(JComponent comp)
    {
        // A vertical single "p" partition with zero gaps, so wrapping adds no spacing around the
        // component.
        JPanel wrappedPanel = new JPanel(new PartitionLayout(true, "p", 0, 0, 0, null));
        wrappedPanel.add(comp);
        return wrappedPanel;
    }

    public Border getPreferredBorder()
    {
        // Five pixels of empty space outside a raised bevel tinted with the panel's current
        // background. The result is not updated if the background changes later.
        return BorderFactory.createCompoundBorder(
                   BorderFactory.createEmptyBorder(5,5,5,5),
                   BorderFactory.createBevelBorder(BevelBorder.RAISED,
                       this.getBackground(), null,
                       this.getBackground(), null));
    }

    /**
     * This convenience method wraps a JComponent (such as a JPanel) with another JPartitionPanel
     * that performs horizontal stretching.
     *
     * (<b><b>NOTE:</b></b> This method should be called on <code>JPanel</code>s rather than
     *   <code>JFrame</code>s!)
     *
     * @param stretchComponent existing (resizing) component to wrap
     * @return wrapped comp
     */
    public static final JPartitionPanel wrap(JComponent stretchComponent)
    {
        // A vertical "p" layout with the default 5 px gaps on all sides.
        JPartitionPanel wrappedPanel = new JPartitionPanel(true, "p", null);
        wrappedPanel.add(stretchComponent);

        return wrappedPanel;
    }

    /**
     * This convenience method wraps a JPanel with another JPartitionPanel
     * that performs horizontal stretching.
     *
     * (<b><b>NOTE:</b></b> This method should be called on <code>JPanel</code>s rather than
     *   <code>JFrame</code>s!)
     *
     * @param stretchComponent existing (resizing) component to wrap
     * @return wrapped comp
     */
    public static final JPartitionPanel wrap(JPanel stretchComponent)
    {
        // This cast forces the JComponent overload. Without it the call would resolve back to this
        // method and recurse.
        return wrap((JComponent) stretchComponent);
    }

    /**
     * This convenience method merges components into a 1-row or 1-column
     * JPartitionPanel (depending on vertical setting) using the supplied encoded
     * layout. Null entries in the component array are replaced by blank JPanels.
     *
     * @param encodedLayout the relative partition space for each object
     * @param vertical <code>true</code> for vertical layout
     * @param comps array of components to merge
     * @return a new JPartitionPanel structured using the encoded layout
     */
    public static final JPartitionPanel merge(String  encodedLayout,
                                              boolean vertical,
                                              Component[] comps)
    {
        JPartitionPanel mergePanel = new JPartitionPanel(vertical, encodedLayout, null);
        // Components beyond the layout's partition count are still added here, unlike addRow,
        // which caps at the partition count. A null array throws.
        for (int i=0; i < comps.length; i++)
        {
            // A null entry is replaced by a blank panel so the later components keep their
            // partition positions.
            if (comps[i] == null)
                mergePanel.add(new JPanel());
            else
                mergePanel.add(comps[i]);
        }

        return mergePanel;
    }

    /**
     * This convenience method merges components into a 1-row or 1-column
     * JPartitionPanel (depending on vertical setting) using the supplied encoded
     * layout. Null entries in the component array are replaced by blank JPanels.
     *
     * @param encodedLayout the relative partition space for each object
     * @param vertical <code>true</code> for vertical layout
     * @param rowGap gap size
     * @param colTBGap top/bottom edge gap size
     * @param colLRGap left/right edge gap size
     * @param comps array of components to merge
     * @return a new JPartitionPanel structured using the encoded layout
     */
    public static final JPartitionPanel merge(String  encodedLayout,
                                              boolean vertical,
                                              int     rowGap,
                                              int     colTBGap,
                                              int     colLRGap,
                                              Component[] comps)
    {
        JPartitionPanel mergePanel = new JPartitionPanel(vertical, encodedLayout, null,
                                                         rowGap, colTBGap, colLRGap);
        for (int i=0; i < comps.length; i++)
        {
            if (comps[i] == null)
                mergePanel.add(new JPanel());
            else
                mergePanel.add(comps[i]);
        }

        return mergePanel;
    }
}
