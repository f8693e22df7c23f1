/*
 * Supplies a plain-text annotation editor: any non-null type is supported, and editing opens a
 * modal dialog owned by a new frame.
 */
package com.bradetec.ma.plugin;

import java.awt.Window;

import javax.swing.JFrame;

public class DefaultAnnotationProvider implements IAnnotationProvider
{
   /**
    * Supported exactly when a type is given; the versions are not checked.
    */
   public boolean isAnnotationSupported(String type, String configVersion, String productVersion)
   {
   	  if (type != null)
   	  {
   	  	return true;
   	  }
   	  else
   	  {
   	  	return false;
   	  }
   }
   
   public String openAnnotationEditor(String type, String configVersion, String productVersion, String text, Window owner)
   {
   	  JFrame frame = new JFrame();
      DefaultAnnotationProviderJDialog dialog =
         new DefaultAnnotationProviderJDialog(frame, text);
   	
   	  dialog.setModal(true);
   	  // Blocks until the modal dialog is hidden by OK, Cancel or closing the window.
   	  dialog.setVisible(true);
   	  
   	  // Cancel or a closed window leaves the annotation unchanged. After OK, the dialog's text is
   	  // returned whether or not it changed.
   	  if (!dialog.exitedOnOk()) return text;
   	  
   	  String result = dialog.getText();
   	  String status = null;
      
   	  if (null == result)
   	  {
   			status = null;
   	  }
   	  else if (result.equals(text))
   	  {
   	  	  status = text;
   	  }
   	  else
   	  {
   	  	  status = result;
   	  }
   	  
   	  return status;
   }
}
