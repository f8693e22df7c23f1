/*
 * Stand-in for the product's own plug-ins (not the vendor's code): the property sheet of a
 * container or component configuration. It shows the name and one field per plain attribute of
 * the config type (text, number, yes/no, choice), nested attributes included; maps, lists and
 * references are left to the console's other views.
 */
package domainplugins;

import com.bradetec.ma.gui.config.propsheets.JConfigDialog;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.mx.config.IAttributeDescription;
import com.bradetec.mx.config.IConfigPath;
import com.bradetec.mx.config.util.AttributeDescriptionMapIterator;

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
        for (Iterator i = (type != null) ? new AttributeDescriptionMapIterator(type) : null; i != null && i.hasNext(); )
        {
            IConfigPath path = (IConfigPath)i.next();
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

        getContentPane().add(new JScrollPane(JPartitionPanel.wrap(panel)));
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
