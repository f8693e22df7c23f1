/*
 * Stand-in for the product's own plug-ins (not the vendor's code): the configuration plug-in of a
 * container or component. Everything but its property sheet is the console's ComponentPlugin.
 */
package domainplugins;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.config.ComponentPlugin;
import com.bradetec.ma.gui.propsheets.JPropSheetDialog;
import com.bradetec.ma.plugin.IPluginContext;

import java.util.Map;

public class ConfigPlugin extends ComponentPlugin
{
    public ConfigPlugin(IPluginContext context, String name, Map attributes)
    {
        super(context, name, attributes);
    }

    public JPropSheetDialog getPropSheetDialog()
    {
        return new ConfigDialog(MgmtConsole.getMgmtConsole(), getAttributes().getDisplayType(), getModelMetaData());
    }
}
