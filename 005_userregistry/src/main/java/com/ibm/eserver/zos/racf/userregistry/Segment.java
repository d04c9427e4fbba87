/*
 * Holds three strings, an object class name and an on and an off value, set by a protected
 * constructor, so only subclasses or code in the same package can create one.
 */
package com.ibm.eserver.zos.racf.userregistry;

public class Segment
{
	protected  String   obj_class_name;
	protected  String   on_value;
	protected  String   off_value;

    /**
     * Stores each argument as given, without checks, so null values reach the fields unchanged.
     */
    protected Segment(String obj_class_name,String on_value,String off_value)
	{
		this.obj_class_name  = obj_class_name;
		this.on_value = on_value;
		this.off_value = off_value;
	}

	public static final String sccsid = "@(#)84    1.1  JSec/src/com/ibm/eserver/zos/racf/userregistry/Segment.java, racf.jsec, hrf7740  8/31/06  12:47:35";
	public static final String COPYRIGHT = 
                    " Licensed Materials - Property of Acme, 5694-A01 (C) COPYRIGHT 2007 "
		+"All Rights Reserved. US Government Users restricted Rights -  "
		+"Use, Duplication or Disclosure restricted by GSA ADP Schedule "
		+"Contract with Acme.";
}
