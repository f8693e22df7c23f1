/*
 * Rejects a name that contains a forbidden substring or equals a reserved word, with the rule set
 * chosen by a numeric type code. validate maps each type constant to one or more restriction
 * arrays and calls the private checks, which throw a plain Exception naming the first offending
 * entry.
 */
package com.bradetec.ma.gui.util;

public class ValidName {
    /**
    *  Characters not allowed in client ID and connect ID names.
    */
   private static final String [] DOT_STAR_HASH_DOLLAR = 
    {".", "*", "#", "$"};
   
    /**
     * Client ID set plus backslash, used for group and durable subscription names.
     */
    private static final String [] DOT_STAR_HASH_DOLLAR_BACKSLASH =
    {".", "*", "#", "$", "\\"};
    
    /**
     * Applied to cluster, container, component and collection names rather than topics; it is the
     * only set forbidding "/" and "%".
     */
    private static final String [] TOPIC_RESTRICTIONS = 
    {".", "*", "#", "$", "\\", "\"", "::", ":", "/", "%"};
    
    /**
     * Dots and single colons are allowed in routing node names; only "::" is listed.
     */
    private static final String [] ROUTING_NODE_RESTRICTIONS = 
    {"*", "#", "$", "\\", "\"", "::"};
    
    private static final String [] STAR_HASH_DOLLAR_BACKSLASH = 
    {"*", "#", "$", "\\"};
    
    private static final String [] STAR_HASH_DOLLAR_BACKSLASH_DOUBLECOLON = 
    {"*", "#", "$", "\\", "::"};
    
    /**
     * Entries are tried in array order, so for "a::b" the message names "::" before ":" is
     * reached.
     */
    private static final String [] STAR_HASH_DOLLAR_BACKSLASH_COLON = 
    {"*", "#", "$", "\\", "::", ":"};
    
    private static final String [] DOLLAR_BACKSLASH_COLON = 
    {"$", "\\", "::", ":"};
    
    private static final String [] CONTAINER_CHARACTERS = 
    {"?", "|", "<", ">", "/", "=", ","};
    
    /**
     * Reserved names, compared case-insensitively, that may not be used as
     * container, component or collection names.
     */
    private static final String [] RESERVED_NAMES =
    { "con" };

    public final static int CLIENTID_TYPE = 0;
    public final static int CLUSTER_TYPE = 1;
    public final static int COLLECTION_TYPE = 2;
    public final static int COMPONENT_TYPE = 3;
    public final static int CONNECTID_TYPE = 4;
    public final static int CONTAINER_TYPE = 5;
    public final static int DURABLESUBSCRIPTION_TYPE = 6;
    public final static int GROUP_TYPE = 7;
    public final static int QUEUE_TYPE = 8;
    public final static int ROUTINGNODE_TYPE = 9;
    public final static int ROUTINGUSER_TYPE = 10;
    public final static int TOPIC_TYPE = 11;
    public final static int RELAXED_TOPIC_TYPE = 12;
    public final static int USER_TYPE = 13;

    
    /**
     * Checks a name against the restrictions for the given type.
     * @param name  the name to check
     * @param type  one of the *_TYPE constants
     * @throws Exception if the name is not valid for the type
     */ 
    public static void validate(String name, int type) throws Exception
    {
    	// There is no default branch, so an unlisted code such as 99 leaves the name unchecked.
    	switch (type)
    	{
    	case CLIENTID_TYPE:
    	case CONNECTID_TYPE:
    		validateRestrictions(name, DOT_STAR_HASH_DOLLAR);
    		break;
    	case TOPIC_TYPE:
    		validateRestrictions(name, STAR_HASH_DOLLAR_BACKSLASH_COLON);
    		break;        
    	case RELAXED_TOPIC_TYPE:
    		validateRestrictions(name, DOLLAR_BACKSLASH_COLON);
    		break;
    	case CLUSTER_TYPE:
    		validateRestrictions(name, TOPIC_RESTRICTIONS);
    		break;
    	case QUEUE_TYPE:
    		validateRestrictions(name, STAR_HASH_DOLLAR_BACKSLASH_DOUBLECOLON);
    		break;
    	case GROUP_TYPE:	
    	case DURABLESUBSCRIPTION_TYPE:
    		validateRestrictions(name, DOT_STAR_HASH_DOLLAR_BACKSLASH);
    		break;
    	case ROUTINGNODE_TYPE:
    		validateRestrictions(name, ROUTING_NODE_RESTRICTIONS);
    		break;
    	case ROUTINGUSER_TYPE:
    	case USER_TYPE:
    		validateRestrictions(name, STAR_HASH_DOLLAR_BACKSLASH);
    		break;
    	case CONTAINER_TYPE:
    	case COMPONENT_TYPE:
    	case COLLECTION_TYPE:
    		// Checks run in order and the first failure stops the rest: "a/con" fails on "/",
    		// while "CON" passes both character checks and is then rejected as reserved.
    		validateRestrictions(name, TOPIC_RESTRICTIONS);
    	    validateRestrictions(name, CONTAINER_CHARACTERS);
            validateNames(name, RESERVED_NAMES);
    		break;

    	}
    }
    
	/**
	 * Substring search, so "::" matches only as a pair; an empty name passes every set and a null
	 * name throws NullPointerException.
	 */
	private static void validateRestrictions(String name, String [] restrictions) throws Exception
	{
	  for(int i=0;i < restrictions.length;i++)
      {
          if (name.indexOf(restrictions[i]) != -1)
              throw new Exception("Name contains invalid character:  " + restrictions[i] + " ");
      }
	}

    /**
     * Whole-name, case-insensitive match: "Con" is rejected but "console" passes.
     */
    private static void validateNames(String name, String [] names) throws Exception
    {
    	for(int i=0;i < names.length;i++)
      {
          if (name.equalsIgnoreCase(names[i]))
          {
              throw new Exception("Invalid Name:  " + names[i] + " ");
          }
        }
    }
	

}
