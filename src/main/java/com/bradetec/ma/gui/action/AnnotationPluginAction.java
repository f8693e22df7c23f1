package com.bradetec.ma.gui.action;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.ma.plugin.IAnnotationProvider;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigPrototype;
import com.bradetec.mx.config.IConfigServer;

import java.awt.event.ActionEvent;

/**
 * This action displays annotations for the selected bean in the config tree
 * @see ConfigBeanModel
 */
public class AnnotationPluginAction extends BasicPluginAction {

    private static final long serialVersionUID = 1;
    /**
     * Creates a new <code>AnnotationPluginAction</code> representing the
     * given plugin.
     * @param plugin The selected configuration plugin
     */
    public AnnotationPluginAction(IConfigPlugin plugin) {
        super(plugin, "view.annotation");
    }

    /**
     * Performs an action on the given plugin.
     * @param e The press event.
     */
    public void actionPerformed(ActionEvent e) {
        // the plugin that has the annotation we're going to change
        IConfigPlugin plugin = (IConfigPlugin) getPlugin();
        // get the bean for the plugin. Do annotations make sense for a folder? Checked in isEnabled()
        if(plugin.getModel() instanceof ConfigBeanModel)
        {
            // The cast assumes a ConfigBeanModel always holds an IConfigBean as its data.
            IConfigBean bean = (IConfigBean) ((ConfigBeanModel)plugin.getModel()).getData();
            // Templates and template instances are rejected here as well as in isEnabled(), so a
            // stale or directly fired action still cannot edit them.
            if(isTemplate(bean))
            {
                Helper.logDebugMessage("Attempt to add or edit annotations in a template. Annotations not supported on templates");
                return; //disabled in this mode
            }
            if(bean.isPrototypeInstance())
            {
                Helper.logDebugMessage("Attempt to add or edit annotations in a template instance. Annotations not supported on template instances");
                return; //disabled in this mode
            }
            String oldAnnotation = bean.getAnnotation();
            // When no editor opens (folder type or an exception), the old value comes back
            // unchanged, and the change check below then skips the store.
            String newAnnotation = openAnnotationEditor(oldAnnotation);
            if(annotationsChanged(oldAnnotation, newAnnotation))
            {
                // An annotation that is empty or only whitespace is stored as null, which clears
                // it on the bean instead of saving blanks; other text is stored untrimmed.
                bean.setAnnotation(newAnnotation == null || newAnnotation.trim().length() == 0 ? null : newAnnotation);
                IConfigServer cs = bean.getConfigServer();
                try{
                    // The bean is already changed locally before the store, so a failed store
                    // leaves the new annotation in memory but not on the server.
                    cs.storeConfigElement(bean);
                }
                catch(ConfigServiceException ex)
                {
                    MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to save new annotations to server: " + getNullValidString(newAnnotation), ex, true);
                }
            }
        }
    }

    /**
     * Checks to see if we are looking at a template bean
     * @param bean The bean in question
     * @return Is it a template bean?
     */
    protected boolean isTemplate(IConfigBean bean)
    {
        // Templates are told apart by type: any bean implementing IConfigPrototype counts as one.
        return bean instanceof IConfigPrototype;
    }

    /**
     * Converts the string to "null" if it is null. Just for captions
     * @param in The String in question
     * @return return the input string, unless it is null, in which case it returns the string "null"
     */
    public static final String getNullValidString(String in)
    {
        // This only affects log and message text; a real null and the literal text "null" look the
        // same in the output.
        if(null == in)
        {
            return "null";
        }
        return in;
    }

