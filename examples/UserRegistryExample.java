// Opens a RACF administration session over LDAP, creates a group and a user connected to it,
// prints the user's attributes and groups and the group's members, then deletes both.
// java -cp <classpath> examples/UserRegistryExample.java URL ADMINID PASSWORD SUFFIX [MODE]   (MODE: simple, the default, or secure for SSL)
import com.ibm.eserver.zos.racf.userregistry.RACF_SecAdmin;
import com.ibm.eserver.zos.racf.userregistry.RACF_remote;
import com.ibm.security.userregistry.User;
import com.ibm.security.userregistry.UserGroup;

import java.security.Principal;
import java.util.Enumeration;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

public class UserRegistryExample {
    public static void main(String[] args) throws Exception {
        RACF_SecAdmin admin = new RACF_SecAdmin(new RACF_remote(args[0], args.length > 4 ? args[4] : "simple", args[1], args[2], args[3]));

        BasicAttributes groupAttrs = new BasicAttributes(true);
        groupAttrs.put(new BasicAttribute("BASE_DATA", "Example group"));
        UserGroup group = admin.createGroup("EXGROUP", groupAttrs);

        BasicAttributes userAttrs = new BasicAttributes(true);
        userAttrs.put(new BasicAttribute("BASE_NAME", "EXAMPLE USER"));
        userAttrs.put(new BasicAttribute("BASE_PASSWORD", "EX4MPLE"));
        userAttrs.put(new BasicAttribute("OMVS_HOME", "/u/exuser"));
        User user = admin.createUser("EXUSER", userAttrs);
        group.addMember(user);

        System.out.println("Attributes of EXUSER:");
        RACF_SecAdmin.displayAttributes(user.getAttributes());
        for (Enumeration e = user.getGroups(); e.hasMoreElements();) {
            System.out.println("EXUSER is in group " + ((Principal) e.nextElement()).getName());
        }
        for (Enumeration e = group.members(); e.hasMoreElements();) {
            System.out.println("EXGROUP has member " + ((Principal) e.nextElement()).getName());
        }

        admin.deleteUser("EXUSER");
        admin.deleteGroup("EXGROUP");
        System.out.println("Deleted EXUSER and EXGROUP");
    }
}
