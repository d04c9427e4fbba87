/*
 * Wraps one RACF group profile, reached through a JNDI directory context, as a UserGroup: it
 * creates the group, reads and changes its attributes, and adds, removes and lists users through
 * connect entries. A static block fills two lookup tables that turn caller-facing names such as
 * BASE_OWNER or OMVS_GID into directory attribute names. It also builds two reverse tables from
 * them, and every read passes through translate or connect_translate using those. Each instance
 * keeps the context, name, suffix and group DN fixed by its constructor. Write paths validate
 * every caller attribute against the tables, convert them, and send one batch of directory
 * changes. Owner, model, superior group and resume changes are then sent one at a time by
 * send_second_mods.
 */
package com.ibm.eserver.zos.racf.userregistry;

import com.ibm.security.userregistry.SecAdminException;
import com.ibm.security.userregistry.UserGroup;

import java.security.Principal;
import com.ibm.security.userregistry.Group;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;

/**
 * A RACF implementation of the UserGroup interface.
 */

public class RACF_Group implements UserGroup {

  /**
   * Group name as given to the constructor; it is placed in every connect DN this class builds and
   * is what getName returns.
   */
  private String name = null;                   // name of this group
  /**
   * Context received from the creator; every read and write in this class goes through it, and
   * members hands the same context to each RACF_User it builds.
   */
  private InitialDirContext ctx = null;         // ldap context associated with this group
  /**
   * Keyed by the upper-case caller-facing group attribute name; caller ids are upper-cased with
   * Locale.US before lookup, so any input case matches. It is shared by all instances and filled
   * once in the static block.
   */
  private static TreeMap racf2object = null;    // table of valid racf group attributes
  /**
   * Same role as racf2object but for membership (connect entry) attributes; connect_attr and
   * modifyMembershipAttributes validate caller ids against it.
   */
  private static TreeMap connect2object = null; // table of valid racf connect attributes
  private static String thisclass = "RACF_Group";  // used for logging
  /**
   * Reverse map from lower-cased directory attribute name to caller-facing name, built from
   * racf2object without its segment entries; translate uses it to rename what the directory
   * returns.
   */
  private static TreeMap SDBM2racf = null;         // table convert SDMB group attribute names to user readable names
  /**
   * Reverse map for connect attributes; besides lower-cased directory names it also holds each
   * boolean flag's on keyword, so connect_translate can turn keywords found in
   * racfConnectAttributes back into caller names.
   */
  private static TreeMap SDBM2connect = null;      // table convert SDMB connect attribute names to user readable names
  /**
   * Placeholder compared, trimmed and ignoring case, with the first racfGroupUserids value in
   * members and hasMembers to recognise a group that has no users.
   */
  private static String NO_USERS = "NO USERS";             // used by RACF/LDAP
  /**
   * Placeholder hasMembers compares with the first racfSubGroupName value to recognise a group
   * with no subgroups.
   */
  private static String NO_SUBGROUPS = "NO SUBGROUPS";     // used by RACF/LDAP
  /**
   * Marker this class tests for in a segment's status attribute during modify, to detect that a
   * segment is being removed.
   */
  private static String SET_OFF = "set_off";        // used internally to indicate a segment should be removed.
  /**
   * The create constructor adds this marker to a segment's status when the caller names the
   * segment keyword itself; both the constructor and modify test for it.
   */
  private static String SET_ON = "set_on";          // used internally to indicate a segment should be added.
  /**
   * Directory suffix appended to every group and connect DN built here; suffix_it also searches
   * for it to decide whether a name is already a full DN.
   */
  private String suffix;                        // end of DN information added to search for this group.
  private String member_suffix;
  /**
   * Full DN of the group profile, fixed in the constructor by suffix_it; getAttributes, members,
   * modify and hasMembers all address this entry.
   */
  private String group_dn;                      // DN string used to find this group.

  public static final String sccsid = "@(#)78    1.4  JSec/src/com/ibm/eserver/zos/racf/userregistry/RACF_Group.java, racf.jsec, hrf7740  1/22/07  13:19:03";
  public static final String COPYRIGHT = " Licensed Materials - Property of IBM, 5694-A01 (C) COPYRIGHT 2007 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  /**
   * The segments a group can carry, each with an object class and on and off keywords. The create
   * constructor and modify loop over this array to track segment status, and translate reports a
   * segment as present when its object class appears among the entry's objectclass values. A
   * segment added here also needs matching entries in racf2object.
   */
  private static Segment[] segments =
    new Segment[] {
      new Segment("racfGroupOmvsSegment", "OMVS", "NOOMVS"),
      new Segment("racfGroupOvmSegment", "OVM", "NOOVM"),
      new Segment("SAFDfpSegment", "DFP", "NODFP")
    };

  //
  // Build the attribute lookup tables.
  //
  static {
    // Runs once when the class loads; the reverse tables further down are built by iterating the
    // forward tables, so every put must come before those loops.
    MyLogger.log("debug", thisclass, "segments array has " + segments.length + " elements", null);

    //
    // create table of attributes
    //

    racf2object = new TreeMap();

    // Each entry is keyed by the same name it receives as its first argument, its racf_name;
    // translate and connect_translate map a directory name back to that key and throw an internal
    // error if the key then misses.
    racf2object.put("BASE_OWNER", new RACFattribute("BASE_OWNER",
        "racfOwner",
        "RACF userid or groupname of owner of this group.", true, false, false, false));
    racf2object.put("BASE_DATA", new RACFattribute("BASE_DATA",
        "racfInstallationData",
        "Up to 255 characters of installation-defined data.", true, false, false, "NO INSTALLATION DATA"));
    racf2object.put("BASE_CREATED", new RACFattribute("BASE_CREATED", "racfAuthorizationDate",
        "The date this group was defined to RACF.", false, false, false));
    racf2object.put("BASE_GROUPNAME", new RACFattribute("BASE_GROUPNAME", "racfid",
        "Name of the group.", false, false, false));
    racf2object.put("BASE_MODEL", new RACFattribute("BASE_MODEL",
        "racfDatasetModel",
        "Name of a data set profile that RACF is to use as a model when new data set profiles are created " +
        "that have groupname as the high-level qualifier. ", true, false, false, "NO MODEL DATA SET"));
    racf2object.put("BASE_SUPGROUP", new RACFattribute("BASE_SUPGROUP", "racfSuperiorGroup",
        "Name of the RACF-defined group which is the superior group for this group.",
        true, false, false, false));
    // Boolean entries carry an on and an off keyword. On the create path the on keyword is
    // appended to one space-separated racfGroupNoTermUAC value. A remove in modify replaces the
    // directory attribute with the off keyword.
    racf2object.put("BASE_TERMUACC", new RACFattribute("BASE_TERMUACC", "racfGroupNoTermUAC",
        "Indicates during terminal authorization checking, RACF is to allow the use of the universal " +
        "access authority for a terminal when it checks whether a user in the group is " +
        "authorized to access a terminal.", true, true, false, "TERMUACC", "NOTERMUACC"));
    // Can only be set at creation: modify rejects any operation that names BASE_UNIVERSAL.
    racf2object.put("BASE_UNIVERSAL", new RACFattribute("BASE_UNIVERSAL", "racfgroupuniversal",
        "Specifies that this is a universal group that allows an effectively unlimited " +
        "number of users to be connected to it for the purpose of resource access.",
        true, true, false, "UNIVERSAL", ""));
    racf2object.put("BASE_SUBGROUPS", new RACFattribute("BASE_SUBGROUPS", "racfSubGroupName",
        "Groups which have this group as their superior group.",
        false, false, true, "NO SUBGROUPS"));

    // Segment attributes.

    racf2object.put("DFP", new RACFattribute("DFP", "racfGroupNoTermUAC",
        "Group has DFP segment.", true, true, false, "DFP", "NODFP", true));

    // Like DFP above and OMVS below, this segment entry reuses the racfGroupNoTermUAC directory
    // name. Segment entries are skipped when SDBM2racf is built, so a returned racfGroupNoTermUAC
    // maps only to BASE_TERMUACC. A segment's presence is reported from objectclass instead.
    racf2object.put("OVM", new RACFattribute("OVM", "racfGroupNoTermUAC",
        "Group has OVM segment.", true, true, false, "OVM", "NOOVM", true));

    racf2object.put("OMVS", new RACFattribute("OMVS", "racfGroupNoTermUAC",
        "Group has OMVS segment.", true, true, false, "OMVS", "NOOMVS", true));

    // The only group attribute that goes through parse_gid instead of convert_attribute, on both
    // the create and modify paths. It may hold a gid with SHARED, or AUTOGID alone.
    racf2object.put("OMVS_GID", new RACFattribute("OMVS_GID", "racfOmvsGroupId",
        "The group id, GID, numeric value between 0 and 2147483647.  'AUTOGID' " +
        "value can be used when BPX.NEXT.USER profile is defined in the FACILITY class. " +
        "SHARED value can be used when the SHARED.IDS profile in the UNIXPRIV class is defined.  " +
        "See z/OS Security Server RACF Security Administrator's Guide for details.",
        true, false, true, "NONE"));
    // Single-value DFP segment attributes; create and modify both reject more than one value for
    // any of them.
    racf2object.put("DFP_DATAAPPL", new RACFattribute("DFP_DATAAPPL",
        "SAFDfpDataApplication",
        "An 8-character DFP data application identifier.",
        true, false, false));
    racf2object.put("DFP_DATACLAS", new RACFattribute("DFP_DATACLAS",
        "SAFDfpDataClass",
        "The default data class. 1-8 characters.",
        true, false, false));
    racf2object.put("DFP_MGMTCLAS", new RACFattribute("DFP_MGMTCLAS",
        "SAFDfpManagementClass",
        "The default management class. 1-8 characters.",
        true, false, false));
    racf2object.put("DFP_STORCLAS", new RACFattribute("DFP_STORCLAS",
        "SAFDfpStorageClass",
        "The default storage class. 1-8 characters.",
        true, false, false));

    // Unlike OMVS_GID, this gid is converted as a plain single value, with no SHARED or AUTOGID
    // keyword handling.
    racf2object.put("OVM_GID", new RACFattribute("OVM_GID",
        "racfOvmGroupId",
        "OpenExtensions VM group identifier. The GID is a numeric value " +
        "between 0 and 2147483647. ",
        true, false, false, "NONE"));

    //
    // create table that relates SDBM attributes names to the RACF name
    // (This is build using the actual table above.)
    //

    SDBM2racf = new TreeMap();

    // TreeMap values come back in sorted key order, and the segment entries DFP, OMVS and OVM
    // share racfGroupNoTermUAC with BASE_TERMUACC. Without the segment test, OVM, last in that
    // order, would overwrite BASE_TERMUACC's mapping.
    for (Iterator it = racf2object.values().iterator(); it.hasNext();) {
      RACFattribute racfAttr = (RACFattribute) it.next();
      if (!racfAttr.segment) {
        SDBM2racf.put(racfAttr.sdbm_name.toLowerCase(), racfAttr.racf_name);
      }
    }

    //
    // create table of (connection) attributes
    //

    connect2object = new TreeMap();

    // Membership attributes live on the connect entry
    // racfuserid=<user>+racfgroupid=<group>,profiletype=connect,<suffix>, not on the group entry.
    connect2object.put("BASE_OWNER", new RACFattribute("BASE_OWNER",
        "racfConnectOwner", "RACF-defined user or group to be assigned as the " +
        "owner of the membership (connect profile).  Defaults to the user who added user to group.",
        true, false, false, false));
    connect2object.put("BASE_AUTHORITY", new RACFattribute("BASE_AUTHORITY",
        "racfConnectGroupAuthority", "Specifies the level of authority the user is to have in the group. " +
        "The valid group authority values are 'USE', 'CREATE', 'CONNECT', and 'JOIN'.", true, false, false, false));
    connect2object.put("BASE_CONNECT-DATE", new RACFattribute("BASE_CONNECT-DATE",
        "racfConnectAuthDate", "Date user was added to group.", false, false, false));
    connect2object.put("BASE_CONNECTS", new RACFattribute("BASE_CONNECTS",
        "racfConnectCount", "Number of times the user has entered the system with " +
        "this group as the current connect group.",
        false, false, false));
    // ADSP, SPECIAL, OPERATIONS, GRPACC, AUDITOR and REVOKED all share the one directory attribute
    // racfConnectAttributes. connect_attr gathers their on keywords into a single multi-value
    // attribute, and connect_translate splits that attribute back into separate flags.
    connect2object.put("BASE_ADSP", new RACFattribute("BASE_ADSP",
        "racfConnectAttributes", "Indicates when user is connected to this group, all permanent " +
        "tape and DASD data sets created by the user is RACF-protected by discrete profiles.",
        true, true, false, "ADSP", "NOADSP"));
    connect2object.put("BASE_SPECIAL", new RACFattribute("BASE_SPECIAL",
        "racfConnectAttributes", "User is to have the group-SPECIAL attribute when connected to this group.",
        true, true, false, "SPECIAL", "NOSPECIAL"));
    connect2object.put("BASE_OPERATIONS", new RACFattribute("BASE_OPERATIONS",
        "racfConnectAttributes", "Indicates user is to have the group-OPERATIONS attribute when " +
        "connected to this group. The group-OPERATIONS user has authorization to " +
        "do maintenance operations on all RACF-protected DASD data sets, tape " +
        "volumes, and DASD volumes within the scope of the group unless the " +
        "access list for a resource specifically limits the OPERATIONS user to " +
        "an access authority that is less than the operation requires. ",
        true, true, false, "OPERATIONS", "NOOPERATIONS"));
    connect2object.put("BASE_GRPACC", new RACFattribute("BASE_GRPACC",
        "racfConnectAttributes", "Indicates when the user is connected to this group, " +
        "any group data sets defined by the user are automatically " +
        "accessible to other users in the group.",
        true, true, false, "GRPACC", "NOGRPACC"));
    connect2object.put("BASE_AUDITOR", new RACFattribute("BASE_AUDITOR",
        "racfConnectAttributes", "Indicates the user is to have the group-AUDITOR attribute when " +
        "connected to this group.", true, true, false, "AUDITOR", "NOAUDITOR"));
    connect2object.put("BASE_LAST-CONNECT", new RACFattribute("BASE_LAST-CONNECT",
        "racfConnectLastConnect",
        "Date user last entered the system using this group as the current connect group.",
        false, false, false, "UNKNOWN"));
    // Revoke and resume dates get special handling elsewhere: connect_attr allows them at most one
    // value, connect_translate reformats the stored value with format_date, and a remove compares
    // dates with same_time instead of as strings.
    connect2object.put("BASE_REVOKE", new RACFattribute("BASE_REVOKE",
        "racfConnectRevokeDate",
        "Date when user's membership in the group will be revoked.",
        true, false, false, "NONE"));
    connect2object.put("BASE_RESUME", new RACFattribute("BASE_RESUME",
        "racfConnectResumeDate", "Date when user's membership in the group will be restored or resumed.",
        true, false, false, "NONE"));
    // In modifyMembershipAttributes a remove of BASE_UACC is sent as a replace with NONE, not as a
    // delete.
    connect2object.put("BASE_UACC", new RACFattribute("BASE_UACC",
        "racfConnectGroupUACC", "Default value for the universal access authority for " +
        "new resource profiles the user defines while connected to the group. " +
        "Valid values are: ALTER, CONTROL, UPDATE, READ, and NONE.",
        true, false, false));
    // isMember and members treat a connect whose first racfConnectAttributes value contains
    // REVOKED as not a member.
    connect2object.put("BASE_REVOKED", new RACFattribute("BASE_REVOKED",
        "racfConnectAttributes", "User's membership to the group is currently revoked.",
        false, true, false, "REVOKED", "RESUME"));

    //
    // create table that relates SDBM attributes names to the RACF name
    // This is always built from the actual table above.
    //

    SDBM2connect = new TreeMap();
    // Several entries share racfconnectattributes, so its lower-cased key ends up mapped to the
    // last of them in sorted order, BASE_SPECIAL, after BASE_REVOKED. connect_translate handles
    // that id before it consults this map, so the collision is never used.
    for (Iterator it = connect2object.values().iterator(); it.hasNext();) {
      RACFattribute racfAttr = (RACFattribute) it.next();

      // The boolean connection attributes all share the racfconnectattributes
      // SDBM attribute, so each "on" value is also mapped to its RACF name.

      if (racfAttr.sdbm_name.equalsIgnoreCase("racfconnectattributes")) {
        // Keywords are stored exactly as written, for example REVOKED to BASE_REVOKED, and
        // connect_translate looks each split keyword up with no case change.
        SDBM2connect.put(racfAttr.on_name, racfAttr.racf_name);
      }

      SDBM2connect.put(racfAttr.sdbm_name.toLowerCase(), racfAttr.racf_name);
    }
  }

