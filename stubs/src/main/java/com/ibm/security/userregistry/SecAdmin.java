// Stand-in for IBM's com.ibm.security.userregistry.SecAdmin (not to be had here):
// the administration session that RACF_SecAdmin and RACF_RSecAdmin implement.
package com.ibm.security.userregistry;

import javax.naming.directory.BasicAttributes;
import javax.naming.directory.ModificationItem;

public interface SecAdmin {

    User getUser(String userid) throws SecAdminException;

    User createUser(String userid, BasicAttributes attrs) throws SecAdminException;

    void modifyUser(String userid, ModificationItem[] mods) throws SecAdminException;

    void deleteUser(String userid) throws SecAdminException;

    UserGroup getGroup(String groupname) throws SecAdminException;

    UserGroup createGroup(String groupname, BasicAttributes attrs) throws SecAdminException;

    void modifyGroup(String groupname, ModificationItem[] mods) throws SecAdminException;

    void deleteGroup(String groupname) throws SecAdminException;
}
