// Stand-in for IBM's com.ibm.security.userregistry.UserGroup (not to be had here): a registry group, as RACF_Group implements it.
package com.ibm.security.userregistry;

import java.security.Principal;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.ModificationItem;

public interface UserGroup extends Group {

    BasicAttributes getAttributes() throws SecAdminException;

    boolean addMember(Principal principal, BasicAttributes attributes) throws SecAdminException;

    BasicAttributes getMembershipAttributes(Principal principal) throws SecAdminException;

    void modifyMembershipAttributes(Principal principal, ModificationItem[] mods) throws SecAdminException;
}
