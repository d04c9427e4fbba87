// Stand-in for RACF's LDAP SDBM backend on z/OS (the host of 005_userregistry), which can't be had here.
// It hands on to the UnboundID in-memory directory server on loopback, with an operation interceptor that
// does what SDBM does for the requests RACF_SecAdmin sends: user, group and connect profiles under
// profiletype=user|group|connect,<suffix>; RACF keywords in racfattributes, racfgroupnotermuac and
// racfconnectattributes; passwords kept only as flags, expired until NOEXPIRED; connect group, user and
// subgroup lists computed.
// With a key store (and its password) it listens with SSL, for RACF_remote's mode "secure".
// java -cp ... stubs.sdbm.SdbmServer PORT SUFFIX ADMINID PASSWORD [KEYSTORE KEYSTOREPASSWORD]
package stubs.sdbm;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedAddRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedDeleteRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedModifyRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchEntry;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.AddRequest;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.ModifyRequest;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;

import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class SdbmServer extends InMemoryOperationInterceptor {

    /** Segment keyword, user object class, group object class, prefixes of its fields. */
    private static final String[][] SEGMENTS = {
        {"OMVS", "racfUserOmvsSegment", "racfGroupOmvsSegment", "racfomvs"},
        {"OVM", "racfUserOvmSegment", "racfGroupOvmSegment", "racfovm"},
        {"DFP", "SAFDfpSegment", "SAFDfpSegment", "safdfp"},
        {"TSO", "SAFTsoSegment", "", "safaccount safdefault safdestination safhold safjob saflogon safmaximum safmessage saftso safuserdata"},
        {"CICS", "racfCicsSegment", "", "racfoperator racfrslkey racfterminaltimeout racftslkey"},
        {"DCE", "racfDCESegment", "", "racfdce"},
        {"EIM", "racfEIMSegment", "", "racfldapprof"},
        {"KERB", "racfKerberosInfo", "", "krbprincipalname maxticketage racfcurkeyversion racfencrypttype"},
        {"LANGUAGE", "racfLanguageSegment", "", "racfprimarylanguage racfsecondarylanguage"},
        {"LNOTES", "racfLNotesSegment", "", "racflnotes"},
        {"NDS", "racfNDSSegment", "", "racfnds"},
        {"NETVIEW", "racfNetviewSegment", "", "racfctlkeyword racfdomains racfmsgrcvrkeyword racfngmfadmkeyword racfnetview racfdefaultconsolename"},
        {"OPERPARM", "racfOperparmSegment", "", "racfaltgroupkeyword racfauthkeyword racfautokeyword racfcmdsyskeyword racfdomkeyword racfkeykeyword racflevelkeyword racflogcommandresponsekeyword racfmgidkeyword racfmformkeyword racfmonitorkeyword racfmscopesystems racfroutcodekeyword racfstoragekeyword racfudkeyword racfhckeyword racfintidskeyword racfunknidskeyword"},
        {"PROXY", "racfProxySegment", "", "racfldapbind racfldaphost"},
        {"WORKATTR", "racfWorkAttrSegment", "", "racfbuilding racfdepartment racfroom racfworkattr"},
    };

    private static final String USER = "user", GROUP = "group", CONNECT = "connect";

    private final String suffix;
    private InMemoryDirectoryServer server;

    private SdbmServer(String suffix) {
        this.suffix = suffix;
    }

    /** Starts the stand-in on loopback (port 0: a free one) with the admin user that may bind. */
    public static InMemoryDirectoryServer start(int port, String suffix, String adminId, String password) throws LDAPException, GeneralSecurityException {
        return start(port, suffix, adminId, password, null, null);
    }

    /** Starts the stand-in as above, listening with SSL with the key store's certificate unless the key store is null. */
    public static InMemoryDirectoryServer start(int port, String suffix, String adminId, String password, String keyStore, String keyStorePassword)
            throws LDAPException, GeneralSecurityException {
        SdbmServer sdbm = new SdbmServer(suffix);
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(suffix);
        config.setSchema(null);
        config.setListenerConfigs(keyStore == null
            ? InMemoryListenerConfig.createLDAPConfig("sdbm", InetAddress.getLoopbackAddress(), port, null)
            : InMemoryListenerConfig.createLDAPSConfig("sdbm", InetAddress.getLoopbackAddress(), port,
                new SSLUtil(new KeyStoreKeyManager(keyStore, keyStorePassword.toCharArray()), null).createSSLServerSocketFactory(), null));
        config.addAdditionalBindCredentials(sdbm.dn(USER, adminId), password);
        config.addInMemoryOperationInterceptor(sdbm);
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        sdbm.server = server;
        server.add(new Entry(suffix, new Attribute("objectclass", "top")));
        for (String type : new String[] {USER, GROUP, CONNECT}) {
            server.add(new Entry("profiletype=" + type + "," + suffix, new Attribute("objectclass", "top")));
        }
        server.add(new Entry(sdbm.dn(USER, adminId), new Attribute("objectclass", "racfUser", "racfBaseCommon"),
            new Attribute("racfid", adminId.toUpperCase(Locale.US)), new Attribute("racfattributes", "SPECIAL", "PASSWORD")));
        server.startListening();
        return server;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 4 && args.length != 6) {
            System.err.println("usage: SdbmServer PORT SUFFIX ADMINID PASSWORD [KEYSTORE KEYSTOREPASSWORD]");
            System.exit(2);
        }
        InMemoryDirectoryServer server = start(Integer.parseInt(args[0]), args[1], args[2], args[3],
            args.length == 6 ? args[4] : null, args.length == 6 ? args[5] : null);
        System.out.println("SDBM stand-in listening on ldap://127.0.0.1:" + server.getListenPort() + (args.length == 6 ? " with SSL" : "") + " suffix " + args[1]);
        Thread.currentThread().join();
    }

    private String dn(String type, String id) {
        return "racfid=" + id + ",profiletype=" + type + "," + suffix;
    }

    /** The profile type of an entry: user, group or connect (null for the suffix and the containers). */
    private static String typeOf(DN dn) {
        DN parent = dn.getParent();
        if (parent == null || parent.getRDN() == null || !parent.getRDN().hasAttribute("profiletype")) {
            return null;
        }
        return parent.getRDN().getAttributeValues()[0].toLowerCase(Locale.US);
    }

    /** The attribute that holds a profile type's RACF keywords. */
    private static String keywordAttribute(String type) {
        return GROUP.equals(type) ? "racfgroupnotermuac" : CONNECT.equals(type) ? "racfconnectattributes" : "racfattributes";
    }

    private static LDAPException notFound(String dn) {
        return new LDAPException(ResultCode.NO_SUCH_OBJECT,
            "ICH51003I NAME NOT FOUND IN RACF DATA SET: UNABLE TO LOCATE " + dn.trim());
    }

    private Entry existing(String dn) throws LDAPException {
        Entry entry = server.getEntry(dn);
        if (entry == null) {
            throw notFound(dn);
        }
        return entry.duplicate();
    }

    private static String segmentClass(String[] segment, String type) {
        return GROUP.equals(type) ? segment[2] : segment[1];
    }

    private static String[] segment(String keyword, String type) {
        for (String[] segment : SEGMENTS) {
            if (segment[0].equals(keyword) && !segmentClass(segment, type).isEmpty()) {
                return segment;
            }
        }
        return null;
    }

    /** Applies the RACF keywords in the given values: X sets it, NOX clears it, segments add or drop their class. */
    private static void applyKeywords(Entry entry, String type, String[] values) {
        String attr = keywordAttribute(type);
        Set<String> flags = new LinkedHashSet<>();
        if (entry.hasAttribute(attr)) {
            flags.addAll(Arrays.asList(entry.getAttributeValues(attr)));
        }
        for (String value : values) {
            for (String word : value.trim().toUpperCase(Locale.US).split("\\s+")) {
                if (word.isEmpty() || word.equals("NOEXPIRED") || word.equals("EXPIRED")) {
                    continue;
                }
                if (word.equals("NOPASSWORD")) {
                    flags.remove("PASSWORD");
                    flags.remove("PASSPHRASE");
                    flags.add("PROTECTED");
                } else if (word.equals("REVOKE")) {
                    flags.add("REVOKED");
                } else if (word.equals("RESUME")) {
                    flags.remove("REVOKED");
                } else if (segment(word, type) != null) {
                    entry.addAttribute("objectclass", segmentClass(segment(word, type), type));
                } else if (word.startsWith("NO") && segment(word.substring(2), type) != null) {
                    dropSegment(entry, segment(word.substring(2), type), type);
                } else if (word.startsWith("NO") && word.length() > 2) {
                    flags.remove(word.substring(2));
                } else {
                    flags.add(word);
                }
            }
        }
        entry.removeAttribute(attr);
        if (!flags.isEmpty()) {
            entry.addAttribute(new Attribute(attr, flags));
        }
    }

    private static void dropSegment(Entry entry, String[] segment, String type) {
        String objectClass = segmentClass(segment, type);
        for (String value : entry.getObjectClassValues() == null ? new String[0] : entry.getObjectClassValues()) {
            if (value.equalsIgnoreCase(objectClass)) {
                entry.removeAttributeValue("objectclass", value);
            }
        }
        for (Attribute a : new ArrayList<>(entry.getAttributes())) {
            for (String prefix : segment[3].split(" ")) {
                if (a.getBaseName().toLowerCase(Locale.US).startsWith(prefix)) {
                    entry.removeAttribute(a.getName());
                }
            }
        }
    }

    /** Keeps passwords as flags only; one that is set is expired (change date 00.000) until NOEXPIRED comes with it. */
    private static void applyPassword(Entry entry, String type, String name, boolean set) {
        String flag = name.equals("racfpassword") ? "PASSWORD" : "PASSPHRASE";
        String attr = keywordAttribute(type);
        if (set) {
            entry.addAttribute(attr, flag);
            entry.setAttribute(name + "changedate", "00.000");
            if (flag.equals("PASSWORD")) {
                entry.removeAttributeValue(attr, "PROTECTED");
            }
        } else {
            entry.removeAttributeValue(attr, flag);
        }
    }

    private static boolean computed(String name) {
        return name.equals("racfconnectgroupname") || name.equals("racfgroupuserids") || name.equals("racfsubgroupname");
    }

    @Override
    public void processAddRequest(InMemoryInterceptedAddRequest request) throws LDAPException {
        DN dn = new DN(request.getRequest().getDN());
        String type = typeOf(dn);
        if (type == null) {
            return;
        }
        if (server.getEntry(dn.toString()) != null) {
            throw new LDAPException(ResultCode.ENTRY_ALREADY_EXISTS, "ICH01001I PROFILE " + dn + " ALREADY DEFINED");
        }
        Entry entry = new Entry(dn);
        if (USER.equals(type)) {
            entry.addAttribute(keywordAttribute(type), "PASSWORD");
        }
        List<String[]> keywords = new ArrayList<>();
        for (Attribute a : request.getRequest().getAttributes()) {
            String name = a.getBaseName().toLowerCase(Locale.US);
            if (name.equals("racfpassword") || name.equals("racfpassphrase")) {
                applyPassword(entry, type, name, true);
            } else if (name.equals(keywordAttribute(type))) {
                keywords.add(a.getValues());
            } else if (!computed(name)) {
                entry.addAttribute(new Attribute(name, a.getValues()));
            }
        }
        for (String[] values : keywords) {
            applyKeywords(entry, type, values);
        }
        if (CONNECT.equals(type)) {
            existing(dn(USER, entry.getAttributeValue("racfuserid")));
            existing(dn(GROUP, entry.getAttributeValue("racfgroupid")));
        } else if (USER.equals(type) && entry.hasAttribute("racfdefaultgroup")) {
            String group = entry.getAttributeValue("racfdefaultgroup");
            String id = dn.getRDN().getAttributeValues()[0];
            existing(dn(GROUP, group));
            server.add(new Entry("racfuserid=" + id + "+racfgroupid=" + group + ",profiletype=connect," + suffix,
                new Attribute("objectclass", "racfconnect"), new Attribute("racfuserid", id), new Attribute("racfgroupid", group)));
        }
        request.setRequest(new AddRequest(entry));
    }

    @Override
    public void processModifyRequest(InMemoryInterceptedModifyRequest request) throws LDAPException {
        String dn = request.getRequest().getDN();
        String type = typeOf(new DN(dn));
        if (type == null) {
            return;
        }
        Entry before = existing(dn);
        Entry after = before.duplicate();
        List<String> passwords = new ArrayList<>();
        boolean noExpired = false;
        for (Modification mod : request.getRequest().getModifications()) {
            String name = mod.getAttribute().getBaseName().toLowerCase(Locale.US);
            boolean remove = mod.getModificationType() == ModificationType.DELETE;
            if (name.equals("racfpassword") || name.equals("racfpassphrase")) {
                applyPassword(after, type, name, !remove);
                passwords.add(name);
            } else if (name.equals(keywordAttribute(type))) {
                String[] values = mod.getValues();
                noExpired |= Arrays.stream(values).anyMatch(v -> v.trim().equalsIgnoreCase("NOEXPIRED"));
                if (remove) {
                    for (int i = 0; i < values.length; i++) {
                        values[i] = "NO" + values[i].trim();
                    }
                }
                applyKeywords(after, type, values);
            } else if (!computed(name)) {
                after = Entry.applyModifications(after, true,
                    new Modification(mod.getModificationType(), name, mod.getValues()));
            }
        }
        if (noExpired) {
            for (String name : passwords) {
                after.setAttribute(name + "changedate", LocalDate.now().format(DateTimeFormatter.ofPattern("yy.DDD")));
            }
        }
        Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (Attribute a : before.getAttributes()) {
            names.add(a.getName());
        }
        for (Attribute a : after.getAttributes()) {
            names.add(a.getName());
        }
        List<Modification> mods = new ArrayList<>();
        for (String name : names) {
            Attribute a = after.getAttribute(name);
            if (a == null) {
                mods.add(new Modification(ModificationType.REPLACE, name));
            } else if (!a.equals(before.getAttribute(name))) {
                mods.add(new Modification(ModificationType.REPLACE, name, a.getValues()));
            }
        }
        if (mods.isEmpty()) {
            mods.add(new Modification(ModificationType.REPLACE, "objectclass", after.getObjectClassValues()));
        }
        request.setRequest(new ModifyRequest(dn, mods));
    }

    @Override
    public void processDeleteRequest(InMemoryInterceptedDeleteRequest request) throws LDAPException {
        String dn = request.getRequest().getDN();
        String type = typeOf(new DN(dn));
        if (type == null) {
            return;
        }
        // A group is deleted here even when users are connected to it or it has subgroups, and its
        // connect profiles stay behind. RACF's DELGROUP refuses to delete such a group.
        Entry entry = existing(dn);
        if (USER.equals(type)) {
            String id = entry.getAttributeValue("racfid");
            for (Entry connect : profiles(CONNECT, "racfuserid", id)) {
                server.delete(connect.getDN());
            }
        }
    }

    @Override
    public void processSearchRequest(InMemoryInterceptedSearchRequest request) throws LDAPException {
        if (request.getRequest().getScope() == SearchScope.BASE && typeOf(new DN(request.getRequest().getBaseDN())) != null) {
            existing(request.getRequest().getBaseDN());
        }
    }

    @Override
    public void processSearchEntry(InMemoryInterceptedSearchEntry result) {
        try {
            DN dn = new DN(result.getSearchEntry().getDN());
            String type = typeOf(dn);
            if (type == null) {
                return;
            }
            Entry stored = server.getEntry(dn.toString());
            Entry answer = new Entry(result.getSearchEntry().getDN());
            for (Attribute a : stored.getAttributes()) {
                String name = a.getBaseName().toLowerCase(Locale.US);
                if (!name.equals(keywordAttribute(type))) {
                    answer.addAttribute(new Attribute(name, a.getValues()));
                }
            }
            answer.addAttribute(keywordAttribute(type), stored.hasAttribute(keywordAttribute(type))
                ? String.join(" ", stored.getAttributeValues(keywordAttribute(type))) : "NONE");
            if (USER.equals(type)) {
                List<String> groups = related("racfuserid", stored.getAttributeValue("racfid"), "racfgroupid", GROUP, null);
                if (!groups.isEmpty()) {
                    answer.addAttribute(new Attribute("racfconnectgroupname", groups));
                }
            } else if (GROUP.equals(type)) {
                String id = stored.getAttributeValue("racfid");
                answer.addAttribute(new Attribute("racfgroupuserids", related("racfgroupid", id, "racfuserid", USER, "NO USERS")));
                List<String> subgroups = new ArrayList<>();
                for (Entry group : profiles(GROUP, "racfsuperiorgroup", id)) {
                    subgroups.add(dn(GROUP, group.getAttributeValue("racfid")));
                }
                answer.addAttribute(new Attribute("racfsubgroupname", subgroups.isEmpty() ? List.of("NO SUBGROUPS") : subgroups));
            }
            List<String> wanted = result.getRequest().getAttributeList();
            if (!wanted.isEmpty() && !wanted.contains("*")) {
                for (Attribute a : new ArrayList<>(answer.getAttributes())) {
                    if (wanted.stream().noneMatch(w -> w.equalsIgnoreCase(a.getName()))) {
                        answer.removeAttribute(a.getName());
                    }
                }
            }
            result.setSearchEntry(answer);
        } catch (LDAPException e) {
            result.setSearchEntry(null);
        }
    }

    /** The profiles of the type whose attribute has the value. */
    private List<? extends Entry> profiles(String type, String attr, String value) throws LDAPException {
        return server.search("profiletype=" + type + "," + suffix, SearchScope.ONE,
            Filter.createEqualityFilter(attr, value)).getSearchEntries();
    }

    /** The DNs of the profiles connected to the given one, through the connect profiles. */
    private List<String> related(String attr, String id, String otherAttr, String otherType, String none) throws LDAPException {
        List<String> dns = new ArrayList<>();
        for (Entry connect : profiles(CONNECT, attr, id)) {
            dns.add(dn(otherType, connect.getAttributeValue(otherAttr)));
        }
        if (dns.isEmpty() && none != null) {
            dns.add(none);
        }
        return dns;
    }
}
