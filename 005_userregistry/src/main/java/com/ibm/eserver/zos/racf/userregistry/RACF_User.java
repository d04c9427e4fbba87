/*
 * Models one RACF user profile reached through an LDAP directory context, converting between
 * caller-facing attribute names such as BASE_NAME or TSO_PROC and the directory's SDBM attribute
 * names. A static table, sa2object, describes every supported attribute and drives both
 * directions: translate turns a directory read into caller-named attributes, while the create
 * constructor and modify validate caller input and turn it into directory attributes or
 * ModificationItem lists. Creating sends one createSubcontext and then follow-up changes that need
 * the entry to exist. modify reads the current entry, builds a first batch sent in one request and
 * a second batch sent item by item. Instance flags about passwords, pass phrases and
 * EXPIRED/NOEXPIRED are set while parsing input and checked before anything is written.
 */
package com.ibm.eserver.zos.racf.userregistry;

import com.ibm.security.userregistry.SecAdminException;
import com.ibm.security.userregistry.User;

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
 * Implements the User interface for a single userid and its distinguished name. Instances come
 * only from the two protected constructors, which check that the user does or does not already
 * exist.
 */
public class RACF_User implements User {

	/**
	 * Userid as passed to a constructor; used to build user_dn and in every error message.
	 */
	private String name = null;
	/**
	 * Directory context for every read and write; getGroups hands the same context to each
	 * RACF_Group it builds.
	 */
	private InitialDirContext ctx = null;

	/**
	 * Attribute table keyed by caller-facing name. Being a TreeMap, attributesInfo and
	 * attributesHTML walk it in sorted key order. Create and modify upper-case the caller's name
	 * before lookup, so keys must stay upper case.
	 */
	private static TreeMap sa2object = null;
	private static String thisclass = "RACF_User";

	// Internal marker values used during processing.
	private static String passphrase_exists = "Passphrase Exists";
	/**
	 * Marker values that translate returns in place of real secrets. BASE_PHRASE gets
	 * passphrase_exists, and BASE_PASSWORD gets password_exists or no_password, so callers learn
	 * whether a secret exists without seeing it.
	 */
	private static String password_exists = "Password Exists";
	/**
	 * Also an input keyword: a BASE_PASSWORD value equal to NOPASSWORD, in any case, asks for a
	 * user without a password. On the modify path the same string is added to racfattributes.
	 */
	private static String no_password = "NOPASSWORD";
	/**
	 * Values looked for in the per-segment status attributes. SET_ON and SET_OFF record that a
	 * segment was turned on or off, and PARMS_PROVIDED that one of its attributes was given. The
	 * segment loops at the end of create and modify combine them.
	 */
	private static String PARMS_PROVIDED = "parms_provided";
	private static String SET_OFF = "set_off";
	private static String SET_ON = "set_on";

	/**
	 * Directory suffix appended by suffix_it when building a user DN; also passed on to RACF_Group
	 * and to the constructor a clone uses.
	 */
	private String suffix = null;
	/**
	 * Distinguished name of this user, built once by the constructors. modify rebuilds the same
	 * value with suffix_it rather than reading this field.
	 */
	private String user_dn = null;

	/**
	 * Per-request state shared by parse_password, parse_phrase and the final checks in create and
	 * modify: a pass phrase is only accepted while the user has a password. The initial values
	 * (password yes, phrase no) serve the create path; modify recomputes them from the stored
	 * racfAttributes keywords.
	 */
	private boolean user_has_pwd = true;
	private boolean user_has_phrase = false;
	/**
	 * Set when EXPIRED or NOEXPIRED appears on BASE_PASSWORD or BASE_PHRASE; having both set makes
	 * create or modify fail. modify clears them at its start, while create relies on the field
	 * initialisers.
	 */
	private boolean expired_specified = false;
	private boolean noexpired_specified = false;

	/**
	 * Message type codes used by the OPERPARM_LEVEL check and filled in the static initializer;
	 * none of them may appear together with ALL.
	 */
	private static BasicAttribute msg_type = new BasicAttribute("msg_type");
	private static BasicAttribute msg_all = new BasicAttribute("msg_all");

	/**
	 * Reverse lookup used by translate. It maps lower-cased SDBM attribute names, and the on
	 * keywords found inside racfattributes, to the caller-facing name that keys sa2object.
	 */
	private static TreeMap SDBM2racf = null;
	/**
	 * The BASE_REVOKE and BASE_RESUME table entries, cached so create can convert the deferred
	 * revoke and resume dates after the user exists.
	 */
	private static RACFattribute revoke_ra = null,resume_ra = null;

	public static final String sccsid = "@(#)81    1.4  JSec/src/com/ibm/eserver/zos/racf/userregistry/RACF_User.java, racf.jsec, hrf7740  1/22/07  13:19:05";
	public static final String COPYRIGHT = " Licensed Materials - Property of Example Vendor, 5694-A01 (C) COPYRIGHT 2007 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";

	/**
	 * Segment table. Each entry ties the object class a segment adds to the user entry to the
	 * keywords that turn the segment on and off. translate reads the object classes to report
	 * segments, create adds an object class or an on keyword, and modify writes on or off keywords
	 * to racfAttributes.
	 */
	private static Segment[] segments = {
		new Segment("racfUserOmvsSegment", "OMVS", "NOOMVS"),
		new Segment("racfUserOvmSegment", "OVM", "NOOVM"),
		new Segment("racfProxySegment", "PROXY", "NOPROXY"),
		new Segment("racfCicsSegment", "CICS", "NOCICS"),
		new Segment("racfDCESegment", "DCE", "NODCE"),
		new Segment("racfOperparmSegment", "OPERPARM", "NOOPERPARM"),
		new Segment("SAFDfpSegment", "DFP", "NODFP"),
		new Segment("racfEIMSegment", "EIM", "NOEIM"),
		new Segment("racfKerberosInfo", "KERB", "NOKERB"),
		new Segment("racfLanguageSegment", "LANGUAGE", "NOLANGUAGE"),
		new Segment("racfLNotesSegment", "LNOTES", "NOLNOTES"),
		new Segment("racfNDSSegment", "NDS", "NONDS"),
		new Segment("racfNetviewSegment", "NETVIEW", "NONETVIEW"),
		new Segment("SAFTsoSegment", "TSO", "NOTSO"),
		new Segment("racfWorkAttrSegment", "WORKATTR", "NOWORKATTR"),
	};