  //
  // Constructor for existing group.
  //

  protected RACF_Group(InitialDirContext ctx, String suffix, String name) throws SecAdminException {

    MyLogger.log("verbose", thisclass, "constructor  " + name, null);

    // ctx and suffix must be set before suffix_it and group_exists run, since both read them;
    // nothing else is read or cached, so later calls always go to the directory.
    this.ctx = ctx;
    this.name = name;
    this.suffix = suffix;

    // suffix_it keeps name as it is if it already contains the suffix; otherwise it wraps it as
    // racfid=<name>,profiletype=group,<suffix>.
    group_dn = suffix_it(name);

    // With silent false, group_exists throws its own exception for lookup failures other than the
    // recognised not-found messages; for those it returns false and the throw below runs.
    if (!group_exists(group_dn, this.name, false)) {
      throw new SecAdminException("Group " + name + " not found.");
    }
  }

  //
  // Constructor for group to be added to registry
  //

  protected RACF_Group(InitialDirContext ctx, String suffix, String name, BasicAttributes attributes) throws SecAdminException {

    // Same field setup as the lookup constructor; name may be a bare group id or a DN that already
    // contains the suffix.
    this.ctx = ctx;
    this.name = name;
    this.suffix = suffix;

    MyLogger.log("debug", thisclass, "constructor(" + name + ") with input attributes: " + attributes, null);

    //
    // see if group exists already
    //
    group_dn = suffix_it(name);

    // silent true makes any lookup failure count as absent, so creation goes ahead and a real
    // connection problem shows up later from createSubcontext.
    if (group_exists(group_dn, this.name, true)) {
      throw new SecAdminException("Group " + name + " already exists.");
    }

    // Convert to case-insensitive attributes so attribute lookups match no matter
    // what case the caller used.

    if ((attributes != null) && (!attributes.isCaseIgnored())) {

      // The copy is made with ignoreCase true so that attributes.get(segments[i].on_value) below
      // finds an OMVS keyword however the caller spelled it, for example omvs.
      try {
        BasicAttributes temp = attributes;
        attributes = new BasicAttributes(true);
        for (NamingEnumeration tempAttrs = temp.getAll(); tempAttrs.hasMore();) {
          Attribute anAttr = (Attribute) tempAttrs.next();

          attributes.put(anAttr);
        }
      }
      catch (NamingException e) {
        throw new SecAdminException("Error in RACF_Group contructor trying to convert case sensitive " +
          "attributes to case INsensitive attributes.", e);
      }
    }

    // Get set up for creating group.

    BasicAttribute objectClass = new BasicAttribute("objectclass", "racfGroup");
    // Every created group gets racfGroup and racfBaseCommon; segment object classes are appended
    // to this same attribute by the two loops below.
    objectClass.add("racfBaseCommon");

    // Receives one value made of the space-separated on keywords collected below; it is only added
    // to createAttrs when that value is non-empty.
    BasicAttribute noTermUac = new BasicAttribute("racfGroupNoTermUAC");
    // Each keyword is appended with a leading space, so for example a group asked for with only
    // the OMVS keyword ends with the value " OMVS".
    String segmentValues = "";

    // Directory-named attributes passed to createSubcontext; objectclass is always put in last,
    // after both loops.
    BasicAttributes createAttrs = new BasicAttributes();

    //
    // The "segStatus" BasicAttributes holds a BasicAttribute for each segment.
    // A segment gets SET_ON when the caller asked for it, and PARMS_PROVIDED when
    // any attribute belonging to that segment was provided.
    //

    BasicAttributes segStatus = new BasicAttributes();
    // Every segment gets a status attribute even when the caller did not name it, because the
    // segment loop later calls contains on segStatus.get for each segment and would fail on a
    // missing one.
    if (attributes != null) {  // null would mean no attributes passed at all
      for (int i = 0; i < segments.length; i++) {
        BasicAttribute segAttr = new BasicAttribute(segments[i].on_value);

        Attribute givenSeg = attributes.get(segments[i].on_value); // no "get()" value for "on" segment

        if (givenSeg != null) {                       // this segment was given to us
          // A segment keyword must carry no values; for example OMVS given with any value is
          // rejected rather than interpreted.
          if (givenSeg.size() != 0) {                 // it should be a "boolean" attribute, no get() value required.
            throw new SecAdminException(givenSeg.getID() + " attribute is a boolean attribute.  " +
                                        "It should be provided without any specific values.");
          }
          // Naming the segment adds its object class at once; the later loop adds it only for
          // segments reached solely through their attributes, so it is never added twice.
          objectClass.add(segments[i].obj_class_name);
          segAttr.add(SET_ON);
        }

        segStatus.put(segAttr);
      }
    }

    // Now process all input attributes.

    try {
      if (attributes != null) {  //null would mean no attributes passed at all

        // This pass sees the segment keywords again; they pass the table and modifiable checks and
        // are then skipped by the segment test, since the loop above already handled them.
        for (NamingEnumeration tempAttrs = attributes.getAll(); tempAttrs.hasMore();) {
          Attribute attr = (Attribute) tempAttrs.next();

          // Locale.US keeps upper-casing independent of the default locale, so ids such as
          // base_owner still match table keys.
          String attrName = attr.getID().toUpperCase(Locale.US);
          RACFattribute racfAttr = (RACFattribute) racf2object.get(attrName);
          if (racfAttr == null) {
            throw new SecAdminException("Unrecognized attribute: " + attrName + " for group: " + name + ".");
          }

          // Entries flagged as not modifiable are refused at creation just as they are in modify.
          if (!racfAttr.modifiable) {
            throw new SecAdminException("Attribute: " + attr.getID() + " is not modifiable.");
          }

          RACF_Utilities.check_null(racfAttr, attr, false);

          if (!racfAttr.segment) {
            // The segment loop below reads what this call records in segStatus, to learn which
            // segments had attributes supplied.
            RACF_Utilities.update_seg_status(segStatus, attrName);  // update segment status BasicAttribute

            if (racfAttr.on_off) {         // this attribute is "on"

              // Only the on keyword is appended: supplying a boolean attribute at creation can
              // only mean on, a rule the assert states but checks only when assertions are
              // enabled.
              boolean is_on_off = RACF_Utilities.is_on_off(attr,racfAttr);
              assert(is_on_off) : "No way to provide an attribute and be turning something off";

              // Attribute is ON/OFF, add appropriate string to value list and skip segment processing.

              segmentValues += (" " + racfAttr.on_name);

            }
            else {

              if (attrName.equalsIgnoreCase("OMVS_GID")) {
                // With modify_mods null, parse_gid puts racfOmvsGroupId and/or
                // racfOmvsGroupIdKeyword straight into createAttrs.
                parse_gid(createAttrs, attr, null);
              }
              else {
                assert(!racfAttr.multiple_allowed);
                // Every group attribute except OMVS_GID is single-valued here, so two values such
                // as two owners are refused before conversion.
                if (attr.size() > 1) {
                  throw new SecAdminException("Multiple values are not allowed for attribute " + attrName +
                    ".  Attribute is a single-value attribute.");
                }
                createAttrs.put(RACF_Utilities.convert_attribute(racfAttr, attr));
              }
            }

          }    // *** end not segment ***

        }

        // Example: OMVS named alone leaves status SET_ON only, so " OMVS" joins segmentValues.
        // OMVS_GID without OMVS leaves only the attributes-provided marker, so the OMVS object
        // class joins objectclass. Both given means the class was already added and no keyword is
        // sent.
        for (int i = 0; i < segments.length; i++) {
          Attribute segStatusAttr = segStatus.get(segments[i].on_value);  // no "get()" value for "on" segment

          // A segment requested without any of its attributes is sent as an operand.
          if (segStatusAttr.contains(SET_ON) && !segStatusAttr.contains(RACF_Utilities.PARMS_PROVIDED)) {
            segmentValues += (" " + segments[i].on_value);
          }

          // A segment not requested but with attributes provided gets its object class.
          if (!segStatusAttr.contains(SET_ON) && segStatusAttr.contains(RACF_Utilities.PARMS_PROVIDED)) {
            objectClass.add(segments[i].obj_class_name);
          }
        }

        // All collected keywords travel as a single racfGroupNoTermUAC value; if nothing was
        // collected the attribute is left out entirely.
        if (segmentValues.length() > 0) {
          noTermUac.add(segmentValues);
          createAttrs.put(noTermUac);
        }
      }
      // objectclass goes in even when attributes is null, so a group can be created with no caller
      // attributes at all.
      createAttrs.put(objectClass);
      this.ctx.createSubcontext(group_dn, createAttrs);
    }
    catch (NamingException e) {
      // A naming failure is tolerated when the group exists afterwards; only a group still missing
      // turns the failure into SecAdminException.
      if (!group_exists(group_dn, this.name, true)) {
        throw new SecAdminException("Error creating Group.", e);
      }
    }  // end catch NamingException

  }   // end constructor for new group from RACF_Group class


