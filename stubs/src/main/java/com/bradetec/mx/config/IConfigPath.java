/* Stand-in for the domain management client API (not the vendor's code): the path of an attribute inside a
 * configuration, a list of names shown dotted ("A.B.C"). */
package com.bradetec.mx.config;

public interface IConfigPath
{
    int size();

    String getComponent(int index);

    /** The components from start to the end. */
    IConfigPath subPath(int start);

    /** The components from start up to (not including) end. */
    IConfigPath subPath(int start, int end);

    void insert(int index, String component);

    void insert(int index, String[] components);
}
