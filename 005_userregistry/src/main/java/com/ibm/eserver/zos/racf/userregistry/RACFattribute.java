package com.ibm.eserver.zos.racf.userregistry;

 /**
 * This class and its derivations define all the attributes that are managed 
 * on the zOS with RACF and the corresponding attribute on the SDBM ldif.
 * 
 * name_on_racf  the racf attribute name (I made up the name for RACF attributes,
 * especially on/off attributes that don't really have a name)
 * name_on_sdbm  the corresponding name in the SDBM
 * description   a short description of the attribute
 * modifiable    is the attribute modifiable by owner
 * on_off_only   is this an attribute which requires an on  or off setting
 * multiples_allowed  is the attribute capable of multiple values.
 * on_name       the name of the attribute to set for on (racf name)
 * off_name     the name of the attribute to set for off.
 * none_value   a method to remove an attribute, like NONE
 * segment      does this field go in a segment (this is used mainly when an
 *              unknown attribute is set on the machine to handle that attribute)
 */

public class RACFattribute
{
	protected  String   sdbm_name;                // name of attribute on the zOS SDBM
	protected  String   racf_name;                // this is my created name for an attribute.
	protected  String   description;               // short description of attribute
	protected  boolean  modifiable;                // is change allowed
	protected  boolean  on_off;                    // is this an on off only attribute
	protected  boolean  multiple_allowed;      // does this attribute create multiple value on sdbm

	protected  String   on_name  = null;           // name of attribute set to turn it on
	protected  String   off_name = null;           // name of attribute set to turn it off

	// the next attributes are methods to deal with ldap multi-value attributes
	protected  String   split_value = null;         // a value contcatanation on the ldif side
	                                               // and a split on the sdbm side of an attribute
	protected  boolean  mva_add     =false;        // always add on racf, never cleared on ldif
	protected  boolean  mva_replace =false;        // always replace on ldif, never set on racf
	protected  boolean  mv_single_delete_allowed =false;  // allow delete of single value

	protected  boolean  segment  = false;          // is it a base or a segment

	// value passed on set to NONE on RACF to clear a single value field that 
	// is split on ldap for multiple values NULL is an attempt (no value
	// passed clears all values
	protected  String   none_value = null;

	// a boolean value indicating does this value CAN be deleted from RACF when it
	// is no longer present on the SDBM side.
	protected boolean deletable = true;


	// default value for this attribute, only really used for resetting
	// values of attributes that are deleted to base value.

	protected String  default_value = null;

	// rules are if the value specified for on_off associated names are not null
	// then the on_off_only flag should be set to true. having the names specified and not setting
	// on_off_only is an error!

	// some constructors

    protected RACFattribute(String javanameonracf,String ldapname,
							 String desc,boolean modify,boolean on_off_only,
							 boolean multiples_allowed)
	{
		this.description  = desc ;
		this.sdbm_name    = ldapname;
		this.racf_name    = javanameonracf;
		this.modifiable   = modify;
		this.on_off       = on_off_only;
		this.multiple_allowed  = multiples_allowed;
	}

    protected RACFattribute(String javanameonracf,String ldapname,
							 String desc,boolean modify,boolean on_off_only,
							 boolean multiples_allowed,boolean deleteable)
	{
		this.description  = desc ;
		this.sdbm_name    = ldapname;
		this.racf_name    = javanameonracf;
		this.modifiable   = modify;
		this.on_off       = on_off_only;
		this.multiple_allowed  = multiples_allowed;
		this.deletable    = deleteable;
	}

    protected RACFattribute(String javanameonracf,String ldapname,
							 String desc,boolean modify,boolean on_off_only,
							 boolean multiples_allowed,boolean deleteable,String default_value)
	{
		this.description  = desc ;
		this.sdbm_name    = ldapname;
		this.racf_name    = javanameonracf;
		this.modifiable   = modify;
		this.on_off       = on_off_only;
		this.multiple_allowed  = multiples_allowed;
		this.deletable    = deleteable;
		this.default_value = default_value;
	}

