/*
 * Paste variant that passes isSpecialPaste true. Its label is chosen from the clipboard at
 * construction time: "Paste as Configuration" for a template prototype, "Paste as Template" for
 * other configuration plugins. isEnabled narrows the base rule to copied configuration elements
 * that are prototypes or templatable.
 */
package com.bradetec.ma.gui.action;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.mx.config.IConfigBean;

import java.awt.event.ActionEvent;

public class PasteSpecialAction extends PastePluginAction
{
  public PasteSpecialAction(IPlugin plugin)
  {
    super(plugin, "edit.paste.special");
    
    if (plugin != null)
    {
      Object obj = MgmtConsole.getMgmtConsole().getClipboardObject();
      if (obj != null && obj instanceof IConfigPlugin)
      {
        IConfigPlugin clip = (IConfigPlugin)obj;
        if (clip.isTemplatePrototype())
        {
          putValue("Name", "Paste as Configuration");
        }
        else
        {
          putValue("Name", "Paste as Template");
        }
      }
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    paste(true);
  }

  public boolean isEnabled()
  {
    boolean bEnabled = super.isEnabled();

    if(!bEnabled)
      return bEnabled;
    	
    // Cut contents never qualify; only copies can be special-pasted.
    if(MgmtConsole.getMgmtConsole().getClipboardAction() != MgmtConsole.CLIP_ACTION_CUT)
    {
      if (MgmtConsole.getMgmtConsole().isClipboardDataFlavorSupported(MgmtConsole.configFlavor))
      {
        IConfigPlugin clip = (IConfigPlugin)MgmtConsole.getMgmtConsole().getClipboardObject();
        if (clip.isTemplatePrototype())
        {
          bEnabled = true;
        }
        else if (clip.isTemplateInstance())
        {
          bEnabled = false;
        }
        else
        {
          try
          {
            // Beans carrying the EXCLUDE_TEMPLATE_TYPE meta attribute disable the action; any
            // exception while reading the bean is ignored and the templatable attribute decides.
            IConfigBean bean = (IConfigBean)((ConfigBeanModel)clip.getModel()).getData();
            if(bean != null)
            {
              if(bean.getMetaAttributes().containsKey("EXCLUDE_TEMPLATE_TYPE"))
                return false;
            }
          }
          catch(Exception e)
          {
          }
          bEnabled = clip.getAttributes().isTemplatable();
        }
      }
      else if (MgmtConsole.getMgmtConsole().isClipboardDataFlavorSupported(MgmtConsole.fileFlavor))
      {
    	// Files have no special paste; if neither flavor is supported, the base result stands.
    	bEnabled = false;  
      }
    }
    else
    {
      bEnabled = false;
    }
    return bEnabled;
  }
}
