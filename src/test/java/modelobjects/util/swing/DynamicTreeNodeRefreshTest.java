package modelobjects.util.swing;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class DynamicTreeNodeRefreshTest {

    @Test
    public void refreshAddsTheNodeOfANewDirectory() throws Exception {
        File root = Files.createTempDirectory("tree").toFile();
        new File(root, "b").mkdir();
        new File(root, "d").mkdir();
        SwingUtilities.invokeAndWait(() -> {
            DynamicTreeNodeTest frame = new DynamicTreeNodeTest(root);
            frame.tree.expandRow(0);
            assertTrue(new File(root, "c").mkdir());
            frame.refreshButton.doClick();
            assertEquals(3, frame.rootNode.getChildCount());
            assertEquals("c", frame.rootNode.getChildAt(1).toString());
            assertEquals(4, frame.tree.getRowCount());
            frame.dispose();
        });
    }
}
