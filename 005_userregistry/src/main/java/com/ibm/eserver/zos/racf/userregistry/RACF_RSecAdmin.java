package com.ibm.eserver.zos.racf.userregistry;

import com.ibm.security.userregistry.SecAdmin;
import com.ibm.security.userregistry.SecAdminException;
import com.ibm.security.userregistry.User;
import com.ibm.security.userregistry.UserGroup;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;


public class RACF_RSecAdmin implements SecAdmin {

  // class variables
  private static String thisclass = "RACF_RSecAdmin";
  private static String password_exists = "Password Exists";
  private static String no_password = "NOPASSWORD";


  // class variables
  public static final String sccsid = "@(#)79    1.4  JSec/src/com/ibm/eserver/zos/racf/userregistry/RACF_RSecAdmin.java, racf.jsec, hrf7740  1/22/07  13:19:04";
  public static final String COPYRIGHT = " Licensed Materials - Property of IBM, 5694-A01 (C) COPYRIGHT 2007 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  // instance variables

  // initial ldap directory context
  private InitialDirContext ctx = null;

  // additional constants
  protected static final String SUFFIX = "Suffix";
  private String suffix;

  //////////////////////////////////////////////////////////////
  //
  // constructor - respond to entry into Java interface
  //
  // inputs:  RACF_remote object containing connection information
  //
  // processing:
  //
  // populate hashtable from RACF_remote getters
  //
  // response:
  //
  //   SecAdminException when things don't work
  //
  // outputs:
  //
  // initial ldap directory context
  //
  //////////////////////////////////////////////////////////////
  //
  protected RACF_RSecAdmin(RACF_remote input_context) throws SecAdminException {

    // input_context is RACF_remote object containing
    // LDAP/SDBM connection info
    // create hashtable to pass input_context info

    Hashtable env = new Hashtable(8);
    String principal = null;
    String credentials = null;

    // process RACF_remote object to get connection info

    credentials = input_context.getConnect_credentials();

    String URL = input_context.getConnect_url();

    String mode = input_context.getConnect_mode();

    suffix = input_context.getConnect_suffix();

    principal = input_context.getConnect_principal();

    if (credentials == null || credentials.trim().length() < 1)
      throw new SecAdminException("Null or empty credentials in RACF_remote object.");

    if (principal == null || principal.trim().length() < 1)
      throw new SecAdminException("Null or empty principal in RACF_remote object.");

    // set default mode to simple
    if (mode == null || mode.trim().length() < 1) {
      mode = "simple";
      input_context.setConnect_mode("simple");
    }

    if (URL == null || URL.trim().length() < 1)
      throw new SecAdminException("Null or empty connection URL in RACF_remote object.");

    if (suffix == null || suffix.trim().length() < 1)
      throw new SecAdminException("Null or empty LDAP/SDBM suffix in RACF_remote object.");

    env.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
    env.put(Context.PROVIDER_URL, URL);
    env.put(Context.SECURITY_AUTHENTICATION, "simple");

    // surround principal name with suffix only if not already set

    principal = suffix_it(principal);

    env.put(Context.SECURITY_PRINCIPAL, principal);
    env.put(Context.SECURITY_CREDENTIALS, credentials);

    if (mode.equalsIgnoreCase("secure"))
      env.put(Context.SECURITY_PROTOCOL, "ssl");

    try {

      ctx = new InitialDirContext(env);

      MyLogger.log("debug",thisclass,"InitialDirContext successful",null);

    }
    catch (NamingException ne) {
      // throw a SecAdminException with chained namingexception
      throw new SecAdminException("Error initially connecting to LDAP/SDBM.",ne);
    }

  } // end RACF_RSecAdmin(RACF_remote)





  //////////////////////////////////////////////////////////////
  //
  // getUser(String userid)
  //
  // creates RACF_User
  //
  // returns User object
  //
  //
  //////////////////////////////////////////////////////////////
  //
  public User getUser(String userid) throws SecAdminException {

    return (new RACF_User(ctx, suffix, userid));

  }

  //////////////////////////////////////////////////////////////
  //
  // getGroup(String groupname)
  //
  // creates RACF_Group
  //
  // returns UserGroup object
  //
  //
  //////////////////////////////////////////////////////////////
  //
  public UserGroup getGroup(String groupname) throws SecAdminException {

    return (new RACF_Group(ctx, suffix, groupname));

  }




  //////////////////////////////////////////////////////////////
  //
  // createUser(String userid, BasicAttributes attrs)
  //
  // processing:
  //
  // creates RACF_User object with
  // standard constructor
  //
  // inputs:
  //
  // userid and attributes
  //
  // response:
  //
  // SecAdminException when things don't work
  //
  // outputs:
  //
  // object RACF_User
  //
  //
  //////////////////////////////////////////////////////////////
  //
  public User createUser(String userid, BasicAttributes attrs)
                          throws SecAdminException
  {

    return (new RACF_User(ctx, suffix, userid, attrs));

  }