  //
  // *****  public methods follow:  from the UserGroup interface *****
  //

  //
  // addMember
  //

  public boolean addMember(Principal principal) {
    // A null principal or null name is reported as IllegalArgumentException here, whereas
    // getMembershipAttributes reports the same problems as SecAdminException.
    if (principal == null) {
      throw new IllegalArgumentException("addMember received null Principal object.");
    }
    String name = principal.getName();

    if (name == null) {
      throw new IllegalArgumentException("Unexpected error:  The Principal object passed to addMember returned " +
        "a null String for getName().");
    }

    MyLogger.log("debug", thisclass, "addMember(" + name + ") for group " + this.name, null);

    // Group principals are rejected before any directory call is made.
    if (principal instanceof Group) {
      throw new IllegalArgumentException("Cannot add " + name + " to group. " +
        "RACF does not support a group being a member of another group.");
    }

    BasicAttributes attrs = new BasicAttributes();

    // Nothing to do if the user is already a member.
    //
    String dn = " racfuserid=" + name + "+racfgroupid=" + this.name + ",profiletype=connect," + suffix;

    // The DN has the form " racfuserid=<user>+racfgroupid=<group>,profiletype=connect,<suffix>",
    // leading space included. An existing entry makes this return false without writing anything.
    if (connect_exists(dn)) {
      return (false);
    }

    // Only the three identifying attributes are sent; membership options come through the overload
    // that takes BasicAttributes.
    attrs.put(new BasicAttribute("objectclass", "racfconnect"));
    attrs.put(new BasicAttribute("racfuserid", name));
    attrs.put(new BasicAttribute("racfgroupid", this.name));

    try {
      ctx.createSubcontext(dn, attrs);
      return (true);
    }
    catch (NamingException e) {
      MyLogger.log("debug", thisclass, "NamingException for addMember(" + principal + ") - " + e.getMessage(), null);
      // Failures are logged and rethrown unchecked, keeping the cause.
      throw new RuntimeException("Unexpected error adding " + name + " to Group " + this.name, e);
    }
  }

  //
  // getAttributes
  //

  public BasicAttributes getAttributes() throws SecAdminException {
    MyLogger.log("debug", thisclass, "getAttributes(" + name + ")", null);

    try {
      // Reads every attribute of the group entry and renames them via translate; any failure,
      // translate's included, is rewrapped with the group name.
      return translate((BasicAttributes) ctx.getAttributes(group_dn));
    }
    catch (Exception e) {
      throw new SecAdminException("Error getting attributes for group " + name + ".", e);
    }
  }

  //
  // connect_attr - builds the connection attributes for addMember(Principal, BasicAttributes)
  // and returns the message ids that may be ignored.
  //

  private String connect_attr(BasicAttributes attributes, BasicAttributes membership) throws SecAdminException {

    // Space-separated message ids that addMember passes to check_allowed, together with a create
    // failure, to decide whether that failure can be ignored; this first id is always in the list.
    String messages = "ICH02005I";
    // Collects the on keywords of the flags that share racfconnectattributes into one multi-value
    // attribute.
    BasicAttribute connectAttrs = new BasicAttribute("racfconnectattributes");

    // Convert to case-insensitive attributes so attribute lookups match no matter
    // what case the caller used.

    if ((attributes != null) && (!attributes.isCaseIgnored())) {

      // Copies into a case-insensitive set, as the create constructor does, so later gets and puts
      // ignore the caller's case.
      try {
        BasicAttributes temp = attributes;
        attributes = new BasicAttributes(true);
        for (NamingEnumeration tempAttrs = temp.getAll(); tempAttrs.hasMore();) {
          Attribute anAttr = (Attribute) tempAttrs.next();
          attributes.put(anAttr);
        }
      }
      catch (NamingException e) {
        throw new SecAdminException("Error in addMember(Principal, BasicAttributes) to convert case sensitive " +
          "attributes to case INsensitive attributes.", e);
      }
    }

    BasicAttribute objectClass = new BasicAttribute("objectclass", "racfconnect");

    //
    // First, put in object class and group name.  They are not attributes passed by the caller.
    //
    membership.put(objectClass);
    // membership arrives holding racfuserid from addMember; objectclass and racfgroupid are put
    // here, and put replaces any attribute with the same id.
    membership.put(new BasicAttribute("racfgroupid", name));

    //
    // Now process attributes passed by the user.
    //
    try {
      if (attributes != null) {

        for (NamingEnumeration tempAttrs = attributes.getAll(); tempAttrs.hasMore();) {
          Attribute attr = (Attribute) tempAttrs.next();

          String attrId = attr.getID().toUpperCase(Locale.US);
          // Membership ids are checked against connect2object only, so a group attribute such as
          // OMVS_GID is reported as unrecognized here.
          RACFattribute racfAttr = (RACFattribute) connect2object.get(attrId);
          if (racfAttr == null) {
            throw new SecAdminException("Unrecognized attribute: " + attrId + " on addMember.");
          }

          assert(!racfAttr.segment) : "We didn't count on segments in Connection Attributes";
          RACF_Utilities.check_null(racfAttr, attr, false);

          // A BASE_RESUME given at connect time adds a second tolerable message id to the list
          // returned to addMember.
          if (attrId.equalsIgnoreCase("BASE_RESUME")) {
            messages += " ICH02012I ";
          }

          // Supplying a boolean flag means turning it on; its on keyword either joins connectAttrs
          // or becomes its own attribute, depending on the directory name.
          if (racfAttr.on_off) {                        // this attribute is "on"

            boolean is_on_off = RACF_Utilities.is_on_off(attr,racfAttr);
            assert(is_on_off) : "Can't specify on with boolean attributes (no value)";

            //
            // Values of racfconnectattributes are collected in "connectAttrs";
            // other on/off attributes go as their own attributes.
            //
            if (racfAttr.sdbm_name.equalsIgnoreCase("racfconnectattributes")) {
              connectAttrs.add(racfAttr.on_name);
            }
            else {
              membership.put(new BasicAttribute(racfAttr.sdbm_name, racfAttr.on_name));
            }

          }  // end ON/OFF
          else {
            assert(!racfAttr.multiple_allowed) : "Not expecting multivalue connection attribute";

            BasicAttribute converted = RACF_Utilities.convert_attribute(racfAttr, attr);

            // Revoke and resume dates may end up with no value after conversion but never with
            // two. Every other converted attribute must hold exactly one value, so for example
            // BASE_AUTHORITY converting to nothing is rejected.
            if (racfAttr.racf_name.equalsIgnoreCase("BASE_REVOKE") ||
              racfAttr.racf_name.equalsIgnoreCase("BASE_RESUME")) {
              if (converted.size() > 1) {
                throw new SecAdminException("Membership attribute: " + racfAttr.racf_name +
                  " cannot have more than one" +
                  " value.");
              }

            }
            else {
              if (converted.size() != 1) {
                throw new SecAdminException("Membership attribute: " + racfAttr.racf_name + " should have exactly one" +
                  " value.");
              }

            }
            membership.put(converted);
          }
        }

        // Sent only when at least one flag was given; SPECIAL and AUDITOR together produce one
        // attribute with two values.
        if (connectAttrs.size() > 0) {
          membership.put(connectAttrs);
        }

      }   // attributes was non-null
      membership.put(objectClass);

      MyLogger.log("debug", thisclass, "Attributes about to send to LDAP/SDBM are: " + membership, null);
      // Returns only the message id list; membership has been filled in place for the caller to
      // send.
      return (messages);
    }
    catch (NamingException e) {
      throw new SecAdminException("Error processing membership attributes.", e);
    }
  }

