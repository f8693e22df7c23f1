/*
 * Pastes the console clipboard's plugin into the selected folder plugin, as a configuration
 * element or as a file depending on which data flavor the clipboard supports. Each paste runs on a
 * new thread under a wait cursor. A cut moves the source and then clears the clipboard, while a
 * copy picks a free name with getValidPath. getValidPath formats candidate names from an array of
 * MessageFormat patterns and probes the server until a path does not exist. Special paste follows
 * the same flow with isSpecialPaste true, which can switch the name format to template instances.
 */
package com.bradetec.ma.gui.action;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.config.ConfigFolderPlugin;
import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.JWaitCursor;
import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.ma.plugin.IFilePlugin;
import com.bradetec.ma.plugin.IFolderPlugin;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.mx.config.IConfigServer;

import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;

public class PastePluginAction extends BasicPluginAction
{

  /** first use the {0} format, then if that exists, add the number suffix */
  public static final String[] FORMAT_COPY = { 
    "{0}",
    "Copy {1,choice,1#|1<{1,number,integer} }of {0}" //$NON-NLS-1$
  };

  /**
   * A single pattern, so every index uses it: 0 and 1 both give "New Foo", and 2 gives "New Foo
   * 2".
   */
  public static final String[] FORMAT_NEW = { 
    "New {0}{1,choice,1#|1< {1,number,integer}}" //$NON-NLS-1$
  };
  /**
   * Index 0 and 1 give "Instance of Foo", and 2 gives "Instance 2 of Foo".
   */
  public static final String[] FORMAT_NEW_INSTANCE = { 
    "Instance {1,choice,1#|1<{1,number,integer} }of {0}"
  };

  
  public PastePluginAction(IPlugin plugin)
  {
    super(plugin, "edit.paste");
  }
  
  public PastePluginAction(IPlugin plugin,String id)
  {
    super(plugin, id);
  }

  public void actionPerformed(ActionEvent e)
  {
    paste(false);
  }

  protected void paste(final boolean isSpecialPaste)
  {
    new Thread(new Runnable()
      {
        public void run()
        {
          JWaitCursor cursor = new JWaitCursor(MgmtConsole.getMgmtConsole());
          try
          {
            IPlugin plugin = getPlugin();
            // Targets other than folder plugins are ignored without a message; the config flavor
            // is checked first, so a clipboard supporting both flavors is pasted as a
            // configuration.
            if(plugin != null && plugin instanceof IFolderPlugin )
            {
              if (MgmtConsole.getMgmtConsole().isClipboardDataFlavorSupported(MgmtConsole.configFlavor))
              {
                pasteConfigElement(plugin, isSpecialPaste);
              }
              else if (MgmtConsole.getMgmtConsole().isClipboardDataFlavorSupported(MgmtConsole.fileFlavor))
              {
                pasteFileElement(plugin, isSpecialPaste);
              }
            }
          }
          finally
          {
            cursor.release();
          }
        }
      }
    ).start();
  }

  public static final void pasteConfigElement(IPlugin plugin, boolean isSpecialPaste)
  {
	  
	IConfigPlugin clip = (IConfigPlugin)MgmtConsole.getMgmtConsole().getClipboardObject();

    // Read once up front; the same value decides both the move-or-copy branch and whether the
    // clipboard is cleared after commit.
    boolean isCut = (MgmtConsole.getMgmtConsole().getClipboardAction() == MgmtConsole.CLIP_ACTION_CUT);

	IConfigServer server = null;
    try
    {
      IPluginContext context = plugin.getPluginContext();
      context.getConnectionInfo().getDirectoryService();
      // All writes below go through this transacted connection, which is committed only after the
      // rename or copy succeeds and is closed in finally.
      server = context.getConfigContext().getConfigServer().connectTransacted();

      if (isCut)
      {
        String plugInPath = plugin.getPluginPath();
        StringBuffer path = new StringBuffer(plugInPath);
        if (!plugInPath.endsWith("/")) //$NON-NLS-1$
        {
          path.append("/"); //$NON-NLS-1$
        }
        path.append(clip.getPluginName());
        String newPath = path.toString();

        // A cut keeps the source name unchanged, so a clash is an error rather than a renamed
        // copy.
        if(server.pathExists(newPath))
        {
          throw new Exception("Configuration already exists!");
        }
        
        clip.renamePlugin(server, newPath);
      }
      else
      {
    	String[] format = getNameFormat(isSpecialPaste, clip);        
        // Example: copying "Foo" into a folder that already holds "Foo" and "Copy of Foo" yields a
        // path ending in "Copy 2 of Foo".
        String path = getValidPath(server, plugin.getPluginPath(), clip.getPluginName(),format);
        Helper.logDebugMessage("PASTE as '" + path + "' (" + clip.getPluginPath() + ")");
        clip.copyPlugin(server, path, new Boolean(isSpecialPaste));
      }
      
      // Commit happens only if the connection reports itself transacted.
      if (server.isTransacted())
        server.commit();
      
      if (isCut)
      {
        //Since the object was moved, clear the cut buffer
        MgmtConsole.getMgmtConsole().clearClipboard();
      }

    }
    catch (Exception ex)
    {
      // Unsupported operations are reported with their own message and the flag false; anything
      // else gets the generic message with the flag true.
      if (ex instanceof UnsupportedOperationException)
      {
        MgmtConsole.getMgmtConsole().notifyMessage(4,
                ex.getMessage(), ex, false);
      }
      else
      {
        MgmtConsole.getMgmtConsole().notifyMessage(4,
            "Failed to paste configuration", ex, true);
      }
    }
    finally
    {
      if (server != null)
      {
        try
        {
          // A close failure is discarded so it cannot replace the paste result already reported.
          server.close();
        }
        catch(Exception e1)
        {
        }
      }
    }
  }

