// Stand-in for IBM's com.ibm.as400.registry.Registry (not to be had here). There is no Windows registry
// on this host: getInstance refuses, as the real one does on a host without one.
package com.ibm.as400.registry;

public abstract class Registry {

    public static Registry getInstance() throws RegistryException {
        throw new RegistryException("No Windows registry on this host");
    }
}
