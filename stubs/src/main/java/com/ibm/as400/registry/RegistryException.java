// Stand-in for IBM's com.ibm.as400.registry.RegistryException (not to be had here).
package com.ibm.as400.registry;

public class RegistryException extends Exception {

    public RegistryException(String message) {
        super(message);
    }
}