  //////////////////////////////////////////////////////////////
  //
  // deleteUser(String userid)
  //
  // processing:
  //
  //  delete user via JNDI
  //
  // inputs:  userid
  //
  // response: SecAdminException
  //
  // outputs: none
  //
  //////////////////////////////////////////////////////////////
  //
  public void deleteUser(String userid)
                          throws SecAdminException
  {

    try {

      ctx.destroySubcontext(suffix_it(userid));

    }

    // catch NamingException

    catch (NamingException ne) {

      String StrNExp = ne.getMessage();


      // all variations of invalid userid

      if (StrNExp.toUpperCase().indexOf("INVALID USERID") >-1 ||
          StrNExp.toUpperCase().indexOf("NOT A VALID RACF DN") >-1 ||
          StrNExp.toUpperCase().indexOf("ICH51003I") >-1)

        // Input userid is invalid . . . userid not found

        throw new SecAdminException("Userid "+userid+" not found.");


        // Other NamingException . . . throw Security Admin exception

      else

        throw new SecAdminException("Error in deleteUser.",ne);

    }


  } // end deleteUser






  //////////////////////////////////////////////////////////////
  //
  // createGroup(String groupname, BasicAttributes attrs)
  //
  // processing: creates RACF_Group object with
  // standard constructor
  //
  // inputs:
  //
  // groupname and attributes
  //
  // response:
  //
  // SecAdminException when things don't work
  //
  // outputs:
  //
  // object RACF_Group
  //
  //
  //////////////////////////////////////////////////////////////
  //
  public UserGroup createGroup(String groupname, BasicAttributes attrs)
                          throws SecAdminException
  {


    return (new RACF_Group(ctx, suffix, groupname, attrs));

  }

  //////////////////////////////////////////////////////////////
  //
  // modifyUser
  //
  // processing: modify user via JNDI
  //
  // inputs:  userid and attribute array
  //
  // response: SecAdminException
  //
  // outputs: none
  //
  //////////////////////////////////////////////////////////////
  //
  public void modifyUser(String userid, ModificationItem[] mods)
                          throws SecAdminException
  {

    (new RACF_User(ctx, suffix, userid)).modify(mods);

  }


  //////////////////////////////////////////////////////////////
  //
  // modifyGroup
  //
  // processing: modify group via JNDI
  //
  // inputs:  groupname and attribute array
  //
  // response: SecAdminException
  //
  // outputs: none
  //
  //////////////////////////////////////////////////////////////
  //
  public void modifyGroup(String groupname, ModificationItem[] mods)
                          throws SecAdminException
  {

    // modifyGroup:  process LDAP attribute array

    (new RACF_Group(ctx, suffix, groupname)).modify(mods);

  }

  //////////////////////////////////////////////////////////////
  //
  //  suffix_it(String userid)
  //
  //  method to properly add the corrent suffix to a given
  //  user id
  //
  //  this method should always be called before
  //  userid is put into a DN
  //
  //
  //////////////////////////////////////////////////////////////
  //
  String suffix_it(String userid) {

    // only set suffix if not already set

    if (userid.toUpperCase().indexOf(suffix.toUpperCase()) >-1) {

      return userid;

    }
    else {

      return " racfid="+userid+",profiletype=user,"+suffix;

    }


  } // end method suffix_it(String userid)

  //////////////////////////////////////////////////////////////
  //
  //  suffix_group(String groupname)
  //
  //  method to properly add the corrent suffix to a given
  //  group name
  //
  //  this method should always be called before
  //  groupname is put into a DN
  //
  //  COPY OF SUFFIX_IT()
  //
  //////////////////////////////////////////////////////////////
  //
  private String suffix_group(String groupname) {

    // only set suffix if not already set
    if (groupname.toUpperCase().indexOf(suffix.toUpperCase()) >-1) {

      return groupname;

    }
    else
      return " racfid="+groupname+",profiletype=group,"+suffix;

  } // end method suffix_group(String groupname)

  //////////////////////////////////////////////////////////////
  //
  // getContext()
  //
  // returns the InitialDirContext object created in the
  // class constructor
  //
  ///////////////////////////////////////////////////////////////
  //
  protected InitialDirContext getContext() {

    return ctx;

  }


  //////////////////////////////////////////////////////////////
  //
  // deleteGroup(String groupname)
  //
  // processing:
  //
  // delete group via JNDI
  //
  // inputs:
  //
  // groupname
  //
  // response:
  //
  // SecAdminException when things don't work
  //
  // outputs:
  //
  // none
  //
  //
  //////////////////////////////////////////////////////////////
  //
  public void deleteGroup(String groupname)
                          throws SecAdminException
  {

    // first, check group membership
    // deletion of group with membership is not allowed

    RACF_Group group = new RACF_Group(ctx, suffix, groupname);

    if (group.hasMembers())

      // group has members or subgroups

      throw new SecAdminException("A group with members or subgroups cannot be deleted.  Group "
                                  +groupname+" not deleted.");


    // delete group if no members or subgroups

    try {

      ctx.destroySubcontext(suffix_group(groupname));

      } // end of try

      // catch NamingException

    catch (NamingException ne) {

      String StrNExp = ne.getMessage();

      // Input groupname is invalid . . . groupname not found

      if (StrNExp.toUpperCase().indexOf("INVALID GROUP") >-1 ||
          StrNExp.toUpperCase().indexOf("NOT A VALID RACF DN") >-1 )

        throw new SecAdminException("Group "+groupname+" not found.");


        // Other NamingException . . . throw Security Admin exception

      else

        throw new SecAdminException("Error in deleteGroup.",ne);


    }


  } // end deleteGroup





}
