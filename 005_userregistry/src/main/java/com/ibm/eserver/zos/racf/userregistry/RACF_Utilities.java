package com.ibm.eserver.zos.racf.userregistry;

import com.ibm.security.userregistry.SecAdminException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.ModificationItem;

/**
 * 
 * this class contains methods and values that are useful across the entire RACF UserRegistry class 
 * hierarchy.
 */

// 1. more dependence on "_" in attribute name, was more convenient
// 2. composite_values() - for lists we just appended a " " in between, might 
// not be what we want
 


public class RACF_Utilities {
	
	/**
	 * set of constants used in adding and deleting attributes
	 */
	protected static String PARMS_PROVIDED = "parms_provided", SET_OFF = "set_off", SET_ON = "set_on";
	
	private static String thisclass = "RACF_Utilites";
	
	public static final String    sccsid = "@(#)82    1.3  JSec/src/com/ibm/eserver/zos/racf/userregistry/RACF_Utilities.java, racf.jsec, hrf7740  1/4/07  11:47:36";
	public static final String     COPYRIGHT = " Licensed Materials - Property of IBM, 5694-A01 (C) COPYRIGHT 2007 All Rights "
		    + "Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure "
		    + "restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	/**
	 * adds the boolean segment indicator to the Attributes instance -- tries to update the segment that is associated with the
	 * boolean attribute.
	 * 
	 * @param atts Attributes instance currently building
	 * @param att String containing boolean attribute being added.
	 * 
	 */
	protected static void update_seg_status(Attributes atts, String att) {
		// The segment is found by the prefix before the first underscore. If no such segment is
		// being built, nothing is recorded.
		Attribute t = atts.get(segname(att));
		if (t != null) {
			t.add(PARMS_PROVIDED);  // some parms provided
			t.add(att);  // this is added only for booleans I think
		}
	}
	
	/**
	 * checks the output exception string returned by OperationsProvider with a String of errors that are
	 * allowable -- these are the ones that will be reflected in the return code's Attributes result<p>
	 *
	 * @param allowable_errors a String containing a ; delimited list of errors that are allowed
	 * @param e the exception returned from the RACFZOSLdapProvider method invocation
	 * 
	 * @return boolean true if were are good, false if we found something in the e.getMessage() that was not in
	 * the allowable_errors list
	 */
	protected static boolean check_allowed(String allowable_errors, Exception e) {
		ArrayList<String> allowable_list = new ArrayList<String>();
        
		String error_msg = null;
		
		String pattern = "[A-Z]{3}\\d{5}[AIEW]";  // approximate zOS Msg format
	       
	    Pattern    p = Pattern.compile(pattern);
	    Matcher m;
	    
	    boolean ok=false;
	    int zOS_msg_found=0;
	    
	    // Nine is the width of one match of the pattern: 3 letters, 5 digits and 1 suffix letter,
	    // e.g. "ABC12345E". So substring(start, start+length) is exactly the matched message id.
	    int length = 9;
	    
	    // if there are errors that are allowed then we will walk through the substring
	    // of the message string for this length as long as possible
	    if (allowable_errors.length() > 0 ) {
	    	error_msg = e.getMessage();
	    	MyLogger.log("verbose", thisclass,"allowable_errors is:" + allowable_errors, null);
	    	MyLogger.log("verbose", thisclass,"error_msg is:" + error_msg, null);
                // want to see if formatted message id.  
                m = p.matcher(error_msg);
                ok=true;
                // Single & calls find() before testing ok, so the matcher still advances on the
                // pass that ends the loop. The loop stops at the first id that is not in
                // allowable_errors.
                while (m.find() & ok) {
                    zOS_msg_found=1;
                    MyLogger.log("verbose", thisclass,"setting zOS_msg_found to true", null);
                    
                    int start = m.start();
                    MyLogger.log("verbose", thisclass,"matcher found"+error_msg.substring(start,start+length),null);
                    // indexOf is a plain substring search, so the ; delimiters are not enforced.
                    // An id passes if it appears anywhere in allowable_errors.
                    if (allowable_errors.indexOf(error_msg.substring(start,start+length)) < 0) {
                    	MyLogger.log("verbose", thisclass,"ok to false, we didn't find "
                    			+error_msg.substring(start,start+length)+" in allowable_errors: "+allowable_errors,null);
                    	ok=false;
                    }
               
                }
	    }
       
	    // The result is true only if at least one message id was found and every id found appears
	    // in allowable_errors. An empty allowable_errors or a message with no ids returns false.
	    if ((zOS_msg_found == 0) ) {
    		MyLogger.log("debug", thisclass, "setting ok to false.  We never saw zOS message, perhaps it was an LDAP error?", null);
    		ok=false;
    	}
    	
		return ok;
	}
	
