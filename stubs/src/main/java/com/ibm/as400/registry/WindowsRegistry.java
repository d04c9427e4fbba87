// Stand-in for IBM's com.ibm.as400.registry.WindowsRegistry (not to be had here).
package com.ibm.as400.registry;

public abstract class WindowsRegistry extends Registry {

    public abstract RegistryNode getRoot(String root) throws RegistryException;

    public abstract RegistryNode reload(String root) throws RegistryException;
}