  //
  // addMember(Principal, BasicAttributes)
  //

  public boolean addMember(Principal principal, BasicAttributes attributes) throws SecAdminException {

    // Starts true and drops to false when the connect already exists. The create below is still
    // attempted in that case, and check_allowed decides whether its failure is raised.
    boolean added = true;

    if (principal == null) {
      throw new IllegalArgumentException("addMember received null Principal object.");
    }
    String name = principal.getName();

    // Unlike the one-argument addMember, a null name here raises SecAdminException.
    if (name == null) {
      throw new SecAdminException("Unexpected error:  The Principal object passed to addMember returned " +
        "a null String for getName().");
    }

    MyLogger.log("debug", thisclass, "addMember(" + name + ") for group " + this.name + " with attributes: " +
      attributes, null);

    if (principal instanceof Group) {
      throw new IllegalArgumentException("Cannot add " + name + " to group. " +
        "RACF does not support a group being a member of another group.");
    }

    BasicAttributes attrs = new BasicAttributes();

    attrs.put(new BasicAttribute("racfuserid", name));

    String dn = " racfuserid=" + name + "+racfgroupid=" + this.name + ",profiletype=connect," + suffix;

    if (connect_exists(dn)) {
      added = false;
    }

    // All caller attributes are validated before any write, so an unrecognized or malformed
    // attribute leaves the directory untouched.
    String messages = connect_attr(attributes, attrs);

    try {
      ctx.createSubcontext(dn, attrs);
    }
    catch (NamingException e) {
      MyLogger.log("debug", thisclass, "NamingException for addMember(" + principal + ") - " + e.getMessage(), null);
      // check_allowed compares the failure against the message id list; when it allows the
      // failure, the method returns normally with added as set above.
      if (!RACF_Utilities.check_allowed(messages, e)) {
        throw new SecAdminException("Error in addMember.", e);
      }
    }
    return (added);
  }

  //
  // removeMember
  //

  public boolean removeMember(Principal principal) {
    if (principal == null) {
      throw new IllegalArgumentException("removeMember received null Principal object.");
    }
    String name = principal.getName();

    if (name == null) {
      throw new IllegalArgumentException("Unexpected error:  The Principal object passed to removeMember returned " +
        "a null String for getName().");
    }

    String dn = " racfuserid=" + name + "+racfgroupid=" + this.name + ",profiletype=connect," + suffix;

    // Returns false without calling the directory delete when the connect entry is absent;
    // connect_exists reports any naming error as absent.
    if (!connect_exists(dn)) {
      return (false);
    }

    try {
      // Deleting the connect entry is what removes the membership; this code does not touch the
      // user profile.
      ctx.destroySubcontext(dn);
      return (true);
    }
    catch (NamingException e) {
      MyLogger.log("verbose", thisclass, "exception in removeMember for group " + this.name +
        ", user " + name + ".  " + e.getMessage(), null);
      throw new RuntimeException(e);
    }
  }

  //
  // isMember
  //

  public boolean isMember(Principal principal) {
    if (principal == null) {
      throw new IllegalArgumentException("isMember received null Principal object.");
    }
    String name = principal.getName();

    if (name == null) {
      throw new IllegalArgumentException("Unexpected error:  The Principal object passed to isMember returned " +
        "a null String for getName().");
    }

    // A connect entry alone is not enough: a membership whose connect attributes show REVOKED also
    // gives false.
    if (!connect_exists(" racfuserid=" + name + "+racfgroupid=" + this.name + ",profiletype=connect," + suffix)) {
      return (false);
    }

    try {
      // Any error from is_revoked, such as its SecAdminException, is caught below, logged and
      // answered with false.
      if (!is_revoked(name)) {
        return (true);
      }
      else {
        return (false);
      }
    }
    catch (Exception e) {
      MyLogger.log("debug", thisclass, "Error trying to checkMembership for " + this.name + ":" + e.getMessage(), null);
      return (false);
    }
  }

  //
  // getMembershipAttributes
  //

  public BasicAttributes getMembershipAttributes(Principal principal) throws SecAdminException {
    // check for invalid parameters
    if (principal == null) {
      throw new SecAdminException("getMembershipAttributes received null Principal object.");
    }
    String name = principal.getName();

    if (name == null) {
      throw new SecAdminException("Unexpected error:  The Principal object passed to " +
        "getMembershipAttributes returned a null String for getName().");
    }

    // Membership attributes are read from the connect entry, not the group entry, under the same
    // DN form addMember uses.
    String dn = " racfuserid=" + name + "+racfgroupid=" + this.name + ",profiletype=connect," + suffix;

    //
    // perform operation
    //

    MyLogger.log("debug", thisclass, this.name.toUpperCase() + ".getMembershipAttributes(" + name + ")", null);

    try {
      // Reads the whole connect entry and renames it via connect_translate; for a user with no
      // connect entry getAttributes fails and the error is rewrapped with both names.
      return (connect_translate((BasicAttributes) ctx.getAttributes(dn)));
    }
    catch (Exception e) {
      throw new SecAdminException("Error getting membership attributes for group " + this.name + ", user " +
        name + ".", e);
    }
  }

  //
  // members
  //

  public Enumeration members() {

    // One empty enumeration returned for every no-users, all-revoked and error case.
    RACF_User[] userArray = new RACF_User[0];
    MemberEnum emptyEnum = new MemberEnum(userArray);

    // Only racfGroupUserids is requested from the group entry.
    String[] getAttrs = new String[]{"racfGroupUserids"};

    try {
      BasicAttributes attrs = (BasicAttributes) ctx.getAttributes(group_dn, getAttrs);

      if (attrs == null) {
        return (emptyEnum);
      }
      Attribute attr = attrs.get("racfGroupUserids");
      if (attr == null) {
        return (emptyEnum);
      }
      else {
        int lim = attr.size();

        // A single value equal to NO USERS, after trimming and ignoring case, is treated as an
        // empty group rather than as a user id.
        if ((lim == 1) && ((String) attr.get(0)).trim().equalsIgnoreCase(NO_USERS)) {
          return (emptyEnum);
        }

        // temp is filled from the front with non-revoked users only and j counts them; for example
        // lim 3 with one revoked user leaves j at 2 and a two-element copy.
        RACF_User[] temp = new RACF_User[lim];
        int j = 0;

        for (int i = 0; i < lim; i++) {
          // Each listed value is passed through deLDAP and trimmed before it is used as a user id.
          String userid = RACF_Utilities.deLDAP((String) attr.get(i)).trim();
          if (!is_revoked(userid)) {
            // Each user shares this group's context and suffix. A failure from is_revoked or the
            // RACF_User constructor lands in the catch below and empties the whole result.
            temp[j] = new RACF_User(ctx, suffix, userid);
            j++;
          }
        }
        if (j == 0) {
          return (emptyEnum);
        }
        if (j < lim) {
          RACF_User[] users = new RACF_User[j];
          for (int i = 0; i < j; i++) {
            users[i] = temp[i];
          }
          return (new MemberEnum(users));
        }
        else {
          RACF_User[] users = temp;

          return (new MemberEnum(users));
        }
      }

    }
    catch (Exception e) {
      MyLogger.log("debug", thisclass, "Error trying to get users for " + name + ":" + e.getMessage(), null);
      return (emptyEnum);
    }
  }

  //
  // getName
  //

  public String getName() {
    return (name);
  }

  //
  // *****private methods follow *****
  //

  //
  // suffix_it - make sure group name ends with suffix
  //

  private String suffix_it(String name2) {
    // see if name2 contains suffix.  If so, just return it as is.
    if (name2.toUpperCase().indexOf(suffix.toUpperCase()) > -1) {
      // The containment test ignores case and position, so a name that contains the suffix
      // anywhere is treated as a full DN and returned unchanged.
      return (name2);
    }

    // A bare name gets the group DN form with a leading space, for example G1 becomes "
    // racfid=G1,profiletype=group,<suffix>".
    return (" racfid=" + name2 + ",profiletype=group," + suffix);
  }

  //
  // translate - translate atrribute names between RACF and SDBM
  //

  private BasicAttributes translate(BasicAttributes attributes) throws Exception {
    RACFattribute racfAttr;
    // The result ignores case, so callers can get attributes by any case of the caller-facing
    // name.
    BasicAttributes bAtts = new BasicAttributes(true);
    Object[] osa = new Object[2];
    NamingEnumeration en;

    // osa[0] carries the input to the logger and is later swapped for the output; osa[1] stays
    // null.
    osa[0] = attributes;

    try {
      MyLogger.log("verbose", thisclass, "translate input", osa);

      en = attributes.getAll();
      while (en.hasMore()) {
        Attribute attr = (Attribute) en.next();
        String attrName = attr.getID();
        MyLogger.log("verbose", thisclass, "processing attribute named: " + attrName, null);

        // objectclass is never returned as such; it only yields valueless segment attributes, for
        // example the OMVS object class present gives an OMVS attribute with no values.
        if (attrName.equalsIgnoreCase("objectclass")) {

          // Each segment object class found is returned as the segment's "on" attribute.

          for (int i = 0; i < segments.length; i++) {

            // Checked as written and upper-cased, because Attribute.contains compares values
            // exactly and the directory may return class names in capitals.
            if (attr.contains(segments[i].obj_class_name) ||
              attr.contains(segments[i].obj_class_name.toUpperCase())) {
              bAtts.put(new BasicAttribute(segments[i].on_value));
            }
          }
          continue;
        }

        // is the attribute within the set of valid RACF attribute names?
        String racfName = (String) (SDBM2racf.get(attrName));

        // Directory attributes with no table entry, such as racfGroupUserids, are dropped with a
        // debug message instead of failing the read.
        if (racfName == null) {
          MyLogger.log("debug", thisclass, "translate is ignoring input attribute with name: " +
            attrName + ". Not found in SDBM list of attributes",
            null);
        }
        else {
          racfAttr = (RACFattribute) racf2object.get(racfName);
          if (racfAttr == null) {
            throw new SecAdminException("Unexpected internal error.  SDBM value: " + racfName +
              " was not found in lookup list.");
          }
          BasicAttribute racfAttrib = new BasicAttribute(racfAttr.racf_name);

          // A boolean attribute is returned valueless, and only when its first stored value equals
          // the on keyword ignoring case; an off keyword or no value leaves it out.
          if (racfAttr.on_off) {     // on or off operand, we do different!
            if (attr.size() > 0) {
              String value = (String) attr.get();
              if (value.equalsIgnoreCase(racfAttr.on_name)) {
                bAtts.put(racfAttrib);
              }
            }
          }
          else {
            //
            // This attribute is a normal one, just zoom thru all its values, and convert as necessary.
            //

            if (attr.size() == 0) {
              // With assertions off, a valueless normal attribute is logged and returned empty
              // rather than dropped.
              assert(false) : "Not expecting LDAP/SDBM to return attributes with no value.";
              MyLogger.log("error", thisclass, "Not expecting LDAP/SDBM to return attributes with no value.",
                null);
              bAtts.put(racfAttrib);

              continue;
            }
            String value = (String) attr.get();

            // A first value equal to the entry's none_value placeholder means unset, and the
            // attribute is left out. When the entry has no placeholder, equalsIgnoreCase(null) is
            // false and the values are kept.
            if (value.equalsIgnoreCase(racfAttr.none_value)) {
              MyLogger.log("error", thisclass, "Ignoring none value for attribute: " + racfAttr.sdbm_name, null);
            }
            else {
              //
              // Add each value exactly as we got it, cleaned up from LDAP form.
              //
              for (int i = 0; i < attr.size(); i++) {
                // Every value is copied, so a multi-value attribute such as BASE_SUBGROUPS keeps
                // all subgroup names.
                value = RACF_Utilities.deLDAP((String) attr.get(i));
                MyLogger.log("verbose", thisclass, "attribute name " + attrName + " adding value " + value, null);
                racfAttrib.add(value);
              }

              bAtts.put(racfAttrib);
            }
          }
        }
      }   // ** while loop

      osa[0] = bAtts;
      MyLogger.log("debug", thisclass, "translate output", osa);

      return (bAtts);

    }     // end try
    catch (Exception e) {
      // Any error, the internal SecAdminException above included, is wrapped once more with a
      // group-level message.
      throw new SecAdminException("Error translating group attributes.", e);
    }
  }

