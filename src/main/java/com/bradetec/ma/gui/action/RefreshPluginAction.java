/*
 * Refreshes the plugin by handing the refresh call to Helper.invoke as a Runnable instead of
 * calling it directly.
 */
package com.bradetec.ma.gui.action;

import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.plugin.IPlugin;

import java.awt.event.ActionEvent;

public class RefreshPluginAction extends BasicPluginAction
{
    public RefreshPluginAction(IPlugin plugin)
    {
        super(plugin, "view.refresh");
    }
    
    public void actionPerformed(ActionEvent e)
    {
      Helper.invoke(new Runnable()
        {
          public void run()
          {
            getPlugin().refresh();
          }
        }
      );
    }

}
