/*
 * Tests that PartitionLayout splits a panel's width or height into fixed, preferred and remainder
 * parts. Three boxes with known preferred sizes are placed with a gap of 5 between parts and at
 * the edges, and the preferred size and each child's bounds are checked.
 */
package modelobjects.layout;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;

import org.junit.Test;

public class PartitionLayoutTest {

    private static JPanel box(int w, int h) {
        JPanel p = new JPanel();
        p.setPreferredSize(new Dimension(w, h));
        return p;
    }

    /**
     * Preferred sizes are 40x20, 60x30 and 80x10; the layouts use only the sizes along their own
     * axis.
     */
    private final JPanel a = box(40, 20), b = box(60, 30), c = box(80, 10);

    private JPanel panel(boolean vertical, String spec) {
        // The 5 is used both between children and as the margin at each edge.
        JPanel parent = new JPanel(new PartitionLayout(vertical, spec, 5));
        parent.add(a);
        parent.add(b);
        parent.add(c);
        return parent;
    }

    @Test
    public void fixedPreferredAndRemainderPackets() {
        JPanel parent = panel(PartitionLayout.LEFT_TO_RIGHT, "100, P, R");
        // 100 + 60 + 80 + two gaps, plus an edge gap on each side
        assertEquals(new Dimension(260, 40), parent.getPreferredSize());

        parent.setSize(400, 100);
        parent.doLayout();
        // Across the axis each child fills the panel less two edge gaps: 100 - 10 = 90.
        assertEquals(new Rectangle(5, 5, 100, 90), a.getBounds());
        // b starts after the edge gap, the fixed 100 and one gap: 5 + 100 + 5 = 110.
        assertEquals(new Rectangle(110, 5, 60, 90), b.getBounds());
        // the remainder takes what is left: 400 - 5 - 175
        assertEquals(new Rectangle(175, 5, 220, 90), c.getBounds());
    }

    @Test
    public void verticalLayoutPartitionsTheHeight() {
        // The spec may be written without commas, as shown by the decodeSizes check just below.
        JPanel parent = panel(PartitionLayout.TOP_TO_BOTTOM, "PPR");
        assertArrayEquals(new int[] { PartitionLayout.PREFERRED, PartitionLayout.PREFERRED,
            PartitionLayout.REMAINDER }, PartitionLayout.decodeSizes("PPR"));
        // Width is the widest child plus two edges: 80 + 10 = 90. Height is 20 + 30 + 10 plus four
        // gaps = 80.
        assertEquals(new Dimension(90, 80), parent.getPreferredSize());

        parent.setSize(100, 200);
        parent.doLayout();
        assertEquals(new Rectangle(5, 5, 90, 20), a.getBounds());
        assertEquals(new Rectangle(5, 30, 90, 30), b.getBounds());
        // c starts at 30 + 30 + 5 = 65 and fills the rest less the bottom gap: 200 - 5 - 65 = 130.
        assertEquals(new Rectangle(5, 65, 90, 130), c.getBounds());
    }
}
