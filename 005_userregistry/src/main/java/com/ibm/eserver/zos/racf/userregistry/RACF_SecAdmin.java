package com.ibm.eserver.zos.racf.userregistry;

import com.ibm.security.userregistry.SecAdmin;
import com.ibm.security.userregistry.SecAdminException;
import com.ibm.security.userregistry.User;
import com.ibm.security.userregistry.UserGroup;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.TreeMap;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.ModificationItem;

/**
 * Implementation of a remote and/or native SecAdmin.
 **/

    public class RACF_SecAdmin implements SecAdmin {

  // instance variables

  // boolean flag indicates remote/native
  private boolean remote = false;


  private RACF_RSecAdmin rsecadmin = null;


  // class variables
  private static String thisclass = "RACF_SecAdmin";
  public static final String sccsid = "@(#)80    1.3  JSec/src/com/ibm/eserver/zos/racf/userregistry/RACF_SecAdmin.java, racf.jsec, hrf7740  1/4/07  11:47:34";
  public static final String COPYRIGHT = " Licensed Materials - Property of IBM, 5694-A01 (C) COPYRIGHT 2007 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  //////////////////////////////////////////////////////////////
  //
  // constructor - respond to entry into Java interface
  //
  // inputs:
  //
  // RACF_remote object containing connection information
  //
  // processing:
  //
  // validate principal, credentials, mode, and URL
  // pass whole thing to RACF_RSecAdmin creator
  //
  // response:
  //
  // return SecAdminException when things don't work
  //
  // outputs:
  //
  // initial ldap directory context
  //
  //
  //////////////////////////////////////////////////////////////
  //
  public RACF_SecAdmin(RACF_remote input_context)
    throws SecAdminException

  {

    // need a RACF_remote to proceed!!!

    if (input_context == null)
      throw new SecAdminException("Input RACF_remote object is null.");

    remote = true;
    rsecadmin = new RACF_RSecAdmin(input_context);


  }


  //////////////////////////////////////////////////////////////
  //
  // constructor - not supported
  //
  // inputs: none
  //
  // response: SecAdminException
  //
  // outputs:
  //
  //////////////////////////////////////////////////////////////
  //
  public RACF_SecAdmin()
    throws SecAdminException

  {

    throw new SecAdminException("This version of RACF_SecAdmin does not support an empty constructor.");

  }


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
  public User getUser(String userid)
    throws SecAdminException
  {

    if (userid == null || userid.trim().length() == 0)
      throw new SecAdminException("Expected non-null, non-empty userid.");

    // get the native user object
    User natirv = null;

    if (remote)
      return rsecadmin.getUser(userid);



    return natirv;

  }

  //////////////////////////////////////////////////////////////
  //
  // deleteUser(String userid)
  //
  // processing: delete user from RACF
  //
  // inputs: userid
  //
  // response: SecAdminException
  //
  // outputs: none
  //
  //
  //////////////////////////////////////////////////////////////
  //
  public void deleteUser(String userid)
    throws SecAdminException
  {

    if (userid == null || userid.trim().length() == 0)
      throw new SecAdminException("Expected non-null, non-empty userid.");

    if (remote)
      rsecadmin.deleteUser(userid);



  } // end deleteUser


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
  public UserGroup getGroup(String groupname)
    throws SecAdminException
  {

    if (groupname == null || groupname.trim().length() == 0)
      throw new SecAdminException("Expected non-null, non-empty groupname.");

    UserGroup gnatirv = null;

    if (remote)
      return rsecadmin.getGroup(groupname);

    return gnatirv;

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

    MyLogger.log("debug",thisclass,"createUser entered for user "+userid,null);

    // get the native user object
    User uret = null;

    if (userid == null || userid.trim().length() == 0)
      throw new SecAdminException("Expected non-null, non-empty userid.");

    if (remote)
      return rsecadmin.createUser(userid, attrs);


    return uret;

  }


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

    if (groupname == null || groupname.trim().length() == 0)
      throw new SecAdminException("Expected non-null, non-empty groupname.");


    // get the native group object
    UserGroup gret = null;

    if (remote)
      return rsecadmin.createGroup(groupname, attrs);



    return gret;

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

    // modifyUser

    if (userid == null || userid.trim().length() == 0)
      throw new SecAdminException("Expected non-null, non-empty userid.");

    if (mods == null)
      throw new SecAdminException("modifyUser received null ModificationItem array.");

    MyLogger.log("debug",thisclass,"modifyUser  "+userid,null);



    if (remote)
      rsecadmin.modifyUser(userid, mods);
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

    // modifyGroup

    if (groupname == null || groupname.trim().length() == 0)
      throw new SecAdminException("Expected non-null, non-empty groupname.");

    if (mods == null)
      throw new SecAdminException("modifyGroup received null ModificationItem array.");

    MyLogger.log("debug",thisclass,"modifyGroup  "+groupname,null);

    if (remote)
      rsecadmin.modifyGroup(groupname, mods);
  }

  //////////////////////////////////////////////////////////////
  //
  //  deleteGroup(String groupname)
  //
  // processing: delete group via LDAP call
  //
  // inputs: groupname
  //
  // response: SecAdminException
  //
  // outputs: none
  //
  //////////////////////////////////////////////////////////////
  //
  public void deleteGroup(String groupname)
    throws SecAdminException
  {

    // deleteGroup

    if (groupname == null || groupname.trim().length() == 0)
      throw new SecAdminException("Expected non-null, non-empty groupname.");

    if (remote)
      rsecadmin.deleteGroup(groupname);
  }

  //////////////////////////////////////////////////////////////
  //
  //  BasicAttributestoTreeMap(BasicAttributes attrib)
  //
  // processing: copy BasicAttributes into TreeMap for sorted
  // processing
  //
  // inputs: BasicAttributes
  //
  // response: SecAdminException
  //
  // outputs: TreeMap containing BasicAttributes sorted by attribute ID
  //
  //////////////////////////////////////////////////////////////
  //
  public static TreeMap BasicAttributestoTreeMap(BasicAttributes attrib)

    throws SecAdminException

  {

    if (attrib == null)
      throw new SecAdminException("BasicAttributestoTreeMap received null BasicAttributes object.");

    TreeMap treemap = new TreeMap();
    Attribute attrtom = null;
    NamingEnumeration ne = null;


    try {

      ne = attrib.getAll();

      while (ne.hasMore()) {

        attrtom = (Attribute)ne.next();

        // maps the attribute ID to the attribute in a TreeMap
        // sorted by the natural order of the keys (attribute IDs)

        treemap.put(attrtom.getID(), attrtom);

      }

    } // end try single ended for BasicAttributes

    catch (NamingException ne2) {

      throw new SecAdminException("Unexpected Naming Exception in BasicAttributestoTreeMap.",ne2);

    }

    return treemap;

  } // end BasicAttributestoTreeMap



  //////////////////////////////////////////////////////////////
  //
  //  displayAttributes(BasicAttributes attrib, PrintStream out)
  //
  //  process BasicAttributes and print to specified PrintStream
  //
  //////////////////////////////////////////////////////////////
  //
  public static void displayAttributes(BasicAttributes attrib, PrintStream out)

    throws SecAdminException

  {

    if (attrib == null)
      throw new SecAdminException("displayAttributes received null BasicAttributes object.");

    if (out == null)
      throw new SecAdminException("displayAttributes received null PrintStream object.");

    // first, convert to a TreeMap
    TreeMap tm = BasicAttributestoTreeMap(attrib);

    // display in the passed PrintStream

    for (Iterator i = tm.keySet().iterator(); i.hasNext();) {

      out.println(tm.get(i.next()));

    }

  } // end displayAttributes(BasicAttributes, outstream)


  //////////////////////////////////////////////////////////////
  //
  // static method displayAttributes(BasicAttributes attrib)
  //
  // displays BasicAttributes to System.out
  //
  //////////////////////////////////////////////////////////////
  //
  public static void displayAttributes(BasicAttributes attrib)
    throws SecAdminException

  {

    displayAttributes(attrib, System.out);

  } // displayAttributes(BasicAttributes)

  ///////////////////////////////////////////////////////////
  //
  // clone_user
  //
  // clones the template user into the clone userid
  //
  ///////////////////////////////////////////////////////////
  //
  public void clone_user(String template_u, String clone_u)
         throws SecAdminException {

    if (template_u == null || template_u.trim().length() == 0)
      throw new SecAdminException("Expected non-null, non-empty userid for first parameter on clone_user.");

    if (clone_u == null || clone_u.trim().length() == 0)
      throw new SecAdminException("Expected non-null, non-empty userid for second parameter on clone_user.");

    ((RACF_User)getUser(template_u)).clone(clone_u);


  } // end clone_user


} // end SecAdmin
