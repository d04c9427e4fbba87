// Stand-in for IBM's com.ibm.as400.registry.NodeNotFoundException (not to be had here).
package com.ibm.as400.registry;

public class NodeNotFoundException extends Exception {

    public NodeNotFoundException(String message) {
        super(message);
    }
}