    protected RACFattribute(String javanameonracf,String ldapname,
							 String desc,boolean modify,boolean on_off_only,
							 boolean multiples_allowed,String none_value)
	{
		this.sdbm_name    = ldapname;
		this.racf_name    = javanameonracf;
		this.description  = desc ;
		this.modifiable   = modify;
		this.on_off       = on_off_only;
		this.multiple_allowed  = multiples_allowed;
		this.none_value   = none_value;
	}

	// constructor with the split character
    protected RACFattribute(String javanameonracf,String ldapname,
							 String desc,String splitchar, boolean modify,boolean on_off_only,
							 boolean multiples_allowed,boolean always_add,boolean always_replace,
							 boolean deleteable)
	{
		assert(multiples_allowed):"constructor passing multi_value settings must have mult_allowed == true.  Error on attribute " + javanameonracf;

		this.sdbm_name     = ldapname;
		this.racf_name     = javanameonracf;
		this.description   = desc ;
		this.split_value    = splitchar;
		this.modifiable    = modify;
		this.on_off        = on_off_only;
		this.multiple_allowed   = multiples_allowed;
		this.mva_add       = always_add ;
		this.mva_replace   = always_replace;
		this.mv_single_delete_allowed = deleteable;

	}

	// constructor with the split character and a default value
    protected RACFattribute(String javanameonracf,String ldapname,
							 String desc,String splitchar, boolean modify,boolean on_off_only,
							 boolean multiples_allowed,boolean always_add,boolean always_replace,
							 boolean deleteable, boolean test, String default_value)
	{
		assert(multiples_allowed):"constructor passing multi_value settings must have mult_allowed == true.  Error on attribute " + javanameonracf;

		this.sdbm_name     = ldapname;
		this.racf_name     = javanameonracf;
		this.description   = desc ;
		this.split_value    = splitchar;
		this.modifiable    = modify;
		this.on_off        = on_off_only;
		this.multiple_allowed   = multiples_allowed;
		this.mva_add       = always_add ;
		this.mva_replace   = always_replace;
		this.mv_single_delete_allowed = deleteable;
		this.default_value = default_value;

	}

	// constructor without the split character
    protected RACFattribute(String javanameonracf,String ldapname,
							 String desc,boolean modify,boolean on_off_only,
							 boolean multiples_allowed,boolean always_add,boolean always_replace,
							 boolean deleteable)
	{
		assert(multiples_allowed):"constructor passing multi_value settings must have mult_allowed == true.  Error on attribute " + javanameonracf;

		this.sdbm_name     = ldapname;
		this.racf_name     = javanameonracf;
		this.description   = desc ;
		this.modifiable    = modify;
		this.on_off        = on_off_only;
		this.multiple_allowed   = multiples_allowed;
		this.mva_add       = always_add ;
		this.mva_replace   = always_replace;
		this.mv_single_delete_allowed = deleteable;

	}

	// constructor without the split character, with a none value
    protected RACFattribute(String javanameonracf,String ldapname,
							 String desc,boolean modify,boolean on_off_only,
							 boolean multiples_allowed,boolean always_add,boolean always_replace,
							 boolean deleteable, String set_to_on_delete_value)
	{
		assert(multiples_allowed):"constructor passing multi_value settings must have mult_allowed == true.  Error on attribute " + javanameonracf;
		assert(always_add != always_replace):"multi-value always add should not equal multi-value always replace.  Error on attribute " + javanameonracf;

		this.sdbm_name     = ldapname;
		this.racf_name     = javanameonracf;
		this.description   = desc ;
		this.modifiable    = modify;
		this.on_off        = on_off_only;
		this.multiple_allowed   = multiples_allowed;
		this.mva_add       = always_add ;
		this.mva_replace   = always_replace;
		this.mv_single_delete_allowed = deleteable;
		this.none_value    = set_to_on_delete_value;
	}

