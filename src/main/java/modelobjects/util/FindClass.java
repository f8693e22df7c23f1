package modelobjects.util;

/*
 * Class lookup by name that also understands primitive type names
 * and array types written with a trailing "[]".
 */

public class FindClass {

    public static Class forName(String name) throws ClassNotFoundException {
	// Defaults to initializing the class with this class's own loader.
	return forName(name, true, FindClass.class.getClassLoader());
    }

    public static Class forName(String name, boolean initialize,
				ClassLoader loader)
	throws ClassNotFoundException
    {
	// clear off a trailing [], if any
	if (name.endsWith("[]"))
	    return findArrayType(name.substring(0, name.length() - 2).trim(), initialize, loader);
	else if (name.indexOf('.') != -1) // does contain a dot
	    return Class.forName(name, initialize, loader);
	else if (name.equals("boolean"))
	    return boolean.class;
	else if (name.equals("int"))
	    return int.class;
	else if (name.equals("char"))
	    return char.class;
	else if (name.equals("byte"))
	    return byte.class;
	else if (name.equals("short"))
	    return short.class;
	else if (name.equals("long"))
	    return long.class;
	else if (name.equals("float"))
	    return float.class;
	else if (name.equals("double"))
	    return double.class;
	else if (name.equals("void"))
	    return void.class;
	else
	    return Class.forName(name, initialize, loader);
    }

    /**
     * Returns the source-style name of a class, writing array types
     * with trailing "[]" and optionally omitting the package name.
     */

    public static String getName (Class c, boolean omitPackageSpec) {
	String name = c.getName();
	int nests = 0;
	while (name.startsWith("[")) {
	    name = name.substring(1);
	    nests++;
	}

	if (nests > 0) {
	    switch (name.charAt(0)) {
		case 'Z':
		    name = "boolean";
		    break;
		case 'B':
		    name = "byte";
		    break;
		case 'C':
		    name = "char";
		    break;
		case 'D':
		    name = "double";
		    break;
		case 'F':
		    name = "float";
		    break;
		case 'I':
		    name = "int";
		    break;
		case 'J':
		    name = "long";
		    break;
		case 'L':
		    // Strips the leading L and trailing semicolon, for example Ljava.lang.String; gives
		    // java.lang.String.
		    name = name.substring(1, name.length() - 1).replace('/', '.');
		    break;
		case 'S':
		    name = "short";
		    break;
	    }
	    for (int i = 0; i < nests; i++)
		name += "[]";
	}
	// Applied after array suffixes are added, so java.lang.String[] becomes String[].
	if (omitPackageSpec) {
	    int lastDot = name.lastIndexOf('.');
	    if (lastDot != -1) {
		name = name.substring(lastDot + 1);
	    }
	}
	
	return name;
    }


    private static Class findArrayType (String name, boolean initialize,
					ClassLoader loader)
	throws ClassNotFoundException
    {
	String mangledName;
	// Nested arrays are mangled from the inner array class's name, for example "int[]"
	// gives "[[I".
	if (name.endsWith("[]"))
	    mangledName = "[" + findArrayType(name.substring(0, name.length() - 2).trim(), initialize, loader).getName();
	else if (name.indexOf('.') != -1) // does contain a dot
	    mangledName = "[L" + name + ";";
	else if (name.equals("char"))
	    mangledName = "[C";
	else if (name.equals("boolean"))
	    mangledName = "[Z";
	else if (name.equals("int"))
	    mangledName = "[I";
	else if (name.equals("byte"))
	    mangledName = "[B";
	else if (name.equals("short"))
	    mangledName = "[S";
	else if (name.equals("long"))
	    mangledName = "[J";
	else if (name.equals("float"))
	    mangledName = "[F";
	else if (name.equals("double"))
	    mangledName = "[D";
	else if (name.equals("void"))
	    mangledName = "[V";
	else
	    mangledName = "[L" + name + ";";

	return Class.forName(mangledName, initialize, loader);
    }
    
    private FindClass ()
    {

    }
}