	static {

		// Keys are the caller-facing names. The flags and strings passed to each RACFattribute
		// come back through fields such as sdbm_name, modifiable, on_off, segment,
		// multiple_allowed, split_value, none_value and default_value, which translate, create and
		// modify consult.
		sa2object = new TreeMap();

		sa2object.put("BASE_OWNER", new RACFattribute("BASE_OWNER", "racfOwner", "RACF userid or groupname of owner of this userid.", true, false, false));
		sa2object.put("BASE_DATA", new RACFattribute("BASE_DATA", "racfInstallationData","Up to 255 characters of installation-defined data.",true, false, false,"NO-INSTALLATION-DATA"));
		sa2object.put("BASE_MODEL", new RACFattribute("BASE_MODEL","racfDatasetModel","Name of discrete data set profile used as model when new data set profiles are created that have this userid as the high-level qualifier.",true, false, false,"NO-MODEL-NAME"));
		sa2object.put("BASE_USERID", new RACFattribute("BASE_USERID", "racfid", "Userid", false, false, false));
		sa2object.put("BASE_CREATED", new RACFattribute("BASE_CREATED", "racfAuthorizationDate", "The date this user was defined to RACF.", false, false, false));
		sa2object.put("BASE_PASS-INTERVAL", new RACFattribute("BASE_PASS-INTERVAL","racfPasswordInterval", "The password change interval (in number of days).", false, false, false));
		sa2object.put("BASE_PASSDATE", new RACFattribute("BASE_PASSDATE","racfPasswordChangeDate", "The date the user's password was last updated.", false, false, false, "00.000"));
		sa2object.put("BASE_ADSP", new RACFattribute("BASE_ADSP","racfAttributes","All permanent tape and DASD data sets created by user are automatically RACF-protected by discrete profiles.",true, true, false,"ADSP", "NOADSP"));

		// Segment attributes

		sa2object.put("DFP", new RACFattribute("DFP","racfAttributes","User has DFP segment.",true,true,false,"DFP","NODFP", true));
		sa2object.put("DCE", new RACFattribute("DCE","racfAttributes","User has DCE segment.",true,true,false,"DCE","NODCE", true));
		sa2object.put("NDS", new RACFattribute("NDS","racfAttributes","User has NDS segment.",true,true,false,"NDS","NONDS", true));
		sa2object.put("TSO", new RACFattribute("TSO","racfAttributes","User has TSO segment.",true,true,false,"TSO","NOTSO", true));
		sa2object.put("CICS", new RACFattribute("CICS","racfAttributes","User has CICS segment.",true,true,false,"CICS","NOCICS", true));
		sa2object.put("EIM", new RACFattribute("EIM","racfAttributes","User has EIM segment.",true,true,false,"EIM","NOEIM", true));
		sa2object.put("LANGUAGE", new RACFattribute("LANGUAGE","racfAttributes","User has LANGUAGE segment.",true,true,false,"LANGUAGE","NOLANGUAGE", true));
		sa2object.put("WORKATTR", new RACFattribute("WORKATTR","racfAttributes","User has WORKATTR segment.",true,true,false,"WORKATTR","NOWORKATTR", true));
		sa2object.put("OPERPARM", new RACFattribute("OPERPARM","racfAttributes","User has OPERPARM segment.",true,true,false,"OPERPARM","NOOPERPARM", true));
		sa2object.put("NETVIEW", new RACFattribute("NETVIEW","racfAttributes","User has NETVIEW segment.",true,true,false,"NETVIEW","NONETVIEW", true));
		sa2object.put("OVM", new RACFattribute("OVM","racfAttributes","User has OVM segment.",true,true,false,"OVM","NOOVM", true));
		sa2object.put("OMVS", new RACFattribute("OMVS","racfAttributes","User has OMVS segment.",true,true,false,"OMVS","NOOMVS", true));
		sa2object.put("LNOTES", new RACFattribute("LNOTES","racfAttributes","User has LNOTES segment.",true,true,false,"LNOTES","NOLNOTES", true));
		sa2object.put("KERB", new RACFattribute("KERB","racfAttributes","User has KERB segment.",true,true,false,"KERB","NOKERB", true));
		sa2object.put("PROXY", new RACFattribute("PROXY","racfAttributes","User has PROXY segment.",true,true,false,"PROXY","NOPROXY", true));


		sa2object.put("BASE_SPECIAL", new RACFattribute("BASE_SPECIAL","racfAttributes","Indicates user is allowed to issue all RACF commands with all operands except operands that require AUDITOR attribute.", true, true, false,"SPECIAL", "NOSPECIAL"));
		sa2object.put("BASE_RESTRICTED", new RACFattribute("BASE_RESTRICTED","racfAttributes","Indicates global access checking is bypassed when resource access checking is performed for this user, and neither ID(*) on the access list nor the UACC will allow access.", true, true, false,"RESTRICTED", "NORESTRICTED"));
		sa2object.put("BASE_OPERATIONS", new RACFattribute("BASE_OPERATIONS","racfAttributes","User has OPERATIONS segment.", true, true, false,"OPERATIONS", "NOOPERATIONS"));
		sa2object.put("BASE_GRPACC", new RACFattribute("BASE_GRPACC","racfAttributes","Indicates that any group data sets protected by DATASET profiles defined by this user are automatically accessible to other users in the group.", true, true, false,"GRPACC", "NOGRPACC"));
		sa2object.put("BASE_AUDITOR", new RACFattribute("BASE_AUDITOR","racfAttributes","Indicates user has full responsibility for auditing the use of system resources, and is able to control the logging of detected accesses to any RACF-protected resources during RACF authorization checking and accesses to the RACF database.", true, true, false,"AUDITOR", "NOAUDITOR"));
		sa2object.put("BASE_UAUDIT", new RACFattribute("BASE_UAUDIT","racfAttributes","Indicates RACF is to log all RACROUTE REQUEST=AUTH and RACROUTE REQUEST=FASTAUTH services eligible for logging, and all RACROUTE REQUEST=DEFINE services issued for the user, and all RACF commands (except SEARCH, LISTDSD, LISTGRP, LISTUSER, and RLIST) issued by user.", true, true, false,"UAUDIT", "NOUAUDIT"));
		// translate never returns the password itself: it reports password_exists, or no_password
		// when the user is PROTECTED. Create and modify send new values through parse_password.
		sa2object.put("BASE_PASSWORD", new RACFattribute("BASE_PASSWORD","racfPassword","When setting, value is new password.  When getting, simply indicates if user has password or is restricted userid (no password).", true, false, false));
		sa2object.put("BASE_PHRASE_CHANGE_DATE", new RACFattribute("BASE_PHRASE_CHANGE_DATE","racfPassPhraseChangeDate", "Date user's pass phrase was last changed.", false, false, false, "N/A"));
		// On create, values go through parse_phrase; on read, translate reports only
		// passphrase_exists.
		sa2object.put("BASE_PHRASE",new RACFattribute("BASE_PHRASE","racfPassPhrase","The user's pass phrase. A text string of 14-100 characters.", true, false, false));
		// Only filled by getAttributes, which asks for racfpasswordenvelope in a separate read
		// when racfhavepasswordenvelope is YES.
		sa2object.put("BASE_PASSWORD_ENV",new RACFattribute("BASE_PASSWORD_ENV","racfPasswordEnvelope", "User's password, encrypted in PKCS#7 envelope.  Only returned if password enveloping has been set up and userid that authenticated in RACF_SecAdmin constructor has digital certificate on IRR.PWENV.KEYRING keyring.", false, false, false));
		sa2object.put("BASE_NAME",new RACFattribute("BASE_NAME","racfProgrammerName","User's name - a name associated with userid - maximum of 20 characters.", true, false, false,"UNKNOWN"));
		sa2object.put("BASE_DFLTGRP",new RACFattribute("BASE_DFLTGRP","racfDefaultGroup","Name of RACF group which is the default group for user.", true, false, false));
		sa2object.put("BASE_LAST-ACCESS",new RACFattribute("BASE_LAST-ACCESS","racfLastAccess","The date and time the user last entered the system.", false, false, false,"UNKNOWN"));
		sa2object.put("BASE_SECLEVEL",new RACFattribute("BASE_SECLEVEL","racfSecurityLevel","User's security level, where seclevel-name is an installation-defined name that must be a member of the SECLEVEL profile in the SECDATA class.", true, false, false,"NONE SPECIFIED"));
		sa2object.put("BASE_CATEGORY",new RACFattribute("BASE_CATEGORY","racfSecurityCategoryList","Name(s) of installation-defined security categories, which must be defined as members of the CATEGORY profile in the SECDATA class.", true, false, true, true, false,true,"NONE SPECIFIED"));
		// translate reports this when the REVOKED keyword appears among racfattributes. It is not
		// modifiable, so create and modify reject it as input.
		sa2object.put("BASE_REVOKED",new RACFattribute("BASE_REVOKED","racfAttributes","User's access to the system is currently revoked.", false, true, false,"REVOKED", "RESUME"));
		// On create, BASE_REVOKE and BASE_RESUME are held back and sent once the user exists. On a
		// remove with a value, modify only drops the stored date when RACF_Utilities.same_time
		// matches it to the given one.
		sa2object.put("BASE_REVOKE",new RACFattribute("BASE_REVOKE","racfRevokeDate","Date when RACF will stop allowing the user access to the system.  Date in format mm/dd/yy.", true, false, false,"NONE"));
		sa2object.put("BASE_RESUME",new RACFattribute("BASE_RESUME","racfResumeDate","Date when RACF will resume allowing the user access to the system.  Date in format mm/dd/yy.", true, false, false,"NONE"));
		sa2object.put("BASE_DAYS",new RACFattribute("BASE_DAYS","racfLogonDays","Days of week user is allowed access system from a terminal - Allowed values: ANYDAY, WEEKDAYS, SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY.", " ", true, false, true, false, true, false, false,"ANYDAY"));
		sa2object.put("BASE_TIME",new RACFattribute("BASE_TIME","racfLogonTime","Time of day user is allowed access system from a terminal.  Format is start-time:end-time and each time's format is hhmm, where hh is the hour (00-23) and mm is the minutes (00-59). But 0000 is not a valid time value.  If start-time is greater than end-time, interval spans midnight.", true, false, false, false, "ANYTIME"));
		sa2object.put("BASE_CLAUTH",new RACFattribute("BASE_CLAUTH","racfClassName","Classes in which user is allowed to define profiles to RACF for protection. Classes can be USER, and any resource classes defined in the class descriptor table.", true, false, true, true, false, true, "NONE"));
		sa2object.put("BASE_SECLABEL",new RACFattribute("BASE_SECLABEL","racfSecurityLabel","Installation-defined security label which is user's default security label.", true, false, false,"NONE SPECIFIED"));
		sa2object.put("TSO_ACCTNUM",new RACFattribute("TSO_ACCTNUM","SAFAccountNumber","User's default TSO account number when logging on through the TSO/E logon panel (1-39 characters).", true, false, false));
		sa2object.put("TSO_COMMAND",new RACFattribute("TSO_COMMAND","SAFDefaultCommand","Command to be run during TSO/E logon (1 - 80 characters).", true, false, false));
		sa2object.put("TSO_DEST",new RACFattribute("TSO_DEST","SAFDestination","Default destination to which the user can route dynamically allocated SYSOUT data sets. The specified value must be 1-7 alphanumeric characters, beginning with an alphabetic or national character.", true, false, false));
		sa2object.put("TSO_HOLDCLASS",new RACFattribute("TSO_HOLDCLASS","SAFHoldClass","User's default hold class. The specified value must be 1 alphanumeric character, excluding national characters.", true, false, false));
		sa2object.put("TSO_JOBCLASS",new RACFattribute("TSO_JOBCLASS","SAFJobClass","Specifies the user's default job class. The specified value must be 1 alphanumeric character, excluding national characters.", true, false, false));
		sa2object.put("TSO_MSGCLASS",new RACFattribute("TSO_MSGCLASS","SAFMessageClass","User's default message class. The specified value must be 1 alphanumeric character, excluding national characters.", true, false, false));
		sa2object.put("TSO_PROC",new RACFattribute("TSO_PROC","SAFDefaultLoginProc","Name of the user's default logon procedure when logging on through the TSO/E logon panel. The name must be 1-8 alphanumeric characters and begin with an alphabetic character.", true, false, false));
		sa2object.put("TSO_SIZE",new RACFattribute("TSO_SIZE","SAFLogonSize","Region size - number of 1024-byte units of virtual storage available in user's private address space at logon when user does not request a region size at logon. Integer between 0 and 65535 (inclusive) if database is shared with any MVS systems, or 0 through 2096128 if not shared. ", true, false, false));
		sa2object.put("TSO_MAXSIZE",new RACFattribute("TSO_MAXSIZE","SAFMaximumRegionSize","Maximum region size user can request at logon. Number of 1024-byte units of virtual storage that TSO can create for the user's private address space. Integer between 0 and 65535 (inclusive) if database is shared with any MVS systems, or 0 through 2096128 if not shared. ", true, false, false));
		sa2object.put("TSO_SYSOUTCLASS",new RACFattribute("TSO_SYSOUTCLASS","SAFDefaultSysoutClass","User's default SYSOUT class. The specified value must be 1 alphanumeric character, excluding national characters.", true, false, false));
		sa2object.put("TSO_USERDATA",new RACFattribute("TSO_USERDATA","SAFUserData","Optional installation data, 4 characters where valid characters are 0 through 9 and A through F.", true, false, false,"0000"));
		sa2object.put("TSO_UNIT",new RACFattribute("TSO_UNIT","SAFDefaultUnit","Default name of a device or group of devices that a procedure uses for allocations. The specified value must be 1-8 alphanumeric characters.", true, false, false));
		sa2object.put("TSO_SECLABEL",new RACFattribute("TSO_SECLABEL","SAFTsoSecurityLabel","User's security label if the user specifies one on the TSO logon panel.", true, false, false));
		// Handled by parse_uid in both create and modify rather than by the generic conversion.
		// The values may be a number, AUTOUID, or a number plus SHARED.
		sa2object.put("OMVS_UID",new RACFattribute("OMVS_UID","racfOmvsUid","The UID, numeric value between 0 and 2147483647.  'AUTOUID' value can be used when BPX.NEXT.USER profile is defined in the FACILITY class. SHARED value can be used when the SHARED.IDS profile in the UNIXPRIV class is defined.  See z/OS Security Server RACF Security Administrator's Guide for details.", true, false, true,"NONE"));
		sa2object.put("OMVS_HOME",new RACFattribute("OMVS_HOME","racfOmvsHome","User's z/OS UNIX initial directory pathname, 1-1023 characters.", true, false, false));
		sa2object.put("OMVS_PROGRAM",new RACFattribute("OMVS_PROGRAM","racfOmvsInitialProgram","Specifies the PROGRAM pathname (z/OS UNIX shell program). The first program started when TSO/E command OMVS is entered or when a batch job is started using the BPXBATCH program, 1-1023 characters.", true, false, false));
		sa2object.put("OMVS_CPUTIMEMAX",new RACFattribute("OMVS_CPUTIMEMAX","racfOmvsMaximumCPUTime","The RLIMIT_CPU hard limit (maximum) resource value that user's z/OS UNIX processes receive when they are dubbed a process. Numeric value between 7 and 2147483647, indicates the cpu-time in seconds that a process is allowed to use. ", true, false, false,"NONE"));
		sa2object.put("OMVS_ASSIZEMAX",new RACFattribute("OMVS_ASSIZEMAX","racfOmvsMaximumAddressSpaceSize","The RLIMIT_AS hard limit resource value (maximum address space region size) that processes receive when dubbed a process. Integer value between 10485760 and 2147483647.", true, false, false,"NONE"));
		sa2object.put("OMVS_FILEPROCMAX",new RACFattribute("OMVS_FILEPROCMAX","racfOmvsMaximumFilesPerProcess","Maximum number of files this user is allowed to have concurrently active or open. Numeric value between 3 and 524287.", true, false, false,"NONE"));
		sa2object.put("OMVS_PROCUSERMAX",new RACFattribute("OMVS_PROCUSERMAX","racfOmvsMaximumProcessesPerUID","Maximum number of processes user is allowed to have active at the same time, regardless of how the process became a z/OS UNIX process.  Numeric value between 3 and 32767.", true, false, false,"NONE"));
		sa2object.put("OMVS_THREADSMAX",new RACFattribute("OMVS_THREADSMAX","racfOmvsMaximumThreadsPerProcess","Maximum number of pthread_create threads, including those running, queued, and exited but not detached, that the user can have concurrently active. Numeric value between 0 and 100000.", true, false, false,"NONE"));
		sa2object.put("OMVS_MMAPAREAMAX",new RACFattribute("OMVS_MMAPAREAMAX","racfOmvsMaximumMemoryMapArea","Maximum amount of data space storage, in pages, that can be allocated by the user for memory mappings of HFS files. Numeric value between 1 and 16,777,216.", true, false, false,"NONE"));
		sa2object.put("OMVS_MEMLIMIT",new RACFattribute("OMVS_MEMLIMIT","racfOmvsMemoryLimit","Specifies the maximum number of bytes of nonshared memory that can be allocated by the user. The nonshared-memory-size you define to RACF is a numeric value between 0 and 16777215, followed by the letter M, G, or T. The M, G, or T letter indicates the multiplier to be used. (M=Megabyte, G Gigabyte, T=Terabyte, P=Petabyte). Maximum value is 16383P.", true, false, false));
		sa2object.put("OMVS_SHMEMMAX",new RACFattribute("OMVS_SHMEMMAX","racfOmvsSharedMemoryMaximum","The maximum number of bytes of shared memory that can be allocated by user. The shared-memory-size you define to RACF is a numeric value between 1 and 16,777,215, followed by the letter M, G, T, or P. The M, G, T, or P letter indicates the multiplier to be used. (M=Megabyte, G Gigabyte, T=Terabyte, P=Petabyte).  Maximum value is 16383P.", true, false, false));

		sa2object.put("DFP_DATAAPPL",new RACFattribute("DFP_DATAAPPL","SAFDfpDataApplication","An 8-character DFP data application identifier.", true, false, false));
		sa2object.put("DFP_DATACLAS",new RACFattribute("DFP_DATACLAS","SAFDfpDataClass","The default data class. 1-8 characters.", true, false, false));
		sa2object.put("DFP_MGMTCLAS",new RACFattribute("DFP_MGMTCLAS","SAFDfpManagementClass","The default management class. 1-8 characters.", true, false, false));
		sa2object.put("DFP_STORCLAS",new RACFattribute("DFP_STORCLAS","SAFDfpStorageClass","The default storage class. 1-8 characters.", true, false, false));

		sa2object.put("LANGUAGE_PRIMARY",new RACFattribute("LANGUAGE_PRIMARY","racfPrimaryLanguage","User's primary language.  Specified as either an installation-defined name of a currently active language (maximum of 24 characters) or one of the language codes (three characters in length) for a language installed on your system.", true, false, false,"NOT SPECIFIED"));
		sa2object.put("LANGUAGE_SECONDARY",new RACFattribute("LANGUAGE_SECONDARY","racfSecondaryLanguage","User's secondary language.  Specified as either an installation-defined name of a currently active language (maximum of 24 characters) or one of the language codes (three characters in length) for a language installed on your system.", true, false, false,"NOT SPECIFIED"));
		sa2object.put("CICS_OPIDENT",new RACFattribute("CICS_OPIDENT","racfOperatorIdentification","A 1-3 character identification of the operator for use by BMS.", true, false, false,""));
		sa2object.put("CICS_OPCLASS",new RACFattribute("CICS_OPCLASS","racfOperatorClass","Numbers 1-24, representing classes assigned to this operator to which BMS (basic mapping support) messages are to be routed.", true, false, true, false, true, false));
		sa2object.put("CICS_OPPRTY",new RACFattribute("CICS_OPPRTY","racfOperatorPriority","Number from 0-255 that represents the priority of the operator.", true, false, false));
		sa2object.put("CICS_XRFSOFF",new RACFattribute("CICS_XRFSOFF","racfOperatorReSignon","Indicates whether the user is signed off by CICS when an XRF takeover occur.  Valid values 'FORCE', 'NOFORCE'.", true, false, false));
		sa2object.put("CICS_TIMEOUT",new RACFattribute("CICS_TIMEOUT","racfTerminalTimeout","Time, in hours and minutes, that the operator is allowed to be idle before being signed off. The value for TIMEOUT can be entered in the form m, mm, hmm, or hhmm, where the value for m or mm is 00-59, or 00-60 if h or hh is not specified or is specified as 0 or 00.", true, false, false,"00:00 (HH:MM)"));
		sa2object.put("CICS_RSLKEY",new RACFattribute("CICS_RSLKEY","racfRslKey","Specifies the resource security level (RSL) keys assigned to the user. Numbers from 1 - 24 or 0 (meaning no RSL keys are assigned to the user) or 99 (meaning 1 through 24 are assigned to the user).", " ", true, false, true, false, true, false));
		sa2object.put("CICS_TSLKEY",new RACFattribute("CICS_TSLKEY","racfTslKey","Specifies the transaction security level (TSL) keys assigned to the user. Numbers from 1 - 64 or 0 (meaning no TSL keys are assigned to the user) or 99 (meaning 1 through 64 are assigned to the user).", " ", true, false, true, false, true, false));

		sa2object.put("OPERPARM_STORAGE",new RACFattribute("OPERPARM_STORAGE","racfStorageKeyword","Amount of storage in the TSO/E user's address space that can be used for message queuing to this console. Valid values are 1 - 2000.", true, false, false,"00000"));
		sa2object.put("OPERPARM_AUTH",new RACFattribute("OPERPARM_AUTH","racfAuthKeyword","Authority this console has to issue operator commands.  Valid values, 'MASTER', 'ALL', 'INFO' (these three cannot be combined with other values) and 'CONS', 'IO' and 'SYS'. See AlTER USER in z/OS Security Server RACF Command Language Reference for more detailed description.", " ", true, false, true, true, true, false));
		sa2object.put("OPERPARM_MFORM",new RACFattribute("OPERPARM_MFORM","racfMformKeyword","Specifies the format in which messages are displayed at the console. Can be a combination of J, M, S, T, and X.", " ", true, false, true, true, false, false));
		sa2object.put("OPERPARM_LEVEL",new RACFattribute("OPERPARM_LEVEL","racfLevelKeyword","Specifies the messages that this console is to receive. Can be a list of R, I, CE, E, IN, NB or ALL. If you specify ALL, you cannot specify R, I, CE, E, or IN. ", " ", true, false, true, true, true, false));
		sa2object.put("OPERPARM_MONITOR",new RACFattribute("OPERPARM_MONITOR","racfMonitorKeyword","Specifies which information should be displayed when jobs, TSO sessions, or data set status are being monitored.  Allowed values, 'JOBNAMES' OR 'JOBNAMEST' (mutually exclusive), 'SESS' or 'SESST' (mutually exclusive) or 'STATUS'.  See ALTUSER in z/OS Security Server RACF Command Language Reference for a more detailed description.", " ", true, false, true, true, true, false));
		// Values may include n1:n2 ranges. prune expands ranges on both sides before removing
		// values, and special_case_checking keeps ALL and NONE alone.
		sa2object.put("OPERPARM_ROUTCODE",new RACFattribute("OPERPARM_ROUTCODE","racfRoutcodeKeyword","Routing codes of messages this console is to receive.  Valid values are 'ALL' or One or more routing codes or sequences of routing codes. The routing codes can be list of n and n1:n2, where n, n1, and n2 are integers 1-128, and n2 is greater than n1.", ",", true, false, true, false, true, false));
		sa2object.put("OPERPARM_LOGCMDRESP",new RACFattribute("OPERPARM_LOGCMDRESP","racfLogCommandResponseKeyword","Indicates if command responses are to be logged.  Value of 'SYSTEM' specifies that command responses are logged in the hardcopy log.  Value of 'NO' specifies that command responses are not logged.", true, false, false));
		sa2object.put("OPERPARM_HC",new RACFattribute("OPERPARM_HC","racfhckeyword","Indicates this console is to receive hardcopy messages", true, true, false,"YES", "NO", false));
		sa2object.put("OPERPARM_UNKNIDS",new RACFattribute("OPERPARM_UNKNIDS","racfunknidskeyword","Indicates this console is to receive messages directed to console ID 0 (the internal console).", true, true, false,"YES", "NO", false));
		sa2object.put("OPERPARM_INTIDS",new RACFattribute("OPERPARM_INTIDS","racfintidskeyword","Indicates this console is to receive messages directed to console ID 0 (the internal console).", true, true, false,"YES", "NO", false));
		sa2object.put("OPERPARM_HC",new RACFattribute("OPERPARM_HC","racfhcKeyword","Indicates this console is to receive hardcopy messages.", true, true, false,"YES", "NO", false));
		sa2object.put("OPERPARM_MIGID",new RACFattribute("OPERPARM_MIGID","racfMGIDKeyword","Specifies that a 1-byte migration ID is to be assigned to this console. The migration ID allows command processors that use a 1-byte console ID to direct command responses to this console. ", true, true, false,"YES", "NO", false));
		sa2object.put("OPERPARM_DOM",new RACFattribute("OPERPARM_DOM","racfDOMKeyword","Indicates whether this console receives delete operator message (DOM) requests.  Allowed values 'NORMAL','ALL','NONE'.", true, false, false));
		sa2object.put("OPERPARM_KEY",new RACFattribute("OPERPARM_KEY","racfKEYKeyword","A 1-8 byte character name that can be used to display information for all consoles with the specified key by using the MVS command DISPLAY CONSOLES,KEY. Valid characters are A-Z, 0-9, # (X'7B'), $ (X'5B'), or @ (X'7C').", true, false, false));
		sa2object.put("OPERPARM_CMDSYS",new RACFattribute("OPERPARM_CMDSYS","racfCMDSYSKeyword","Indicates the system to which commands issued from this console are to be sent. 1-8 characters, with valid characters being A-Z, 0-9, @ (X'7C'), # (X'7B'), and $ (X'5B'). If * is specified, commands are processed on the local system where the console is attached.", true, false, false));
		sa2object.put("OPERPARM_UD",new RACFattribute("OPERPARM_UD","racfUDKeyword","Indicates that this console is to receive undelivered messages.", true, true, false,"YES", "NO",false));
		sa2object.put("OPERPARM_MIGID",new RACFattribute("OPERPARM_MIGID","racfMGIDKeyword","Indicates a 1-byte migration ID is assigned to this console.", true, true, false,"YES", "NO", false));
		sa2object.put("OPERPARM_MSCOPE",new RACFattribute("OPERPARM_MSCOPE","racfMscopeSystems","Specifies the systems from which this console can receive messages that are not directed to a specific console.  Each system-name can be any combination of A-Z, 0-9, #, $, or @.  A name of '*' indicates the system on which the console is currently active.", " ", true, false, true, false, true, false));
		sa2object.put("OPERPARM_ALTGRP",new RACFattribute("OPERPARM_ALTGRP","racfAltGroupKeyword","The console group used in recovery. 1-8 characters, with valid characters being 0-9, A-Z, #, $, or @.", true, false, false));
		sa2object.put("OPERPARM_AUTO",new RACFattribute("OPERPARM_AUTO","racfAutoKeyword","Indicates the extended console can receive messages that have been automated by the Message Processing Facility (MPF) in the sysplex.", true, true, false,"YES", "NO", false));

		sa2object.put("WORKATTR_WANAME",new RACFattribute("WORKATTR_WANAME","racfWorkAttrUserName","Name of the user that SYSOUT information is to be delivered to.  1 to 60 characters.", true, false, false));
		sa2object.put("WORKATTR_WABLDG",new RACFattribute("WORKATTR_WABLDG","racfBuilding","Building that SYSOUT information is to be delivered to.  1 to 60 characters.", true, false, false));
		sa2object.put("WORKATTR_WADEPT",new RACFattribute("WORKATTR_WADEPT","racfDepartment","Department that SYSOUT information is to be delivered to.  1 to 60 characters.", true, false, false));
		sa2object.put("WORKATTR_WAROOM",new RACFattribute("WORKATTR_WAROOM","racfRoom","Room that SYSOUT information is to be delivered to.  1 to 60 characters.", true, false, false));
		sa2object.put("WORKATTR_WAADDR1",new RACFattribute("WORKATTR_WAADDR1","racfAddressLine1","Address Line 1 that SYSOUT information is to be delivered to.  1 to 60 characters.", true, false, false));
		sa2object.put("WORKATTR_WAADDR2",new RACFattribute("WORKATTR_WAADDR2","racfAddressLine2","Address Line 2 that SYSOUT information is to be delivered to.  1 to 60 characters.", true, false, false));
		sa2object.put("WORKATTR_WAADDR3",new RACFattribute("WORKATTR_WAADDR3","racfAddressLine3","Address Line 3 that SYSOUT information is to be delivered to.  1 to 60 characters.", true, false, false));
		sa2object.put("WORKATTR_WAADDR4",new RACFattribute("WORKATTR_WAADDR4","racfAddressLine4","Address Line 4 that SYSOUT information is to be delivered to.  1 to 60 characters.", true, false, false));
		sa2object.put("WORKATTR_WAACCNT",new RACFattribute("WORKATTR_WAACCNT","racfWorkAttrAccountNumber","An account number for APPC/MVS processing.  1 to 255 characters.", true, false, false));

		sa2object.put("NETVIEW_IC",new RACFattribute("NETVIEW_IC","racfNetviewInitialCommand","The command or command list (up to 255 characters) to be processed by NetView for this operator when this operator logs on to NetView.", true, false, false));
		sa2object.put("NETVIEW_CONSNAME",new RACFattribute("NETVIEW_CONSNAME","racfdefaultConsoleName","Specifies the default master console station (MCS) console name used for this operator.  1 - 8 character name.", true, false, false));
		sa2object.put("NETVIEW_CTL",new RACFattribute("NETVIEW_CTL","racfCTLKeyword","Indicates whether a security check is performed for this NetView operator when they try to use a span or try to do a cross-domain logon.  Allowed values 'GENERAL','GLOBAL' or 'SPECIFIC'.", true, false, false));
		sa2object.put("NETVIEW_MSGRECVR",new RACFattribute("NETVIEW_MSGRECVR","racfMSGRCVRKeyword","Indicates this operator is to receive unsolicited messages that are not routed to a specific NetView operator.", true, true, false,"YES", "NO"));
		sa2object.put("NETVIEW_OPCLASS",new RACFattribute("NETVIEW_OPCLASS","racfNetviewOperatorClass","NetView scope classes for which the operator has authority.  Each class is a number from 1 to 2040.", " ", true, false, true, true, true, false));
		sa2object.put("NETVIEW_DOMAINS",new RACFattribute("NETVIEW_DOMAINS","racfDomains","Specifies the identifiers of NetView programs in another NetView domain where this operator can start a cross-domain session.  Each identifier is 1-5 characters, with valid characters being 0-9, A-Z, #, $, or @.", " ", true, false, true, false, true, false));
		sa2object.put("NETVIEW_NGMFADMN",new RACFattribute("NETVIEW_NGMFADMN","racfNGMFADMKeyword","Indicates a NetView operator has administrator authority to the NetView Graphic Monitor Facility (NGMF).", true, true, false,"YES", "NO"));

		sa2object.put("DCE_UUID",new RACFattribute("DCE_UUID","racfDCEUUID","The DCE universal unique identifier (UUID) of the DCE principal defined in DCENAME. The UUID is a 36-character string that consists of numeric and hexadecimal characters. This string must have the delimiter character (-) in positions 9, 14, 19, and 24. The general format for the UUID string is xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx, in which x represents a valid numeric or hexadecimal character.", true, false, false, "NONE"));
		sa2object.put("DCE_DCENAME",new RACFattribute("DCE_DCENAME","racfDCEPrincipal","The DCE principal name defined for this RACF user in the DCE registry. 1 - 1023 characters.", true, false, false));
		sa2object.put("DCE_HOMECELL",new RACFattribute("DCE_HOMECELL","racfDCEHomeCell","The DCE cell name defined for this RACF user. 1 - 1023 characters.  RACF checks that the HOMECELL name entered has a prefix of either /.../ or /.:/", true, false, false));
		sa2object.put("DCE_HOMEUUID",new RACFattribute("DCE_HOMEUUID","racfDCEHomeCellUUID","The DCE universal unique identifier (UUID) for the cell that this user is defined to. The UUID is a 36-character string that consists of numeric and hexadecimal characters. This string must have the delimiter character (-) in positions 9, 14, 19, and 24. The general format for the UUID string is xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx, in which x represents a valid numeric or hexadecimal character.", true, false, false, "NONE"));
		sa2object.put("DCE_AUTOLOGIN",new RACFattribute("DCE_AUTOLOGIN","racfDCEAutoLogin","Indicates z/OS UNIX DCE is to log this user into z/OS UNIX DCE automatically.", true, true, false,"YES", "NO"));

		sa2object.put("OVM_UID",new RACFattribute("OVM_UID","racfOvmUid","OpenExtensions VM user identifier, UID.  Numeric value between 0 and 2147483647.", true, false, true,"NONE"));
		sa2object.put("OVM_HOME",new RACFattribute("OVM_HOME","racfOvmHome","The initial directory pathname. 1 - 1023 characters.", true, false, false));
		sa2object.put("OVM_PROGRAM",new RACFattribute("OVM_PROGRAM","racfOvmInitialProgram","Specifies the PROGRAM pathname. 1 - 1023 characters.  First program started when the OPENVM SHELL command is entered.", true, false, false));
		sa2object.put("OVM_FSROOT",new RACFattribute("OVM_FSROOT","racfOvmFileSystemRoot","The pathname for the file system root. 1 - 1023 characters.", true, false, false));

		sa2object.put("LNOTES_SNAME",new RACFattribute("LNOTES_SNAME","racfLNotesShortName","Lotus Notes for z/OS short-name of the user.  1-64 characters, consisting of alphanumeric characters or '&amp;', '-', '.', '_', and a blank.", true, false, false,"NONE"));

		sa2object.put("NDS_UNAME",new RACFattribute("NDS_UNAME","racfNDSUserName","Novell Directory Services for OS/390 user-name of the user.  1-246 characters excluding the following characters:  '*', '+', '|', '=', ',', '\"', '`', '/', ':', ';', '\u00a2', '[', ']'", true, false, false,"NONE"));

		sa2object.put("KERB_KERBNAME",new RACFattribute("KERB_KERBNAME","krbPrincipalName","User's local kerberos-principal-name, may contain any characters except '@'.  Must not be qualified with a realm name.  However, RACF verifies that the local principal name, when fully qualified with the name of the local realm: '/.../local_realm_name/principal_name' does not exceed 240 characters.", true, false, false));
		sa2object.put("KERB_MAXTKTLFE",new RACFattribute("KERB_MAXTKTLFE","maxTicketAge","The max-ticket-life in seconds, and is represented by a numeric value between 1 and 2147483647.", true, false, false));
		sa2object.put("KERB_KEYVERSION",new RACFattribute("KERB_KEYVERSION","racfCurKeyVersion","Current Network Authentication Service key version.", false, false, false));
		// Adding to an existing KERB_ENCRYPT is refused. Removing values flips each named type
		// between X and NOX instead of deleting it.
		sa2object.put("KERB_ENCRYPT",new RACFattribute("KERB_ENCRYPT","racfEncryptType","ENCRYPT values are used to specify which keys are allowed for use based on the encryption algorithm used to generate them.  Default values will be provided for any values not specified.  Examples: 'DES','DES3' and 'DESD'.", " ", true, false, true, false, true, false));

		sa2object.put("PROXY_BINDDN",new RACFattribute("PROXY_BINDDN","racfLDAPBindDN","The distinguished name (DN) which the z/OS LDAP Server will use when acting as a proxy on behalf of a requester.  1 - 1023 characters.", true, false, false));
		// Never handed back: translate drops it when reading, and clone does not copy it.
		sa2object.put("PROXY_BINDPW",new RACFattribute("PROXY_BINDPW","racfLDAPBindPW","Password which the z/OS LDAP Server will use when acting as a proxy on behalf of a requester. 1 - 128 characters.", true, false, false));
		sa2object.put("PROXY_LDAPHOST",new RACFattribute("PROXY_LDAPHOST","racfLDAPHost","The URL of the LDAP server which the z/OS LDAP Server will contact when acting as a proxy on behalf of a requester.  The URL should be in a format such as ldap://123.45.6:389  10-1023 characters. A valid URL must start with either ldap:// or ldaps:// and is not case-sensitive.", true, false, false));

		sa2object.put("EIM_LDAPPROF",new RACFattribute("EIM_LDAPPROF","racfLDAPProf","Name of a profile in the LDAPBIND class. The profile in the LDAPBIND class contains the name of an EIM domain and the bind information required to establish a connection with the EIM domain.  1-246 characters.", true, false, false));

		// Built from sa2object, so every SDBM name in the table resolves back to its caller-facing
		// key.
		SDBM2racf = new TreeMap();

		Iterator iter = sa2object.values().iterator();
		// Map SDBM attribute names (and racfattributes keywords) to RACF attribute names
		while (iter.hasNext()) {

			RACFattribute entry = (RACFattribute)iter.next();

			// Keyword entries stored inside racfattributes also become reachable by their on
			// keyword, which translate finds in blank-separated racfattributes values. These keys
			// are stored as given, not lower-cased.
			if(entry.sdbm_name.equalsIgnoreCase("racfattributes"))
				SDBM2racf.put(entry.on_name,entry.racf_name);
			// Several entries share the SDBM name racfattributes, so that key holds whichever
			// entry is iterated last; translate handles racfattributes itself before any lookup by
			// attribute name.
			SDBM2racf.put(entry.sdbm_name.toLowerCase(),entry.racf_name);

		}

		// Codes that special_case_checking refuses alongside ALL in OPERPARM_LEVEL.
		msg_type.add("IN");
		msg_type.add("CE");
		msg_type.add("R");
		msg_type.add("I");
		msg_type.add("E");

		// Read after the table is filled, so both references are set before any instance exists.
		revoke_ra = (RACFattribute)sa2object.get("BASE_REVOKE");
		resume_ra = (RACFattribute)sa2object.get("BASE_RESUME");

	} // End of static initializer

