/*
 * Provides the Resources page of a configuration property sheet: a text field for an archive name
 * and a classpath editor shown under a "Prepend Classpath" border. initUI must run before
 * initForm, because initForm binds the text field to the ARCHIVE_NAME attribute and calls into the
 * classpath panel that initUI creates. A nested browse action lets the user pick a .car file from
 * the directory service, copies its bytes into a temporary local file, and fills the text field
 * with the name read from that archive.
 */
package com.bradetec.ma.gui.config;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.config.propsheets.IConfigPanel;
import com.bradetec.ma.gui.config.propsheets.JConfigDialog;
import com.bradetec.ma.gui.propsheets.ClasspathPanel;
import com.bradetec.ma.gui.propsheets.JPropSheetDialog;
import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.JMADialog;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.mf.common.archive.SonicArchive;
import com.bradetec.mx.config.ConfigFactory;
import com.bradetec.mx.config.IConfigPath;
import com.bradetec.mx.config.IConfigServer;
import com.bradetec.mx.config.util.SonicFSFileSystem;

import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JClassesPanel extends JPartitionPanel implements IConfigPanel
{
    /**
     * Attribute path used both to label the archive row and to bind the text field in initForm.
     */
    private final static IConfigPath ARCHIVE_NAME = ConfigFactory.createConfigPath("ARCHIVE_NAME");

    JTextField           m_archiveName  = new JTextField();
    /**
     * Stays null until initUI runs, and initForm calls into it, so initForm must come after
     * initUI.
     */
    ClasspathPanel       m_classpath    = null;

    public JClassesPanel()
    {
        // Delegates with an empty title.
        this("");
    }

    public JClassesPanel(String title)
    {
        super(true, "p,r", title);
    }

    public String getTitle()
    {
        return "Resources";
    }
    
    public JPanel getPanelComponent()
    {
        return this;
    }

    public void initUI(JConfigDialog dlg) throws Exception
    {
        // The classpath panel is created against the same dialog and initialised before it is
        // merged into the layout below.
        m_classpath = new ClasspathPanel(dlg);
        m_classpath.initUI();

        JPartitionPanel arc_panel = new JPartitionPanel("Archive");
        arc_panel.addRow(dlg.getResourceLabel(ARCHIVE_NAME), new JComponent[] { m_archiveName });
        add(arc_panel);
        // Wraps the classpath editor in its own panel, which then gets the titled border; the
        // archive row is added first, so it sits above.
        JPanel classpath = JPartitionPanel.merge("r", true, new JComponent[] { m_classpath });
        classpath.setBorder(BorderFactory.createTitledBorder("Prepend Classpath"));
        add(classpath);
    }

    public void initForm(JConfigDialog dlg) throws Exception
    {
        // Registers m_archiveName with the dialog under ARCHIVE_NAME, then lets the classpath
        // panel bind its own fields.
        dlg.createJTextFieldAdapter(ARCHIVE_NAME, m_archiveName, null);
        m_classpath.initForm();
    }

    public void cleanup() throws Exception
    {
    }

    /**
     * Opens a directory-service file chooser and, on OK, replaces the archive field's text with
     * the name read from the chosen archive.
     */
    private class ArchiveNameBrowseAction extends BasicPluginAction
    {
        public ArchiveNameBrowseAction(IPlugin plugin)
        {
            super(plugin, "container.archive-name.browse");
            putValue(Action.NAME, "...");
        }

        public void actionPerformed(ActionEvent evt)
        {
            String carPattern = new String("*.car");
            String starPattern = new String("*.*");
            String[] patterns = { carPattern, starPattern };
            FileElementFilter filter = new FileElementFilter();
            JPropSheetDialog dlg = (JPropSheetDialog) Helper.getJDialog(JClassesPanel.this);
            // Both patterns are offered, with *.car preselected.
            filter.setSelectedFilter(carPattern);
            IConfigServer cs = getPlugin().getPluginContext().getConfigContext().getConfigServer();
            JPropSheetDialog browser = new DSFileChooser(dlg, "archive.choose", getPlugin().getPluginContext(), cs, filter, patterns, false);
            try
            {
                // The chooser edits an empty map; after OK its model holds the chosen path as a
                // key, and only the first key is used.
                browser.editInstance(getPlugin(), new HashMap(), false);
                browser.setVisible(true);
                if (browser.getCloseCommand() == JMADialog.CLOSE_OK)
                {
                    HashMap retMap = (HashMap) (browser.getModel());
                    // A null or empty model leaves the field unchanged.
                    if (retMap != null && !(retMap.isEmpty()))
                    {
                        String caPath = (String) (retMap.keySet().iterator().next());
                        System.out.println("CAR File: " + caPath);
                        // File content is fetched through a file system view of the connection's
                        // directory service, opened under the local OS user name from the
                        // user.name system property.
                        SonicFSFileSystem fileSys = new SonicFSFileSystem(getPlugin().getPluginContext().getConnectionInfo().getDirectoryService(), System.getProperty("user.name"));
                        // The archive name is read from a local File, so the fetched bytes are
                        // first written to a temporary file.
                        File f = createTemporaryCarFile(fileSys.getContentBytes(caPath));
                        JClassesPanel.this.m_archiveName.setText(new SonicArchive(f).getName());
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure in the chooser, the fetch or the archive read is reported to the
                // user with the exception, and the field keeps its old text.
                MgmtConsole.displayMessage(4, "Failed to set archive name.", e, true);
            }

        } // actionPerformed

        private File createTemporaryCarFile(byte[] content)
        {

            File returnFile = null;
            BufferedOutputStream out = null;
            try
            {
                // A null suffix makes Java use ".tmp"; deleteOnExit removes the file when the JVM
                // exits, not when this method returns.
                File car = File.createTempFile("SonicCarCheck", null);
                car.deleteOnExit();
                out = new BufferedOutputStream(new FileOutputStream(car));
                out.write(content);
                returnFile = car;
            }
            catch (Exception ex)
            {
                // On failure the stack trace is printed and the method returns null.
                ex.printStackTrace();
            }
            finally
            {
                // The stream is closed whether or not the write succeeded; a close error is only
                // printed.
                if (out != null)
                {
                    try
                    {
                        out.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    out = null;
                }
            }
            return returnFile;
        }

    } // ArchiveNameBrowseAction
}
