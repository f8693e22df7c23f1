package com.bradetec.ma.gui.config.propsheets;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.propsheets.JPropSheetDialog;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.mx.config.ConfigAttributeException;
import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.IAttributeDescription;
import com.bradetec.mx.config.IAttributeList;
import com.bradetec.mx.config.IAttributeMetaData;
import com.bradetec.mx.config.IConfigPath;
import com.bradetec.mx.config.IConfigType;
import com.bradetec.mx.config.util.ConfigHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import modelobjects.framework.EditRule;
import modelobjects.framework.ViewValueConverter;
import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.model.ModelDescriptor;
import modelobjects.framework.model.ModelValidationException;
import modelobjects.framework.swing.JCheckBoxAdapter;
import modelobjects.framework.swing.JComboBoxAdapter;
import modelobjects.framework.swing.JLabelAdapter;
import modelobjects.framework.swing.JTextAreaAdapter;
import modelobjects.framework.swing.JTextFieldAdapter;

/**
 * Configuration dialog is used for editing configuration objects.
 */
public abstract class JConfigDialog extends JPropSheetDialog
{                   
    /**
     * Bounds applied by pack(): a packed width or height outside 350..550 by 400..650 is clamped
     * to the nearest limit.
     */
    public static final Dimension MIN_SIZE = new Dimension(350, 400);
    public static final Dimension MAX_SIZE = new Dimension(550, 650);
    public static final Dimension DEF_SIZE = MIN_SIZE;
    
    /**
     * Value-source codes returned by getAttributeValueSource and read by the label and tooltip
     * builders; VALUE_NOT_DEFINED on a mandatory field turns its label red.
     */
    private final static int VALUE_NOT_DEFINED =  -1;
    private final static int VALUE_FROM_PROTOTYPE = 0;
    private final static int VALUE_FROM_BEAN = 1;
    
    //-------------------------------------------------------------------------
    // PUBLIC METHODS
    //-------------------------------------------------------------------------

    /**
     * Constructs the dialog.
     * 
     * @param owner the parent frame.
     * @param title the title for the dialog.
     */
    public JConfigDialog(JMAFrame owner, String title, IAttributeDescription type)
    {
        // The descriptor comes from makeModelDescriptor, so it is a ConfigBeanModelDescriptor and
        // the cast holds; the type must be set before any adapter or label asks getModelMetaData.
        super(owner, title, ConfigBeanModel.class);

        ((ConfigBeanModelDescriptor) getDescriptor()).setType(type);
        setValidator(new ConfigBeanValidator());
        setPropagator(new ConfigBeanPropagator());
    }

    /**
     * Constructs the dialog.
     * 
     * @param owner the parent dialog.
     * @param title the title for the dialog.
     */
    public JConfigDialog(JConfigDialog owner, String title, IAttributeDescription type)
    {
        // Unlike the frame-owned constructor, this one installs no ConfigBeanValidator or
        // ConfigBeanPropagator, so editInstance skips the plugin hand-off for dialogs opened from
        // another dialog.
        super(owner, title, ConfigBeanModel.class);
        ((ConfigBeanModelDescriptor) getDescriptor()).setType(type);
    }
    
    /* 
     Size the frame.
     Make sure the size doesn't exceed the max size or have less than min sise.
    */
    public void pack()
    {
        // Clamping runs after super.pack() so the preferred size is computed first; each axis is
        // bounded on its own, e.g. a packed 700x300 becomes 550x400.
        super.pack();
        
        Rectangle bounds = getBounds();
        
        if (bounds.width > MAX_SIZE.width)
        {
            bounds.width = MAX_SIZE.width;
        }
        else if (bounds.width < MIN_SIZE.width)
        
        {
            bounds.width = MIN_SIZE.width;
        }

        if (bounds.height > MAX_SIZE.height)
        {
            bounds.height = MAX_SIZE.height;
        }
        else if (bounds.height < MIN_SIZE.height)
        
        {
            bounds.height = MIN_SIZE.height;
        }
        
        setBounds(bounds);
    }
	
    //-------------------------------------------------------------------------
    // PROTECTED METHODS
    //-------------------------------------------------------------------------

	/**
	 * Creates the model descriptor used for configuration beans.
	 */
	protected ModelDescriptor makeModelDescriptor()
	{
		return new ConfigBeanModelDescriptor();
	}

