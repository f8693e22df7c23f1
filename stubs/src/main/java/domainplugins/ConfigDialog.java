/*
 * Stand-in for the product's own plug-ins (not the vendor's code): the property sheet of a
 * container or component configuration. It shows the name and one field per plain attribute of
 * the config type (text, number, yes/no, choice), nested attributes included; maps, lists and
 * references are left to the console's other views. A type with a CLASSPATH (a container) gets
 * the console's archive and class path panel for it and its ARCHIVE_NAME.
 */
package domainplugins;

import com.bradetec.ma.gui.config.JClassesPanel;
import com.bradetec.ma.gui.config.propsheets.JConfigDialog;
import com.bradetec.ma.gui.propsheets.ClasspathPanel;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.mx.config.IAttributeDescription;
import com.bradetec.mx.config.IConfigPath;
import com.bradetec.mx.config.util.AttributeDescriptionMapIterator;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import modelobjects.framework.NumberToStringConverter;

public class ConfigDialog extends JConfigDialog
{
    /** Config path -> { view component, view value converter or null }, in the order shown. */
    private final Map m_fields = new LinkedHashMap();

    private JClassesPanel m_classes;

    public ConfigDialog(JMAFrame owner, String title, IAttributeDescription type)
    {
        super(owner, title, type);
        setTitle(title);
    }

    protected void initUI() throws Exception
    {
        JPartitionPanel panel = new JPartitionPanel((String)null);
        addField(panel, ConfigBeanModel.NAME, new JTextField(24), null);

        IAttributeDescription type = getModelMetaData();
        if (type != null && type.getAttributeDescription(ClasspathPanel.CLASSPATH) != null)
            m_classes = new JClassesPanel();
        for (Iterator i = (type != null) ? new AttributeDescriptionMapIterator(type) : null; i != null && i.hasNext(); )
        {
            IConfigPath path = (IConfigPath)i.next();
            if (m_classes != null && (path.equals(ClasspathPanel.CLASSPATH) || path.toString().equals("ARCHIVE_NAME")))
                continue;
            IAttributeDescription description = type.getAttributeDescription(path);
            Class valueClass = description.getType();
            if (valueClass == Boolean.class)
                addField(panel, path, new JCheckBox(), null);
            else if (valueClass == String.class && description.getProperty("mx.config.enumeration") != null)
                addField(panel, path, new JComboBox(getStringEnumeration(path)), null);
            else if (valueClass == String.class)
                addField(panel, path, new JTextField(24), null);
            else if (valueClass == Integer.class || valueClass == Long.class)
                addField(panel, path, new JTextField(24), new NumberToStringConverter(valueClass));
        }

        JScrollPane fields = new JScrollPane(JPartitionPanel.wrap(panel));
        if (m_classes == null)
            getContentPane().add(fields);
        else
        {
            // the fields keep their height, the class path table takes the rest
            m_classes.initUI(this);
            getContentPane().add(fields, BorderLayout.NORTH);
            getContentPane().add(m_classes);
        }
    }

    protected void initForm() throws Exception
    {
        for (Iterator i = m_fields.entrySet().iterator(); i.hasNext(); )
        {
            Map.Entry entry = (Map.Entry)i.next();
            IConfigPath path = (IConfigPath)entry.getKey();
            Object[] field = (Object[])entry.getValue();
            if (field[0] instanceof JCheckBox)
                createJCheckBoxAdapter(path, (JCheckBox)field[0], null);
            else if (field[0] instanceof JComboBox)
                createJComboBoxAdapter(path, (JComboBox)field[0], null);
            else
                createJTextFieldAdapter(path, (JTextField)field[0], (NumberToStringConverter)field[1]);
        }
        if (m_classes != null)
            m_classes.initForm(this);
    }

    private void addField(JPartitionPanel panel, IConfigPath path, JComponent field, NumberToStringConverter converter)
    {
        m_fields.put(path, new Object[] { field, converter });

        // a resource "config.<TYPE>.<PATH>.label" names the field; without one the path does,
        // e.g. "ADVANCED.QUEUE_SIZE" reads "Advanced / queue size"
        String text = getResourceString(new Object[] { path, "label" });
        if (text == null)
        {
            String words = path.equals(ConfigBeanModel.NAME) ? "name" : path.toString().replace("_", " ").replace(".", " / ").toLowerCase();
            text = Character.toUpperCase(words.charAt(0)) + words.substring(1);
        }
        JLabel label = getResourceLabel(text, path);
        panel.addRow(label, field);
    }
}
