/*
 * Tests RACF_SecAdmin against an in-memory directory that SdbmServer starts with the suffix
 * o=racfdb,c=us and an ADMIN bind; the server and admin are static, set up once and shut down
 * after all tests. Each test creates its own users and groups and deletes them at the end, so no
 * test needs another's data. A test that fails midway can leave profiles behind, and later creates
 * of the same names are then refused as existing. Attributes go in as BasicAttributes, changes go
 * in as ModificationItem arrays, and reads come back through getAttributes on the returned User or
 * UserGroup.
 */
package com.ibm.eserver.zos.racf.userregistry;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.security.userregistry.SecAdminException;
import com.ibm.security.userregistry.User;
import com.ibm.security.userregistry.UserGroup;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.sdbm.SdbmServer;

class RACF_SecAdminTest {

    private static final String SUFFIX = "o=racfdb,c=us";
    private static InMemoryDirectoryServer server;
    private static RACF_SecAdmin admin;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, and remote reads it back with getListenPort.
        server = SdbmServer.start(0, SUFFIX, "ADMIN", "secret");
        // The bind uses the password the server was started with; a wrong one makes the
        // constructor throw, as aRefusedBindGivesSecAdminException shows.
        admin = new RACF_SecAdmin(remote("secret"));
    }

    @AfterAll
    static void stop() {
        // true also closes connections that are still open.
        server.shutDown(true);
    }

    private static RACF_remote remote(String password) {
        // The mode is "simple"; modeSecureReadsAUserOverSsl uses "secure".
        return new RACF_remote("ldap://127.0.0.1:" + server.getListenPort(), "simple", "ADMIN", password, SUFFIX);
    }

    /**
     * Takes name and value pairs. A null value gives an attribute with no value, used here for
     * flags such as BASE_SPECIAL and segments such as TSO. An odd count throws
     * ArrayIndexOutOfBoundsException. true makes attribute names case-insensitive.
     */
    private static BasicAttributes attrs(String... nameValues) {
        BasicAttributes attrs = new BasicAttributes(true);
        for (int i = 0; i < nameValues.length; i += 2) {
            attrs.put(nameValues[i + 1] == null ? new BasicAttribute(nameValues[i]) : new BasicAttribute(nameValues[i], nameValues[i + 1]));
        }
        return attrs;
    }

    /**
     * With no values the attribute is empty: for REMOVE_ATTRIBUTE that removes the whole
     * attribute, and in these tests ADD or REPLACE with no value switches a flag or segment on.
     */
    private static ModificationItem mod(int op, String name, String... values) {
        BasicAttribute attr = new BasicAttribute(name);
        for (String value : values) {
            attr.add(value);
        }
        return new ModificationItem(op, attr);
    }

    /**
     * Takes the raw Enumeration returned by getGroups and members; each element is cast to
     * Principal, so any other type throws ClassCastException.
     */
    private static List<String> names(Enumeration e) {
        List<String> names = new ArrayList<>();
        while (e.hasMoreElements()) {
            names.add(((Principal) e.nextElement()).getName());
        }
        return names;
    }

    @Test
    void aRefusedBindGivesSecAdminException() {
        // The wrong password fails in the constructor, before any other call is made.
        SecAdminException e = assertThrows(SecAdminException.class, () -> new RACF_SecAdmin(remote("wrong")));
        assertEquals("Error initially connecting to LDAP/SDBM.", e.getMessage());
    }

    @Test
    void modeSecureReadsAUserOverSsl(@TempDir Path dir) throws Exception {
        String keyStore = dir.resolve("sdbm.p12").toString();
        assertEquals(0, new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
            "-alias", "sdbm", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-keystore", keyStore,
            "-storepass", "changeit").inheritIO().start().waitFor());
        // The same store serves as the trust store, so the client accepts the server's self-signed
        // certificate.
        System.setProperty("javax.net.ssl.trustStore", keyStore);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        InMemoryDirectoryServer ssl = SdbmServer.start(0, SUFFIX, "ADMIN", "secret", keyStore, "changeit");
        try {
            // Reading ADMIN's BASE_USERID over the "secure" connection shows that the SSL bind and
            // search work.
            RACF_SecAdmin secure = new RACF_SecAdmin(new RACF_remote("ldap://127.0.0.1:" + ssl.getListenPort(), "secure", "ADMIN", "secret", SUFFIX));
            assertEquals("ADMIN", secure.getUser("ADMIN").getAttributes().get("BASE_USERID").get());
        } finally {
            ssl.shutDown(true);
        }
    }

    @Test
    void usersAreCreatedReadModifiedClonedAndDeleted() throws Exception {
        // The group must exist before the new user names it as BASE_DFLTGRP.
        admin.createGroup("USRGRP", null);
        // BASE_SPECIAL and TSO are given null values, so attrs turns them into a value-less flag
        // and an empty segment.
        User user = admin.createUser("ALICE", attrs("BASE_NAME", "ALICE SMITH", "BASE_PASSWORD", "PASS1",
            "BASE_SPECIAL", null, "BASE_DFLTGRP", "USRGRP", "TSO", null, "OMVS_HOME", "/u/alice"));
        BasicAttributes read = admin.getUser("ALICE").getAttributes();
        assertEquals("ALICE SMITH", read.get("BASE_NAME").get());
        // The password is never read back; the test expects the placeholder text "Password
        // Exists".
        assertEquals("Password Exists", read.get("BASE_PASSWORD").get());
        assertNotNull(read.get("BASE_SPECIAL"));
        assertNotNull(read.get("TSO"));
        assertEquals("/u/alice", read.get("OMVS_HOME").get());
        // Naming USRGRP as the default group is what makes the user a member of it.
        assertEquals(List.of("USRGRP"), names(user.getGroups()));

        // One call mixes replace, add and remove. BASE_PASSWORD gets NOEXPIRED as a second value,
        // and a REPLACE of BASE_REVOKE with no value is expected to show up as BASE_REVOKED on the
        // next read.
        admin.modifyUser("ALICE", new ModificationItem[] {
            mod(DirContext.REPLACE_ATTRIBUTE, "BASE_NAME", "ALICE JONES"),
            mod(DirContext.ADD_ATTRIBUTE, "BASE_DATA", "Payroll"),
            mod(DirContext.REMOVE_ATTRIBUTE, "BASE_SPECIAL"),
            mod(DirContext.REMOVE_ATTRIBUTE, "TSO"),
            mod(DirContext.ADD_ATTRIBUTE, "CICS"),
            mod(DirContext.REPLACE_ATTRIBUTE, "BASE_PASSWORD", "PASS2", "NOEXPIRED"),
            mod(DirContext.REPLACE_ATTRIBUTE, "BASE_REVOKE")});
        read = admin.getUser("ALICE").getAttributes();
        assertEquals("ALICE JONES", read.get("BASE_NAME").get());
        assertEquals("Payroll", read.get("BASE_DATA").get());
        assertNull(read.get("BASE_SPECIAL"));
        assertNull(read.get("TSO"));
        assertNotNull(read.get("CICS"));
        assertNotNull(read.get("BASE_REVOKED"));
        // A value-less REPLACE of BASE_RESUME is expected to clear BASE_REVOKED.
        admin.modifyUser("ALICE", new ModificationItem[] {mod(DirContext.REPLACE_ATTRIBUTE, "BASE_RESUME")});
        assertNull(admin.getUser("ALICE").getAttributes().get("BASE_REVOKED"));

        // The clone is expected to copy the name and the OMVS segment that OMVS_HOME created.
        admin.clone_user("ALICE", "ALICE2");
        BasicAttributes clone = admin.getUser("ALICE2").getAttributes();
        assertEquals("ALICE JONES", clone.get("BASE_NAME").get());
        assertNotNull(clone.get("OMVS"));

        // The users are deleted before the group because deleteGroup refuses a group that still
        // has members.
        admin.deleteUser("ALICE2");
        admin.deleteUser("ALICE");
        admin.deleteGroup("USRGRP");
        SecAdminException e = assertThrows(SecAdminException.class, () -> admin.getUser("ALICE"));
        assertEquals("Userid ALICE not found.", e.getMessage());
    }

    @Test
    void aPassPhraseIsSetNoExpiredUnloggedAndNotClonedAsItsPlaceholder() throws Exception {
        // NOEXPIRED is added as a second value of BASE_PHRASE, as it was for BASE_PASSWORD above.
        BasicAttributes in = attrs("BASE_PASSWORD", "PASS1", "BASE_PHRASE", "a long pass phrase here");
        in.get("BASE_PHRASE").add("NOEXPIRED");
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Captures System.out with auto-flush, so the test can check what MyLogger prints while
        // logging is switched on.
        System.setOut(new PrintStream(buffer, true));
        MyLogger.setLogging(true);
        try {
            admin.createUser("PHRASE", in);
        } finally {
            MyLogger.setLogging(false);
            System.setOut(out);
        }
        assertTrue(buffer.toString().contains("Attributes about to send to LDAP/SDBM are: "));
        // The logged attributes must contain neither the password nor the pass phrase.
        assertFalse(buffer.toString().contains("PASS1") || buffer.toString().contains("a long pass phrase here"), buffer.toString());
        BasicAttributes read = admin.getUser("PHRASE").getAttributes();
        assertEquals("Passphrase Exists", read.get("BASE_PHRASE").get());
        // With NOEXPIRED on the phrase, the test expects no BASE_PASSDATE but a
        // BASE_PHRASE_CHANGE_DATE.
        assertNull(read.get("BASE_PASSDATE"));
        assertNotNull(read.get("BASE_PHRASE_CHANGE_DATE"));
        admin.clone_user("PHRASE", "PHRASE2");
        // The clone must not carry BASE_PHRASE, whose read value is only the "Passphrase Exists"
        // placeholder.
        assertNull(admin.getUser("PHRASE2").getAttributes().get("BASE_PHRASE"));
        admin.deleteUser("PHRASE2");
        admin.deleteUser("PHRASE");
    }

    @Test
    void groupsAreCreatedReadModifiedAndDeletedOnlyWithoutMembers() throws Exception {
        // OMVS_GID is expected to create the OMVS segment, which reads back as OMVS along with the
        // GID.
        UserGroup group = admin.createGroup("DEPT1", attrs("OMVS_GID", "500", "BASE_DATA", "Department one"));
        BasicAttributes read = admin.getGroup("DEPT1").getAttributes();
        assertEquals("Department one", read.get("BASE_DATA").get());
        assertNotNull(read.get("OMVS"));
        assertEquals("500", read.get("OMVS_GID").get());

        // Removing the OMVS segment is expected to drop OMVS_GID with it.
        admin.modifyGroup("DEPT1", new ModificationItem[] {
            mod(DirContext.REPLACE_ATTRIBUTE, "BASE_DATA", "Department 1"),
            mod(DirContext.REMOVE_ATTRIBUTE, "OMVS")});
        read = admin.getGroup("DEPT1").getAttributes();
        assertEquals("Department 1", read.get("BASE_DATA").get());
        assertNull(read.get("OMVS"));
        assertNull(read.get("OMVS_GID"));

        User bob = admin.createUser("BOB", null);
        // Once the user is connected, deleteGroup must throw.
        group.addMember(bob);
        assertEquals(List.of("BOB"), names(admin.getGroup("DEPT1").members()));
        SecAdminException e = assertThrows(SecAdminException.class, () -> admin.deleteGroup("DEPT1"));
        assertTrue(e.getMessage().startsWith("A group with members"));
        // Deleting the user removes its connection, after which the group can be deleted.
        admin.deleteUser("BOB");
        admin.deleteGroup("DEPT1");
        assertThrows(SecAdminException.class, () -> admin.getGroup("DEPT1"));
    }

    @Test
    void membershipIsConnectedReadModifiedAndRemoved() throws Exception {
        UserGroup group = admin.createGroup("PROJ", null);
        User carol = admin.createUser("CAROL", null);
        User dave = admin.createUser("DAVE", null);
        // addMember returns true only when it connects the user, so a second call for the same
        // user returns false.
        assertTrue(group.addMember(carol));
        assertFalse(group.addMember(carol));
        // This overload also sets membership attributes: a BASE_AUTHORITY value and the value-less
        // BASE_SPECIAL flag.
        assertTrue(group.addMember(dave, attrs("BASE_AUTHORITY", "CONNECT", "BASE_SPECIAL", null)));
        assertTrue(group.isMember(carol));
        BasicAttributes membership = group.getMembershipAttributes(dave);
        assertEquals("CONNECT", membership.get("BASE_AUTHORITY").get());
        assertNotNull(membership.get("BASE_SPECIAL"));

        group.modifyMembershipAttributes(dave, new ModificationItem[] {
            mod(DirContext.REPLACE_ATTRIBUTE, "BASE_AUTHORITY", "JOIN"),
            mod(DirContext.REMOVE_ATTRIBUTE, "BASE_SPECIAL")});
        membership = group.getMembershipAttributes(dave);
        assertEquals("JOIN", membership.get("BASE_AUTHORITY").get());
        assertNull(membership.get("BASE_SPECIAL"));

        assertTrue(group.removeMember(carol));
        assertFalse(group.isMember(carol));
        // removeMember on a non-member returns false instead of throwing.
        assertFalse(group.removeMember(carol));
        // Adding the group to itself is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> group.addMember(group));
        admin.deleteUser("CAROL");
        admin.deleteUser("DAVE");
        admin.deleteGroup("PROJ");
    }

    @Test
    void missingAndExistingProfilesAreRefused() throws Exception {
        // Getting or deleting a missing profile, or creating one that exists, throws
        // SecAdminException; the messages for users name the user id.
        assertEquals("Userid NOBODY not found.", assertThrows(SecAdminException.class, () -> admin.getUser("NOBODY")).getMessage());
        assertThrows(SecAdminException.class, () -> admin.getGroup("NOGROUP"));
        assertEquals("Userid NOBODY not found.", assertThrows(SecAdminException.class, () -> admin.deleteUser("NOBODY")).getMessage());
        admin.createUser("EVE", null);
        assertEquals("Userid EVE already exists.", assertThrows(SecAdminException.class, () -> admin.createUser("EVE", null)).getMessage());
        admin.createGroup("EVEGRP", null);
        assertEquals("Group EVEGRP already exists.", assertThrows(SecAdminException.class, () -> admin.createGroup("EVEGRP", null)).getMessage());
        admin.deleteUser("EVE");
        admin.deleteGroup("EVEGRP");
    }

    @Test
    void theAttributeCatalogueNeedsNoServer() {
        // The catalogues are static calls that go through no RACF_SecAdmin, so they need no bind.
        assertNotNull(RACF_User.attributesInfo().get("OMVS_HOME"));
        assertTrue(RACF_User.attributesHTML().contains("<td>BASE_SPECIAL</td>"));
        assertNotNull(RACF_Group.attributesInfo().get("OMVS_GID"));
        assertTrue(RACF_Group.attributesHTML().contains("<td>BASE_SUPGROUP</td>"));
        assertNotNull(RACF_Group.membershipAttributesInfo().get("BASE_AUTHORITY"));
        assertTrue(RACF_Group.membershipAttributesHTML().contains("BASE_AUTHORITY"));
    }

    @Test
    void myLoggerPrintsOnlyWhatIsSwitchedOn() {
        // The verbose and logging switches are static, so the finally block turns both off and
        // restores System.out for the other tests.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            // With both switches off, nothing is printed.
            MyLogger.log("verbose", "T", "hidden", null);
            MyLogger.setVerbose(true);
            MyLogger.log("verbose", "T", "shown", null);
            MyLogger.setLogging(true);
            // With logging on, a debug message prints its BasicAttributes parameter as "name:
            // value" lines.
            MyLogger.log("debug", "T", "logged", new Object[] {attrs("BASE_NAME", "X")});
        } finally {
            MyLogger.setVerbose(false);
            MyLogger.setLogging(false);
            System.setOut(out);
        }
        String printed = buffer.toString();
        assertFalse(printed.contains("hidden"));
        assertTrue(printed.contains("LOG - VERBOSE : T : shown"));
        assertTrue(printed.contains("LOG - DEBUG : T : logged"));
        assertTrue(printed.contains("BASE_NAME: X"));
    }
}
