package com.bradetec.ma.gui;

import com.bradetec.mf.common.config.IElementIdentity;

import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

public class DeveloperDebug
{
    /**
     * Creates an identity only from a name string, with fixed version, type and release values and
     * a timestamp of the current time.
     */
    public static final IElementIdentity createElementIdentity(String name)
    {
        return (IElementIdentity)new DebugElementIdentity(name);
    }
    
    ///
    // Private methods.
    ////
    
    private static final void setMetaAttribute(Map metaAtts, String attrName, Object attrValue)
    {
        if ( !(metaAtts.containsKey(attrName)) )
        {
            metaAtts.put(attrName, attrValue);
        }
    } // end method


    private static final class DebugElementIdentity implements IElementIdentity
    {
        private String m_name;
        private String[] m_components;
        
        public DebugElementIdentity(String name)
        {
            m_name = name;

            // Drops everything up to and including the first '/'; with no '/', indexOf gives -1
            // and the whole name is kept. For example, "a/b/c" becomes "b/c".
            name = name.substring(name.indexOf('/') + 1);
            ArrayList nameComponents = new ArrayList();
            String name_token = "";

            // Delimiters come back as tokens, so each '/' adds an empty string and each name
            // segment is added as itself. For example, "b/c" yields ["b", "", "c"].
            StringTokenizer tokenizer = new StringTokenizer(name, "/", true);
            while (tokenizer.hasMoreTokens())
            {
                name_token = "";
                String token = tokenizer.nextToken();
                if (!(token.equals("/")))
                {
                    name_token = token;
                } 
                nameComponents.add(name_token);
            }

            m_components = (String[])nameComponents.toArray(new String[nameComponents.size()]);            
        }
        
        /**
         * Return the full name of the component that was used
         * when constructing this identity.
         * 
         * @return The full name of the component.
         */
        public String getName()
        {
            return(m_name);
        }
        
        /**
         * Return the name components that were used when constructing 
         * the ComponentIdentity.  The name components represent the 
         * unique-qualified pathname of the component starting with the 
         * component_group_node at the highest level and the actual name of the
         * component itself at the last level.
         * 
         * @return An array of name components.
         */
        public String[] getNameComponents()
        {
            return(m_components);
        }
        
        /**
         * Return the creation timestamp for an ComponentIdentity.
         * The ComponentIdentity can be used to determine whether
         * an Component has been deleted and then recreated under
         * the same name.
         * 
         * @return The creation time for this instance represented.
         */
        public long getCreationTimestamp()
        {
            // This gives a different value on each call rather than a fixed creation time.
            return(System.currentTimeMillis());
        }

        /**
         * Return the version for the specified static or runtime 
         * instance of the ComponentIdentity.  In effect, this method 
         * is designed to identify a specific generation of the 
         * ComponentInstance.
         * 
         * @return The version for the specified component.
         */
        public long getVersion()
        {
            return(1);
        }
        
        /**
         * Return an identifier for the type of the instance
         * represented by the ComponentIdentity.  In effect,
         * this method identifies whether the ComponentIdentity
         * was constructed using the C++ ComponentInstance class,
         * the Java static Instance class, or the RuntimeInstance
         * classes of either the C++ or Java bindings.
         * 
         * @return An identifier for the type of the instance represented.
         */
        public String getType()
        {
            return("Element");            
        }
        
        /**
         * Return the Sonic MQ software release 
         * number associated with this identity.
         * 
         * @return The text-identifier for the Sonic MQ release number
         */
        public String getReleaseVersion()
        {
            return("2.0");
        }
        
        
        /**
         * Not supported; always returns false.
         */
        public boolean equalVersion(IElementIdentity id2)
        {
            return false;
        }
        
        public boolean equalEntity(IElementIdentity id2)
        {
            return false;
        }
    }
}