  //
  // connect_translate(BasicAttributes) private method converts attributes
  // in the connect class.  Similar to "translate", but converts from connection
  // attribute names as used by RACF/LDAP to the names used by the Security Server.
  //

  private BasicAttributes connect_translate(BasicAttributes attributes) throws SecAdminException {
    RACFattribute racfAttr;
    BasicAttributes bAtts = new BasicAttributes(true);
    Object[] osa = new Object[2];
    NamingEnumeration en;

    osa[0] = attributes;

    try {
      MyLogger.log("verbose", thisclass, "connect_translate input", osa);
      en = attributes.getAll();
      while (en.hasMore()) {
        Attribute attr = (Attribute) en.next();
        String attrName = attr.getID();
        MyLogger.log("verbose", thisclass, "connect_translate, processing attribute named: " + attrName, null);

        // racfconnectattributes is expanded rather than renamed: each value is split on single
        // spaces and each keyword becomes a valueless caller attribute. For example "SPECIAL
        // AUDITOR" yields BASE_SPECIAL and BASE_AUDITOR.
        if (attrName.equalsIgnoreCase("racfconnectattributes")) {
          //
          // This is the attribute from LDAP/RACF that contains revoked, special,
          // operations, etc.  Each value may hold several blank-separated keywords.
          //
          for (int valcnt = 0; valcnt < attr.size(); valcnt++) {
            String value = (String) attr.get(valcnt);
            String[] data = null;

            if (value.indexOf(' ') > -1) {
              data = value.split(" ");
            }
            else {
              data = new String[1];
              data[0] = value;
            }

            for (int dataCount = 0; dataCount < data.length; dataCount++) {
              String theValue = data[dataCount];

              // NONE means no flags are set, and it adds nothing.
              if (theValue.equalsIgnoreCase("NONE")) {
                assert(attr.size() == 1) : "racfconnectattributes says NONE, yet other values passed.";
              }
              else {
                // Keywords are looked up exactly as split, with no case change, against the
                // on-keyword keys the static block stored.
                String attribute = (String) SDBM2connect.get(theValue);

                if (attribute == null) {
                  // Error
                  throw new SecAdminException("Unexpected internal error.  Value of " + "racfconnectattributes: " +
                    value + " was not found in SDBM list.");
                }
                else {
                  racfAttr = (RACFattribute) connect2object.get(attribute);
                  if (racfAttr == null) {
                    throw new SecAdminException("Unexpected internal error.  Connection attribute: " +
                      attribute + " was not found in lookup " +
                      "list.");
                  }
                  else {
                    MyLogger.log("verbose", thisclass, "examining racfconnectattribute" +
                      " with on_name value: " + racfAttr.on_name + ",racf_name" + ": " + racfAttr.racf_name, null);

                    assert(!racfAttr.segment) : "Did expect any segments among connection attributes, processing " +
                      racfAttr.racf_name;

                    // Flags are returned without values; their presence alone means on.
                    bAtts.put(new BasicAttribute(racfAttr.racf_name));
                  }
                }
              }     // if value is not "none"
            }
          }

        } //for the connect attr

        else {
          // Other ids are looked up as returned by the directory; ids with no entry are skipped.
          String racfName = (String) SDBM2connect.get(attrName);

          if (racfName == null) {
            MyLogger.log("debug", thisclass, "connect_translate is ignoring input attribute with name: " +
              attrName + ". Not found in SDBM list of attributes",
              null);

            continue;
          }

          racfAttr = (RACFattribute) connect2object.get(racfName);

          if (racfAttr == null) {
            throw new SecAdminException("Unexpected internal error.  SDBM value: " + racfName +
              " was not found in lookup list.");
          }

          BasicAttribute racfAttrib = new BasicAttribute(racfAttr.racf_name);

          assert(racfAttr.split_value == null) :
            ("didn't expect connection values that had to be split, but " + racfAttr.racf_name +
             " has split value of " + racfAttr.split_value);

          // Only the first value is compared with the placeholder, and a match drops the whole
          // attribute.
          if (((String) attr.get()).equalsIgnoreCase(racfAttr.none_value)) {
            MyLogger.log("verbose", thisclass, "Ignoring none value for attribute: " + racfAttr.sdbm_name, null);
          }
          else {
            //
            // Turn ldap into real dates for racf
            //
            if (racfAttr.racf_name.equalsIgnoreCase("BASE_REVOKE") ||
              racfAttr.racf_name.equalsIgnoreCase("BASE_RESUME")) {
              assert(attr.size() == 1) :
                ("Exactly one value for attribute BASE_RESUME or BASE_REVOKE expected.  Found "
                 + attr.size() +  ".  Attribute looked like: " + attr);

              // Only the first value of a revoke or resume date is used, reformatted by
              // format_date.
              String value = (String) attr.get(0);
              value = RACF_Utilities.format_date(value);
              racfAttrib.add(value);
            }
            else {
              for (int i = 0; i < attr.size(); i++) {
                String value = (String) attr.get(i);
                value = RACF_Utilities.deLDAP(value);
                MyLogger.log("verbose", thisclass, "attribute name " + attrName + " adding value " + value, null);
                racfAttrib.add(value);
              }
            }

            // Attributes other than dates keep every value, each passed through deLDAP.
            bAtts.put(racfAttrib);
          }
        }

      }
      osa[0] = bAtts;
      MyLogger.log("debug", thisclass, "translate output", osa);

      return (bAtts);

    }     // end try
    catch (Exception e) {
      throw new SecAdminException("Error translating connection attributes.", e);
    }
  }

  //
  // protected (invoked by RACF_Registry) "modifyGroup" - does actual work
  //