    /**
     * Checks if the old one and new one are the same
     * @param oldAnnotation The original annotation
     * @param newAnnotation the results of the annotation editor
     * @return Have the annotations changed?
     */
    protected boolean annotationsChanged(String oldAnnotation, String newAnnotation)
    {
        // Both null means no change; null against any string, even an empty one, means a change;
        // otherwise the values are compared with equals.
        boolean rtn = false;
        Helper.logDebugMessage("annotations (IN: "+getNullValidString(oldAnnotation)+", OUT: "+getNullValidString(newAnnotation)+")");
        //now compare the annotations
        if(oldAnnotation != newAnnotation) // yes, this compares object identity, which is what we want
        {
            // check to see if one is null
            if(newAnnotation == null)
                rtn = oldAnnotation != null;
            else if(null == oldAnnotation)
                rtn = newAnnotation != null;
            else if(!newAnnotation.equals(oldAnnotation))
                rtn = true;
        }
        // for debug purposes
        if(rtn)
        {
            Helper.logDebugMessage("Annotations have changed from "+getNullValidString(oldAnnotation)+" to "+getNullValidString(newAnnotation));
        }
        else
        {
            Helper.logDebugMessage("Annotations have NOT changed. Old Value: \""+getNullValidString(oldAnnotation)+"\", value from editor:  \""+getNullValidString(newAnnotation)+"\"");
        }
        return rtn;
    }

    /**
     * Opens an annotation provider's editor to change the annotation value,
     * this is just done so we don't have too much in actionPerformed that matters
     * @param annotation The original annotation
     * @return The new annotation, as set by the editor of this selected plugin's
     * AnnotationProvider
     * @see IAnnotationProvider
     */
    protected String openAnnotationEditor(String annotation)
    {
        // Any failure below, including a null handler, is reported and leaves this default, so the
        // caller sees no change.
        String rtn = annotation; //return the same old thing by default
        try{
            //so we don't have to keep saying it
            IConfigPlugin plugin = (IConfigPlugin) getPlugin();
            //get the type of the bean, might be null
            String type = plugin.getAttributes().getType();
            //using the config version from the selected plugin's attributes
            String configVersion = plugin.getAttributes().getConfigVersion();
            //using the selected plugin's product version
            String productVersion = plugin.getAttributes().getProductVersion();
            //get the Annotation Provider using the type from the plugin
            IAnnotationProvider handler = getPlugin().getPluginContext().getLibrary().getAnnotationProvider(type, 
                                                                                                    configVersion, 
                                                                                                    productVersion);
            // we shouldn't get here if handler is null, see: isEnabled()
            // we shouldn't get here for a folder, see: isEnabled()
            if(null != type){
                //open the AnnotationProvider in its editor, send it the type, configVersion, productVersion, existing annotations, parent window
                rtn = handler.openAnnotationEditor(type, configVersion, productVersion, annotation, getContext().getMgmtConsole());
            }
            else
                Helper.logDebugMessage("type == null, therefore a Folder, Annotations are not supported for Folders");
        }
        catch(Exception ex){
            // Level 4 is used for failures across these actions.
            MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to edit annotations.", ex, true);
        }
        return rtn;
    }

    /**
     * Tells the context the enabled/disable state of this action
     * @return Is this action enabled?
     */
    // Overrides BasicPluginAction
    public boolean isEnabled() {
        // Precondition: the plugin must be an IConfigPlugin, or this cast throws
        // ClassCastException.
        IConfigPlugin plugin = (IConfigPlugin) getPlugin();
        //using the type identifier in plugin's attributes
        String type = plugin.getAttributes().getType();
        //using the config version from the selected plugin's attributes
        String configVersion = plugin.getAttributes().getConfigVersion();
        //using the selected plugin's product version
        String productVersion = plugin.getAttributes().getProductVersion();
        //get the Annotation Provider using the type from the plugin
        IAnnotationProvider handler = getPlugin().getPluginContext().getLibrary().getAnnotationProvider(type, 
                                                                                                configVersion, 
                                                                                                productVersion);
        //no AnnotationProvider for this type: annotations are not supported
        if(null == handler)
            return false;
        //verify that the model is ConfigBean type
        if(!(plugin.getModel() instanceof ConfigBeanModel))
            return false;
        //get the bean for the plugin
        IConfigBean bean = (IConfigBean) ((ConfigBeanModel)plugin.getModel()).getData();
        //return whether or not the handler supports annotations, but it needs to still be a top level bean
        return handler.isAnnotationSupported(type,
                                    configVersion,
                                    productVersion)
               && !isTemplate(bean) &&
               !bean.isPrototypeInstance() && 
               null != type;
    }
}