    /**
	 * checks for proper use of boolean keywords -- they shouldn't have any attribute values provided
	 * This method will not directly check that the correct 'on' or 'off' values were provided.  That is
	 * done by the user_models.xml file, using &'; in the instA and modA to make sure the correct 'on' or 'off'
	 * value is provided.  Instead we basically provide an indication as to whether the attribute is present
	 * in the MODIFY_REPLACE, but leaving it to the model file layer to decide if setting [FP]_ON_VALUE or
	 * [FP]_OFF_VALUE in the instUD and modUD pieces.
	 *
	 * @param att an Attribute object which must be a boolean keyword RACF attribute name
	 */
	protected static boolean is_on_off(Attribute att, RACFattribute att_def) throws SecAdminException {
		if (att.size() != 0) {
			throw new
			    SecAdminException(att_def.racf_name+" attribute is a boolean attribute.  It should be provided without any "+
			    		           "specific values.");
		}
		// This only ever returns true. A boolean supplied with values ends in the exception
		// instead.
		return true;
	}
	
	/**
	 * helper method, converts the ArrayList of ModificationItems into an array for either an LDAP context.modifyAttribute
	 *  or a context.modifyAttributes call.  LDAPs are different.
	 *
	 * @param list the ArrayList of ModificationItems that will be turned into an array
	 */
	protected static ModificationItem[] getArray(ArrayList list) {
		Object[] objs = list.toArray();
		ModificationItem[] mods = new ModificationItem[objs.length];
		
		for (int i=0; i<objs.length; i++) {
			// Element order is kept. Any element that is not a ModificationItem throws
			// ClassCastException here.
			mods[i] = (ModificationItem)objs[i];
			MyLogger.log("debug", thisclass,"ModificationItem to send to LDAP "+mods[i], null);
		}
		return mods;
	}
	