  protected void modify(ModificationItem[] mods) throws SecAdminException {
    // modify_mods are sent in one modifyAttributes call. second_mods hold BASE_MODEL,
    // BASE_SUPGROUP and BASE_OWNER changes, which send_second_mods sends one at a time afterwards.
    ArrayList modify_mods = new ArrayList();
    ArrayList second_mods = new ArrayList();
    String attrName = null;
    RACFattribute racfAttr = null;
    Attribute attr = null;
    BasicAttributes segStatus = new BasicAttributes();

    MyLogger.log("debug", thisclass, "modify method in " + thisclass + " entered.  Modifications input: " + mods, null);

    //
    // Create basic attribute to determine if we need to add
    // segments.
    for (int i = 0; i < segments.length; i++) {
      // Every segment gets a status entry up front, because the segment pass after the loop calls
      // contains on each one with no null check.
      segStatus.put(new BasicAttribute(segments[i].on_value));
    }

    try {
      //
      // get current list of attributes
      //

      BasicAttributes attributes = (BasicAttributes) ctx.getAttributes(group_dn);

      for (int i = 0; i < mods.length; i++) {
        // check for null modification item
        if (mods[i] == null) {
          // Validation stops at the first bad item, and since nothing has been sent yet, an error
          // leaves the group unchanged.
          throw new SecAdminException("Element " + i + " in ModificationItem array is null.");
        }
        int modCode = mods[i].getModificationOp(); // modification type

        attr = mods[i].getAttribute(); // attribute to modify

        MyLogger.log("debug", thisclass, "Attribute for modification: " + attr, null);

        attrName = attr.getID().toUpperCase(Locale.US);

        racfAttr = (RACFattribute) racf2object.get(attrName);
        if (racfAttr == null) {
          throw new SecAdminException("Unrecognized attribute: " + attr.getID() + ".");
        }

        if (!racfAttr.modifiable) {
          throw new SecAdminException("Attribute: " + attr.getID() + " is not modifiable.");
        }

        // BASE_UNIVERSAL is refused for every operation, removes included.
        if (racfAttr.racf_name.equalsIgnoreCase("BASE_UNIVERSAL")) {
          throw new SecAdminException("BASE_UNIVERSAL attribute cannot be altered after group is created.");
        }
        else {

          if (modCode == DirContext.REMOVE_ATTRIBUTE) {
            RACF_Utilities.check_null(racfAttr, attr, true); //means cannot be null-valued
          }
          else {
            RACF_Utilities.check_null(racfAttr, attr, false);
          }
        }

        switch (modCode) {
          case DirContext.ADD_ATTRIBUTE:

            MyLogger.log("debug", thisclass, "Add Request", null);

            // Records in segStatus that this attribute was supplied, for the segment pass after
            // the loop.
            RACF_Utilities.update_seg_status(segStatus, attrName);

            boolean attr_exists = RACF_Utilities.attr_exists(racfAttr, attributes);

            // An add of OMVS_GID is refused when the group already has one. Otherwise parse_gid
            // queues replace items, so the add reaches the directory as a replace.
            if (racfAttr.racf_name.equals("OMVS_GID")) {
              if (attr_exists) {
                throw new SecAdminException("Cannot add a new OMVS_GID value.  Group " + name + " already has one.");
              }
              parse_gid(null, attr, modify_mods);
            }
            else {
              assert(!racfAttr.multiple_allowed) :
                "Code expects all RACF_Group attributes (other than OMVS_GID to be single-value only";
              if (attr_exists) {
                throw new SecAdminException("Cannot add single-value attribute " + attr.getID() +
                  ".  Attribute already exists for group " + name + ".");
              }

              // Single-value rule: an add carrying two values is refused even when the attribute
              // does not yet exist.
              if (attr.size() > 1) {
                throw new SecAdminException("Multiple values are not allowed for attribute " + attrName +
                                            ".  Attribute is a single-value attribute.");
              }
              BasicAttribute ldapAtt = RACF_Utilities.convert_attribute(racfAttr, attr);

              ModificationItem mod = new ModificationItem(DirContext.ADD_ATTRIBUTE, ldapAtt);

              // These attributes are sent separately, after the other modifications.
              if (attrName.equalsIgnoreCase("BASE_MODEL") ||
                attrName.equalsIgnoreCase("BASE_SUPGROUP") ||
                attrName.equalsIgnoreCase("BASE_OWNER")) {
                // Deferred items are sent alone later, so a failure of one of them can be ignored
                // when other changes went through.
                second_mods.add(mod);
              }
              else {
                modify_mods.add(mod);
              }
            }

            break;

          case DirContext.REPLACE_ATTRIBUTE:
            MyLogger.log("debug", thisclass, "REPLACE Request", null);

            // A segment keyword in a replace is handed to check_seg with segStatus, and no item is
            // queued here; segment keywords are emitted by the segment pass after the loop.
            if (racfAttr.segment) {
              RACF_Utilities.check_seg(segStatus, racfAttr, attr);
            }
            else {
              RACF_Utilities.update_seg_status(segStatus, attrName);

              // Non-segment replaces are converted like adds, but with no exists check, so they
              // also set values the group lacks.
              if (racfAttr.racf_name.equals("OMVS_GID")) {
                parse_gid(null, attr, modify_mods);

              }

              else {

                if (attr.size() > 1) {
                  throw new SecAdminException("Multiple values are not allowed for attribute " + attrName +
                                              ".  Attribute is a single-value attribute.");
                }
                BasicAttribute ldapAtt = RACF_Utilities.convert_attribute(racfAttr, attr);
                ModificationItem mod = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, ldapAtt);
                if ((attrName.equalsIgnoreCase("BASE_MODEL")) ||
                  (attrName.equalsIgnoreCase("BASE_SUPGROUP")) ||
                  (attrName.equalsIgnoreCase("BASE_OWNER"))) {
                  second_mods.add(mod);
                }
                else {
                  modify_mods.add(mod);
                }
              }
            }

            break;

          case DirContext.REMOVE_ATTRIBUTE:
            MyLogger.log("debug", thisclass, "REMOVE Request", null);
            // Entries not flagged deletable refuse a remove whatever values it carries.
            if (!racfAttr.deletable) {
              throw new SecAdminException("Attribute: " + attr.getID() +
                                          " cannot be deleted.");
            }

            // Segments and their attributes both pass through check_seg_delete, which works on
            // segStatus before any item is queued.
            RACF_Utilities.check_seg_delete(segStatus, attrName, racfAttr);

            // A boolean remove becomes a replace of the directory attribute with the off keyword,
            // since the flag is stored as a keyword rather than as a present or absent attribute.
            if (racfAttr.on_off == true) {

              //
              // The following statement sets the OFF operand on the RACF/LDAP attribute.
              //

              modify_mods.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(racfAttr.sdbm_name,
                racfAttr.off_name)));
            }
            else {

              // A remove with no values is unconditional; with one value it only proceeds when
              // that value matches the current one.
              if (attr.size() > 0) {

                if (!RACF_Utilities.attr_exists(racfAttr, attributes)) {
                  throw new SecAdminException("Delete for attribute " + attrName +
                    " not allowed.  Attribute doesn't exist for group.");
                }

                // Get the current value of the attribute, to verify that the user
                // hasn't asked to delete a different value.

                Attribute aValue = attributes.get(racfAttr.sdbm_name);

                if (attr.size() > 1) {
                  throw new SecAdminException("Request to delete multiple values for attribute " + attrName +
                    " not allowed.  Attribute is single-value attribute.");
                }

                // The request is trimmed and compared with the stored value both as stored and
                // after strip_lead_zeros, ignoring case.
                String theValue = (String) aValue.get();
                String theSameValue = ((String) attr.get()).trim();

                // On a mismatch the break leaves the switch, not the for loop, so this item is
                // skipped and the remaining items are still processed.
                if ((!theValue.equalsIgnoreCase(theSameValue)) &&
                  (!RACF_Utilities.strip_lead_zeros(theValue).equalsIgnoreCase(theSameValue))) {

                  //
                  // The current value differs from the one asked to be deleted,
                  // so no modification is sent for this attribute.

                  break;
                }
              }

              // The remove names the directory attribute with no values, which in JNDI deletes all
              // of its values.
              BasicAttribute baRemove = new BasicAttribute(racfAttr.sdbm_name);

              modify_mods.add(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, baRemove));
            }

            break;

