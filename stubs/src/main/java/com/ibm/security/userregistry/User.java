// Stand-in for IBM's com.ibm.security.userregistry.User (not to be had here): a registry user, as RACF_User implements it.
package com.ibm.security.userregistry;

import java.security.Principal;
import java.util.Enumeration;
import javax.naming.directory.BasicAttributes;

public interface User extends Principal {

    BasicAttributes getAttributes() throws SecAdminException;

    Enumeration getGroups();
}