	/**
	 * Converts an entry read from the directory into caller-facing attributes. Object classes
	 * become segment names, each blank-separated keyword in racfattributes becomes its on/off
	 * attribute or a password/phrase marker, and other attributes are looked up through SDBM2racf
	 * and sa2object and reformatted by type. Attributes unknown to SDBM2racf are skipped, but a
	 * keyword missing from the tables raises an error.
	 */
	private BasicAttributes translate(BasicAttributes inAttributes) throws Exception {

		// Case-insensitive, so callers can ask for base_name as well as BASE_NAME.
		BasicAttributes outAttributes = new BasicAttributes(true);

		// Logger argument array, reused for the input dump and the output dump.
		Object[] objs = new Object[2];

		objs[0] = inAttributes;

		// Cleared when the user turns out to have no password (PROTECTED)
		boolean no_passwd = true;

		try
		{
			MyLogger.log("verbose",thisclass,"translate input",objs);
			NamingEnumeration inNE = inAttributes.getAll();

			// Iterate through all of the attributes
			while (inNE.hasMore()) {

				Attribute inAT = (Attribute) inNE.next();
				String attrID = inAT.getID();

				MyLogger.log("verbose",thisclass,"processing attribute named: "+attrID,null);

				// The object classes tell which segments the user has
				if (attrID.equalsIgnoreCase("objectclass")) {

					// A segment whose object class appears, either in its stored spelling or
					// upper-cased, is reported as a valueless attribute named after the segment's
					// on keyword.
					for (int i = 0;i < segments.length; i++) {

						if (inAT.contains(segments[i].obj_class_name) ||
								inAT.contains(segments[i].obj_class_name.toUpperCase())) {

							outAttributes.put(new BasicAttribute(segments[i].on_value));

						}

					}
					// The object classes themselves are not returned.
					continue;
				}

				if (attrID.equalsIgnoreCase("racfattributes")) {

					// Each value may hold several blank separated keywords
					for(int j=0;j<inAT.size();j++) {

						String racf_attr = (String)inAT.get(j);
						String[] racf_2d = null;

						// Keywords may arrive as one blank-separated value or as several values;
						// both forms reduce to single keywords. For example, "SPECIAL OPERATIONS"
						// is processed as SPECIAL and then OPERATIONS.
						if(racf_attr.indexOf(' ') > -1)
						{
							racf_2d = racf_attr.split(" ");
						}
						else
						{
							racf_2d = new String[1];
							racf_2d[0] = racf_attr;
						}

						for(int k=0;k<racf_2d.length;k++)
						{
							String racf_id = racf_2d[k];

							// Password related keywords and NONE are handled specially
							if(racf_id.equalsIgnoreCase("PASSWORD"))
							{
								// Nothing to do here: no_passwd stays true, so BASE_PASSWORD gets
								// password_exists after the loop.
								MyLogger.log("debug",thisclass,"User has Password, no processing needed",null);
							}
							else if(racf_id.equalsIgnoreCase("PASSPHRASE"))
							{
								// The phrase itself is never returned, only a marker that one
								// exists.
								outAttributes.put(new BasicAttribute("BASE_PHRASE",passphrase_exists));
							}
							else if(racf_id.equalsIgnoreCase("PROTECTED"))
							{
								// PROTECTED means no password, so the password_exists default
								// after the loop is suppressed.
								no_passwd = false;
								outAttributes.put(new BasicAttribute("BASE_PASSWORD",no_password));

							}
							else if(racf_id.equalsIgnoreCase("NONE"))
							{
								// NONE means no keywords. With assertions off, any other keywords
								// in the same attribute are still processed.
								assert (inAT.size() == 1) : "RACF_ATTRIBUTES says NONE, yet other values passed.";

							}
							else
							{
								// Looked up by the keyword exactly as returned; keywords are keys
								// here only through the on-keyword entries added in the static
								// initializer.
								String racf_name = (String) SDBM2racf.get(racf_id);
								if(racf_name == null)
								{
									// Unlike unknown plain attributes, an unknown keyword stops
									// the whole translation.
									throw new SecAdminException("Unexpected internal error.  Value of racfattributes: "+racf_attr+" was not found in SDBM list.");
								}

								RACFattribute self = (RACFattribute)sa2object.get(racf_name);

								if(self == null)
								{
									throw new SecAdminException("Unexpected internal error.  attribute: "+racf_name+" was not found in lookup list.");
								}

								MyLogger.log("verbose",thisclass,"examining racfattribute with on_name value: "+self.on_name+",racf_name: "+self.racf_name,null);

								// Segments were already set from the object classes
								if(!self.segment)
								{
									// Segment keywords are skipped because the object classes
									// already reported them; other keywords become a valueless
									// attribute named by racf_name.
									outAttributes.put(new BasicAttribute(self.racf_name));
								}
							}


						}


					}

					continue;
				}

				// Any other attribute must be known under its lower-cased SDBM name; unsupported
				// ones are logged and left out.
				String racf_name = (String) SDBM2racf.get(attrID);

				if(racf_name == null)
				{
					MyLogger.log("debug",thisclass,"translate is ignoring input attribute with name: "+attrID+". Not found in SDBM list of attributes",null);
					continue;
				}

				RACFattribute self = (RACFattribute)sa2object.get(racf_name);

				if(self == null)
				{
					// A name found in SDBM2racf always came from sa2object, so a miss means the
					// two tables disagree.
					throw new SecAdminException("Unexpected internal error.  racf value: "+racf_name+" was not found in lookup list.");
				}

				// The output attribute takes the caller-facing name, not the SDBM name.
				BasicAttribute ba = new BasicAttribute(self.racf_name);

				// On/off attributes are returned without a value, only when turned on
				if(self.on_off)
				{
					// On/off attributes come back with no value, and only when the stored value
					// equals the on keyword. Any other value, such as the off keyword, leaves the
					// attribute out.
					if((inAT.size() > 0) && (((String)inAT.get()).equalsIgnoreCase(self.on_name)))
					{
						outAttributes.put(ba);
					}
					continue;
				}

				else if(inAT.size() == 0)
				{
					// After logging, the attribute is still returned, with no value.
					assert false : "Not expecting LDAP/SDBM to return attributes with no value.";
					MyLogger.log("error",thisclass,"Not expecting LDAP/SDBM to return attributes with no value.",null);
					outAttributes.put(ba);
					continue;

				}
				else if(((String) inAT.get()).equalsIgnoreCase(self.none_value))
				{
					// A value equal to none_value means not set, so the attribute is left out
					// entirely.
					MyLogger.log("verbose",thisclass,"Ignoring none value for attribute: "+self.sdbm_name,null);

					continue;
				}
				else if(self.racf_name.equalsIgnoreCase("PROXY_BINDPW"))
				{
					// PROXY_BINDPW is never passed to the caller.
					MyLogger.log("verbose",thisclass,"Discarding PROXY_BINDPW, not returned via r_admin extract.  Assume you're using LDAP 1.6 ",null);
					continue;
				}
				else if(self.split_value != null)
				{
					// Values come back as a single delimited string
					parmize(inAT,ba,self);

				}
				else if(self.racf_name.equalsIgnoreCase("CICS_TIMEOUT"))
				{
					// These have the time units appended on them

					assert (inAT.size() == 1) : "Expected exactly one value for attribute CICS_TIMEOUT, found "+inAT.size()+".  Attribute looked like: "+inAT;
					// format_time strips the unit text and separators; for example, "01:30
					// (HH:MM)" becomes "0130".
					ba.add(format_time((String)inAT.get(0)));

				}

				else if(self.racf_name.equalsIgnoreCase("KERB_KERBNAME"))
				{
					// Drop the realm part
					assert (inAT.size() == 1) : "Expected exactly one value for attribute CICS_TIMEOUT, found "+inAT.size()+".  Attribute looked like: "+inAT;

					// Keeps only the part before '@'; see format_kerbname.
					ba.add(format_kerbname((String)inAT.get(0)));

				}
				else if(self.racf_name.equalsIgnoreCase("BASE_TIME"))
				{
					assert (inAT.size() == 1) : "Expected exactly one value for attribute BASE_TIME, found "+inAT.size()+".  Attribute looked like: "+inAT;
					// Returned as hhmm:hhmm; see format_base_time for the cases.
					ba.add(format_base_time((String)inAT.get(0)));
				}
				else if(self.racf_name.equalsIgnoreCase("BASE_REVOKE") || self.racf_name.equalsIgnoreCase("BASE_RESUME"))
				{
					assert (inAT.size() == 1) : "Exactly one value for attribute BASE_RESUME or BASE_REVOKE expected.  Found "+inAT.size()+".  Attribute looked like: "+inAT;
					// Dates are reformatted by RACF_Utilities.format_date.
					ba.add(RACF_Utilities.format_date((String)inAT.get(0)));

				}

				else
				{
					// Plain case, values are copied unchanged
					for(int i=0;i<inAT.size();i++)
					{
						// Each value passes through RACF_Utilities.deLDAP before being copied, and
						// multi-valued attributes keep all their values.
						String att_val = RACF_Utilities.deLDAP((String)inAT.get(i));
						MyLogger.log("verbose",thisclass,"attribute name "+attrID+" adding value "+att_val,null);
						ba.add(att_val);

					}
				}
				// Reached by the split, timeout, kerberos, time, date and plain branches.
				// BasicAttributes.put replaces an earlier attribute with the same name.
				outAttributes.put(ba);

			}


			// User was not found to be PROTECTED, so it has a password
			if(no_passwd)
			{
				// No PROTECTED keyword was seen, so the user is reported as having a password.
				outAttributes.put(new BasicAttribute("BASE_PASSWORD",password_exists));
			}

			objs[0] = outAttributes;
			MyLogger.log("debug",thisclass,"translate output",objs);

			return outAttributes;

		} catch (Exception e) {

			// Wraps every exception, including SecAdminExceptions raised above, so callers see
			// this outer message with the cause attached.
			throw new SecAdminException("Error translating user attributes.", e);
		}

	}

