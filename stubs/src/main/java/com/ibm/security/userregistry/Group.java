// Stand-in for java.security.acl.Group, removed from the JDK in 14: a group of principals.
package com.ibm.security.userregistry;

import java.security.Principal;
import java.util.Enumeration;

public interface Group extends Principal {

    boolean addMember(Principal user);

    boolean removeMember(Principal user);

    boolean isMember(Principal member);

    Enumeration members();
}
