// Stand-in for IBM's com.ibm.as400.registry.RegistryNode (not to be had here): a node of the Windows registry.
package com.ibm.as400.registry;

public interface RegistryNode {

    RegistryNode getNode(String path) throws NodeNotFoundException;
}
