/*
 * Holds two public string constants, an identification string and a licence notice; the class has
 * no methods or state, so callers only read these fields.
 */
package com.ibm.eserver.zos.racf.userregistry;

public class Copyright {

    public static final String sccsid = "@(#)74    1.1  JSec/src/com/ibm/eserver/zos/racf/userregistry/Copyright.java, racf.jsec, hrf7740  8/31/06  12:47:08";
    public static final String notice = " Licensed Materials - Property of IBM, 5694-A01 (C) COPYRIGHT 2007 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

}
