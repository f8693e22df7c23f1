/* Stand-in for the domain management client API (not the vendor's code): a file kept in the domain (type
 * MF_FILE). Its attributes SIZE, CREATION_TIME and LAST_MODIFIED_TIME (Long) and CREATED_BY and
 * LAST_MODIFIED_BY (String) describe the contents. */
package com.bradetec.mx.config;

import java.io.InputStream;

public interface IConfigBeanFile extends IConfigBean
{
    /** The contents, or null for a file without contents. */
    InputStream getContents() throws ConfigServiceException;

    void setContents(InputStream contents) throws ConfigServiceException;

    /** True when the contents were changed since loading or storing. */
    boolean isModified();
}