  public static String[] getNameFormat(boolean isSpecialPaste,
          IConfigPlugin clip)
  {
    String[] format = FORMAT_COPY;
    // Only a special paste of a clipboard item whose model is a template switches to instance
    // naming; the model is cast to ConfigBeanModel without a type check.
    if (isSpecialPaste && ((ConfigBeanModel)clip.getModel()).isTemplate())
    {
      format = FORMAT_NEW_INSTANCE;
    }
    return format;
  }
	
  private void pasteFileElement(IPlugin plugin, boolean bAsTemplate)
  {
	  
    IFilePlugin clip = (IFilePlugin)MgmtConsole.getMgmtConsole().getClipboardObject();

    try 
    {
      IConfigServer server 
        = plugin.getPluginContext().getConfigContext().getConfigServer();
      // Uses the plain config server rather than a transacted connection, so the copy and the
      // later delete are separate server operations.
      String path = getValidPath(server, 
          plugin.getPluginPath(), clip.getPluginName(), FORMAT_COPY);
      duplicateFileElement(clip, path);
      
      // The source is deleted only after duplicateFileElement returns; since that method rethrows
      // failures, a failed copy leaves the cut source in place.
      if (MgmtConsole.getMgmtConsole().getClipboardAction()
          == MgmtConsole.CLIP_ACTION_CUT)
      {
        clip.deletePlugin(getPlugin().getPluginContext()
            .getConfigContext().getConfigServer());
        MgmtConsole.getMgmtConsole().clearClipboard();
      }
    }
    catch (Exception ex)
    {
      MgmtConsole.getMgmtConsole().notifyMessage(4,
          "Failed to paste file", ex, true);
    }
  }
			
  private void duplicateFileElement(IFilePlugin pSource, String targetPath) 
  {
	  // create temporary file
	  File tempFile = null;
	  String sPath = null;
	  try 
	  {
		tempFile = null;
        // A file with no content is added with a null file; otherwise its content is first
        // exported to a temp file.
        if (pSource.hasContent())
        {
          tempFile = File.createTempFile("sonicfs", null); //$NON-NLS-1$
          // Backstop so the temp file is removed at JVM exit if the explicit delete below is not
          // reached.
          tempFile.deleteOnExit();
          pSource.exportFile(tempFile);
        }
        ((ConfigFolderPlugin)getPlugin()).addFile(tempFile, getFilename(targetPath), false);
        if (tempFile != null)
        {
          tempFile.delete();
        }
	  }
	  catch (Exception ex) 
	  {
	    MgmtConsole.getMgmtConsole().notifyMessage(4,
	        "Unable to open file: " +(sPath != null?sPath:""), ex, false);
	    // Wrapped so the caller's catch also sees the failure and skips deleting the cut source.
	    throw new RuntimeException(ex);
	  }
  }
	
  private String getFilename(String path)
  {
    String result = path;
	int index = result.lastIndexOf("/"); //$NON-NLS-1$
	if (index != -1)
	{
	  // Example: "/a/b/c.xml" gives "c.xml"; a path with no slash is returned whole.
	  result = result.substring(index + 1);
	}
	return result;
 }

  public boolean canDisplay()
  {
    return true;
  }

  public boolean isEnabled()
  {
    IPlugin plugin = getPlugin();
    IPlugin clipboardItem = (IPlugin)MgmtConsole.getMgmtConsole().getClipboardObject();
    // The domain comparison below needs both the target and the clipboard item to be non-null.
    if (plugin instanceof IFolderPlugin && clipboardItem != null && plugin != null)
    {
      if (!plugin.getPluginContext().getConnectionInfo().getDomainName().equals(
              clipboardItem.getPluginContext().getConnectionInfo().getDomainName()))
      {
        // This section makes sure that paste operations are not allowed between 
        // two plugins that are in a different domain.
        return false;
      }
      return true;
    }
    return false;
  }
  
  /** this method queries the server and determines a unique name within the 
   * given path.  It appends numbers if needed. */
  public static final 
  String getValidPath(IConfigServer server, String path, String name, String format)
  {
    return getValidPath(server, path, name, new String[]{format});
  }

  /** this method queries the server and determines a unique name within the 
   * given path.  It appends numbers if needed. */
  public static final String getValidPath(IConfigServer server, String path,
          String name, String[] formatAry)
  {
    // i is both the format index and the number passed as argument {1}.
    int i = 0;

    StringBuffer validWritePath = new StringBuffer(path);
    if (!path.endsWith("/")) //$NON-NLS-1$
    {
      validWritePath.append("/"); //$NON-NLS-1$
    }

    for (;;)
    {
      // formats beyond the end of the array reuse the last one
      int formatIndex = i < formatAry.length ? i : formatAry.length - 1;
      
      String format = formatAry[formatIndex];
      // trim removes spaces left over when a choice branch is empty.
      String newName = MessageFormat.format(format, new Object[] { name,
              new Integer(i) }).trim();

      StringBuffer finalValidWritePath = new StringBuffer(validWritePath);
      finalValidWritePath.append(newName);
      String path1 = finalValidWritePath.toString();
      // One server lookup per candidate; the first path that does not exist is returned.
      if (!server.pathExists(path1))
      {
        return path1;
      }
      i++;
    }
  }	

	
}