	/**
	 * Edits a new or existing configuration bean.
	 */
	public void editInstance(IPlugin plugin, Object bean, boolean isNew) throws Exception
	{
		// The plugin must reach the propagator before super.editInstance starts the edit; a
		// subclass-installed propagator of another kind is left alone.
		if ((getPropagator() != null) && (getPropagator() instanceof ConfigBeanPropagator))
		{
			((ConfigBeanPropagator) getPropagator()).setPlugin((IConfigPlugin) plugin);
		}

		super.editInstance(plugin, bean, isNew);

		// The title is rebuilt from getTitle(), so each call prefixes the current title again;
		// plugin must be an IConfigPlugin or this cast throws.
		setTitle(getDialogTitle(isNew, ((IConfigPlugin)plugin).isTemplatePrototype()));
	}
		
	/**
	 * Build the dialog title.  Accounts for whether a new instance or an
	 * existing instance is being edited and whether we are editing a template
	 * or a regualr instance.
	 */
	protected String getDialogTitle(boolean isNew, boolean isTemplatePrototype)
	{
	    String result;
	    
	    if (isNew)
	    {
            String newPart = ResourceManager.getString(this.getClass(),
                 (isTemplatePrototype ? "JMADialog.newTemplateTitlePrefix" : "JMADialog.newTitlePrefix"));

	        result = newPart + " " + getTitle();
	    }
	    else
	    {
            String editPart = ResourceManager.getString(this.getClass(),
                (isTemplatePrototype ? "JMADialog.editTemplateTitlePrefix" : "JMADialog.editTitlePrefix"));

            String editSuffix = ResourceManager.getString(this.getClass(),
                 "JMADialog.editTitleSuffix");

	        result = editPart + " " + getTitle() + " " + editSuffix; 
	    }
	    
	    return result;
	}
    
    public IAttributeDescription getModelMetaData()
    {
        return ((ConfigBeanModelDescriptor) getDescriptor()).getType();
    }
    //-------------------------------------------------------------------------
    // Modele Edit Adapters
    //-------------------------------------------------------------------------
	
    public JLabelAdapter createJLabelAdapter(IConfigPath path, JLabel target, ViewValueConverter modelValueConverter)
    {
		return new JLabelAdapter(getModelAspectId(path), target, modelValueConverter,
			getEditForm().getModelEditMediator());
    }
    
    public JTextFieldAdapter createJTextFieldAdapter(IConfigPath path, JTextField target, ViewValueConverter modelValueConverter)
    {
        // The NAME attribute is editable only while initialising a new bean (EditRule.FOR_INIT);
        // every other attribute stays editable. The same rule applies to the adapters below.
        return new JTextFieldAdapter(getModelAspectId(path), target, ( isFieldEditOnInit(path)) ? EditRule.FOR_INIT : EditRule.ALWAYS,
            modelValueConverter, getEditForm().getModelEditMediator());
    }

    public JTextAreaAdapter createJTextAreaAdapter(IConfigPath path, JTextArea target, ViewValueConverter modelValueConverter)
    {
        return new JTextAreaAdapter(getModelAspectId(path), target, isFieldEditOnInit(path) ? EditRule.FOR_INIT : EditRule.ALWAYS
            , modelValueConverter, getEditForm().getModelEditMediator());
    }
    
    public JComboBoxAdapter createJComboBoxAdapter(IConfigPath path, JComboBox target, ViewValueConverter modelValueConverter)
    {
        return new JComboBoxAdapter(getModelAspectId(path), target, isFieldEditOnInit(path) ? EditRule.FOR_INIT : EditRule.ALWAYS
            , modelValueConverter, getEditForm().getModelEditMediator());
    }
    
    public JCheckBoxAdapter createJCheckBoxAdapter(IConfigPath path, JCheckBox target, ViewValueConverter modelValueConverter)
    {
        return new JCheckBoxAdapter(getModelAspectId(path), target, isFieldEditOnInit(path) ? EditRule.FOR_INIT : EditRule.ALWAYS
            , modelValueConverter, getEditForm().getModelEditMediator());
    }
    
    //-------------------------------------------------------------------------
    // Utility Methods
    //-------------------------------------------------------------------------
    
    /**
     * Returns a ModelAspectId for the specified path name.
     */
    public ModelAspectId getModelAspectId(IConfigPath path)
    {
        // Aspect ids are keyed by the path's string form, so two paths with equal strings share
        // one model aspect.
        return(ModelAspectId.forName(path.toString()));
    }
    
