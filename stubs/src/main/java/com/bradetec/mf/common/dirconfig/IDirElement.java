/* Stand-in for the domain management client API (not the vendor's code): a raw directory element, read without
 * its config type (as the library entries under /_MFLibrary are). */
package com.bradetec.mf.common.dirconfig;

import com.bradetec.mf.common.config.query.AttributeName;

public interface IDirElement
{
    Object getAttribute(AttributeName name);

    IAttributeSet getAttributes();
}