	// public utility
	public static BasicAttributes attributesInfo() {

		// Describes each table entry as one attribute named by racf_name, whose values are text
		// flags and the description. Keys are walked in sorted order, though BasicAttributes
		// itself keeps no order.
		TreeMap tm = sa2object;

		Iterator iter = tm.keySet().iterator();

		BasicAttributes ba = new BasicAttributes();

		while (iter.hasNext()) {
			// Get the RACFAttribute object from the sa2object TreeMap
			RACFattribute ra = (RACFattribute) tm.get(iter.next());

			BasicAttribute attr = new BasicAttribute(ra.racf_name);

			// An unordered BasicAttribute holds its values as a set, so the flags are told apart
			// by their text, not by position.
			if (ra.segment) {
				attr.add("Segment");
			}

			if (ra.modifiable) {
				attr.add("Modifiable");
			} else {
				attr.add("Not Modifiable");
			}

			if (ra.on_off) {
				// Boolean attributes are expected to be single-valued; with assertions off the
				// entry is still listed.
				assert !ra.multiple_allowed : "On/Off attribute should not allow multiple values.  Error on attribute "
						+ ra.racf_name;
				attr.add("Boolean attribute");
			}

			if (ra.multiple_allowed) {
				attr.add("Multiple values allowed");
			} else {
				attr.add("Single value only");
			}
			attr.add("Description:  " + ra.description);

			ba.put(attr);
		}

		return ba;
	}

	/**
	 * Renders the same table as an HTML table, one row per entry with Yes/No columns, followed by
	 * a count. Descriptions are inserted exactly as written in sa2object.
	 */
	public static String attributesHTML() {

		TreeMap tm = sa2object;

		Iterator iter = tm.keySet().iterator();

		String html_out = "<table summary=\"Description and Characteristics of User Attributes\"  border=\"1\">" +
		"<tr><th colspan=\"6\">User Attributes</th></tr>" + 
		"<tr><th>Attribute Name</th><th>Description</th><th>Modifiable</th><th>Segment</th><th>Boolean Attribute</th><th>Multi-Value Attribute</th></tr>";

		// Counts the rows for the closing line, so it ends equal to the table size.
		int i = 0;

		while (iter.hasNext()) {
			i++;
			// Get the RACFAttribute object from the sa2object TreeMap
			RACFattribute ra = (RACFattribute) tm.get(iter.next());

			html_out = html_out + "<tr><td>"+ra.racf_name+"</td>";
			html_out = html_out + "<td>"+ra.description+"</td>";
			if (ra.modifiable) {
				html_out = html_out + "<td align=\"center\">Yes</td>";
			} else {
				html_out = html_out + "<td align=\"center\">No</td>";
			}

			if (ra.segment) {
				html_out = html_out + "<td align=\"center\">Yes</td>";
			} else {
				html_out = html_out + "<td align=\"center\">No</td>";
			}

			if (ra.on_off) {
				html_out = html_out + "<td align=\"center\">Yes</td>";
			} else {
				html_out = html_out + "<td align=\"center\">No</td>";
			}

			if (ra.multiple_allowed) {
				html_out = html_out + "<td align=\"center\">Yes</td>";
			} else {
				html_out = html_out + "<td align=\"center\">No</td>";
			}
			html_out = html_out + "</tr>";

		}

		html_out = html_out + "</table>";

		html_out = html_out + "<p>"+i+" attributes total.</p>";

		return html_out;


	}

	// ************************** RACF_User *******************************

	protected RACF_User(InitialDirContext ctx_in,String suff,String name) throws SecAdminException
	{

		// Binds to an existing user. user_exists, called with null_on_fail false, returns false
		// only for the not-found messages and throws for any other directory error. An absent user
		// therefore gives "not found", while other failures keep their cause.
		MyLogger.log("debug",thisclass,"constructor  "+name,null);

		this.ctx = ctx_in;
		this.name = name;
		this.suffix = suff;

		// A name that already contains the suffix is used as the DN unchanged.
		user_dn = suffix_it(name);

		if(user_exists(user_dn,this.name,false) != true)
		{
			throw new SecAdminException("Userid "+name+" not found.");

		}
	}

	// **************************** Create *************************************

	protected RACF_User(InitialDirContext ctx_in,String suff,String name, BasicAttributes in_attrs) throws SecAdminException {

		// Creates the user. Input names are upper-cased and checked against sa2object, and most
		// values are collected into new_attrs and sent with one createSubcontext. The password
		// NOEXPIRED change, the phrase NOEXPIRED change and revoke/resume dates are applied
		// afterwards; if that step fails, the new user is deleted again.
		this.ctx = ctx_in;
		this.name = name;
		this.suffix = suff;


		// Follow-up modifications that need the entry to exist; parse_password and parse_phrase
		// return them when NOEXPIRED is given.
		ModificationItem[] second_mods = null, phrase_mods = null;
		Attribute theRevokeAttr = null,theResumeAttr = null;

		user_dn = suffix_it(name);
		// Existence check with null_on_fail true, so any lookup error counts as "does not exist"
		// and creation goes ahead.
		if(user_exists(user_dn,this.name,true) == true)
		{
			throw new SecAdminException("Userid "+name+" already exists.");

		}

		// Work with case insensitive attributes from here on.
		if(in_attrs != null && !in_attrs.isCaseIgnored())
		{
			// A case-sensitive input would miss the lookups by on keyword below, so it is copied
			// into a case-ignoring set. The caller's object is not changed.
			try {
				BasicAttributes newattrs = in_attrs;
				in_attrs = new BasicAttributes(true);

				NamingEnumeration ne = newattrs.getAll();

				while(ne.hasMore()){
					in_attrs.put((Attribute)ne.next());
				}

			} catch(NamingException ne) {

				throw new SecAdminException("Error in RACF_User contructor trying to convert case sensitive attributes to case INsensitive attributes.",ne);

			}
		}


		// loggable drops password and pass phrase values before the attributes are logged.
		MyLogger.log("debug",thisclass,"constructor("+name+") with input attributes: "+loggable(in_attrs),null);

		// Create the BasicAttributes list
		BasicAttributes new_attrs = new BasicAttributes(true); // true = case-insensitive

		// Add uid to list.
		new_attrs.put("racfid",name);

		// Object classes of the new user; segment object classes are added below.
		BasicAttribute cls_attrs = new BasicAttribute("objectclass","racfUser");

		// Every new user gets these two object classes; segment classes are appended below.
		cls_attrs.add("racfBaseCommon");

		// Collects keywords such as NOPASSWORD, on keywords and segment on keywords; it is only
		// sent if something was added.
		BasicAttribute ra_attrs = new BasicAttribute("racfattributes");

		// Turn on any segments that were provided

		BasicAttributes seg_status = new BasicAttributes();

		// One status attribute is put for each segment, so the segment loop after the main loop
		// can use get without a null check.
		if(in_attrs != null)
		{
			for(int i=0;i<segments.length; i++) {

				BasicAttribute test_ba = new BasicAttribute(segments[i].on_value);

				Attribute seg_attr = in_attrs.get(segments[i].on_value);

				if(seg_attr != null)
				{
					// A segment is requested by giving its on keyword as an attribute with no
					// values; giving it a value is refused.
					if(seg_attr.size() > 0)
					{
						throw new SecAdminException(seg_attr.getID() + " attribute is a boolean attribute.  It should be provided without any specific values.");
					}
					else
					{
						cls_attrs.add(segments[i].obj_class_name);
						// The object class and SET_ON are recorded now. The main loop below skips
						// segment entries because of this.
						test_ba.add(SET_ON);
					}
				}

				seg_status.put(test_ba);

			}
		}

		String on_name = null;

		// Attribute name converted to upper case for lookup
		String on_name_up = null;

		RACFattribute o = null;

		try {

			// Iterate through all of the attributes

			if(in_attrs != null)
			{
				NamingEnumeration inter = in_attrs.getAll();

				while (inter.hasMore()) {

					Attribute the_attr = (Attribute)inter.next();

					on_name = the_attr.getID();
					on_name_up = on_name.toUpperCase(Locale.US);

					// Unknown names stop creation before anything is written.
					o = (RACFattribute) sa2object.get(on_name_up);

					if(o == null) throw new SecAdminException("Unrecognized attribute: "+on_name_up+" on userCreate for userid: "+name+".");

					// Attributes flagged not modifiable cannot be set on create either.
					if(!o.modifiable) throw new SecAdminException("Attribute: "+the_attr.getID()+" is not modifiable.");

					// The false argument marks this as a non-removal request for
					// RACF_Utilities.check_null.
					RACF_Utilities.check_null(o, the_attr,false);

					if(on_name_up.equalsIgnoreCase("omvs_uid"))
					{
						// parse_uid puts racfOmvsUid and/or racfOmvsUidKeyword into new_attrs. It
						// returns true whenever it does not throw, so update_seg_status runs for
						// every accepted OMVS_UID.
						if(this.parse_uid(new_attrs, the_attr, null,o.none_value))
						{												
							RACF_Utilities.update_seg_status(seg_status,on_name_up);
						}

						continue;
					}
					// Revoke and resume dates are set after the user exists
					else if(on_name_up.equalsIgnoreCase("base_revoke"))
					{
						// The dates are kept and sent in a modifyAttributes call after
						// createSubcontext succeeds.
						theRevokeAttr = the_attr;
						continue;
					}

					else if(on_name_up.equalsIgnoreCase("base_resume"))
					{
						theResumeAttr = the_attr;
						continue;

					}

					else if(on_name_up.equalsIgnoreCase("base_uaudit"))

						throw new SecAdminException("BASE_UAUDIT attribute should be set by an auditor."
								+ "  Auditor should not have the ability to create userids.  "
								+ "Therefore BASE_UAUDIT attribute can't be set when creating a userid.");

					else if(on_name_up.equalsIgnoreCase("base_phrase"))
					{
						// Puts racfpassphrase into new_attrs and sets user_has_phrase. It returns
						// follow-up mods only when NOEXPIRED is given.
						phrase_mods = parse_phrase(new_attrs,the_attr,null);
						continue;
					}
					else if (on_name_up.equalsIgnoreCase("base_password")) {
						// Returns second mods, if necessary
						second_mods = parse_password(new_attrs,the_attr,ra_attrs,null);
						// parse_password adds racfpassword to new_attrs or NOPASSWORD to ra_attrs,
						// and returns follow-up mods only for NOEXPIRED.
						continue;
					} // end handle base_password attribute

					// Segment attributes were handled above
					if(!o.segment)
					{
						// Segment entries skip this block; they were handled before the loop.
						if(o.on_off)
						{
							// Attributes given to create can only turn something on; is_on_off's
							// result is only asserted.
							boolean iof = RACF_Utilities.is_on_off(the_attr,o);

							RACF_Utilities.update_seg_status(seg_status,on_name_up);
							assert iof == true  : "No way to provide an attribute to constructor that indicates to turn something OFF";
							if(o.sdbm_name.equalsIgnoreCase("racfattributes"))
							{
								// Keyword attributes are collected in racfattributes
								ra_attrs.add(o.on_name);
							}
							else
							{
								// On/off attributes that have their own SDBM attribute are written
								// with on_name as the value.
								new_attrs.put(new BasicAttribute(o.sdbm_name,o.on_name));
							}

						}
						else
						{
							// Extra value checks run for a few attributes, then the value is
							// converted to its SDBM name and form.
							special_case_checking(o,the_attr);

							BasicAttribute casted_attr = RACF_Utilities.convert_attribute(o, the_attr);
							RACF_Utilities.update_seg_status(seg_status,on_name_up);
							// put replaces any earlier attribute with the same SDBM name in
							// new_attrs.
							new_attrs.put(casted_attr);
						}

					}

				}

				// Segments turned on without any of their attributes go into racfattributes;
				// segments with attributes but not turned on get their object class.
				for(int i=0;i<segments.length;i++) {
					// Filled for each segment above, so tarr is never null here.
					Attribute tarr = seg_status.get(segments[i].on_value);

					// Turned on with no parameters: the on keyword in racfattributes creates the
					// empty segment.
					if(tarr.contains(SET_ON) && !tarr.contains(PARMS_PROVIDED))
					{
						ra_attrs.add(segments[i].on_value);
					}

					// Parameters given without the on keyword: adding the object class is enough.
					// When both are given, the object class was already added before the main
					// loop.
					if(!tarr.contains(SET_ON) && tarr.contains(PARMS_PROVIDED))
					{
						cls_attrs.add(segments[i].obj_class_name);
					}

				}

				// An empty racfattributes is not sent.
				if(ra_attrs.size() > 0)
				{
					new_attrs.put(ra_attrs);
				}

				// Checked after all input is parsed and before anything is written, so a conflict
				// creates nothing.
				if(this.noexpired_specified && this.expired_specified) throw new SecAdminException("EXPIRED value and NOEXPIRED value conflict on BASE_PHRASE and BASE_PASSWORD attributes.");
				if(this.user_has_phrase && (this.user_has_pwd == false)) throw new SecAdminException("User must have a password in order to have a passphrase.");
			}

			// Object classes go in last, after every segment class has been added.
			new_attrs.put(cls_attrs);

			MyLogger.log("debug",thisclass,"Attributes about to send to LDAP/SDBM are: "+loggable(new_attrs),null);

			// A single request creates the entry with its object classes and all collected values.
			ctx.createSubcontext(this.user_dn,new_attrs);

		} catch (NamingException ne) {

			// Only fail if the user really was not created
			if ((this.user_exists(this.user_dn,this.name,true)) != true) {
				// Reached only when the entry is really missing. If it exists, the error is
				// dropped and the follow-up steps still run.
				throw new SecAdminException("Error in createUser.", ne);
			}

		}

		try
		{
			// Order is password follow-up, phrase follow-up, then dates; each needs the entry to
			// exist.
			if(second_mods != null)
			{
				ctx.modifyAttributes(this.user_dn,second_mods);
			}
			if(phrase_mods != null)
			{
				ctx.modifyAttributes(this.user_dn,phrase_mods);
			}

			// Now set revoke and resume dates, as necessary.

			if(theRevokeAttr != null)
			{
				// A resume date is sent only together with a revoke date, in the same request.
				int p_len = 1;

				if(theResumeAttr != null) p_len = 2;
				ModificationItem[] pruneMod = new ModificationItem[p_len];

				Attribute nAttr = RACF_Utilities.convert_attribute(revoke_ra, theRevokeAttr);
				// When both revoke and resume are given, a two-item request is sent with revoke
				// first and resume second.
				pruneMod[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, nAttr);

				if(p_len==2)
				{
					nAttr = RACF_Utilities.convert_attribute(resume_ra, theResumeAttr);
					pruneMod[1] = new ModificationItem(DirContext.ADD_ATTRIBUTE, nAttr);

				}
				ctx.modifyAttributes(this.user_dn, pruneMod);
			}

		}
		catch(NamingException ne)
		{
			try
			{
				MyLogger.log("debug",thisclass,"Deleting user "+this.name+" because of exception : "+ne.getMessage(),null);
				// Rolls back the creation; a failed delete is only logged, and the first error is
				// the one thrown.
				ctx.destroySubcontext(this.user_dn);
			}
			catch(Exception e2)
			{
				MyLogger.log("debug",thisclass,"second error being ignored:  "+ne,null);
			}
			throw new SecAdminException("Error in createUser",ne);
		}

	}

