/* Stand-in for the domain management client API (not the vendor's code): shared empty arrays. */
package com.bradetec.mx.util;

public interface IEmptyArray
{
    String[] EMPTY_STRING_ARRAY = new String[0];
}