	/**
	 * checks to see if the attribute is present in the target BasicAttributes instance -- a check must be made
	 * because the ExtBasicAttributes will contain the following attributes, but always with <NONE> values.  We
	 * will use this knowledge to determine if the BasicAttribute is really present or not.
	 * EVENTPROP, FTPTERMINAL, KERB_LATEST_KDC, KERB_KEY_DISTR, KERB_CURR_KDC, 
	 * KERB_CHASSIS, KERB_TGTLIFE, KERB_SALT, KERB_MAXTICKETLIFE
	 * 
	 * we need to know if the attr_name attribute is truly there 
	 *
	 * @param att - the RACFattribute instance corresponding to the RACF attribute that we are checking
	 * for presence of its value in the data source
	 * @param sorc_atts - BasicAttributes instance containing all of the attributes already fetched from
	 * the data source
	 * @return boolean true if the attribute exists in the data source, false if not
	 * 
	 */
	protected static boolean attr_exists(RACFattribute att, BasicAttributes sorc_atts) throws SecAdminException {
		Attribute t1 = null;
		String      s1 = null;
		
		t1 = sorc_atts.get(att.sdbm_name);
		if (t1 == null) {
			return false;
		}
		
		try {
		    if (
		    	att.sdbm_name.equalsIgnoreCase("racfattributes") ||
		    	att.sdbm_name.equalsIgnoreCase("racfconnectattributes")) {
		    	s1 = "";
		    	for (int i=0; i<t1.size(); i++) {
		    	    // Values are joined with no separator and searched for on_name as a substring,
		    	    // so a keyword is matched regardless of which value holds it.
		    	    s1 = s1 + (String) t1.get(i); 
		    	}
		    	assert att.on_off : "thought racfattributes and racfconnectattributes were always used for ON/OFF "+
		                " values.  Not true for attribute "+att.racf_name;
		    	if (s1.toUpperCase().indexOf(att.on_name) > -1) {
		    		return true;
		    	}
		    	return false;
		    } 
		    
		    // 	otherwise we will have to check the value -- can't just go exists-yes/no.
		    // a multi-valued list counts as present.
		    
		    if (t1.size() != 1) {
		    	return true;
		    }   	
	        s1 = (String) t1.get(0);
	        // A sole value equal to none_value, compared ignoring case, means the attribute is
	        // absent in the source.
	        if (s1.equalsIgnoreCase(att.none_value)) {
		    	return false;
		    } 
	        if (s1.length() != 0) {
		    	return true;
	        } else {
	        	MyLogger.log("verbose",thisclass,"Attribute "+t1.getID()+"had 0 length value",null);
	        	return false;
	        }
		} catch (NamingException ne) {
			throw new SecAdminException("Unexpected error trying to get first attribute value for "+
					                    att.sdbm_name+ ".", ne);
		}
		
	}
	
	/**
	 * does some null value checking, makes sure some values are there for non-booleans.  I guess this could be handled
	 * with the encryption model file also, it doesn't have to be code based.  But I think there will be more values
	 * between different formatting than is currently the case.  Notable is the KERB_KEYMATERIAL where whitespace
	 * is prohibited, or RESUME_DATE and REVOKE_DATE where the values cannot pass thru before being used in what is
	 * ultimately a denyOperation.  Or the KERB_ENCRYPT value, where values are separated by whitespace, but the
	 * string value cannot be separated for delete -- all or none.
	 * 
	 *
	 * @param att_def RACFattribute instance used to provide some attribute metadata for better error messages
	 * @param t Attribute containing the values for which we are doing the checking
	 * @param delete boolean used to decide whether attempting an add or delete operation
	 */
	protected static void check_null(RACFattribute att_def, Attribute t, boolean delete) throws SecAdminException{
		String s1 = null;
		try {
			
			// Empty value lists are allowed for booleans, for deletes, and for BASE_RESUME and
			// BASE_REVOKE. convert_attribute turns those last two into bare keywords.
			if (t.size() == 0 && ! att_def.on_off && !delete) {
				if (!(att_def.racf_name.equals("BASE_RESUME")) &&
					!(att_def.racf_name.equals("BASE_REVOKE"))) {
						throw new SecAdminException("Attribute "+att_def.racf_name+" should have a value provided.  None found.");
				}
			}
			for (int i=0; i<t.size(); i++) {
				s1 = (String) t.get(i);
				
			    // Each value must be non-null, even for deletes.
			    if (s1 == null) {
				    throw new SecAdminException("Attribute "+ att_def.racf_name + " contained a null value.");
			    }
			
			}
		} catch (NamingException ne) {
			throw new SecAdminException("Unexpected error retrieving value for attribute "+att_def.racf_name+".", ne);
		}
	}
	
