/*
 * Stand-in for a library tool of the product (not the vendor's code): the tool the library entry
 * /_MFLibrary/tools/DomainNotes names, built on the console's IConfigurableTool. Tools > Domain Notes
 * opens it; as the entry sets CONFIGURE, the console hands it the domain connection, and the tool
 * keeps its notes in the domain file /Files/DomainNotes.txt.
 */
package domainplugins;

import com.bradetec.ma.gui.IConfigurableTool;
import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.mx.config.ConfigServerUtility;
import com.bradetec.mx.config.IConfigBeanFile;
import com.bradetec.mx.config.IConfigServer;
import com.bradetec.mx.config.util.ConfigHelper;

import java.awt.BorderLayout;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class DomainNotesTool implements IConfigurableTool
{
    public static final String NOTES = "/Files/DomainNotes.txt";

    /** Without the connection there is nowhere to keep the notes. */
    public JInternalFrame create()
    {
        JInternalFrame frame = new JInternalFrame("Domain Notes", true, true);
        frame.getContentPane().add(new JLabel("Domain Notes needs the domain connection."));
        frame.pack();
        return frame;
    }

    public JInternalFrame create(Map configuration)
    {
        ConfigServerUtility util = new ConfigServerUtility();
        String text;
        try
        {
            util.connect((String)configuration.get("DOMAIN"), (String)configuration.get("URL"),
                (String)configuration.get("USER"), (String)configuration.get("PASSWORD"), false);
            IConfigBeanFile notes = (IConfigBeanFile)util.getConfigServer().loadConfigElement(NOTES);
            InputStream contents = (notes == null) ? null : notes.getContents();
            text = (contents == null) ? "" : new String(contents.readAllBytes(), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cannot read the notes of domain " + configuration.get("DOMAIN"), e);
        }

        JInternalFrame frame = new JInternalFrame("Domain Notes - " + configuration.get("DOMAIN"), true, true, true, true);
        JTextArea area = new JTextArea(text, 15, 50);
        JButton save = new JButton("Save");
        save.addActionListener(e -> {
            try
            {
                save(util.getConfigServer(), area.getText(), (String)configuration.get("USER"));
            }
            catch (Exception ex)
            {
                MgmtConsole.getMgmtConsole().notifyMessage(4, "Cannot save the notes", ex, true);
            }
        });
        frame.getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
        frame.getContentPane().add(save, BorderLayout.SOUTH);
        frame.addInternalFrameListener(new InternalFrameAdapter()
        {
            public void internalFrameClosed(InternalFrameEvent e)
            {
                try
                {
                    util.disconnect();
                }
                catch (Exception ex)
                {
                    // the connection is gone already
                }
            }
        });
        frame.pack();
        return frame;
    }

    /** Stores the text as the notes file, making the file the first time. */
    private static void save(IConfigServer server, String text, String user) throws Exception
    {
        if (!server.pathExists(NOTES))
            ConfigHelper.createFile(server, NOTES, user);
        IConfigBeanFile notes = (IConfigBeanFile)server.loadConfigElement(NOTES);
        notes.setContents(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        server.storeConfigElement(notes);
    }
}
