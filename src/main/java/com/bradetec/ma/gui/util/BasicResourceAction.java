package com.bradetec.ma.gui.util;

import java.awt.event.InputEvent;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Reads unset action properties lazily from resource strings keyed "action.<resourceId>.<tag>".
 * For example, NAME for id "open" reads "action.open.name". Values set directly on the action take
 * precedence.
 */
public class BasicResourceAction extends BasicAction {

    private static final String  ICON_LOCATION = "com/bradetec/ma/gui/icons/";
     
    /**
     * Kept parallel with ACTION_KEY_TAGS: the entry at each index maps to the tag at the same
     * index. Reordering one array without the other makes the lookups read the wrong resource
     * keys.
     */
    private static final String [] ACTION_KEYS          = {
                                                        Action.NAME,
                                                        Action.SHORT_DESCRIPTION,
                                                        Action.LONG_DESCRIPTION,
                                                        Action.MNEMONIC_KEY,
                                                        Action.ACCELERATOR_KEY,
                                                        Action.SMALL_ICON,
                                                        LARGE_ICON,
                                                        };
    
    private static final String ACTION_PREFIX   = "action";             //$NON-NLS-1$

    
    private static final String [] ACTION_KEY_TAGS      = { 
                                                        "name",                 //$NON-NLS-1$
                                                        "short_description",    //$NON-NLS-1$
                                                        "long_description",     //$NON-NLS-1$
                                                        "mnemonic",             //$NON-NLS-1$
                                                        "accelerator",          //$NON-NLS-1$
                                                        "small_icon",           //$NON-NLS-1$
                                                        "large_icon",           //$NON-NLS-1$
                                                        };
    
    /**
     * id for resource associated with this action
     */
    protected String            m_resourceId                    = null;
    
    public BasicResourceAction() {
        this(null, null);
    }
    
    public BasicResourceAction(final String resourceId, Action parent) {
        super(parent);
        m_resourceId = resourceId;
    }
    
    /**
     * Turns a resource string into the object type Swing expects for the key. Other keys are
     * returned as the string itself.
     */
    private Object getActionObject(String key, String value) {

        /*
         * parse special entries
         */
        Object object = value;
        if (key.equals(Action.ACCELERATOR_KEY)) {
            
            // The format is modifiers joined by '+', then the key character, e.g.
            // "CTRL_MASK+SHIFT_MASK+S". With no '+', the index is -1, so the first character is
            // used. A trailing '+' makes charAt throw.
            int keyIndex = value.lastIndexOf("+"); //$NON-NLS-1$
            char c = value.charAt(keyIndex + 1);
            int modifiers = 0;
            
            // The key character also comes back as a token. It is ignored because it matches none
            // of the modifier names. Unknown modifier names are likewise ignored.
            StringTokenizer tokenizer = new StringTokenizer(value, "+"); //$NON-NLS-1$
            while (tokenizer.hasMoreTokens()) {
                
                String modifier = tokenizer.nextToken();
                
                if (modifier.equals("CTRL_MASK"))
                    modifiers |= InputEvent.CTRL_MASK;
                else if (modifier.equals("SHIFT_MASK"))
                    modifiers |= InputEvent.SHIFT_MASK;
                else if (modifier.equals("ALT_MASK"))
                    modifiers |= InputEvent.ALT_MASK;    
            }

            object = KeyStroke.getKeyStroke(c, modifiers);
            
        } else if (key.equals(Action.MNEMONIC_KEY)) {
            
            // The mnemonic is the first character of the value. The value is known to be
            // non-empty, because getValue checks its length first.
            char c = value.toCharArray()[0];
            object = new Integer(c);

        } else if (key.equals(Action.SMALL_ICON) || key.equals(LARGE_ICON)) {
            
            String iconName = value;
            Icon icon = null;
            icon = ResourceManager.getIcon(getClass(), iconName);
            object = icon;
            
        }
        
        return object;

    }
    
    
    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.Action#getValue(java.lang.String)
     */
    public Object getValue(String key) {

        Object object = null;

        /*
         * if action command, return as is
         */
        if (key.equals(Action.ACTION_COMMAND_KEY)) {
        
            // if resourceId for this action is set, this 
            // should override any previously set action command key
            if(m_resourceId != null) {
                // The resource id always serves as the action command, overriding any value put
                // directly under ACTION_COMMAND_KEY.
                return(m_resourceId);
            } else {
                return super.getValue(key);
            }
        }

        /*
         * check if value is stored here
         */
        Object keyValue = super.getValue(key);
        if (null != keyValue)
            return keyValue;

        /*
         * attempt to load value from resources; a key with no tag (one of Swing's
         * own, such as its selected or large icon key) has no resource
         */
        if (null != m_resourceId && null != keyToTag(key)) {

            /*
            * generate resource key for this action and key
            */
            String keyBuffer = keyToTag(key);
            String resourceKey = new StringBuffer(ACTION_PREFIX).append('.').append(m_resourceId).append('.').append(keyBuffer).toString();
            
            /*
             * get resource value
             */
            String value = ResourceManager.getString(getClass(), resourceKey);

            /*
             * if value exists, parse the value
             */
            if (null != value && value.length() > 0) {
                // The result is parsed again on every call and never stored with putValue, so
                // later resource lookups are repeated.
                object = getActionObject(key, value);
            }
        }

        return object;

    }


    private String keyToTag(String givenKey) {
        
        String keyTag = null;
        for (int i = 0; i < ACTION_KEYS.length; i++) {
            
            // if given key in array of action keys, return corresponding
            // key tag
            if (givenKey.equals(ACTION_KEYS[i])) {
                keyTag = ACTION_KEY_TAGS[i];
                break;
            }
            
        }
        
        return keyTag;
        
    }

}