	/**
	 * helper method that checks for the easy, non-special cases to be able to be handled (Like if the segment contains only this
	 * attribute).
	 *
	 * @param atts the Attributes instance that is currently being built
	 * @param seg String containing name of the segment associated with the attribute.
	 * @param att_def the RACFattribute instance that contains some metadata about the RACF attribute being analyzed here
	 */
	protected static void check_seg_delete(Attributes atts, String seg, RACFattribute att_def) {
		
		/* get here when either the RACFattribute is a whole segment, or else when a non-segment attribute 
		    has been identified for delete, and it is the last value in the segment -- then delete the
		    segment when this attribute values is deleted. 
		*/
		Attribute t = null;
		
		// For a whole segment, seg is its own key and it is marked SET_OFF. Otherwise seg holds an
		// attribute name, and its prefix segment gets PARMS_PROVIDED plus that name.
		if (att_def.segment) {
			t = atts.get(seg);
			if (t != null) {
				t.add(SET_OFF);  // all parms provided
				// The same Attribute object is put back, replacing the entry under its id.
				atts.put(t);
			}
		} else {
			t = atts.get(segname(seg));
			if (t != null) {
				t.add(PARMS_PROVIDED);  // some parms provided
				t.add(seg);  // this is added only for booleans I think
				atts.put(t);
			}
		}
	}
	
	/**
	 * segments will have a corresponding CICS_..., DFP_..., etc. segment names.  A way to indicate 
	 * whether the segments' component parts are on or off will be important.  Can't be the 
	 * CICS_RSLKEY, DFP_DATAAPPL, DFP_DATACLAS insts.  Use boolean entry keywords in each segment,
	 * like: BASGRP_ON_VALUE and BASGRP_OFF_VALUE.  Instead, if a single part of a segment is present
	 * then a CICS_ON_VALUE boolean is specified -- sdbm_name CICS
	 * 
	 *
	 * @param atts Attributes instance containing all of the attributes added to this point
	 * @param seg_def the RACFattribute instance containing the segment metadata
	 * @param att the Attribute instance that is associated with the parent segment
	 */
	protected static void check_seg(Attributes atts, RACFattribute seg_def, Attribute att) throws SecAdminException {
		
		boolean on = is_on_off(att, seg_def);
		Attribute t = null;
		
		// The segment must already be in atts; a missing one is treated as a programming error.
		t = atts.get(seg_def.racf_name);
		if (t == null) {
			throw new SecAdminException("Unexpected programming error:  Segment "+seg_def.racf_name+" not found in Attributes.");
		}
		
		if (on) {  // must find the segment on_value
			t.add(SET_ON);
		}
	}
	
	/**
	 * method to convert a single RACFattribute instance and a corresponding RACF Attribute value to a single
	 * RACF zOS LDAP Attribute, put in a BasicAttribute to be returned by the getAttributes operations.
	 *
	 * @param att the RACFattribute instance that is used to define of metadata for this attribute
	 * @param t the ldap attribute whose metadata corresponds to the one represented by the RACFattribute object
	 * @return BasicAttribute object containing the SDBM name of the attribute, and the value of t, if any.
	 */
	protected static BasicAttribute convert_attribute(RACFattribute att, Attribute t) 
	    throws SecAdminException, NamingException {
		
		BasicAttribute b = null;
		String         s = null;
		
		MyLogger.log("verbose", thisclass, "input to convert_attribute "+t, null);
		
		// the REVOKE and RESUME fix
		if (
				(  (att.racf_name.equalsIgnoreCase("BASE_REVOKE")) ||
				   (att.racf_name.equalsIgnoreCase("BASE_RESUME"))  ) &&
				   t.size() == 0) {
			
			if (att.racf_name.equalsIgnoreCase("BASE_REVOKE")) {
				s = "REVOKE";
			} else {
				s = "RESUME";
			}
			
			/* if there is segment information available we have to add to the correct segment -- in this
			   case won't be a pass-thru conversion 
			   
			   The zOS LDAP Server will actually add the 'REVOKE' or 'RESUME' value to the head of the
			   segment string in SDBM -- leading to eventual failure when the host tries to update.  The
			   RACF_Utilities.attr_exists 'REVOKE' and 'RESUME situations above will have been triggered
			   by the count = 0 condition of the t Attribute that is got from the atts object
			*/
			if (att.sdbm_name.indexOf("onnect") > -1) {
				// The keyword is sent as the sole value of the combined attribute, not under the
				// attribute's own sdbm_name.
				b = new BasicAttribute("racfConnectAttributes", s);
			} else {
				b = new BasicAttribute("racfAttributes", s);
			}
			
			MyLogger.log("verbose", thisclass, "return value from convert_attribute "+b, null);
			return b;
		} 
			
		b = new BasicAttribute(att.sdbm_name);
		if (att.on_off) {
			if (is_on_off(t, att)) {
				b.add(att.on_name);
			} else {
				b.add(att.off_name);
			}
		} else {
			// KERB_ENCRYPT values are sent as one space-joined value because they cannot be
			// deleted separately.
			if (att.racf_name.equals("KERB_ENCRYPT")) {
				composite_values(t, b);
			} else {
				copy_values(t, b);
			}
		}
		MyLogger.log("verbose", thisclass, "return value from convert_attribute "+b, null);
		return b;
	}
	
