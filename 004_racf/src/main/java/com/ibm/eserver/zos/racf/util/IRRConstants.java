/*
 * Holds shared constants for the RACF utility classes: return-code levels, a native character
 * encoding and the base names of the trace and exception message bundles.
 */
package com.ibm.eserver.zos.racf.util;

/**
 * Defines constants used by other classes or methods.
 *
 * <p>This class cannot be instantiated.
 */
public final class IRRConstants
{
    private static final String SCCSID = "@(#)83  1.2 saf/src/com/ibm/eserver/zos/racf/util/IRRConstants.java, saf, hbb7740 07/03/15 17:17:31";

    /**
     * Built by concatenation, with each piece ending in a newline so the text prints as separate
     * lines.
     */
    public static final String COPYRIGHT =
          "Acme Confidential\n"
        + "Object Code Only Source Materials\n"
        + "5694-A01\n"
        + "(c) Copyright Acme Corp. 2005,2008\n"
        + "The source code for this program is not published or otherwise divested\n"
        + "of its trade secrets, irrespective of what has been deposited with the\n"
        + "U.S. Copyright Office.\n";

    public static final String FMID = "HBB7750";
    private static final String APARNUM = "HBB7750";

    /**
     * Return codes rise with severity in steps of four, from SUCCESS at 0 to SEVERE at 12.
     */
    public static final int SUCCESS = 0;
    public static final int WARNING = 4;
    public static final int ERROR   = 8;
    public static final int SEVERE  = 12;

    /**
     * CP1047 is the Java charset name of an EBCDIC code page, the character set native to z/OS.
     */
    public static final String NATIVE_ENCODING             = "CP1047";
    /**
     * Fully qualified base names in the form a resource bundle lookup expects.
     */
    public static final String RACF_TRACE_BUNDLE_NAME     = "com.ibm.eserver.zos.racf.nls.IRRTraceMessages";
    public static final String RACF_EXCEPTION_BUNDLE_NAME = "com.ibm.eserver.zos.racf.nls.IRRExceptionMessages";

    /**
     * Private constructor, so class cannot be instantiated.
     */
    private IRRConstants() {
    }
}