	/**
	 * Returns the value of name.
	 * @return String
	 */
	public String getName() {
		return name;
	}

	// *********************** getAttributes ****************************

	public BasicAttributes getAttributes() throws SecAdminException {

		// Reads the whole entry and translates it. If racfhavepasswordenvelope says YES, it then
		// reads racfpasswordenvelope by name and adds it as BASE_PASSWORD_ENV without conversion.
		MyLogger.log("debug",thisclass,"getAttributes for user "+name,null);

		try {
			MyLogger.log("debug",thisclass,"user_dn is: "+this.user_dn,null);
			// translate only reads tb_attrs, so it can be consulted again below.
			BasicAttributes tb_attrs = (BasicAttributes) ctx.getAttributes(this.user_dn);
			BasicAttributes out_attrs = translate(tb_attrs);

			// Is there a password envelope
			Attribute pw_env_attr = tb_attrs.get("racfhavepasswordenvelope");
			if(pw_env_attr != null)
			{
				String user_env = (String)pw_env_attr.get();
				if(user_env != null && user_env.equalsIgnoreCase("YES"))
				{
					// The envelope is only returned when asked for explicitly

					String [] user_attrs = new String[1];
					user_attrs[0] = "racfpasswordenvelope";

					BasicAttributes tb2_attrs = (BasicAttributes) ctx.getAttributes(this.user_dn,user_attrs);

					if(tb2_attrs != null)
					{
						Attribute aut_env_attr = tb2_attrs.get("racfpasswordenvelope");
						if(aut_env_attr != null)
						{
							Object env_obj = aut_env_attr.get();

							// The envelope value object is passed on as the directory returned it.
							out_attrs.put(new BasicAttribute("BASE_PASSWORD_ENV",env_obj));
						}
					}
				} // End handle user has password envelope attribute
			} // End handle racf_have_password_envelope returned

			return out_attrs;

		} catch (Exception e) {
			// Every failure, including translation errors, becomes one SecAdminException naming
			// the userid.
			throw new SecAdminException("Error getting user attributes for userid "	+ name + ".", e);

		}
	} // end getAttributes

	// ***************************************** getGroups *******************************************

	public Enumeration getGroups() {

		// Starts as an empty enumeration, which is returned when the user has no connect groups or
		// any step fails.
		RACF_Group[] erga = new RACF_Group[0];
		MemberEnum me = new MemberEnum(erga);

		String groupID = "racfConnectGroupName";

		String[] attrIds = null;

		attrIds = new String[1];
		attrIds[0] = groupID;

		BasicAttributes attrs = null;
		try {

			// Only racfConnectGroupName is requested.
			attrs = (BasicAttributes) this.ctx.getAttributes(this.user_dn,attrIds);
			if(attrs == null) return(me);

			Attribute group_attr = attrs.get(groupID);
			if(group_attr == null) return(me);

			// Convert attribute values to groups
			int j = group_attr.size();
			RACF_Group[] rgs = new RACF_Group[j];

			for(int i = 0;i < j;i++)
			{
				String group_val = (String) group_attr.get(i);
				group_val = RACF_Utilities.deLDAP(group_val);
				// Each name passes through deLDAP and is wrapped in a RACF_Group sharing this
				// context and suffix. If any construction throws, the catch returns the empty
				// enumeration, not a partial list.
				rgs[i] = new RACF_Group(this.ctx,this.suffix,group_val);
			}
			me = new MemberEnum(rgs);

		}
		catch(Exception e) {
			// Errors are logged at debug level and not passed to the caller.
			MyLogger.log("debug",thisclass,"Error trying to get groups for "+this.name+":"+e.getMessage(),null);

		}

		return(me);

	}

	// *********************************** suffix_it **************************************
	/**
	 * @param name_in
	 * @return
	 */
	String suffix_it(String name_in) {

		// Build the distinguished name, unless the name already contains the suffix
		// (case-insensitive check).
		if(name_in.toUpperCase().indexOf(this.suffix.toUpperCase()) > -1)
		{
			return(name_in);
			
		}else{
			// For example, name ABC with suffix cn=X yields " racfid=ABC,profiletype=user,cn=X",
			// leading blank included. The suffix test is a case-insensitive substring match, so
			// any name containing the suffix text is taken as a full DN.
			return(" racfid="+name_in+",profiletype=user,"+this.suffix);
			
		}

	}


	// ************************************* clone *************************************
	RACF_User clone(String new_user) throws SecAdminException {

		// Copies this user's settings to a new userid. It reads the translated attributes, drops
		// those that are read-only or identify a single user, and passes the rest to the creating
		// constructor.
		RACF_User nu = null;
		// Names come back as sa2object keys, so each can be looked up directly below.
		BasicAttributes orig_attrs = this.getAttributes();

		Object[] objs = new Object[1];

		try {
			if (orig_attrs != null) {

				objs[0] = orig_attrs;

				MyLogger.log("verbose",thisclass,"attributes returned for original user are: ",objs);

				NamingEnumeration ne = orig_attrs.getAll();
				while (ne.hasMore()) {

					// Get name of original attribute
					String att_name = ((Attribute) ne.next()).getID();

					// Every name translate produces comes from the table, so a miss means the
					// tables disagree.
					RACFattribute o = (RACFattribute) sa2object.get(att_name);
					if (o == null) {
						throw new SecAdminException("Unexpected internal error.  attribute: "+ att_name+ " was not found in lookup list.");
					}

					// Keep only modifiable attributes that may be copied to another user
					if (!(o.modifiable && (!att_name.equals("BASE_PASSWORD"))
							&& (!att_name.equals("PROXY_BINDPW"))	&& (!att_name.equals("LNOTES_SNAME"))
							&& (!att_name.equals("KERB_KERBNAME"))	&& (!att_name.equals("OMVS_UID"))
							&& (!att_name.equals("BASE_UAUDIT"))	&& (!att_name.equals("NDS_UNAME"))
							&& (!att_name.equals("BASE_PHRASE"))

					)) {
						MyLogger.log("verbose",thisclass,"Removing attribute " + att_name, null);

						// Removed are read-only entries and identifiers or secrets such as
						// BASE_PASSWORD, BASE_PHRASE, OMVS_UID, KERB_KERBNAME, NDS_UNAME,
						// LNOTES_SNAME and PROXY_BINDPW. BASE_UAUDIT is dropped too, since create
						// would refuse it.
						orig_attrs.remove(att_name);
					}

				}

				// Segments arrive as valueless on keywords, which the creating constructor turns
				// back on. Because BASE_PASSWORD and BASE_PHRASE were removed, their marker values
				// are not sent as secrets.
				nu = new RACF_User(this.ctx, this.suffix, new_user, orig_attrs);
			}

			return (nu);

		} catch (NamingException ne) {
			// A failure in the creating constructor arrives as SecAdminException and passes
			// through; only enumeration errors are wrapped here.
			throw new SecAdminException("Error in clone(" + new_user + ","+ this.name + ")", ne);
		}

	}

	// *********************************** modify ***********************************