	/**
	 * the big catch.  this one will copy all the present values from the input Attribute to the
	 * to_att Attribute.  Will have to be sure to deal properly with values
	 *
	 */
	private static void copy_values(Attribute from_att, Attribute to_att) throws NamingException {
		String s = null;
		
		for (int i=0; i<from_att.size(); i++) {
			s = (String) from_att.get(i);
			// Single quotes are doubled, so O'Brien becomes O''Brien. Values must be Strings or
			// the cast throws.
			s = s.replaceAll("'", "''");
			to_att.add(s);
		}
	}
	
	/**
	 * pulls out the attribute values from the Attribute and concatenates them as one single value
	 * 
	 */
	protected static void composite_values(Attribute from_att, Attribute to_att) throws NamingException {
		String s = "";
		
		for (int i=0; i<from_att.size(); i++) {
			// If the values are "A", "B" and "C" the result is "A B C". Leading empty values add
			// no separator, and zero values add one empty string.
			if (s.length() > 0) {  // have some values already
				s = s + " " + (String) from_att.get(i);
			} else {
				s = s + (String) from_att.get(i);
			}
			
		}
		
		to_att.add(s);
	}
	
	/**
	 * 
	 * so long as user is not trying to do something unorthodox such as add a bas_special keyword to
	 * default_group segment (don't like this use of _ in naming anyway, I liked this better when
	 * it required providing the seg in instA and modA  parms -- then they had to both be valid
	 * non-null values...parms are attribute names, and that's the end of it.
	 */
	protected static String segname(String att) {
		String s = "";
		// "CICS_RSLKEY" gives "CICS". A name with no underscore gives "". For "A_B_C" only "A" is
		// kept.
		String[] split = att.split("_");
		
		if (split.length < 2) {
			return s;
		}
		s = split[0];
		return s;
	}
	
	/**
	 * strips out the 'racfid=<name> string from the user -- but if it is another attribute value it leaves it the same.
	 * I think.
	 */
	protected static String deLDAP(String s1) {
		String me = null, sub=null, retstring="";
		int pos = -1, pos2=0;
		
		if (s1 == null) return s1;
		
		me = s1.toLowerCase();
		sub = "racfid=";
		
		// The search ignores case, but the id is cut from the original string.
		// "racfid=USER1,profiletype=user" gives "USER1". A string without "racfid=" is returned
		// unchanged.
		pos = me.indexOf(sub);
		if (pos > -1) {
			
			// With no comma after the marker, everything after "racfid=" is taken.
			pos2 = s1.indexOf(',', pos);
			if ( pos2 > -1 ) {
				retstring = s1.substring(pos + sub.length(), pos2);
			} else {
			    retstring = s1.substring(pos + sub.length());
			}
			return retstring;
		}
		
		return s1;
	}
	