	// constructor with the split character and a none value
    protected RACFattribute(String javanameonracf,String ldapname,
							 String desc,String splitchar, boolean modify,boolean on_off_only,
							 boolean multiples_allowed,boolean always_add,boolean always_replace,
							 boolean deleteable, String set_to_on_delete_value)
	{
		assert(multiples_allowed):"constructor passing multi_value settings must have mult_allowed == true.  Error on attribute " + javanameonracf;
		assert(always_add != always_replace):"multi-value always add should not equal multi-value always replace.  Error on attribute " + javanameonracf;

		this.sdbm_name     = ldapname;
		this.racf_name     = javanameonracf;
		this.description   = desc ;
		this.split_value    = splitchar;
		this.modifiable    = modify;
		this.on_off        = on_off_only;
		this.multiple_allowed   = multiples_allowed;
		this.mva_add       = always_add ;
		this.mva_replace   = always_replace;
		this.mv_single_delete_allowed = deleteable;
		this.none_value    = set_to_on_delete_value;
	}

	// constructor with on and off names
    protected RACFattribute(String javanameonracf,String ldapname,
							 String desc,boolean modify,boolean on_off_only,
							 boolean multiples_allowed,String on_name,String off_name)
	{
		this.sdbm_name    = ldapname;
		this.racf_name    = javanameonracf;
		this.description  = desc ;
		this.modifiable   = modify;
		this.on_off      = on_off_only;
		this.multiple_allowed  = multiples_allowed;
		assert(on_off_only):"constructor passing off value should have on_off_only == true.  Error on attribute " + javanameonracf;
		this.on_name      = on_name;
		this.off_name     = off_name;
	}

	// constructor to specify its a segment.
    protected RACFattribute(String javanameonracf,String ldapname,
							 String desc,boolean modify,boolean on_off_only,
							 boolean multiples_allowed,String on_name,String off_name,
							 boolean segment)
	{
		if(segment)
			MyLogger.log("verbose",thisclass,"RACFAttribute that is a segment "+javanameonracf,null);

		this.sdbm_name    = ldapname;
		this.racf_name    = javanameonracf;
		this.description  = desc ;
		this.modifiable   = modify;
		this.on_off      = on_off_only;
		this.multiple_allowed  = multiples_allowed;
		assert(on_off_only):"constructor passing off value should have on_off_only == true.  Error on attribute " + javanameonracf;
		this.on_name      = on_name;
		this.off_name     = off_name;
		this.segment     = segment;
	}

    public String toString()
	{
		String result = "RACFattribute:  " ;
		result += "\nmodifiable:  " + modifiable  ;
		if (!deletable)
			result +=", NOT deletable";
		result += "\nmultiple_allowed:  " + multiple_allowed  ;
		result += "\nmv_single_delete_allowed:  " + mv_single_delete_allowed  ;
		result += "\nmva_add:  " + mva_add  ;
		result += "\nmva_replace:  " +  mva_replace ;
		result += "\noff_name:  " + off_name ;
		result += "\non_name:  " + on_name  ;
		result += "\nracf_name:  " +  racf_name ;
		result += "\nsdbm_name:  " + sdbm_name  ;
		result += "\nsegment:  " +  segment ;
		result += "\nnone_value:  " +  none_value ;
		result += "\n" + description ;
		return result;
	}

	public static final String sccsid=
		"@(#)83    1.3  JSec/src/com/ibm/eserver/zos/racf/userregistry/RACFattribute.java, racf.jsec, hrf7740  1/4/07  11:47:37";
	public static final String COPYRIGHT = 	" Licensed Materials - Property of Acme, 5694-A01 (C) COPYRIGHT 2007 "
		+"All Rights Reserved. US Government Users restricted Rights -  "
		+"Use, Duplication or Disclosure restricted by GSA ADP Schedule "
		+"Contract with Acme.";

    private String thisclass = "RACFattribute";
}
