// Stand-in for IBM's com.ibm.security.userregistry.SecAdminException (not to be had here):
// the checked exception of the user registry administration interfaces.
package com.ibm.security.userregistry;

public class SecAdminException extends Exception {

    public SecAdminException(String message) {
        super(message);
    }

    public SecAdminException(String message, Throwable cause) {
        super(message, cause);
    }
}
