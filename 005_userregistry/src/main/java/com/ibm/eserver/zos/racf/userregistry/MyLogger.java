package com.ibm.eserver.zos.racf.userregistry;

import com.ibm.security.userregistry.SecAdminException;

import javax.naming.directory.BasicAttributes;

/**
 * Both flags are static and start off, so nothing is printed until setVerbose or setLogging turns
 * one on; the setting applies to every caller.
 */
public class MyLogger {

  private static boolean verbose = false;
  private static boolean logging = false;
  public static final String sccsid = "@(#)76    1.1  JSec/src/com/ibm/eserver/zos/racf/userregistry/MyLogger.java, racf.jsec, hrf7740  8/31/06  12:47:13";
  public static final String COPYRIGHT = " Licensed Materials - Property of IBM, 5694-A01 (C) COPYRIGHT 2007 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  //////////////////////////////////////////////////////////////
  //
  // set flags to turn on verbose/debug messages
  //
  //////////////////////////////////////////////////////////////
  //
  public static void setVerbose(boolean tf) {
    verbose = tf;
  }

  public static void setLogging(boolean tf) {
    logging = tf;
  }

  //////////////////////////////////////////////////////////////
  //
  // logging messages
  //
  // inputs: (String) type:: verbose/debug
  //         (String) tag:: identifying class
  //         (String) message:: String to print to console
  //         (Object[]) values:: optional array of objects to be
  //            printed with log() call, allows printing of
  //            key object in similar location for each log()
  //
  // don't print Objects if instance is BasicAttributes
  // print with call to displayAttributes
  //
  //////////////////////////////////////////////////////////////
  //
  public static void log(String type, String tag, String message, Object[] values) {

    boolean printthis = false;

    // Only a type of "verbose", in any case, is governed by the verbose flag; every other type
    // follows the logging flag. A null type throws NullPointerException.
    if (type.equalsIgnoreCase("verbose")) {
      if (verbose) {
        printthis = true;
      }
    }
    else {
      printthis = logging;
    }


    if (printthis) {

      System.out.println("LOG - " + type.toUpperCase() + " : " + tag + " : " + message);

      if (values != null)
        for (int i = 0; i < values.length; i++) {
          // Null entries are skipped, and the rest are printed in array order.
          if (values[i] != null) {

            if (values[i] instanceof BasicAttributes) {
              try {
                RACF_SecAdmin.displayAttributes((BasicAttributes) values[i], System.out);
              }
              catch (SecAdminException se) {
                // A display failure prints its stack trace, and the loop goes on with the next
                // value.
                se.printStackTrace();
              }

            }
            else {
              System.out.println("  ");
              System.out.println(values[i].toString());
            }
          }
        }
    } // end printthis


  }

}