          default:
            MyLogger.log("debug", thisclass, "Unrecognized modification operand " + modCode, null);
            throw new SecAdminException("Unrecognized modification operand " + modCode + ".");
        }
      }

      //
      // Now handle the segments.  A segment removed while one of its attributes was
      // provided is an error; a segment requested without attributes is added; a
      // removed segment is turned off.
      //

      for (int i = 0; i < segments.length; i++) {
        // A removal that conflicts with supplied attributes aborts the whole modify before
        // anything is sent. A segment asked for without attributes is switched on through
        // racfAttributes with its on keyword. A segment being removed gets its off keyword there
        // instead.
        Attribute segAtt = segStatus.get(segments[i].on_value);
        if (segAtt.contains(SET_OFF) && segAtt.contains(RACF_Utilities.PARMS_PROVIDED)) {

          // The one status value that is neither marker is taken as the attribute name for the
          // message; if several exist, the last one enumerated is used.
          String otherAttr = "";
          NamingEnumeration en = segAtt.getAll();
          while (en.hasMore()) {
            String s_value = (String) en.next();
            if (s_value.equals(SET_OFF) || s_value.equals(RACF_Utilities.PARMS_PROVIDED)) {
            }
            else {
              otherAttr = s_value;
            }
          }

          throw new SecAdminException("Conflicting attributes provided. " + segments[i].on_value +
            " removed, but " + otherAttr + " attribute provided.  Group " + name + " not modified.");
        }
        else if (segAtt.contains(SET_ON) && !segAtt.contains(RACF_Utilities.PARMS_PROVIDED)) {
          modify_mods.add(new ModificationItem(DirContext.ADD_ATTRIBUTE,
            new BasicAttribute("racfAttributes", segments[i].on_value)));
        }
        else if (segAtt.contains(SET_OFF)) {
          modify_mods.add(new ModificationItem(DirContext.ADD_ATTRIBUTE,
            new BasicAttribute("racfAttributes", segments[i].off_value)));
        }
      }

      // All non-deferred changes, segment keywords included, go in one call; if it fails, the
      // catch rewraps the error and the deferred changes are not attempted.
      if (modify_mods.size() > 0) {
        ModificationItem[] modToSend = RACF_Utilities.getArray(modify_mods);

        ctx.modifyAttributes(group_dn, modToSend);

        MyLogger.log("debug", thisclass, "modify attributes sent:  " + modToSend, null);
      }

      // Passing the first batch's size lets send_second_mods ignore a deferred failure when the
      // first call carried any change.
      if (second_mods.size() > 0) {
        send_second_mods(second_mods, attributes, modify_mods.size(), group_dn);
      }
      return;
    }
    catch (NamingException e) {
      MyLogger.log("debug", thisclass, "Exception caught: " + e.getMessage(), null);
      throw new SecAdminException("Unexpected exception in modifyGroup.", e);
    }
  }    // end modifyGroup


  /**
   * Converts the OMVS_GID values (a gid value, SHARED, AUTOGID) to SDBM attributes.
   *
   * SHARED requires a gid value, and AUTOGID cannot be used with any other value.
   *
   * Exactly one of attrs and modify_mods must be non-null:
   * attrs:  non-null on the group creation path; the attributes are put there.
   * attr:   always non-null.  This is what is being set or created
   * modify_mods: non-null on the modify path; replace modifications are added there.
   */
  private void parse_gid(BasicAttributes attrs, Attribute attr, ArrayList modify_mods) throws NamingException, SecAdminException {
    // flags for values
    boolean have_shared = false;
    // Flags record which kinds of value appeared; the checks after the loop decide which
    // combinations are legal.
    boolean have_autogid = false;
    boolean have_gid = false;
    String gid = "";
    boolean replace_mode = false;

    // Only whether modify_mods is null chooses the mode; the asserts check the other argument only
    // when assertions are enabled.
    if(modify_mods == null) {
      assert(attrs != null) : "parse_gid should have first parameter (attrs) non-null if modify_mods IS null";
      replace_mode = false; }
    else {
      assert(attrs == null) : "parse_gid should not have non-null attrs (indicates create path) and modify_mods (indicates modify path) ";
      replace_mode = true;
    }

    //
    // At most 2 values are allowed: a gid value and SHARED.
    //
    if (attr.size() > 2) {
      // At most two values pass; for example 100 with SHARED is accepted, while 100, 200 and
      // SHARED are rejected here.
      throw new SecAdminException("OMVS_GID attribute should never have more than 2 values: GID value and SHARED.");
    }

    //
    // Cycle through the values, comparing keywords case-insensitively.
    //
    for (int i = 0; i < attr.size(); i++) {

      // Keywords are matched ignoring case; any other value is taken as the gid, so with two plain
      // values such as 100 and 200 the later one wins.
      String str_value = (String) attr.get(i);

      // use case-insensitive compares
      if (str_value.equalsIgnoreCase("SHARED")) {
        have_shared = true;
      }
      else if (str_value.equalsIgnoreCase("AUTOGID")) {
        have_autogid = true;
      }
      else
      {
        //
        // Any other value is taken as the gid.
        //
        gid = str_value;
        have_gid = true;
      }
    }

    // Example: SHARED alone fails here, and AUTOGID with 100 fails on the next check. 100 with
    // SHARED yields racfOmvsGroupId=100 plus racfOmvsGroupIdKeyword=SHARED.
    if (have_shared && !have_gid) {
      throw new SecAdminException("OMVS_GID must have actual gid value, in addition to SHARED.");
    }
    if (have_autogid && (have_shared || have_gid)) {
      throw new SecAdminException("AUTOGID cannot be used with any other values.");
    }

    // In modify mode each result becomes a replace item, so an existing gid or keyword is
    // overwritten rather than added to.
    if (have_gid) {
      BasicAttribute ba_gid = new BasicAttribute("racfOmvsGroupId", gid);
      if(replace_mode == false) {
        attrs.put(ba_gid);
      } else {
        modify_mods.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, ba_gid));
      }
    }
    // AUTOGID travels as a keyword attribute with no gid attribute, so the gid itself is not
    // supplied by the caller.
    if (have_autogid) {

      BasicAttribute ba_gid = new BasicAttribute("racfOmvsGroupIdKeyword", "AUTOGID");

      if(replace_mode == false) {
        attrs.put(ba_gid);
      } else {
        modify_mods.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, ba_gid));
      }
    }
    if (have_shared) {
      BasicAttribute ba_gid = new BasicAttribute("racfOmvsGroupIdKeyword", "SHARED");

      if(replace_mode == false) {
        attrs.put(ba_gid);
      } else {
        modify_mods.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, ba_gid));
      }
    }
  }

  //
  // attributesInfo
  //

  public static BasicAttributes attributesInfo() {
    // Describes each group attribute as a BasicAttribute named by its caller-facing name. Its
    // values are descriptive strings: Segment when relevant, a modifiable text, Boolean attribute
    // for on/off entries, a value-count text, and the description.
    Iterator iter = racf2object.keySet().iterator();
    RACFattribute racfAttr;
    BasicAttributes attrs = new BasicAttributes();
    BasicAttribute attr;

    while (iter.hasNext()) {
      racfAttr = (RACFattribute) racf2object.get(iter.next());
      attr = new BasicAttribute(racfAttr.racf_name);
      // Only racf2object has segment entries, which is why the membership variant below has no
      // Segment text.
      if (racfAttr.segment) {
        attr.add("Segment");
      }
      if (racfAttr.modifiable) {
        attr.add("Modifiable");
      }
      else {
        attr.add("Not Modifiable");
      }

      if (racfAttr.on_off) {
        assert(!racfAttr.multiple_allowed) :
          ("On/Off attribute should not allow multiple values.  Error on attribute " +
           racfAttr.racf_name);
        attr.add("Boolean attribute");
      }

      if (racfAttr.multiple_allowed) {
        attr.add("Multiple values allowed");
      }
      else {
        attr.add("Single value only");
      }
      attr.add("Description:  " + racfAttr.description);

      attrs.put(attr);
    }
    return (attrs);
  }

  /**
   * Builds an HTML table with one row per racf2object entry in sorted key order, then a count
   * footer; with the table filled above the footer reads 18 attributes total.
   */
  public static String attributesHTML() {
    Iterator iter = racf2object.keySet().iterator();
    RACFattribute racfAttr;
    int count = 0;
    // The six header columns match the six cells each row emits: name, description and four Yes/No
    // flags.
    String html = "<table summary=\"Description and Characteristics of Group Attributes\"  " +
      "border=\"1\"><tr><th colspan=\"6\">Group Attributes</th></tr>" +
      "<tr><th>Attribute Name</th><th>Description</th><th>Modifiable</th>" +
      "<th>Segment</th><th>Boolean Attribute</th>" +
      "<th>Multi-Value Attribute</th></tr>";

    while (iter.hasNext()) {
      count++;
      racfAttr = (RACFattribute) racf2object.get(iter.next());
      html += ("<tr><td>" + racfAttr.racf_name + "</td>");
      html += ("<td>" + racfAttr.description + "</td>");
      if (racfAttr.modifiable) {
        html += ("<td align=\"center\">Yes</td>");
      }
      else {
        html += ("<td align=\"center\">No</td>");
      }
      if (racfAttr.segment) {
        html += ("<td align=\"center\">Yes</td>");
      }
      else {
        html += ("<td align=\"center\">No</td>");
      }
      if (racfAttr.on_off) {
        html += ("<td align=\"center\">Yes</td>");
      }
      else {
        html += ("<td align=\"center\">No</td>");
      }
      if (racfAttr.multiple_allowed) {
        html += ("<td align=\"center\">Yes</td>");
      }
      else {
        html += ("<td align=\"center\">No</td>");
      }
      html += ("</tr>");
    }
    html += "</table>";
    html += "<p>" + count + " attributes total.</p>";
    return (html);
  }

  //
  // membershipAttributesInfo
  //

  public static BasicAttributes membershipAttributesInfo() {
    // Works like attributesInfo over connect2object, but adds no segment marker and no
    // description, and uses the lower-case text boolean value.
    Iterator iter = connect2object.keySet().iterator();
    RACFattribute racfAttr;
    BasicAttributes attrs = new BasicAttributes();
    BasicAttribute attr;

    while (iter.hasNext()) {
      racfAttr = (RACFattribute) connect2object.get(iter.next());
      attr = new BasicAttribute(racfAttr.racf_name);
      if (racfAttr.modifiable) {
        attr.add("Modifiable");
      }
      else {
        attr.add("Not Modifiable");
      }

      if (racfAttr.on_off) {
        assert(!racfAttr.multiple_allowed) :
          ("On/Off attribute should not allow multiple values.  Error on attribute " +
           racfAttr.racf_name);
        attr.add("boolean value");
      }

      if (racfAttr.multiple_allowed) {
        attr.add("Multiple values allowed");
      }
      else {
        attr.add("Single value only");
      }

      attrs.put(attr);
    }
    return (attrs);
  }

  /**
   * Membership counterpart of attributesHTML; with the table filled above, it emits 14 rows and a
   * footer of 14 attributes total.
   */
  public static String membershipAttributesHTML() {
    Iterator iter = connect2object.keySet().iterator();
    RACFattribute racfAttr;
    int count = 0;
    String html = "<table summary=\"Description and Characteristics of " +
      "Membership Attributes\" border=\"1\"><tr><th colspan=\"6\">" +
      "Membership Attributes</th></tr><tr><th>Attribute Name</th>" +
      "<th>Description</th><th>Modifiable</th><th>Segment</th>" +
      "<th>Boolean Attribute</th><th>Multi-Value Attribute</th></tr>";

    while (iter.hasNext()) {
      count++;
      racfAttr = (RACFattribute) connect2object.get(iter.next());
      html += ("<tr><td>" + racfAttr.racf_name + "</td>");
      html += ("<td>" + racfAttr.description + "</td>");
      // The Modifiable cell also notes entries that cannot be deleted, giving "Yes, Not
      // Deletable".
      if (racfAttr.modifiable) {
        String temp = "<td align=\"center\">Yes";
        if (!racfAttr.deletable) {
          temp += ", Not Deletable";
        }
        temp += "</td>";
        html += temp;
      }
      else {
        html += ("<td align=\"center\">No</td>");
      }
      if (racfAttr.segment) {
        html += ("<td align=\"center\">Yes</td>");
      }
      else {
        html += ("<td align=\"center\">No</td>");
      }
      if (racfAttr.on_off) {
        html += ("<td align=\"center\">Yes</td>");
      }
      else {
        html += ("<td align=\"center\">No</td>");
      }
      if (racfAttr.multiple_allowed) {
        html += ("<td align=\"center\">Yes</td>");
      }
      else {
        html += ("<td align=\"center\">No</td>");
      }
      html += ("</tr>");
    }
    html += "</table>";
    html += "<p>" + count + " attributes total.</p>";
    return (html);
  }

  //
  // group_exists - check if group exists
  //

  protected boolean group_exists(String dn, String name2, boolean silent) throws SecAdminException {
    // Only an attribute named dn is requested; the result is thrown away, and success of the call
    // alone means the group exists.
    String[] getAttrs = new String[]{"dn"};

    try {
      ctx.getAttributes(dn, getAttrs);
    }
    catch (NamingException e) {
      String eMsg = e.getMessage();
      // A message containing the not-found id or the invalid-DN text means absent whatever silent
      // is; any other failure means absent when silent and a SecAdminException otherwise.
      if ((eMsg.indexOf("ICH51003I") > -1) || (eMsg.indexOf("not a valid RACF DN") > -1)) {
        return (false);
      }
      if (silent) {
        return (false);
      }
      else {
        throw new SecAdminException("Group " + name2 + " not found.", e);
      }
    }
    return (true);
  }

  protected boolean connect_exists(String dn) {
    String[] getAttrs = new String[]{"dn"};

    try {
      ctx.getAttributes(dn, getAttrs);
    }
    catch (NamingException e) {
      // Any naming error counts as no membership, so a failed read looks the same as a missing
      // connect entry.
      return (false);
    }
    return (true);
  }

  protected boolean is_revoked(String name2) throws SecAdminException {
    Attribute connectAttr;
    String connect_value;

    // The user's connect entry is read; a missing entry makes getAttributes fail, which surfaces
    // as SecAdminException rather than false.
    String dn = " racfuserid=" + name2 + "+racfgroupid=" + name + ",profiletype=connect," + suffix;

    String[] getAttrs = new String[]{"racfConnectAttributes"};

    try {
      BasicAttributes at = (BasicAttributes) ctx.getAttributes(dn, getAttrs);
      if ((connectAttr = at.get("racfConnectAttributes")) == null) {
        return (false);
      }

      if ((connect_value = (String) connectAttr.get()) == null) {
        return (false);
      }
      // Only the first value is checked, for the substring REVOKED and case-sensitively; for
      // example "SPECIAL REVOKED" counts as revoked.
      if (connect_value.indexOf("REVOKED") > -1) {
        return (true);
      }
      else {
        return (false);
      }
    }
    catch (NamingException e) {
      throw (new SecAdminException("Unexpected error trying to check " +
        "revoke status for user " + name2 + ", group " + name + ".", e));
    }
  }

  /**
   * Sends each deferred modification on its own.  A failure is only reported
   * when no modification at all (including the earlier ones) succeeded.
   */

  private void send_second_mods(ArrayList mods, Attributes attributes, int num_firstmods, String group_name) throws
      SecAdminException {
    Object[] mods_to_array = mods.toArray();
    // A one-element array is reused, so each deferred change is its own modifyAttributes call and
    // one failure does not stop the rest.
    ModificationItem[] mod_array = new ModificationItem[1];
    Exception return_me = null;
    String args = "";
    int num_success = 0;

    for (int i = 0; i < mods_to_array.length; i++) {
      args = "";
      mod_array[0] = (ModificationItem) (mods_to_array[i]);
      MyLogger.log("debug", thisclass, "ModificationItem to send to LDAP " + mod_array[0], null);
      String attrName = mod_array[0].getAttribute().getID().toLowerCase();

      assert(attrName.equals("racfdatasetmodel") || attrName.equals("racfsuperiorgroup") ||
             attrName.equals("racfconnectowner") ||
             attrName.equals("racfconnectattributes") ||
             attrName.equals("racfconnectresumedate") || attrName.equals("racfowner")) :
        ("second_mods called for unexpected attribute: " + attrName);

      // Only a dataset model change carries a tolerable message id. A failure that check_allowed
      // accepts counts as a success, yet it is still kept as the last error.
      if (attrName.equals("racfdatasetmodel")) {
        args = "ICH20018I";
      }

      try {
        ctx.modifyAttributes(group_name, mod_array);
        num_success++;
      }
      catch (NamingException e) {
        if (args.length() > 0) {
          if (RACF_Utilities.check_allowed(args, e)) {
            num_success++;
          }
        }
        return_me = e;
      }
    }

    // Example: owner and model both fail with no earlier changes, so num_success and num_firstmods
    // are both 0 and the last error is thrown. If the first batch carried one change, the same
    // failures are only logged.
    if (return_me != null) {
      if ((num_success > 0) || (num_firstmods > 0)) {
        MyLogger.log("verbose", thisclass, "Ignored error" + return_me.getMessage() + "num_success was " +
          num_success + "num_firstmods was " + num_firstmods, null);
      }
      else {
        throw new SecAdminException("Unexpected error from modify processing.", return_me);
      }
    }
  }

  /**
   * This is used to determine whether the group is "safe" to
   * delete.  Returns TRUE if not safe (group has users or
   * subgroups, so should not be deleted).
   */

  protected boolean hasMembers() {

    String[] getAttrs = new String[]{"racfGroupUserids", "racfSubGroupName"};

    try {
      // Both the user list and the subgroup list are fetched in one read of the group entry.
      BasicAttributes attrs = (BasicAttributes) ctx.getAttributes(group_dn, getAttrs);

      if (attrs == null) {
        return (false);
      }
      Attribute attr = attrs.get("racfGroupUserids");
      if (attr != null) {

        // We have users in this group

        if ((attr.size() > 0) && !((String) attr.get(0)).trim().equalsIgnoreCase(NO_USERS)) {
          return (true);
        }
      }

      // We don't have any users in group, check sub-groups.
      attr = attrs.get("racfSubGroupName");
      // Either list counts only when its first value is not the placeholder; for example users
      // ["NO USERS"] and subgroups ["G2"] give true.
      if ((attr != null) && (attr.size() > 0) && !((String) attr.get(0)).trim().equalsIgnoreCase(NO_SUBGROUPS)) {
        return (true);
      }
      return (false);
    }
    catch (Exception e) {
      MyLogger.log("debug", thisclass,
        "Error trying to check users and subgroups for " +
        name + ":" + e.getMessage(), null);
      // Errors answer true, so a group whose lists cannot be read is reported as having members.
      return (true);
    }
  }

  /**
   * modifyMembershipAttributes - modify membership attributes of a user for this
   * group.
   */

  public void modifyMembershipAttributes(Principal principal, ModificationItem[] mods) throws SecAdminException {
    // Same two-phase scheme as modify, applied to the connect entry; here BASE_OWNER and
    // BASE_RESUME are the changes deferred to send_second_mods.
    ArrayList modify_mods = new ArrayList();
    ArrayList second_mods = new ArrayList();

    String attrName = null;
    RACFattribute racfAttr = null;
    Attribute attr = null;

    MyLogger.log("debug", thisclass, "modifyMembershipAttributes method in " + thisclass + " entered for group: " + name, null);

    // check for invalid parameters

    if (principal == null) {
      throw new SecAdminException("modifyMembershipAttributes called with a null Principal object.");
    }

    if (mods == null) {
      throw new SecAdminException("modifyMembershipAttributes called with a null ModificationItem " +
        "array parameter.");
    }
    String name2 = principal.getName();

    if (name2 == null) {
      throw new SecAdminException("Unexpected error:  The Principal object passed to " +
        "modifyMembershipAttributes returned a null String for getName().");
    }

    if (principal instanceof Group) {
      throw new SecAdminException("Cannot modifyMembership of " + name2 + " to group. " +
        "RACF does not support a group being a member of another group.");
    }

    String dn = " racfuserid=" + name2 + "+racfgroupid=" + name + ",profiletype=connect," + suffix;
    // The connect must already exist; unlike addMember, this method never creates it.
    if (!connect_exists(dn)) {
      throw new SecAdminException("Cannot invoke modifyMembershipAttributes for user " + name2 +
        ".  User is not a member of group " + name + ".");
    }

    try {
      // Snapshot of the connect entry used for the exists checks and value comparisons; it is not
      // updated while the mods are processed.
      BasicAttributes attributes = (BasicAttributes) ctx.getAttributes(dn);

      for (int i = 0; i < mods.length; i++) {

        // check for null modification item
        if (mods[i] == null) {
          throw new SecAdminException("Element " + i + " in ModificationItem array is null.");
        }

        int modCode = mods[i].getModificationOp(); // modification type

        attr = mods[i].getAttribute(); // attribute to modify

        MyLogger.log("debug", thisclass, "Attribute for modification: " + attr, null);
        attrName = attr.getID().toUpperCase(Locale.US);

        racfAttr = (RACFattribute) connect2object.get(attrName);
        if (racfAttr == null) {
          throw new SecAdminException("Unrecognized attribute: " + attr.getID() + ".");
        }

        if (!racfAttr.modifiable) {
          throw new SecAdminException("Attribute: " + attr.getID() +
            " is not modifiable.");
        }

        // check for null values
        assert(!racfAttr.segment);
        if (modCode == DirContext.REMOVE_ATTRIBUTE) {
          RACF_Utilities.check_null(racfAttr, attr, true); //means cannot be null-valued
        }
        else {
          RACF_Utilities.check_null(racfAttr, attr, false);
        }

        //
        // modification
        //

        switch (modCode) {
          case DirContext.ADD_ATTRIBUTE:

            MyLogger.log("debug", thisclass, "Add Request", null);
            // Adds are refused when the attribute already exists on the connect entry, so changing
            // an existing value needs a replace.
            boolean attr_exists = RACF_Utilities.attr_exists(racfAttr, attributes);

            assert(!racfAttr.multiple_allowed) :
              "Code expects all membership attributes to be single-value only";
            if (attr_exists) {
              throw new SecAdminException("Cannot add single-value attribute " +
                attr.getID() +
                ".  Attribute already exists for this member.");
            }
            if (attr.size() > 1) {
              throw new SecAdminException("Multiple values are not allowed for attribute " + attrName +
                                          ".  Attribute is a single-value attribute.");
            }
            BasicAttribute ldapAtt = RACF_Utilities.convert_attribute(racfAttr, attr);
            ModificationItem mod = new ModificationItem(DirContext.ADD_ATTRIBUTE, ldapAtt);

            if (attrName.equalsIgnoreCase("BASE_OWNER") ||
              attrName.equalsIgnoreCase("BASE_RESUME")) {
              second_mods.add(mod);
            }
            else {
              modify_mods.add(mod);
            }

            break;

          case DirContext.REPLACE_ATTRIBUTE:
            MyLogger.log("debug", thisclass, "REPLACE Request", null);

            // A replace has no exists check, so it can also set a value the member lacks.
            if (attr.size() > 1) {
              throw new SecAdminException("Multiple values are not allowed for attribute " + attrName +
                                          ".  Attribute is a single-value attribute.");
            }
            BasicAttribute ldapAtt2 = RACF_Utilities.convert_attribute(racfAttr, attr);
            ModificationItem mod2 = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, ldapAtt2);

            if (attrName.equalsIgnoreCase("BASE_OWNER") ||
              attrName.equalsIgnoreCase("BASE_RESUME")) {
              second_mods.add(mod2);
            }
            else {
              modify_mods.add(mod2);
            }

            break;

          case DirContext.REMOVE_ATTRIBUTE:
            MyLogger.log("debug", thisclass, "REMOVE Request", null);

            if (!racfAttr.deletable) {
              throw new SecAdminException("Attribute: " + attr.getID() + " cannot be deleted.");
            }

            // Turning a flag off is a replace of racfConnectAttributes with the off keyword, not a
            // delete.
            if (racfAttr.on_off == true) {

              //
              // The following statement sets the OFF operand on the RACF/LDAP attribute.
              //

              modify_mods.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(racfAttr.sdbm_name,
                racfAttr.off_name)));
            }
            else {

              // With no values the remove is unconditional; with one value the current value must
              // match first, as checked below.
              if (attr.size() > 0) {

                if (!RACF_Utilities.attr_exists(racfAttr, attributes)) {
                  throw new SecAdminException("Delete for attribute " + attrName +
                    " not allowed.  Attribute doesn't exist" +
                    " for group.");
                }

                Attribute aValue = null;

                // Get the current value of the attribute, to verify that the user
                // hasn't asked to delete a different value.

                aValue = attributes.get(racfAttr.sdbm_name);

                if (attr.size() > 1) {
                  throw new SecAdminException("Request to delete multiple values for attribute " + attrName +
                    " not allowed.  Attribute is single-value attribute.");
                }

                // Dates (revoke/resume) are compared as times; other values as strings.
                if (!racfAttr.racf_name.equals("BASE_REVOKE") &&
                  !racfAttr.racf_name.equals("BASE_RESUME")) {

                  // Non-date values are compared after trimming and deLDAP of the request, against
                  // the stored value both as stored and after strip_lead_zeros.
                  String theValue = (String) aValue.get();
                  String theSameValue = RACF_Utilities.deLDAP(((String) attr.get()).trim());

                  if ((!theValue.equalsIgnoreCase(theSameValue)) &&
                    (!RACF_Utilities.strip_lead_zeros(theValue).equalsIgnoreCase(theSameValue))) {

                    //
                    // The current value differs from the one asked to be deleted,
                    // so no modification is sent for this attribute.

                    break;
                  }
                  else {
                    if (!racfAttr.deletable) {
                      throw new SecAdminException("Attribute: " + attr.getID() + " cannot be deleted.");
                    }
                  }
                }
                else {
                  // Revoke and resume dates are compared with same_time on first values; a
                  // mismatch skips the item and the loop goes on to the next one.
                  String theValue = (String) aValue.get(0);
                  String theSameValue = (String) attr.get(0);

                  if (!RACF_Utilities.same_time(theSameValue, theValue)) {
                    break;
                  }
                }
              }

              BasicAttribute baRemove = new BasicAttribute(racfAttr.sdbm_name);
              ModificationItem modRemove = null;

              // UACC cannot be deleted; it is replaced with the value NONE instead.
              if (racfAttr.racf_name.equalsIgnoreCase("BASE_UACC")) {
                // The replacing value is NONE, so the attribute stays present on the connect
                // entry.
                baRemove.add("NONE");
                modRemove = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, baRemove);
              }
              else {
                // Other attributes are removed with no values, clearing whatever the connect entry
                // holds.
                modRemove = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, baRemove);
              }
              modify_mods.add(modRemove);
            }

            break;

          default:
            MyLogger.log("debug", thisclass, "Unrecognized modification operand " + modCode, null);
            throw new SecAdminException("Unrecognized modification operand " + modCode + ".");
        }
      }

      // Non-deferred changes go in one call to the connect DN; deferred ones follow and any
      // failure among them is forgiven when anything already went through.
      if (modify_mods.size() > 0) {
        ModificationItem[] modToSend = RACF_Utilities.getArray(modify_mods);
        ctx.modifyAttributes(dn, modToSend);
        MyLogger.log("debug", thisclass, "modify attributes sent:  " + modToSend, null);
      }
      if (second_mods.size() > 0) {
        send_second_mods(second_mods, attributes, modify_mods.size(), dn);
      }
      return;
    }
    catch (NamingException e) {
      MyLogger.log("debug", thisclass, "Exception caught: " + e.getMessage(), null);
      throw new SecAdminException("Unexpected exception in modifyGroup.", e);
    }
  }    // end modifyMembershipAttributes

}