    /**
     * Indicates whether a field is mandatory.
     */
    public boolean isMandatoryField(IConfigPath path)
    {
        // Mandatory means: NAME always; otherwise only a described attribute with no default whose
        // minOccurs and maxOccurs are both exactly 1. A null path or unknown attribute is
        // optional.
        boolean result = true;
        
        if (path == null)
        {
            result = false;
        }
        else if (path.equals(ConfigBeanModel.NAME))
        {
			// Name attribute of ConfigBean is always mandatory
        }
        else
        {
            IAttributeDescription fieldDescription = getModelMetaData().getAttributeDescription(path);
            
            if (fieldDescription != null)
            {
                if (fieldDescription.getProperty("mx.config.default") != null)
                {
					// fields with defaults are never mandatory
                    result = false;
                }
                else
                {
                    Long minLong = (Long) fieldDescription.getProperty("mx.config.minOccurs");
                    Long maxLong = (Long) fieldDescription.getProperty("mx.config.maxOccurs");

                    // A missing or non-1 bound makes the field optional, e.g. minOccurs 1 with
                    // maxOccurs 5 is not mandatory.
                    result = (minLong != null) && (minLong.longValue() == 1L) && 
                            ((maxLong != null) && (maxLong.longValue() == 1L));
                }
            }
            else
            {
                result = false;
            }
        }
        
        return(result);
    }

    /**
     * Determines the source (e.g. bean or prototype) of the attribute value.
     */
	public int getAttributeValueSource(IConfigPath path) 
    {
		ConfigBeanModel model = (ConfigBeanModel) getModel();

        // Starting value applies when the attribute's metadata says it comes from the config type,
        // which leaves it unchanged.
        int result = model.isTemplateInstance() ? VALUE_FROM_PROTOTYPE : VALUE_FROM_BEAN;

		try {
			IAttributeMetaData fieldData = null;

            if (path != null)
            {
                // The data list is consulted before the single data object; if neither is set,
                // fieldData stays null and the result is VALUE_NOT_DEFINED.
                if (model.getDataList() != null)
                    fieldData = model.getDataList().getAttributeMetaData(path);
                else if (model.getData() != null)
                    fieldData = model.getData().getAttributeMetaData(path);
                
                // NAME is reported as not defined regardless of where its value lives.
                if (path.equals(ConfigBeanModel.NAME))
                {
                    result = VALUE_NOT_DEFINED;
                }
                else if (fieldData == null)
                {
                    result = VALUE_NOT_DEFINED;
                }
                else if (fieldData.isFromPrototype())
                {
                    result = VALUE_FROM_PROTOTYPE;
                }
                else if (fieldData.isFromConfigBean())
                {
                    result = VALUE_FROM_BEAN;
                }
                else if (fieldData.isFromConfigType())
                {
                    // No change
                }
            }
            else
            {
                result = VALUE_NOT_DEFINED;
            }
		} catch (ConfigServiceException ex) {
			// On a lookup failure the message is shown and the initial bean-or-prototype guess is
			// returned.
			MgmtConsole.getMgmtConsole().notifyMessage(4, 
					"Failed to find source of attribute '" + path + "'", ex, false);
		}
		return result;
	}
    
    /**
     * Builds the tooltip text.
     */
    protected String getToolTipText(IConfigPath path, int valueSource)
    {
        StringBuffer result = new StringBuffer();

        result.append("<html>");
        
        if (path != null)
        {
            String tdesc = getResourceString((new Object[] { path, "help" }));
            if (tdesc != null)
            {
                // Help text is wrapped into lines of at most 30 characters, except a single token
                // longer than that, which stays whole on its own line.
                String[] splitOnWord = splitOnWord(tdesc, 30);
                for (int i = 0; i < splitOnWord.length; i++)
                {
                    result.append(splitOnWord[i]).append("<br>");
                }
                result.append("<br>");
            }
            String s = path.toString();
            // Only the last dotted segment of the path is shown, e.g. "a.b.timeout" yields
            // "timeout" passed to generateName.
            int index = s.lastIndexOf('.');
            if (index >= 0)
            {
                s = s.substring(index + 1);
            }

            result.append("Method: ");
            result.append(ConfigHelper.generateName(s));
        }
        
        if (valueSource == VALUE_FROM_PROTOTYPE)
        {
            result.append("<br>").append("Value from Template");
        }
        
        result.append("</html>");

        return(result.toString());
    }
    