	protected void modify(ModificationItem[] modify_mods) throws SecAdminException {

		// Upper case attribute name, used for lookup in sa2object
		String modattname = null;

		// Applies caller modifications. The current entry is read first to learn existing values
		// and password state. Each item is validated and turned into directory mods split into
		// al_secmods, sent as one request, and al_second_mods, sent one at a time. Segment
		// keywords and the password checks are resolved after all items and before anything is
		// sent, so a rejected item leaves the user unchanged.
		RACFattribute o;

		// Modifications sent together in one request
		ArrayList al_secmods = new ArrayList();
		// Modifications sent one at a time afterwards
		ArrayList al_second_mods = new ArrayList();

		// Tracks which segments are turned on, off, or have attributes provided
		BasicAttributes new_segment_status = new BasicAttributes();

		// EXPIRED and NOEXPIRED must not both be given on BASE_PHRASE and BASE_PASSWORD.
		this.expired_specified = false;
		this.noexpired_specified = false;


		MyLogger.log("debug",thisclass,"modify method in RACF_User entered.  Modifications input: "+modify_mods,null);


		// One empty status attribute per segment, filled while items are processed and read by the
		// segment loop after the switch.
		for(int i=0;i<segments.length; i++) {

			new_segment_status.put(new BasicAttribute(segments[i].on_value));

		}

		try {

			String dn = null;

			dn = suffix_it(this.name);

			// Current values, used to test existence, to merge existing values, to prune, and by
			// send_second_mods to restore attributes.
			BasicAttributes ldap_attrs = (BasicAttributes) ctx.getAttributes(dn);

			// Get the current status: does the user have a password, a pass phrase.
			this.user_has_pwd = true;
			// Recomputed on each call from racfAttributes: PROTECTED means no password, and
			// PASSPHRASE means a phrase exists.
			this.user_has_phrase = false;

			BasicAttribute uratr = (BasicAttribute)ldap_attrs.get("racfAttributes");
			if(uratr != null)
			{
				for(int j=0;j<uratr.size();j++)
				{
					String racf_attr = (String)uratr.get(j);
					String[] racf_2d = null;

					if(racf_attr.indexOf(' ') > -1)
					{
						racf_2d = racf_attr.split(" ");
					}
					else
					{
						racf_2d = new String[1];
						racf_2d[0] = racf_attr;
					}

					for(int k=0;k<racf_2d.length;k++)
					{
						String racf_id = racf_2d[k];

						if(racf_id.equalsIgnoreCase("PASSPHRASE"))
						{
							this.user_has_phrase = true;
						}
						else if(racf_id.equalsIgnoreCase("PROTECTED"))
						{
							this.user_has_pwd = false;
						}

					}
				}
			}

			for (int i = 0; i < modify_mods.length; i++) {

				// A null item stops the whole call before anything is written.
				if (modify_mods[i] == null) {
					 
					throw new SecAdminException("Element "+i+" in ModificationItem array is null.");
				}

				int mod_op = modify_mods[i].getModificationOp();

				BasicAttribute theattr = null;

				theattr = (BasicAttribute) modify_mods[i].getAttribute();

				// Password and phrase values are kept out of the log; only their names appear.
				MyLogger.log("debug",thisclass,"Attribute for modification: "+(theattr.getID().equalsIgnoreCase("base_password") || theattr.getID().equalsIgnoreCase("base_phrase") ? theattr.getID() : theattr),null);

				modattname = theattr.getID();
				// Locale.US keeps the upper-casing independent of the default locale, so names
				// match the table keys.
				modattname = modattname.toUpperCase(Locale.US);

				o = (RACFattribute) sa2object.get(modattname);

				if (o == null)
					throw new SecAdminException("Unrecognized attribute: "
							+ theattr.getID() + ".");

				if (!o.modifiable)
					throw new SecAdminException("Attribute: "
							+ theattr.getID() + " is not modifiable.");

				// check_null receives true for removals and false for add and replace.
				if (mod_op == DirContext.REMOVE_ATTRIBUTE) {

					RACF_Utilities.check_null(o, theattr,true);

				} else {
					RACF_Utilities.check_null(o, theattr,false);

				}

				switch (mod_op) {

				// if the modification option is an ADD
				case DirContext.ADD_ATTRIBUTE:

					MyLogger.log("debug",thisclass,"Add Request",null);					

					// Segment entries go to check_seg and other attributes to update_seg_status;
					// the segment loop after the switch reads the status these leave.
					if (o.segment == true) {

						RACF_Utilities.check_seg(new_segment_status, o, theattr);

					} else {
						RACF_Utilities.update_seg_status(new_segment_status,modattname);
					}

					// Adding to an attribute that already exists is only allowed for multi-valued attributes.
					if(RACF_Utilities.attr_exists(o,ldap_attrs) == true)
					{
						// Adding to an existing attribute is allowed only for multi-valued ones,
						// and OMVS_UID and KERB_ENCRYPT must be replaced instead.
						if(o.multiple_allowed == false) throw new SecAdminException("Cannot add single-value attribute "+theattr.getID()+".  Attribute already exists for user "+this.name+".");

						if(o.racf_name.equals("OMVS_UID")) throw new SecAdminException("A UID already exists for this user.  You cannot add another UID to user "+this.name+".");

						if(o.racf_name.equals("KERB_ENCRYPT")) throw new SecAdminException ("KERB_ENCRYPT cannot have any additional values.  To modify replace this attribute.");


						// Example: stored values A and B plus added value C send the value set C,
						// A and B, so nothing already stored is lost.
						if(o.mva_replace == true)
						{
							// Append the existing values to the added ones
							Attribute orig_attr = ldap_attrs.get(o.sdbm_name);

							// Cloned so the caller's attribute is not changed.
							BasicAttribute re_attr = (BasicAttribute)theattr.clone();

							for(int j=0;j<orig_attr.size();j++)
							{
								re_attr.add((String) orig_attr.get(j));
							}

							theattr = re_attr;

						}
					}

					if(o.racf_name.equals("OMVS_UID"))
					{
						// UID, AUTOUID and SHARED become REPLACE items in al_secmods; there is no
						// ADD form.
						this.parse_uid(null, theattr,al_secmods,o.none_value);
					}
					else
					{

						special_case_checking(o,theattr);

						BasicAttribute new_attribute = RACF_Utilities.convert_attribute(o,theattr);

						ModificationItem curr=new ModificationItem(DirContext.ADD_ATTRIBUTE,new_attribute);

						// These are sent separately, one at a time
						if(modattname.equalsIgnoreCase("BASE_RESUME") || modattname.equalsIgnoreCase("BASE_MODEL") || modattname.equalsIgnoreCase("BASE_OWNER"))
						{
							// Resume date, data set model and owner changes go in the second
							// batch, sent one at a time; send_second_mods does not restore these
							// when they fail.
							al_second_mods.add(curr);
						}
						else
						{
							// All other adds join the first batch, sent together in one request.
							al_secmods.add(curr);
						}
					}



					break;


				case DirContext.REPLACE_ATTRIBUTE:

					MyLogger.log("debug",thisclass,"REPLACE Request",null);					

					// Segment keywords are only recorded here; the segment loop after the switch
					// writes them.
					if(o.segment == true)
					{
						RACF_Utilities.check_seg(new_segment_status,o,theattr);

					}
					else
					{
						RACF_Utilities.update_seg_status(new_segment_status,modattname);

						if(o.racf_name.equals("BASE_PASSWORD"))
						{
							// parse_password queues racfpassword and any NOPASSWORD or noexpired
							// keywords directly in al_secmods, and returns null on this path.
							ModificationItem[] in_arr = parse_password(null,theattr,null,al_secmods);

							assert in_arr == null  : "parse_password returned non-null value to modify code.  Return value of parse_password should be non-null only for create path.";

						} // end if racf_password

						else if(o.racf_name.equals("OMVS_UID"))
						{
							this.parse_uid(null, theattr,al_secmods,o.none_value);
						} // end if OMVS_UID
						else
						{

							special_case_checking(o,theattr);

							BasicAttribute new_attr_atr = RACF_Utilities.convert_attribute(o,theattr);

							// A plain REPLACE is used unless the attribute is an mva_add type that
							// already has values; those take the remove-then-add path.
							if(o.mva_add == false || (RACF_Utilities.attr_exists(o, ldap_attrs) == false))
							{

								ModificationItem curr=new ModificationItem(DirContext.REPLACE_ATTRIBUTE,new_attr_atr);

								if(modattname.equalsIgnoreCase("BASE_RESUME") || modattname.equalsIgnoreCase("BASE_MODEL") || modattname.equalsIgnoreCase("BASE_OWNER"))
								{
									al_second_mods.add(curr);
								}
								else
								{
									al_secmods.add(curr);
								}

							}
							else
							{
								// Remove the existing values first, then add the new ones.

								ModificationItem prune_mod = null;

								// Removal of the existing values: BASE_CATEGORY names the wildcard
								// "*", BASE_CLAUTH lists its current classes, and others name the
								// attribute alone.
								BasicAttribute bgotcha = new BasicAttribute(o.sdbm_name);

								if(o.racf_name.equals("BASE_CATEGORY")) bgotcha.add("*");
								if(o.racf_name.equals("BASE_CLAUTH"))
								{
									bgotcha = (BasicAttribute)ldap_attrs.get(o.sdbm_name);
								}

								prune_mod = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, bgotcha);

								// The removal goes in the first batch and the add in the second,
								// so the old values are gone before the new ones are sent.
								al_secmods.add(prune_mod);

								ModificationItem applymod=new ModificationItem(DirContext.ADD_ATTRIBUTE,new_attr_atr);

								al_second_mods.add(applymod);
							}



						} // if not password mod mode

					} // If not a segment modification
					
					break;

				// if the modification option is to REMOVE
				case DirContext.REMOVE_ATTRIBUTE:

					MyLogger.log("debug",thisclass,"REMOVE Request",null);					

					// Checks the removal against the segment status before anything else.
					RACF_Utilities.check_seg_delete(new_segment_status,modattname,o);

					// Updates the state checked after the loop, so removing the password while a
					// phrase remains is refused.
					if(o.racf_name.equalsIgnoreCase("BASE_PASSWORD")) this.user_has_pwd = false;
					if(o.racf_name.equalsIgnoreCase("BASE_PHRASE")) this.user_has_phrase = false;

					if(o.on_off)
					{	
						// Turning an on/off attribute off writes its off keyword; any values given
						// with the request are not used.
						al_secmods.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE,new BasicAttribute(o.sdbm_name,o.off_name)));
						
					}
					else
					{

						// With values, just those values are removed; with none, the whole
						// attribute is removed.
						if(theattr.size() > 0)
						{

							// Attributes that cannot drop single values directly rebuild their
							// list from the stored one.
							if(o.mv_single_delete_allowed == false)
							{
								MyLogger.log("debug",thisclass,"deleting a single attribute via PRUNE",null);								

								// If the attribute does not already exist, it can't be removed.
								if (RACF_Utilities.attr_exists(o,ldap_attrs) != true) {

									throw new SecAdminException("Delete for attribute "
											+ modattname
											+ " not allowed.  Attribute doesn't exist for user.");

								}
								else
								{
									Attribute old_prune = ldap_attrs.get(o.sdbm_name);

									// For KERB_ENCRYPT each given value is toggled between X and NOX.
									if(o.racf_name.equals("KERB_ENCRYPT"))
									{
										BasicAttribute at = new BasicAttribute(modattname);

										// Current KERB_ENCRYPT values are split and upper-cased so
										// that the upper-cased input below matches regardless of
										// case.
										parmize(old_prune,at,o,true);

										// Each named value present is swapped for its opposite: if
										// the list holds DES, removing DES puts NODES in its
										// place, and removing NODES3 gives DES3. Names not in the
										// list are ignored, and the result replaces the whole
										// attribute.
										for (int m=0;m<theattr.size();m++)
										{
											String tvar = ((String)theattr.get(m)).toUpperCase().trim();

											if(at.contains(tvar)) 
											{
												at.remove(tvar);
												if(tvar.indexOf("NO") == 0)
												{
													at.add(tvar.substring(2));
												}
												else
												{
													at.add("NO"+tvar);
												}
											}
										}

										al_secmods.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE,RACF_Utilities.convert_attribute(o,at)));


									} // END KERB_ENCRYPT attribute cases
									else if(!o.racf_name.equals("BASE_REVOKE")&&(!o.racf_name.equals("BASE_RESUME")))
									{
										// prune returns the stored values minus the given ones.
										Attribute new_prune = prune(o,old_prune,theattr);

										BasicAttribute ba = new BasicAttribute(o.sdbm_name);

										ModificationItem mod_prune_remove = new ModificationItem(DirContext.REMOVE_ATTRIBUTE,ba);

										// For mva_add types, the attribute is removed in the first
										// batch and the remaining values are added back in the
										// second; if nothing remains, the attribute simply stays
										// removed.
										if(o.mva_add == true)
										{
											// Remove the whole attribute, then add back what is left
											al_secmods.add(mod_prune_remove);

											if(new_prune.size() > 0)
											{
												MyLogger.log("verbose",thisclass,"deleting a single attribute, new_at.size() is  "+new_prune.size(),null);

												MyLogger.log("verbose",thisclass,"deleting a single attribute, new_at.get() is  "+new_prune.get(),null);

												MyLogger.log("verbose",thisclass,"ADD_attribute requested for attribute "+new_prune,null);

												al_second_mods.add(new ModificationItem(DirContext.ADD_ATTRIBUTE,new_prune));

											}

										}
										else
										{
											ModificationItem mod_prune_replace = null;

											// Other types are replaced with what is left. An empty
											// result is removed if deletable, reset to
											// default_value if one exists, and refused otherwise.
											if(new_prune.size() > 0)
											{ // do a replace
												mod_prune_replace = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,new_prune);
											}
											else // Nothing left, replace with default or remove
											{
												if(!o.deletable)
												{
													if(o.default_value != null)
													{
														mod_prune_replace = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,new BasicAttribute(o.sdbm_name,o.default_value));
													}
													else
													{
														throw new SecAdminException("Attribute: "
																+ theattr.getID()
																+ " cannot be deleted.");
													}
												}
												else
												{
													mod_prune_replace = new ModificationItem(DirContext.REMOVE_ATTRIBUTE,new_prune);
												}
											}

											al_secmods.add(mod_prune_replace);
										}
									}
									// Revoke and resume dates are removed only if the given date matches
									else if(RACF_Utilities.same_time((String)theattr.get(0),(String)old_prune.get(0))) 
									{
										// The date is removed only when same_time matches the
										// given value to the stored one; otherwise nothing is
										// queued and no error is raised.
										BasicAttribute ba = new BasicAttribute(o.sdbm_name);
										al_secmods.add(new ModificationItem(DirContext.REMOVE_ATTRIBUTE,ba));

									} // end revoke/resume modification

								} // If attribute exists.

							}
							else
							{
								// Multi-valued attribute in which specific values can be removed.
								BasicAttribute new_attr_atr = RACF_Utilities.convert_attribute(o,theattr);

								ModificationItem prune_mod = null;

								// Attributes that allow direct value removal send a REMOVE listing
								// just the converted values.
								prune_mod = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new_attr_atr);

								MyLogger.log("verbose",thisclass,"deleting the attribute,  "+new_attr_atr,null);
								al_secmods.add(prune_mod);
							}



						}
						// Remove all values
						else
						{

							// Whole-attribute removal: deletable ones are removed, non-deletable
							// ones with a default are reset to it, and the rest are refused.
							if(o.deletable)
							{

								BasicAttribute new_ba = new BasicAttribute(o.sdbm_name);
								
								if(o.racf_name.equals("BASE_CLAUTH"))
								{
									// Each existing class has to be removed explicitly
									if (RACF_Utilities.attr_exists(o,ldap_attrs) == true) {

										// BASE_CLAUTH is removed by naming every current class;
										// when the user has none, nothing is queued.
										Attribute re_attr = ldap_attrs.get(o.sdbm_name);
										if(re_attr != null)
										{
											al_secmods.add(new ModificationItem(DirContext.REMOVE_ATTRIBUTE,re_attr));
										}
										
									}
									
								} // END SPECIAL BASE CLAUTH case
								else
								{
									// BASE_CATEGORY removes all categories through the "*" value,
									// as in the replace path.
									if(o.racf_name.equals("BASE_CATEGORY")) new_ba.add("*");
									al_secmods.add(new ModificationItem(DirContext.REMOVE_ATTRIBUTE,new_ba));
									
								}
								
							}
							else if(o.default_value != null)
							{
								// Cannot be removed, so set it back to its default
								al_secmods.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE,new BasicAttribute(o.sdbm_name,o.default_value)));
							}
							else
							{
								throw new SecAdminException("Attribute: "+ theattr.getID()+ " cannot be deleted.");
							}

						} // removing all values

					} // Not an on_off attribute
						
					break;

				default:

					MyLogger.log("debug",thisclass,"Unrecognized modification operand "+mod_op,null);					

					// Only ADD, REPLACE and REMOVE are accepted.
					throw new SecAdminException("Unrecognized modification operand "+ mod_op + ".");

				} // end of switch
			} // all mods in modify method have been considered.

			// Turn segments on or off as requested.

			int ll = 0;

			// After all items, off-with-parameters is refused, then racfAttributes on or off
			// keywords are queued for each segment.
			for (ll = 0; ll < segments.length; ll++) {

				Attribute ba = new_segment_status.get(segments[ll].on_value);

				// Segment removed while one of its attributes is provided
				if(ba.contains(SET_OFF) && ba.contains(PARMS_PROVIDED)) {

					// vals ends as the last value other than the two markers and names the
					// conflicting attribute in the message.
					String vals = "";
					NamingEnumeration inter = ba.getAll();

					while (inter.hasMore()) {
						String one_val = (String) inter.next();

						if((one_val.equals(SET_OFF)) ||(one_val.equals(PARMS_PROVIDED))) {

						} else {
							vals = one_val;
						}

					}

					throw new SecAdminException(
							"Conflicting attributes provided. "
							+ segments[ll].on_value
							+ " removed, but "
							+ vals
							+ " attribute provided.  User "
							+ this.name
							+ " not modified.");

				}

				if((ba.contains(SET_ON)))
				{	if(!ba.contains(PARMS_PROVIDED))
				{
					// A segment turned on without any of its parameters sends the on keyword; when
					// parameters are also given, no keyword is sent for it.
					al_secmods.add(new ModificationItem(DirContext.ADD_ATTRIBUTE,new BasicAttribute("racfAttributes",segments[ll].on_value)));
					
				}
					
				} // if the segment flag was turned on
				else
				{	
					
					// The off keyword is queued as an ADD to racfAttributes.
					if(ba.contains(SET_OFF)) al_secmods.add(new ModificationItem(DirContext.ADD_ATTRIBUTE,new BasicAttribute("racfAttributes",segments[ll].off_value)));
					
				}

			} // end loop to handle segments that need to be turned on or off

			// These final checks run before anything is written; the flags combine the stored
			// state with this request's changes.
			if(this.noexpired_specified && this.expired_specified) throw new SecAdminException("EXPIRED value and NOEXPIRED value conflict on BASE_PHRASE and BASE_PASSWORD attributes.");

			if(this.user_has_phrase && (this.user_has_pwd == false)) throw new SecAdminException("User must have a password in order to have a passphrase.");

			// Send the first batch of modifications together

			if(al_secmods.size() > 0)
			{
				// The parameter variable is reused to hold the first batch; al_secmods contains
				// only converted items.
				if(al_secmods.size() > 0) modify_mods = RACF_Utilities.getArray(al_secmods);

				// The first batch goes in one request; if it fails, nothing from the second batch
				// is sent.
				ctx.modifyAttributes(dn, modify_mods);

				MyLogger.log("debug",thisclass,"modify attributes sent:  "+modify_mods,null);
				
			}

			// Send the remaining modifications one at a time

			if(al_second_mods.size() > 0)
			{
				// The first batch size is passed in because it decides whether a failure in the
				// second batch is reported.
				send_second_mods(al_second_mods, ldap_attrs, al_secmods.size());
			}

		} catch (NamingException ne) {

			MyLogger.log("debug",thisclass,"Exception caught: "+ne.getMessage(),null);

			// Directory errors are wrapped; SecAdminExceptions from validation pass through
			// unchanged.
			throw new SecAdminException(
					"Unexpected exception in modify.", ne);
		}

	}

	// ***************************** Stand alone prune routine ***********************

	// Returns the existing values of le_attr that are not in ne_attr.
	private BasicAttribute prune(RACFattribute o, Attribute le_attr, BasicAttribute ne_attr) throws SecAdminException, NamingException
	{

		// Works on copies: le_attr holds the stored values and ne_attr the values to remove.
		String attr_key = le_attr.getID();
		BasicAttribute new_attr = new BasicAttribute(attr_key);

		Attribute lo_attr = le_attr;

		BasicAttribute in_attr = (BasicAttribute)ne_attr.clone();

		MyLogger.log("verbose",thisclass,"prune input: "+le_attr,null);

		if(o.split_value != null)
		{
			// Split types are first expanded so that a stored string with values joined by
			// split_value becomes one value per part.
			lo_attr = new BasicAttribute(attr_key);
			parmize(le_attr,lo_attr,o);

		}

		// For OPERPARM_ROUTCODE expand n1:n2 ranges into the single values on both sides.
		if(o.racf_name.equals("OPERPARM_ROUTCODE"))
		{
			// Routing codes: each n1:n2 range is expanded into single numbers on both sides, so
			// removing 4 from a stored 3:5 works. For example, stored 1 and 3:5 with 4 removed
			// gives 1, 3 and 5.
			BasicAttribute b_lox = new BasicAttribute(attr_key);

			for(int w =0;w<lo_attr.size();w++)
			{
				String lo_str = (String)lo_attr.get(w);
				if(lo_str.indexOf(':') > 0)
				{
					String[] nt = lo_str.split(":");

					int ldx=0,hdx=0;
					if(nt.length != 2)
					{
						throw new SecAdminException("OPERPARM_ROUTCODE value must be n or n1:n2 where n, n1 and n2 are integers (1 - 128) and n2 is greater than n1.");
					}

					// Both ends must be 1 to 128, and the end must exceed the start.
					if(!is_number(nt[0],1,128)) throw new SecAdminException("OPERPARM_ROUTCODE value must be n or n1:n2 where n, n1 and n2 are integers (1 - 128) and n2 is greater than n1.");
					ldx = Integer.parseInt(nt[0]);

					if(!is_number(nt[1],1,128)) throw new SecAdminException("OPERPARM_ROUTCODE value must be n or n1:n2 where n, n1 and n2 are integers (1 - 128) and n2 is greater than n1.");
					hdx = Integer.parseInt(nt[1]);

					if(hdx <= ldx)
					{
						throw new SecAdminException("OPERPARM_ROUTCODE value "+lo_str+" is invalid.  " + hdx + " is greater than "+ldx+".");
					}

					// For example, 3:5 adds 3, 4 and 5.
					for(int r=ldx;r<=hdx;r++)
					{
						b_lox.add(""+r);
					}
				}
				else
				{
					b_lox.add(lo_str);
				}

			}

			lo_attr = b_lox;

			b_lox = new BasicAttribute(attr_key);

			for(int w=0;w<in_attr.size();w++)
			{
				String lo_str = (String)in_attr.get(w);
				if(lo_str.indexOf(':') > 0)
				{
					String[] nt = lo_str.split(":");

					int ldx=0,hdx=0;
					if(nt.length != 2)
					{
						throw new SecAdminException("OPERPARM_ROUTCODE value must be n or n1:n2 where n, n1 and n2 are integers (1 - 128) and n2 is greater than n1.");
					}

					if(!is_number(nt[0],1,128)) throw new SecAdminException("OPERPARM_ROUTCODE value must be n or n1:n2 where n, n1 and n2 are integers (1 - 128) and n2 is greater than n1.");
					ldx = Integer.parseInt(nt[0]);

					if(!is_number(nt[1],1,128)) throw new SecAdminException("OPERPARM_ROUTCODE value must be n or n1:n2 where n, n1 and n2 are integers (1 - 128) and n2 is greater than n1.");
					hdx = Integer.parseInt(nt[1]);

					if(hdx <= ldx)
					{
						throw new SecAdminException("OPERPARM_ROUTCODE value "+lo_str+" is invalid.  " + hdx + " is greater than "+ldx+".");
					}

					for(int r=ldx;r<=hdx;r++)
					{
						b_lox.add(""+r);
					}

				}
				else
				{
					b_lox.add(lo_str);
				}

			}

			in_attr = b_lox;

		} // END SPECIAL checking for OPERPARM ROUTCODE

		int newattr_itr = 0;
		while(newattr_itr < lo_attr.size())
		{

			// Stored values are passed through deLDAP and trimmed before comparison, and are
			// returned in that form.
			String lo_str = RACF_Utilities.deLDAP((String)lo_attr.get(newattr_itr)).trim();

			boolean add_it = true;

			int inner_itr = 0;

			// Keep the value unless it matches one of the values to remove,
			// also when compared without leading zeros.
			while(add_it && inner_itr < in_attr.size())
			{
				String in_attr_val = (String)in_attr.get(inner_itr);

				// A value is dropped when it matches a removal value ignoring case, or when its
				// strip_lead_zeros form equals that value exactly.
				if(lo_str.equalsIgnoreCase(in_attr_val.trim())) add_it = false;

				if(RACF_Utilities.strip_lead_zeros(lo_str).equals(in_attr_val.trim())) add_it = false;

				inner_itr++;

			}

			// The result keeps the stored attribute's ID; an empty result means every value was
			// removed.
			if(add_it)
			{
				new_attr.add(lo_str);

			}

			newattr_itr++;

		}


		MyLogger.log("verbose",thisclass,"prune output: "+new_attr,null);

		return(new_attr);

	} // End of prune attribute

	// ******************* Attributes as logged: no password or pass phrase values **********************

	private static String loggable(Attributes in)
	{
		// Null passes through, so a missing attribute set logs as null.
		if(in == null) return null;
		// The clone keeps the caller's set intact while secrets are removed from the copy.
		Attributes shown = (Attributes) in.clone();
		// Both the caller-facing and the SDBM names for passwords and pass phrases are removed.
		String[] secrets = {"base_password","base_phrase","racfpassword","racfpassphrase"};
		for(int i=0;i<secrets.length;i++) shown.remove(secrets[i]);
		return shown.toString();
	}

	// ******************* Format Time into HH:MM **********************

	private String format_base_time(String in)
	{
		// Converts a stored logon time into hhmm:hhmm. "0800-1700" keeps its digits and the dash
		// becomes a colon, giving "0800:1700". "08:00 17:00" loses blanks and colons to
		// "08001700", which the length check splits back into "0800:1700".
		String tval = format_time(in);
		tval = tval.replace('-',':');
		
		if((tval.indexOf(":") < 0) && (tval.length() == 8))
		{
			// then back in (hhmm:hhmm) form
			tval = tval.substring(0,4)+":"+tval.substring(4);
		}

		return tval;

	}

	// ******************* Format Time into HH:MM **********************

	private String format_time(String in)
	{
		// Removes a "(HH:MM)" unit marker and then every blank and colon. For example, "01:30
		// (HH:MM)" gives "0130".
		String HHMM = "(HH:MM)";
		String uatt = "";

		MyLogger.log("verbose",thisclass,"format_time input:"+in,null);

		int idx = in.indexOf(HHMM);

		if(idx >= 0)
		{
			uatt = in.substring(0,idx);

			// Text after the marker is kept, except the single character right after it.
			if(in.length() > (idx + HHMM.length())) uatt = uatt + in.substring(idx+HHMM.length()+1);

		}
		else
		{
			uatt = in;
		}

		// Drop blanks and colons
		String oval = "";
		for(int i=0;i<uatt.length();i++)
		{
			if((uatt.charAt(i) != ' ') && (uatt.charAt(i) != ':'))
			{
				oval = oval + uatt.charAt(i);
			}
		}

		MyLogger.log("verbose",thisclass,"format_time output:"+oval,null);

		return(oval);

	}

	// ********************************* parmize **********************************
	private void parmize(Attribute le_attr, Attribute lo_attr, RACFattribute o) throws  NamingException {

		// Default form: parts keep their case.
		parmize(le_attr,lo_attr,o,false);

	}


	// Splits each value of le_attr on the attribute's split value and adds the parts to lo_attr.
	private void parmize(Attribute le_attr, Attribute lo_attr, RACFattribute o, boolean up_them) throws  NamingException {

		String attr_key = lo_attr.getID();

		MyLogger.log("verbose",thisclass,"parmize called with old attribute"+le_attr,null);

		int i=0;

		for(i=0;i<le_attr.size();i++)
		{

			String lo_str = (String)le_attr.get(i);

			String [] str_2d=null;

			// String.split treats split_value as a regular expression, and each part becomes one
			// value of lo_attr, so one stored string with three joined keys yields three values.
			str_2d = lo_str.split(o.split_value);

			int j=0;

			for(j=0;j<str_2d.length;j++)
			{
				String adda_value = null;

				// BASE_DAYS parts only lose a trailing period and keep leading zeros; other
				// attributes go through strip_lead_zeros.
				if(o.racf_name.equals("BASE_DAYS"))
				{
					// Drop a trailing period
					int len = str_2d[j].length();
					
					if(str_2d[j].charAt(len-1) == '.')
					{
						lo_attr.add(str_2d[j].substring(0,len-1));
					}
					else
					{
						lo_attr.add(str_2d[j]);
					}

				}
				else
				{
					// up_them upper-cases before adding, which the MSCOPE check and KERB_ENCRYPT
					// toggling need for case-insensitive contains.
					if(up_them)
					{
						adda_value = RACF_Utilities.strip_lead_zeros(str_2d[j].toUpperCase());
					}
					else
					{
						adda_value = RACF_Utilities.strip_lead_zeros(str_2d[j]);

					}

					lo_attr.add(adda_value);

					MyLogger.log("verbose",thisclass,"new_attribute name "+attr_key+" adding value "+str_2d[j],null);

				}

			}

		}
		return;

	}


	// ********************************* check_attributes **********************************

	private void special_case_checking(RACFattribute o, Attribute ne_attr) throws SecAdminException, NamingException
	{
		// Checks value rules for a few attributes before conversion; any other attribute passes
		// unchecked. Values are split with parmize first, so joined input is checked value by
		// value.
		if(o.racf_name.equals("CICS_OPPRTY"))
		{
			if(ne_attr.size() > 1) throw new SecAdminException("CICS_OPPRTY is single-value attribute.");
			// For example, "300" or "abc" is refused, while an empty value list passes.
			if((ne_attr.size() == 1) && !is_number((String)ne_attr.get(),0,255)) throw new SecAdminException("CICS_OPPRTY must be a number between 0 and 255.");

		}

		if(o.racf_name.equals("OPERPARM_MSCOPE"))
		{
			MyLogger.log("verbose",thisclass,"special_case_checking for OPERPARM_MSCOPE",null);			

			BasicAttribute sca_attr = new BasicAttribute("OPERPARM_MSCOPE");

			// Upper-cased, so "*all" is caught as well.
			parmize(ne_attr,sca_attr,o,true);

			// A lone *ALL is accepted.
			if(sca_attr.size() > 1)
			{
				if(sca_attr.contains("*ALL")) throw new SecAdminException("OPERPARM_MSCOPE cannot have '*ALL' and other values.");

			}

		}


		if(o.racf_name.equals("OPERPARM_LEVEL"))
		{
			MyLogger.log("verbose",thisclass,"special_case_checking for OPERPARM_LEVEL",null);			

			String conflict_value = null;
			BasicAttribute sca_attr = new BasicAttribute("OPERPARM_LEVEL");
			boolean have_msgtype = false;
			boolean have_all = false;

			// For example, "ALL NB" passes because NB is not a message type, but "ALL R" is
			// refused.
			parmize(ne_attr,sca_attr,o);

			for(int j=0;j<sca_attr.size();j++)
			{
				String this_value = ((String)sca_attr.get(j)).toUpperCase();

				MyLogger.log("verbose",thisclass,"special_case_checking for OPERPARM_LEVEL, looking at value "+this_value,null);					

				if(msg_type.contains(this_value.toUpperCase()))
				{
					MyLogger.log("verbose",thisclass,"special_case_checking for OPERPARM_LEVEL, have_msgtype is true",null);					

					have_msgtype = true;
					conflict_value = this_value.toUpperCase();
				}
				else if(this_value.equals("ALL"))
				{
					have_all = true;
					MyLogger.log("verbose",thisclass,"special_case_checking for OPERPARM_LEVEL, have_all is true",null);					

				}

			}
			// conflict_value names the last message type seen.
			if(have_msgtype && have_all) throw new SecAdminException("OPERPARM_LEVEL cannot have both 'ALL' and "+conflict_value+" as values.");

		}
		if(o.racf_name.equals("CICS_RSLKEY") || o.racf_name.equals("CICS_TSLKEY"))
		{
			MyLogger.log("verbose",thisclass,"special_case_checking for"+o.racf_name,null);					

			boolean have_valid = false;
			boolean have_zero = false;
			boolean have_99 = false;
			String conflict_value = null;
			BasicAttribute sca_attr = null;

			if(o.racf_name.equals("CICS_TSLKEY"))
			{
				sca_attr = new BasicAttribute("CICS_TSLKEY");
				parmize(ne_attr,sca_attr,o);
			}
			else // RSL key
			{
				sca_attr = new BasicAttribute("CICS_RSLKEY");
				parmize(ne_attr,sca_attr,o);
			}

			for(int j=0;j<sca_attr.size();j++)
			{
				String this_value = ((String)sca_attr.get(j));

				MyLogger.log("verbose",thisclass,"special_case_checking for "+o.racf_name+", looking at value "+this_value,null);					

				// Anything that is not a number from 0 to 99 is refused first. Then 1-64 for TSL
				// or 1-24 for RSL count as keys, 0 and 99 are special values, and other numbers
				// are refused. For example, RSL 30 is refused while TSL 30 is a key.
				if(!is_number(this_value,0,99))
				{
					if(o.racf_name.equals("CICS_TSLKEY"))
					{
						throw new SecAdminException("Invalid value: "+this_value+".  CICS_TSLKEY value must be 0, 1 - 64, or 99.");
					}
					else
					{
						throw new SecAdminException("Invalid value: "+this_value+".  CICS_RSLKEY value must be 0, 1 - 24, or 99.");
					}
					
				}

				int i_val = Integer.parseInt(this_value);

				if(((i_val >= 1) && (i_val <= 64)) && o.racf_name.equals("CICS_TSLKEY"))
				{
					have_valid = true;
					conflict_value = this_value;
				}
				else if(((i_val >= 1) && (i_val <= 24)) && o.racf_name.equals("CICS_RSLKEY"))
				{
					have_valid = true;
					conflict_value = this_value;
				}
				else
				{
					if(i_val == 0)
					{
						have_zero = true;
					}
					else if(i_val == 99)
					{
						have_99 = true;
					}
					else
					{
						if(o.racf_name.equals("CICS_TSLKEY"))
						{
							throw new SecAdminException("Invalid numeric value: "+this_value+".  CICS_TSLKEY value must be 0, 1 - 64, or 99.");
						}
						else
						{
							throw new SecAdminException("Invalid numeric value: "+this_value+".  CICS_RSLKEY value must be 0, 1 - 24, or 99.");
						}
						
					}

				}

			}
			// 0 and 99 exclude each other and any key; for example, TSL "5 99" fails the second
			// check.
			if(have_zero && have_99) throw new SecAdminException(o.racf_name+" cannot have both '0' and '99' as values.");
			if(have_valid && (have_zero || have_99)) throw new SecAdminException(o.racf_name+" cannot have "+conflict_value+" and either 0 or 99 as values.");

		}

		if(o.racf_name.equals("OPERPARM_AUTH"))
		{
			MyLogger.log("verbose",thisclass,"special_case_checking for OPERPARM_AUTH",null);					

			// ALL, MASTER and INFO cannot be combined with any other value.

			boolean have_all = false;
			boolean have_1 = false; // any other value
			boolean have_master = false,have_info = false;

			String this_value = "";
			String conflict_value = "";
			BasicAttribute sca_attr = new BasicAttribute("OPERPARM_AUTH");

			// For example, "CONS IO SYS" passes, but "MASTER IO" is refused because MASTER must
			// stand alone.
			parmize(ne_attr,sca_attr,o);

			for(int j=0;j<sca_attr.size();j++)
			{
				this_value = ((String)sca_attr.get(j)).toUpperCase();

				if(this_value.equalsIgnoreCase("ALL"))
				{
					have_all = true;
				}
				else if(this_value.equalsIgnoreCase("MASTER"))
				{
					have_master = true;
				}
				else if(this_value.equalsIgnoreCase("INFO"))
				{
					have_info = true;
				}
				else
				{
					// Any other value
					have_1 = true;
					conflict_value = this_value;
				}

			}
			if(have_all && (have_master || have_info || have_1)) throw new SecAdminException("OPERPARM_AUTH cannot have 'ALL' and any other values.");
			if(have_master && (have_info || have_all || have_1)) throw new SecAdminException("OPERPARM_AUTH cannot have 'MASTER' and any other values.");
			if(have_info && (have_master || have_all || have_1)) throw new SecAdminException("OPERPARM_AUTH cannot have 'INFO' and any other values.");

		}
		if(o.racf_name.equals("OPERPARM_ROUTCODE"))
		{
			MyLogger.log("verbose",thisclass,"special_case_checking for OPERPARM_ROUTCODE",null);					

			// ALL and NONE cannot be combined with any other value.

			boolean have_all = false,have_none = false,have_other = false;

			String this_value = "";
			BasicAttribute sca_attr = new BasicAttribute("OPERPARM_ROUTCODE");

			// Ranges such as 3:5 count as other values here; only ALL and NONE must stand alone.
			parmize(ne_attr,sca_attr,o);

			for(int j=0;j<sca_attr.size();j++)
			{
				this_value = ((String)sca_attr.get(j)).toUpperCase();

				if(this_value.equalsIgnoreCase("ALL"))
				{
					have_all = true;
				}
				else if(this_value.equalsIgnoreCase("NONE"))
				{
					have_none = true;
				}
				else
				{
					have_other = true;
				}

			}
			if(have_all && (have_none || have_other)) throw new SecAdminException("OPERPARM_ROUTCODE cannot have 'ALL' and any other values.");
			if(have_none && (have_all || have_other)) throw new SecAdminException("OPERPARM_ROUTCODE cannot have 'NONE' and any other values.");

		}


	}

	// True if chars is an integer between min_value and max_value, inclusive.
	boolean is_number(String chars, int min_value, int max_value)
	{
		// Parse failures, including null, text and numbers beyond int range, all give false. For
		// example, "255" with bounds 0 and 255 is true, and "256" is false.
		boolean is_number = false;

		try
		{
			int num = Integer.parseInt(chars);

			if((num >= min_value) && (num <= max_value))
			{
				is_number = true;
			}
			else
			{
				is_number = false;
			}

		}
		catch(Exception e)
		{
			is_number = false;

		}

		return(is_number);

	}


	// ******************************* Parse UID **************************************

	boolean parse_uid(BasicAttributes in_attrs, Attribute the_uid_attr, ArrayList modify_al,String no_value) throws NamingException, SecAdminException
	{

		/*
		 * Values: a uid, AUTOUID, or a uid plus SHARED
		 */

		boolean is_auid = false,is_shuid = false,is_uid=false;

		// Splits OMVS_UID input into a numeric UID and the AUTOUID or SHARED keyword. On create
		// (modify_al null) results go into in_attrs; on modify they are queued as REPLACE items.
		// For example, "1001" with "SHARED" gives racfOmvsUid 1001 and racfOmvsUidKeyword SHARED,
		// while "AUTOUID" alone gives only the keyword.
		String uid_value = "";

		// false == modify path
		boolean is_create = false;

		if(modify_al == null)
		{
			// create path
			is_create = true;
			assert in_attrs != null : "parse_uid should have first parameter (attrs) non-null if modify_mods IS null";

		}
		else
		{
			assert in_attrs == null : "parse_uid should not have non-null attrs (indicates create path) and modify_mods (indicates modify path) ";

		}

		// At most a UID and SHARED can be combined, so more than two values is refused.
		if(the_uid_attr.size() > 2) throw new SecAdminException("OMVS_UID attribute should never have more than 2 values: UID value and SHARED.");

		for (int i=0;i < the_uid_attr.size();i++)
		{

			// Values are trimmed and keywords match in any case; any other text is taken as the
			// UID without a format check here.
			String this_value = ((String) the_uid_attr.get(i)).trim();

			if(this_value.equalsIgnoreCase("SHARED"))
			{
				is_shuid = true;
			}
			else if (this_value.equalsIgnoreCase("AUTOUID"))
			{
				is_auid = true;

			}
			else
			{
				// A second non-keyword value replaces the first.
				uid_value = this_value;
				is_uid = true;

			}

		}

		if(is_shuid)
		{
			// SHARED needs a UID.
			if(is_uid == false) throw new SecAdminException("OMVS_UID must have actual uid value, in addition to SHARED.");

		}

		if(is_auid)
		{
			// AUTOUID stands alone.
			if(is_shuid || is_uid) throw new SecAdminException("AUTOUID cannot be used with any other values.");

		}

		if(is_uid)
		{
			BasicAttribute new_attr_atr = new BasicAttribute("racfOmvsUid", uid_value);

			if(is_create)
			{
				in_attrs.put(new_attr_atr);
			}
			else
			{
				ModificationItem uidli = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,new_attr_atr);
				modify_al.add(uidli);

			}

		} // end if an id was there, simply set it.

		if(is_auid)
		{
			BasicAttribute new_attr_atr = new BasicAttribute("racfOmvsUidKeyword","AUTOUID");

			if(is_create)
			{
				in_attrs.put(new_attr_atr);
			}
			else
			{
				ModificationItem uidli = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,new_attr_atr);
				modify_al.add(uidli);
			}

		}

		if(is_shuid)
		{
			BasicAttribute new_attr_atr = new BasicAttribute("racfOmvsUidKeyword","SHARED");

			if(is_create)
			{
				in_attrs.put(new_attr_atr);
			}
			else
			{
				ModificationItem uidli = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,new_attr_atr);
				modify_al.add(uidli);
			}

		}

		// Always true; invalid input is reported by exception instead.
		return(true);

	} // end parse_uid method

	//****************************************************************************************************


	private ModificationItem[] parse_password(BasicAttributes in_attrs, Attribute toinput_attr, Attribute racf_attrs, ArrayList modify_al) throws NamingException, SecAdminException {

		// true when a password value was provided
		boolean has_value = false;

		// Sorts BASE_PASSWORD values into a password, NOPASSWORD, EXPIRED and NOEXPIRED. On
		// create, the password goes into in_attrs and NOPASSWORD into racf_attrs; on modify, each
		// becomes an item in modify_al. Follow-up mods are returned only on create with NOEXPIRED.
		boolean nopasswd = false,p_noexp = false;

		String password_value = "";

		// false == modify path
		boolean is_create = false;

		ModificationItem modarr[] = null;

		if(modify_al == null)
		{
			// create path
			is_create = true;
			assert in_attrs != null : "parse_password should have first parameter (attrs) non-null if modify_mods IS null";

		}
		else
		{
			assert in_attrs == null : "parse_password should not have non-null attrs (indicates create path) and modify_mods (indicates modify path) ";

		}

		// At most a password plus one keyword.
		if(toinput_attr.size() > 2) throw new SecAdminException("base_password attribute should never have more than 2 values: password and NOEXPIRE.");

		for (int i=0;i < toinput_attr.size();i++)
		{

			// Keywords match in any case; everything else is taken as the password.
			String this_value = (String) toinput_attr.get(i);

			if(this_value.equalsIgnoreCase("EXPIRED"))
			{
				// EXPIRED only sets the shared flag; no item is produced for it here.
				this.expired_specified = true;
			}
			else if(this_value.equalsIgnoreCase("NOEXPIRED"))
			{
				p_noexp = true;
				this.noexpired_specified = true;
			}
			else if(this_value.equalsIgnoreCase(no_password))
			{
				nopasswd = true;
			}
			else
			{
				if(has_value) throw new SecAdminException("Two password values provided on BASE_PASSWORD attribute.");

				password_value = this_value;
				has_value = true;

			}

		}

		if(p_noexp)
		{
			// For example, "NOEXPIRED" alone or with NOPASSWORD is refused.
			if(nopasswd || (has_value == false)) throw new SecAdminException("NOEXPIRED is only valid if password is provided.");

		}

		// NOPASSWORD excludes a real password in the same attribute.
		if(nopasswd && has_value) throw new SecAdminException("When Base_Password attribute has value of NOPASSWORD, no additional values are allowed.");

		if(has_value)
		{
			BasicAttribute new_attr_atr = new BasicAttribute("racfpassword", password_value);

			if(is_create)
			{
				in_attrs.put(new_attr_atr);
			}
			else
			{
				ModificationItem uidli = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,new_attr_atr);
				modify_al.add(uidli);
			}

		}

		if(nopasswd)
		{
			// Recorded so that a pass phrase in the same request is refused.
			this.user_has_pwd = false;
			if(is_create)
			{
				racf_attrs.add("NOPASSWORD");
			}
			else
			{
				modify_al.add(new ModificationItem(DirContext.ADD_ATTRIBUTE,new BasicAttribute("racfattributes",no_password)));
			}
		}

		// Skipped when the value is the password_exists marker that translate reports.
		if(p_noexp & (!(password_value.equalsIgnoreCase(password_exists))))
		{
			// On create the password is set again with NOEXPIRED after the user exists,
			// so the modifications are returned to the caller.
			if(is_create)
			{
				// On create, the password is sent again together with the noexpired keyword once
				// the entry exists; the constructor sends this array right after createSubcontext.
				modarr = new ModificationItem[2];
				modarr[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE,new BasicAttribute("racfpassword",password_value));
				modarr[1] = new ModificationItem(DirContext.ADD_ATTRIBUTE,new BasicAttribute("racfattributes","noexpired"));
			}
			else
			{
				modify_al.add(new ModificationItem(DirContext.ADD_ATTRIBUTE,new BasicAttribute("racfattributes","noexpired")));
			}
		}
		return (modarr);
	}  // end parse_password method

	/**
	 * Same scheme as parse_password for BASE_PHRASE: one phrase plus an optional EXPIRED or
	 * NOEXPIRED. The phrase goes into in_attrs on create or becomes a REPLACE item on modify, and
	 * NOEXPIRED on create comes back as follow-up mods that send the phrase again with noexpired.
	 */
	private ModificationItem[] parse_phrase(BasicAttributes in_attrs, Attribute toinput_attr, ArrayList modify_al) throws NamingException, SecAdminException {

		// has_value: true when a phrase value was provided
		boolean has_value = false, p_noexp = false;

		String phrase_value = "";
		int keyword_cnt = 0;

		// false == modify path
		boolean is_create = false;

		ModificationItem modarr[] = null;

		if(modify_al == null)
		{
			// create path
			is_create = true;
			assert in_attrs != null : "parse_phrase should have first parameter (attrs) non-null if modify_mods IS null";

		}
		else
		{
			assert in_attrs == null : "parse_phrase should not have non-null attrs (indicates create path) and modify_mods (indicates modify path) ";

		}

		// A phrase plus at most one keyword.
		if(toinput_attr.size() > 2) throw new SecAdminException("BASE_PHRASE attribute should never have more than 2 values: phrase and NOEXPIRE.");

		for (int i=0;i < toinput_attr.size();i++)
		{

			String this_value = (String) toinput_attr.get(i);

			if(this_value.equalsIgnoreCase("EXPIRED"))
			{
				this.expired_specified = true;
			}
			else if(this_value.equalsIgnoreCase("NOEXPIRED"))
			{
				p_noexp = true;
				this.noexpired_specified = true;
			}
			else
			{
				if(has_value) throw new SecAdminException("Two phrase values provided on BASE_PHRASE attribute.");

				phrase_value = this_value;
				has_value = true;

			}

		}

		// For example, NOEXPIRED alone is refused.
		if(p_noexp && !has_value) throw new SecAdminException("NOEXPIRED is only valid if phrase is provided.");

		if(has_value)
		{
			BasicAttribute new_attr_atr = new BasicAttribute("racfpassphrase", phrase_value);
			// Checked later against user_has_pwd, since a phrase needs a password.
			this.user_has_phrase = true;

			if(is_create)
			{
				in_attrs.put(new_attr_atr);
			}
			else
			{
				ModificationItem uidli = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,new_attr_atr);
				modify_al.add(uidli);
			}

		} 

		if(p_noexp)
		{
			if(is_create)
			{
				// The create constructor sends this after the password follow-up.
				modarr = new ModificationItem[2];
				modarr[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE,new BasicAttribute("racfpassphrase",phrase_value));
				modarr[1] = new ModificationItem(DirContext.ADD_ATTRIBUTE,new BasicAttribute("racfattributes","noexpired"));
			}
			else
			{
				modify_al.add(new ModificationItem(DirContext.ADD_ATTRIBUTE,new BasicAttribute("racfattributes","noexpired")));
			}
		}
		return (modarr);
	}  // end parse_phrase method

	// *************************************************************************************
	// Sends the modifications one at a time.  A failed change is undone by restoring the
	// original attribute, except for data set model, resume date and owner changes.
	private void send_second_mods(ArrayList al_secmods, Attributes ldap_attrs,int num_firstmods) throws SecAdminException
	{
		// Items arrive in the order modify queued its second batch.
		Object[] objs = al_secmods.toArray();
		ModificationItem[] test_mods;

		// One-item arrays are reused so each change is its own request.
		test_mods = new ModificationItem[1];
		ModificationItem[] undo_mod = new ModificationItem[1];
		Attribute re_attr;
		String o_name = "";
		boolean two_part_mods = false;
		int num_two_part_mods = 0;
		int num_success = 0;
		String allowed_msg = "";

		Exception e = null;

		for(int j=0;j<objs.length;j++)
		{
			two_part_mods = false;
			allowed_msg = "";
			test_mods[0] = (ModificationItem)objs[j];

			MyLogger.log("debug",thisclass,"ModificationItem to send to LDAP "+test_mods[0],null);					

			o_name = test_mods[0].getAttribute().getID().toLowerCase();

			if(o_name.equalsIgnoreCase("racfdatasetmodel") || o_name.equalsIgnoreCase("racfresumedate") || o_name.equalsIgnoreCase("racfowner"))
			{
				// When a data set model change fails, check_allowed decides from this message ID
				// and the error whether it counts as a success.
				if(o_name.equals("racfdatasetmodel"))
				{
					// Message ID passed to check_allowed if this change fails
					allowed_msg = "ICH21018I";

				}
			}
			else
			{
				// Every item other than resume date, data set model and owner counts as two-part
				// and is restored from ldap_attrs if it fails.
				num_two_part_mods++;
				two_part_mods = true;
			}


			try
			{
				// Failures do not stop the loop; later items are still sent.
				ctx.modifyAttributes(this.user_dn,test_mods);
				num_success++;
			}
			catch(NamingException ne)
			{
				if(allowed_msg.length() > 0)
				{
					if(RACF_Utilities.check_allowed(allowed_msg,ne)) num_success++;

				}
				// Only the last error is kept for the final decision.
				e = ne;
				if(two_part_mods) // Revert old attribute.
				{
					try
					{
						// The attribute as read before the changes, looked up by the lower-cased
						// SDBM name, is written back with REPLACE.
						re_attr = ldap_attrs.get(o_name);
						undo_mod[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,re_attr);

						MyLogger.log("debug",thisclass,"Restoring original attribute ModificationItem to send to LDAP "+undo_mod[0],null);

						ctx.modifyAttributes(this.user_dn,undo_mod);
					}
					catch(NamingException ne2)
					{
						// A failed restore stops processing at once.
						throw new SecAdminException("Unexpected error trying to restore attribute "+o_name+".",ne2);
					}
				}

			}

		} // end for loop that sends modifications

		if(e != null)
		{
			// The error is only logged if any item here succeeded, or if the first batch had more
			// items than this batch had two-part items. For example, a first batch of 2 with one
			// failing two-part item and no success gives 2 > 1, so nothing is thrown; a first
			// batch of 0 with the same failure throws.
			if((num_success > 0) || (num_firstmods > num_two_part_mods))
			{					
				MyLogger.log("debug",thisclass,"Ignored error"+e.getMessage()+"num_success was "+num_success+"num_firstmods was "+num_firstmods+"two_part_mods was "+num_two_part_mods,null);					

			}
			else throw new SecAdminException("Unexpected error from modify processing.",e);

		}

	} // Done with second modifications processing

	private String format_kerbname(String ldap_kn)
	{

		String out_name = "";

		int at_sign = ldap_kn.indexOf("@");

		if(at_sign >= 0)
		{
			out_name = ldap_kn.substring(0,at_sign);
		}
		else
		{
			out_name = ldap_kn;
		}

		return(out_name);
	}

	// ************************* user_exists *******************************

	private boolean user_exists(String user_dn_in,String name_in, boolean null_on_fail) throws SecAdminException {

		// Requests only the dn attribute; success means the entry exists.
		String[] f = new String[1];
		f[0] = "dn";

		try {

			ctx.getAttributes(user_dn_in, f);

			return(true);

		} catch(NamingException ne) {

			// Not-found is recognised by the message text, matched upper-cased.
			String emess =  ne.getMessage().toUpperCase();

			// Either message means the entry does not exist, whatever null_on_fail says.
			if((emess.indexOf("UNABLE TO LOCATE") > -1 ) || (emess.indexOf("NOT A VALID RACF DN") > -1 )) return(false);

			// Other errors give false when null_on_fail is set (the create path) and are thrown
			// otherwise.
			if(null_on_fail) return(false);
			throw new SecAdminException("Error trying to locate user: "+name_in+".",ne);

		}

	}

}
