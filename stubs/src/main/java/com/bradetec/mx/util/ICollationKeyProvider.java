/* Stand-in for the domain management client API (not the vendor's code): gives the key by which Sorter orders an object. */
package com.bradetec.mx.util;

import java.text.CollationKey;

public interface ICollationKeyProvider
{
    CollationKey getCollationKey(Object object);
}
