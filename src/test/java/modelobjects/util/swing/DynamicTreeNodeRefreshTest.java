/*
 * Checks that a refresh of the directory tree window picks up a folder made after the tree was
 * shown and puts its node in name order. The Swing work runs on the event thread through
 * invokeAndWait, and the temporary folder rule removes the directories afterwards.
 */
package modelobjects.util.swing;

import static org.junit.Assert.*;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DynamicTreeNodeRefreshTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void refreshAddsTheNodeOfANewDirectory() throws Exception {
        File root = folder.getRoot();
        new File(root, "b").mkdir();
        new File(root, "d").mkdir();
        SwingUtilities.invokeAndWait(() -> {
            DynamicTreeNodeTest frame = new DynamicTreeNodeTest(root);
            frame.tree.expandRow(0);
            // "c" is made after the tree is expanded, so only the refresh can show it.
            assertTrue(new File(root, "c").mkdir());
            frame.refreshButton.doClick();
            assertEquals(3, frame.rootNode.getChildCount());
            // "c" goes at index 1, between "b" and "d".
            assertEquals("c", frame.rootNode.getChildAt(1).toString());
            // Four rows: the expanded root and its three children.
            assertEquals(4, frame.tree.getRowCount());
            frame.dispose();
        });
    }
}