	/**
	 * this code must check for different supported or expected date formats.
	 * CHECK PASSWORD date formats from SDBM can be:
	 *     (N)MM/DD, (N)MM/YYYY, or MMM d, yyyy.  Want to support all these formats since they
	 *     will each come back from SDBM as the password date.  So we need to be able to support
	 *     all of them.
	 * LDAP ADD date format is:
	 *     (N)MM/DD/(YY)YY
	 *
	 * So, the RACF REVOKE/RESUME date format is the same as for the ADD -- that is why
	 * when performing updates we would like to reformat the date userID did it.
	 */
	protected static String format_date(String s1) throws SecAdminException {
		
		// Any string this first pattern accepts is returned untouched. Only strings it rejects go
		// on to the "MMM d, yyyy" parse and reformatting.
		SimpleDateFormat sdf = new SimpleDateFormat("mm/dd/yy");
		
		try {
			sdf.parse(s1);
			return s1;
		} catch (Exception e) {
			// not in the short form, fall through to the long form
		} finally {
			// try another one
			sdf = new SimpleDateFormat("MMM d, yyyy");
		}
		
		// The NONE check comes after the short-form attempt, so a NONE value reaches here and is
		// returned in upper case.
		if (s1.trim().equalsIgnoreCase("NONE")) {
			return "NONE";
		}
		
		// assume a valid date (date will not be dumb enough to check
		// for an invalid day -- SDBM should be correct).
		Calendar cal = new GregorianCalendar();
		Date t_date=null;
		try {
			t_date = sdf.parse(s1);
		} catch (ParseException pe) {
			throw new SecAdminException("Unexpected date format: "+s1+".");
		}
		
		cal.setTime(t_date);
		String s2 = "", retstring="";
		int i=0;
		// This gives a two-digit year. 2007 gives 7, padded to "07", and 1999 gives 99. Years
		// before 1900 stay negative.
		i = cal.get(Calendar.YEAR) - 2000;
		if (i<0) {
			// try again
			i = cal.get(Calendar.YEAR) - 1900;
		}
		if (i<10) {
			s2 = "0"+i;
		} else {
			s2 = ""+i;
		}
		
		// Month and day are not zero-padded. "Jan 4, 2007" becomes "1/4/07". The month names are
		// parsed in the default locale.
		i = t_date.getMonth()+1;
		retstring = i+"/";
		retstring = retstring + t_date.getDate()+"/";
		retstring = retstring + s2;
		
		return retstring;
	}
	
	protected static String strip_lead_zeros(String s1) {
		String s2 = s1; 
		
		int length = s1.length();
		int i=0;
		// At least one character is always kept. "000" gives "0" and "0070" gives "70". An empty
		// string is returned as is.
		while (i<(length-1) && s2.charAt(i) == '0') {
			i++;
		}
		
		return s2.substring(i);
		
	}
	
	/**
	 * 
	 * This method takes in two String input RACF date values and compares them to see if they
	 * are for the same RACF LDAP time.  We are going to compare the external time format that we 
	 * are using to express user input with the time format that SDBM uses for values.  The LDAP format
	 * used for date update or verification is MM/DD/YY.  Retrieved RACF dates will be in the MMM dd, yyyy
	 * format.  Is not possible to get here with the 00/000/0000 value.
	 */
	protected static boolean same_time(String s1, String s2) {
		
		SimpleDateFormat sdf = new SimpleDateFormat("mm/dd/yy");
		
		Date t_date=null, t_date2=null;
		try {
		    s1 = format_date(s1);
		    s2 = format_date(s2);
		    t_date = sdf.parse(s1);
		    t_date2 = sdf.parse(s2);
		    if (! (t_date.equals(t_date2))) {
		    	return false;
		    }
		} catch (Exception e) {
			// Any parse or format failure on either side makes the dates compare as different
			// rather than propagating.
			return false;
		}
		return true;
	}
		
}