    /**
     * Splits a string by word boundaries.
     * 
     * @param str the str to split.
     * @param limit the max number of characters in each result entry.
     * 
     * @return the result strings.
     */
    private String[] splitOnWord(String str, int limit)
    {
        ArrayList result = new ArrayList();
        
        // Delimiters are returned as tokens so punctuation and spaces survive the join; a line is
        // flushed when it reaches exactly the limit or the next token would exceed it.
        StringTokenizer tokens = new StringTokenizer(str, " /,.;:'<?\\~!@#$%^&*(+=", true);
        StringBuffer buf = new StringBuffer();

        while (tokens.hasMoreTokens())
        {
            String token = tokens.nextToken();
            
            if ((buf.length() + token.length()) <= limit)
            {
                buf.append(token);
                if (buf.length() == limit)
                {
                    result.add(buf.toString());
                    buf = new StringBuffer();
                }
            }
            else
            {
                // When buf is empty and a token is longer than the limit, an empty line is added
                // before that token.
                result.add(buf.toString());
                buf = new StringBuffer();
                buf.append(token);
            }
        }
        
        
        if (buf.length() > 0)
        {
            result.add(buf.toString());
        }
        
        return((String[]) result.toArray(new String[result.size()]));
    }

    protected boolean isFieldEditOnInit(IConfigPath path)
    {
        boolean result = false;
        // path must not be null here; a null path throws from equals.
        if (path.equals(ConfigBeanModel.NAME))
        {
             result = true;
        }
        
        return(result);
    }
    
    //-------------------------------------------------------------------------
    // CONFIGURATION RESOURCE UTILITIES
    //-------------------------------------------------------------------------
    
    /**
     * Get an array of strings representing the allowed values for a 
     * enumeration-constrained attribute.
     * 
     * @param path identifies the attribute.
     * 
     * @return the corresponding array of strings.
     */
    public String[] getStringEnumeration(IConfigPath path)
    {
        return(getStringEnumeration(path, null));
    }

    /**
     * Get an array of strings representing the allowed values for a 
     * enumeration-constrained attribute.
     * 
     * @param path identifies the attribute.
     * @param ignore values to leave out of the result.
     * 
     * @return the corresponding array of strings.
     */
    public String[] getStringEnumeration(IConfigPath path, String[] ignore)
    {
        ArrayList result = new ArrayList();
        
        try
        {
            // Any failure, including an attribute with no description or no enumeration property,
            // is reported and yields an empty or partial array instead of throwing.
            IAttributeList enumeration = (IAttributeList) getModelMetaData().getAttributeDescription(path).getProperty("mx.config.enumeration");
            Iterator it = enumeration.iterator();
            
            while (it.hasNext())
            {
                String value = (String) it.next();
                boolean add = true;
                
                if (ignore != null)
                {
                    for (int i = 0; i < ignore.length; i++)
                    {
                        // Null entries in ignore are skipped; matching is exact and
                        // case-sensitive.
                        if ((ignore[i] != null) && ignore[i].equals(value))
                        {
                            add = false;
                            break;
                        }
                    }
                }
                
                if (add)
                {
                    result.add(value);
                }
            }
        }
        catch (Exception ex)
        {
            MgmtConsole.displayMessage(4, ex.toString(), true);
        }
        
        return((String[]) result.toArray(new String[result.size()]));
    }
    
       
    
    /**
     * Return a string obtained from the string properties resource for the
     * given key.  If its not found return null.
     * 
     * @param identifier the key or part of a key used to build a resource id.
     * 
     * @return the string.
     */
    public String getResourceString(Object identifier)
    {
        return(getResourceString(new Object[] { identifier }));
    }
    
    /**
     * Return a string obtained from the string properties resource for the
     * given key.  If its not found return null.
     * 
     * @param identifiers parts of a key used to build a resource id.
     * 
     * @return the string.
     */
    public String getResourceString(Object[] identifiers)
    {
        ArrayList ids = new ArrayList();
        // Keys are built as config[.typeName].identifiers..., so resources can be specialised per
        // config type and fall under the generic prefix when metadata is not an IConfigType.
        ids.add("config");

        if (getTypedResourceKey() != null)
        {
            ids.add(getTypedResourceKey());
        }

        for (int i = 0; i < identifiers.length; i++)
        {
            ids.add(identifiers[i]);
        }
        
        return(ResourceManager.getString(getClass(), ids.toArray(new Object[ids.size()])));
    }
    
    /**
     * Get a string array resource.
     * 
     * @param identifier the identifier.
     * 
     * @return the corresponding string array.
     */
    public String[] _getResourceStringArray(Object identifier)
    {
        return(ResourceManager.getStringArray(getClass(), new Object[] {
                "config", identifier, "list"} ));
    }

    
    /**
     * Get a label that represents the user friendly name for the given path.
     * 
     * @param path names the attribute
     * 
     * @return the label.
     */
    public JLabel getResourceLabel(IConfigPath path)
    {
        String labelStr = getResourceString((new Object[] { path, "label" } ));
        
        if (labelStr == null)
        {
            labelStr = "<NO RESOURCE>";
        }
        
        return(getResourceLabel(labelStr, path));
    }
    
