/*
 * Stand-in for a library editor of the product (not the vendor's code): the editor the library
 * entry /_MFLibrary/editors/TextEditor names for .txt, .text and .log files, built on the console's
 * IAssociationEditor. Opening such a file on the Configure tab shows it in a window of the console;
 * Save writes it back to the domain.
 */
package domainplugins;

import com.bradetec.ma.gui.IAssociationEditor;
import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.mx.config.ConfigServerUtility;
import com.bradetec.mx.config.IConfigBeanFile;
import com.bradetec.mx.config.IConfigServer;
import com.bradetec.mx.config.util.SonicFSFileSystem;

import java.awt.BorderLayout;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class TextFileEditor implements IAssociationEditor
{
    private SonicFSFileSystem m_fs;

    public void aeInit(SonicFSFileSystem fileSystem, Map properties)
    {
        m_fs = fileSystem;
    }

    public void aeOpenFile(String path) throws Exception
    {
        String text = new String(m_fs.getContentBytes(path), StandardCharsets.UTF_8);
        SwingUtilities.invokeLater(() -> {
            JInternalFrame frame = new JInternalFrame(path, true, true, true, true);
            JTextArea area = new JTextArea(text, 20, 60);
            JButton save = new JButton("Save");
            save.addActionListener(e -> {
                try
                {
                    save(path, area.getText());
                }
                catch (Exception ex)
                {
                    MgmtConsole.getMgmtConsole().notifyMessage(4, "Cannot save " + path, ex, true);
                }
            });
            frame.getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
            frame.getContentPane().add(save, BorderLayout.SOUTH);
            frame.pack();
            MgmtConsole.getMgmtConsole().showInternalFrame(frame, true);
        });
    }

    private void save(String path, String text) throws Exception
    {
        ConfigServerUtility util = new ConfigServerUtility();
        util.connect(m_fs.getDirectoryService(), false);
        try
        {
            IConfigServer server = util.getConfigServer();
            IConfigBeanFile file = (IConfigBeanFile)server.loadConfigElement(path);
            file.setContents(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
            server.storeConfigElement(file);
        }
        finally
        {
            util.disconnect();
        }
    }
}
