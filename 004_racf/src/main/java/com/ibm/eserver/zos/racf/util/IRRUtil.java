package com.ibm.eserver.zos.racf.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.logging.Logger;

/**
* Utility methods.
* <p>This class cannot be instantiated.
*/
public final class IRRUtil
{
    private static final String SCCSID = "@(#)84  1.2 saf/src/com/ibm/eserver/zos/racf/util/IRRUtil.java, saf, hbb7740 07/03/15 17:17:31";
    private static final String COPYRIGHT =
          "Acme Confidential\n"
        + "Object Code Only Source Materials\n"
        + "5694-A01\n"
        + "(c) Copyright Acme Corp. 2005,2008\n"
        + "The source code for this program is not published or otherwise divested\n"
        + "of its trade secrets, irrespective of what has been deposited with the\n"
        + "U.S. Copyright Office.\n";

    private static final String CNAME = IRRUtil.class.getName();

    private static final String APARNUM = "HBB7750";

    private static Logger trc;
    private static final boolean DEBUG;

    static
    {
        trc = Logger.getLogger(CNAME, IRRConstants.RACF_TRACE_BUNDLE_NAME);
        // Read once at class load; properties set later are not seen.
        DEBUG = getDebugMode(CNAME);
    }

    /**
     * Private constructor to prevent instantiation of util class.
     */
    private IRRUtil()
    {
    }

    /**
     * Dump the provided {@code Throwable} and print it to a
     * {@code String} then return the {@code String}.
     * @param throwable The {@code Throwable} to convert to a
     *                  {@code String}.
     * @return The {@code String} representing the throwable's stack.
     */
    public static String stackTrace2String(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Convert the given {@code int} into a {@code String} that represents a hex value.
     * Leading zeros will be used to provide an 8 character {@code String}.
     * The returned {@code String} starts with <tt>0x</tt> and uses lowercase hex digits.
     * <p>
     * For example: {@code toHexString(15)} returns {@code "0x0000000f"},
     * and {@code toHexString(-15)} returns {@code "0xfffffff1"} and
     * {@code toHexString(0)} returns {@code "0x00000000"}.
     *
     * @param i the {@code int} to be represented
     * @return hex value represented as a {@code String}, starting with <tt>0x</tt>
     */
    public static String toHexString(int i) {
        return toHexString(i, true);
    }

    /**
     * Convert the given {@code int} into a {@code String} that represents a hex value.
     * If the {@code padZeros} value is <tt>true</tt>, leading zeros will be used to provide an 8 character {@code String}.
     * The returned {@code String} uses lowercase hex digits.
     * <p>
     * For example: {@code toHexString(15, true)} returns <tt>"0x0000000f"</tt>,
     * and {@code toHexString(15, false)} returns {@code "0xf"}.
     *
     * @param i the {@code int} to be represented
     * @param padZeros {@code true} to pad leading zeros
     * @return hex value represented as a {@code String}, starting with "0x"
     */
    public static String toHexString(int i, boolean padZeros) {
        StringBuffer sb = new StringBuffer("00000000".length());
        sb.append(Integer.toHexString(i));
        if (0 == sb.length()) {
            sb.append("0");
        }
        if (padZeros && sb.length() < "00000000".length()) {
            // Only non-negative values shorter than eight digits are padded. 15 gives "f", plus
            // seven zeros; negative values already have eight digits.
            sb.insert(0, "00000000".substring(0, "00000000".length() - sb.length()));
        }
        // The prefix goes in after padding so the eight-digit length check counts only hex digits.
        sb.insert(0, "0x");
        return sb.toString();
    }

    /**
     * Convert a {@code byte[]} into a {@code String} that represents the hex value of the byte[].
     * @param byteArray The {@code byte[]} to be converted.
     * @return The hex {@code String}
     */
    public static String toHexString(byte[] byteArray) {
        StringBuffer buf = new StringBuffer();
        for (int i=0; i<byteArray.length; i++) {
            // Masking stops sign extension, so byte -1 becomes 255 and prints as "ff" rather than
            // "ffffffff".
            int value = byteArray[i] & 0xFF;
            // Pads single-digit values so each byte gives exactly two characters, e.g. 10 gives
            // "0a". An empty array gives an empty string.
            if (value < 16) {
                buf.append("0");
            }
            buf.append(Integer.toHexString(value));
        }
        return buf.toString();
    }

    /**
     * Indicates if the system property &lt;pkgName&gt;.DEBUG is set, or
     * &lt;prefix&gt;.DEBUG for any dot-separated prefix of the given name.
     * <p>
     * For example, for a name of com.example.mypackage.MyClass, setting
     * com.example.DEBUG turns debug mode on.
     *
     * @param pkgName the fully-qualified name
     *
     * @return {@code true} if the debug mode is on for the given name.
     */
    public static boolean getDebugMode(String pkgName) {
        // A null or empty name reads no properties.
        if (null == pkgName || 0 == pkgName.length()) {
            return false;
        }

        if (null != getDebugProperty(pkgName + ".DEBUG")) {
            return true;
        }

        // If debug is not set at this level, check the parent level.
        for (int pos=pkgName.length(); -1 != (pos=pkgName.lastIndexOf(".", pos)); pos--) {
            // Each pass cuts the name at the next dot to the left: "a.b.C" checks "a.b.DEBUG",
            // then "a.DEBUG", and stops when no dot is left.
            String substr = pkgName.substring(0, pos);
            if (null != getDebugProperty(substr + ".DEBUG")) {
                return true;
            }
        }

        // No debug setting was found.
        return false;
    }

    private static String getDebugProperty(final String name) {
        // Runs with this class's own permissions, so callers without property-read permission
        // still get an answer under a security manager.
        return (String) AccessController.doPrivileged(
            new PrivilegedAction() {
                public Object run() {
                    return System.getProperty(name);
                }
            }
        );
    }
}