    /**
     * Get a label that represents the user friendly name for the given path.
     * 
     * @param path names the attribute.
     * @param labelSuffix an alternate identifier to use in the resource key.
     * 
     * @return the label
     */
    public JLabel getResourceLabel(IConfigPath path, Object labelSuffix)
    {
        // Unlike the single-argument form, this key omits the typed part and the path, so the
        // suffix alone selects the text.
        String labelStr = ResourceManager.getString(getClass(), new Object[] { "config", labelSuffix, "label"} );
        
        if (labelStr == null)
        {
            labelStr = "<NO RESOURCE>";
        }
        
        return(getResourceLabel(labelStr, path));
    }
    
    /**
     * Get the resource label.
     * 
     * @param text the label text.
     * @param path the path the text identifies.
     * 
     * @return the label.
     */
    protected JLabel getResourceLabel(String text, IConfigPath path)
    {
        int valueSource = getAttributeValueSource(path);

        JLabel result = getResourceLabel(text, isMandatoryField(path), valueSource);

        if (valueSource == VALUE_FROM_PROTOTYPE)
        {
            // Values inherited from a template are shown bold italic, in addition to the tooltip
            // note.
            result.setFont(result.getFont().deriveFont(Font.ITALIC | Font.BOLD));
        }
        
        result.setToolTipText(getToolTipText(path, valueSource));

        return(result);
    }
    
    /**
     * Get the resource label.
     * 
     * @param text the label text.
     * @param mandatory if true this indicates the label names a mandatory field
     * 
     * @return the label.
     */
    protected JLabel getResourceLabel(String text, boolean mandatory, int valueSource)
    {
        JLabel result = new JLabel();
        
        StringBuffer buf = new StringBuffer(text);
        
        // A colon is appended only to non-empty text not already ending in one; mandatory labels
        // get a leading "*", e.g. "Name" becomes "*Name:".
        if ((buf.length() > 0) && (buf.charAt(buf.length()-1) != ':'))
        {
            buf.append(':');
        }
        
        if (mandatory)
        {
            buf.insert(0, "*");

            if (valueSource == VALUE_NOT_DEFINED)
            {
                result.setForeground(Color.RED);
            }
        }
 
        
        
        result.setText(buf.toString());
        
        return(result);
    }
    
    /**
     * Get a resource unit.
     */
    public String getResourceUnit(Object suffix)
    {
        return(ResourceManager.getString(getClass(), 
                new Object[] { "unit", suffix} ));
    }
    
    public String getTypedResourceKey()
    {
        String result = null;
        
        if (getModelMetaData() instanceof IConfigType)
        {
            result = ((IConfigType) getModelMetaData()).getName();
        }
        
        return(result);
    }
    
    //-------------------------------------------------------------------------
    // MODEL EDITING RESOURCE UTILITIES
    //-------------------------------------------------------------------------

	/**
	 * Get a string representing the corresponding ModelValidationException
	 * 
	 * @param ex the exception
	 * 
	 * @return a string description of the failure
	 */
	protected String getModelEditFailureMessage(Throwable ex)
	{
		String result;

		if (ex instanceof ModelValidationException)
		{
			ModelValidationException invalidEx = (ModelValidationException) ex;
			Throwable innerEx = invalidEx.getNestedException();
			if (innerEx != null)
			{
				if (innerEx instanceof IllegalArgumentException)
				{
					// An IllegalArgumentException wrapper is unwrapped to its cause so the config
					// exception underneath can be recognised.
					Throwable cause = ((IllegalArgumentException) innerEx).getCause();
					if (cause != null)
					{
						innerEx = cause;
					}
				}

				if (innerEx instanceof ConfigServiceException)
				{
					if (innerEx instanceof ConfigAttributeException)
					{
						ConfigAttributeException csex = (ConfigAttributeException) innerEx;
						// The required-attribute-missing key is redirected to a console-specific
						// message key; the exception object itself is changed, so a repeated call
						// appends the suffix only once because the key no longer matches.
						if (csex.getErrorKey().equals("am-validate-complete-req-attr-missing"))
						{
							csex.setErrorKey(csex.getErrorKey() + "-mgmtconsole");
						}
					}
					ConfigServiceException csex = (ConfigServiceException) innerEx;
					Throwable lex = csex.getLinkedException();
					// The linked exception's message is preferred over the config exception's own,
					// when one is linked.
					innerEx = (lex != null) ? lex : csex;
				}
			}
			else
			{
				innerEx = invalidEx;
			}
			result = innerEx.getMessage();
		}
		else
		{
			result = super.getModelEditFailureMessage(ex);
		}
		
		return(result);
	}
}
