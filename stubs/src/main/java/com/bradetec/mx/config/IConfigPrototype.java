/* Stand-in for the domain management client API (not the vendor's code): a template: a configuration whose
 * values its instances inherit unless they override them. */
package com.bradetec.mx.config;

import java.util.Set;

public interface IConfigPrototype extends IConfigBean
{
    IConfigBean newInstance(String name) throws ConfigServiceException;

    /** Names of the instances linked to this template. */
    Set getPrototypeInstances() throws ConfigServiceException;
}
