/*
 * Walks a caller's array in index order through the raw Enumeration interface, returning each
 * element once, from first to last.
 */
package com.ibm.eserver.zos.racf.userregistry;

import java.util.Enumeration;

public class MemberEnum implements Enumeration {


    /**
     * Only the reference is stored, so later changes to the array show up here.
     */
    private Object[] vec;
    private int currpos;
    public static final String sccsid = "@(#)75    1.1  JSec/src/com/ibm/eserver/zos/racf/userregistry/MemberEnum.java, racf.jsec, hrf7740  8/31/06  12:47:10";
    public static final String COPYRIGHT = " Licensed Materials - Property of IBM, 5694-A01 (C) COPYRIGHT 2007 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    public MemberEnum(Object[] v) {
	vec = v;
	currpos = 0;
    }

    public boolean hasMoreElements() {
	return (currpos<vec.length);
    }

    public Object nextElement() {

	// Returns the current element, then advances; calling once hasMoreElements is false throws
	// ArrayIndexOutOfBoundsException.
	return vec[currpos++];

    }

}
