package com.ibm.eserver.zos.racf;

import com.ibm.eserver.zos.racf.nls.IRRNLS;
import com.ibm.eserver.zos.racf.trace.IRRNativeTraceTable;
import com.ibm.eserver.zos.racf.util.IRRConstants;
import com.ibm.eserver.zos.racf.util.IRRUtil;

import java.io.UnsupportedEncodingException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The IRRPassTicket class contains an interface bridge to the RACF passTicket command which allows an address space to generate or evaluate a passTicket for a RACF-defined user ID and application.
 * 
 *         <p>
 *         The PassTicket function on RACF allows
 *         an address space or application running on z/OS
 *         to generate or evaluate a PassTicket.
 *         For more information, reference the
 *         <i>z/OS Security Server RACF System Programmer's Guide</i>
 *         </p>       
 *         This method is designed to use JNI to call the RACF function.
 *         
 */
public class IRRPassTicket {
    private static final String SCCSID = "@(#)85  1.3 saf/src/com/ibm/eserver/zos/racf/IRRPassTicket.java, saf, hbb7740 07/03/15 17:17:31";
    private static final String COPYRIGHT = "IBM Confidential\nObject Code Only Source Materials\n5694-A01\n(c) Copyright IBM Corp. 2005,2008\nThe source code for this program is not published or otherwise divested\nof its trade secrets, irrespective of what has been deposited with the\nU.S. Copyright Office.\n";
    private static final String CNAME = IRRPassTicket.class.getName();
    private static final String APARNUM = "HBB7750";

    // return codes
    private static final int IRR_SUCCESS = 0; // 0 - Successful PassTicket generation or evaluation
    /**
     * Negative codes come back as the native return value; RacfPassTicket turns any rc below zero
     * into an IllegalStateException carrying rc.
     */
    private static final int IRR_BADTICKETOPTION = -1; // -1 - bad PassTicket option
    private static final int IRR_NOUSERID = -2; // -2 - no user ID specified
    private static final int IRR_BADUSERIDLENGTH = -3; // -3 - user ID length > 8 characters
    private static final int IRR_NOAPPL = -4; // -4 - no application name specified
    private static final int IRR_BADAPPLLENGTH = -5; // -5 - application name length > 8 characters
    private static final int IRR_NOPT = -6; // -6 - no PassTicket specified for evaluation
    private static final int IRR_BADPTLENGTH = -7; // -7 - PassTicket length > 8 characters
    private static final int IRR_NORETURNCODES = -8; // -8 - no array for return codes
    private static final int IRR_BADRETURNCODESLENGTH = -9; // -9 - return code array length too short

    /**
     * rcs is an int[RCLEN], with SAFRC, RACFRC and RACFRSN as its indices. GENERATE and EVALUATE
     * are the function codes passed to native, and MAXLEN caps user ID, application and PassTicket
     * at 8 characters.
     */
    static int RCLEN = 3;
    static int SAFRC = 0;
    static int RACFRC = 1;
    static int RACFRSN = 2;
    static int GENERATE = 1;
    static int EVALUATE = 2;
    static int MAXLEN = 8;
        
    private static Logger trc;

    private static IRRNLS nls;

    private IRRNativeTraceTable ttab = new IRRNativeTraceTable(); 

    private byte[] traceTableBytes;

    // load the native library:
    //    > 64-Bit java -> IRRRacf64
    //    > otherwise   -> IRRRacf
    static {
        // The library is loaded inside doPrivileged so that it runs with this class's permissions
        // rather than those of its callers.
        AccessController.doPrivileged(new PrivilegedAction() { 
                public Object run() { 
	            try {
                        // Determine the JVM bit mode in use, 64 BIT or 31 BIT
                        if (System.getProperty("com.ibm.vm.bitmode").equals("64")) {
                            // This is a 64-Bit IBM Java JVM
                            System.loadLibrary("IRRRacf64");
                            return null;
                        }
                    } 
                    catch (NullPointerException ne) { // property not set, fall back to the 31 bit library
                    }
                    catch (Exception e) {
                        // Failures are only printed, so the class still initializes and the 31-bit
                        // library is tried next.
                        System.out.println(IRRUtil.stackTrace2String(e));
                    }

                    // For all 31 Bit JVMs
                    try {
                        // This is reached when the property is absent, is not "64", or the 64-bit
                        // load threw an Exception.
                        System.loadLibrary("IRRRacf");
                    }
                    catch (Exception e) {
                        System.out.println("Exception caught " + e);
                        System.out.println(IRRUtil.stackTrace2String(e));
                    }
                    return null; 
	        } 
            }); 
    }

    /**
     * Constructor 
     */
    public IRRPassTicket() {
        // trc and nls are static, so every new instance reassigns the logger and message bundle
        // shared by all instances.
        trc = Logger.getLogger(CNAME,IRRConstants.RACF_TRACE_BUNDLE_NAME);
        nls = new IRRNLS(IRRConstants.RACF_EXCEPTION_BUNDLE_NAME);
    }

    /**
     * Generate a PassTicket for a specified user ID 
     * to an application.
     * <p>
     * This will generate a PassTicket that can be used
     * to grant access to APPL for USERID.
     *
     * @param  userId    The user ID to generate a PassTicket for.
     * @param  applName   The application to which a PassTicket is to be generated.
     *                      
     * @return The generated PassTicket for the user ID to the application.
     *
     * @exception   IllegalArgumentException
     *                  Thrown if any input argument is null or not of the correct lenght (<= 8).
     * @exception   IllegalStateException
     *                  Thrown if a parameter cannot be encoded or the native call fails.
     *                  Printed message reveals root cause.
     * @exception   IRRPassTicketGenerationException Thrown if unable to generate the passTicket to the application for some reason.
     *                  Printed message reveals the SAF, RACF, and RACF reason codes.
     */
    public String generate(String userId, String applName) throws IRRPassTicketGenerationException {
        trc.entering(CNAME,"generate");

        int[] rcs = new int[RCLEN];
        // The buffer starts at eight characters so it passes the 1-to-8 length check in
        // RacfPassTicket. On success its contents are replaced by the decoded ticket.
        StringBuffer ticket = new StringBuffer("JUNKJUNK");
        RacfPassTicket(GENERATE,rcs,userId,applName,ticket);  
        // Only a positive sum of the three codes counts as failure. An all-zero rcs returns the
        // ticket.
        if ((rcs[SAFRC]+rcs[RACFRC]+rcs[RACFRSN]) > 0) {       
            throw new IRRPassTicketGenerationException(rcs[SAFRC],rcs[RACFRC],rcs[RACFRSN]);
        }
        trc.exiting(CNAME,"generate");
        return ticket.toString(); 
    }    

    /**
     * Evaluate the validation of a PassTicket for a specified user ID
     * to an application.
     * <p>
     * This will evaluate that a PassTicket can be used
     * to grant access to APPL for USERID.
     *
     * @param  userId    The user ID the PassTicket was generated for.
     * @param  applName   The application the PassTicket was generated for.
     * @param  ticketValue   The PassTicket to evaluate.
     *
     * @exception   IllegalArgumentException
     *                  Thrown if any input argument is null or not of the correct lenght (<= 8).
     * @exception   IllegalStateException
     *                  Thrown if a parameter cannot be encoded or the native call fails.
     *                  Printed message reveals root cause.
     * @exception   IRRPassTicketEvaluationException Thrown if the passTicket could not be evaluated successfully.
     *                  Printed message reveals the SAF, RACF, and RACF reason codes.
     */
    public void evaluate(String userId, String applName, String ticketValue) throws IRRPassTicketEvaluationException {
        trc.entering(CNAME,"evaluate");

        int[] rcs = new int[RCLEN];
        // The same length rule is applied again in RacfPassTicket. Checking it here rejects a bad
        // ticket before the other arguments are examined.
        if (ticketValue == null || ticketValue.length() <= 0 || ticketValue.length() > MAXLEN) {
            throw new IllegalArgumentException(nls.getText("racf.e005_NULL_Parameter","PassTicket"));
        }
        RacfPassTicket(EVALUATE,rcs,userId,applName,new StringBuffer(ticketValue));
        if ((rcs[SAFRC]+rcs[RACFRC]+rcs[RACFRSN]) > 0) {        
            throw new IRRPassTicketEvaluationException(rcs[SAFRC],rcs[RACFRC],rcs[RACFRSN]);
        }
        trc.exiting(CNAME,"evaluate");
    }    

    /**
     * Invoke the native method to generate or evaluate the passTicket.
     *
     * @param  function   Whether the passTicket is to be generated or evaluated.
     * @param  rcs   Return code variables.
     * @param  userId  The userId to generate the passTicket for.
     * @param  applName   The application to generate the passTicket for.
     * @param  ticket   The passTicket to validate, or the buffer receiving the generated one.
     */
    private void RacfPassTicket(int function,int[] rcs,String userId, String applName, StringBuffer ticket)  throws IllegalStateException, IllegalArgumentException  {
        trc.entering(CNAME,"RacfPassTicket");
        byte[] userIdBytes = null;
        byte[] applBytes = null;
        byte[] ticketBytes = null;
        byte[] padBytes = new byte[MAXLEN];
        int rc=0;
        // A trace table is built only when FINER tracing is on; otherwise null is handed to the
        // native call and nothing is unloaded afterwards.
        if (trc.isLoggable(Level.FINER)) {
            traceTableBytes = ttab.createTraceTable();
        }
        else {
            traceTableBytes = null;
        }
        try {
            // Lengths are checked before trim(). "AB " passes and is sent as "AB", while a
            // 9-character value with a trailing blank is rejected even though it trims to 8.
            if (userId == null || userId.length() <= 0 || userId.length() > MAXLEN) {
                throw new IllegalArgumentException(nls.getText("racf.e005_NULL_Parameter","Userid"));
            }
            // Each argument is converted to the platform's native encoding before the native call.
            userIdBytes = userId.trim().getBytes(IRRConstants.NATIVE_ENCODING);
            if (applName == null || applName.length() <= 0 || applName.length() > MAXLEN) {
                throw new IllegalArgumentException(nls.getText("racf.e005_NULL_Parameter","Application"));
            }
            applBytes = applName.trim().getBytes(IRRConstants.NATIVE_ENCODING);
            if (ticket == null || ticket.length() <= 0 || ticket.length() > MAXLEN) {
                throw new IllegalArgumentException(nls.getText("racf.e005_NULL_Parameter","PassTicket"));
            }
            ticketBytes = ticket.toString().trim().getBytes(IRRConstants.NATIVE_ENCODING);
        }  // end of try 
        catch (UnsupportedEncodingException uee) {
           IllegalStateException ise = new IllegalStateException(nls.getText("racf.e001_unable_to_encode_parm",IRRUtil.stackTrace2String(uee)));
           trc.throwing(CNAME,"RacfPassTicket",ise);
           throw ise; 
        }
        try {
            rc = doRACFPassTicket(rcs,function,traceTableBytes,userIdBytes,applBytes,ticketBytes);
        } //end of try
        catch (Exception jie) {
           // rc is still 0 here because the native call never returned. The trace table is still
           // unloaded so native trace entries are not lost.
           if (trc.isLoggable(Level.FINER)) {
               if (traceTableBytes != null) {
                   ttab.unload(trc);
               }            
               trc.logp(Level.FINER,CNAME,"RacfPassTicket","racf.i001_doRACFPassTicket",Integer.toString(rc));
           }
           IllegalStateException ise = new IllegalStateException(nls.getText("racf.e004_Unexpected_Exception",jie));
           trc.throwing(CNAME,"RacfPassTicket",ise);
           throw ise; 
        }
        if (trc.isLoggable(Level.FINER)) {
            if (traceTableBytes != null) {
               ttab.unload(trc);
            }         
            trc.logp(Level.FINER,CNAME,"RacfPassTicket","racf.i001_doRACFPassTicket",Integer.toString(rc));
        }
        // A negative rc means the native layer rejected an argument (see the IRR_ constants), as
        // opposed to a SAF/RACF failure reported through rcs.
        if (rc < 0) {
            IllegalStateException ise = new IllegalStateException(nls.getText("racf.e002_internal_error_attempting_to_call_passticket",rc));
            trc.throwing(CNAME,"RacfPassTicket",ise);
            throw ise;
        }
        try {
            // Only a successful generate writes back. For evaluate, the caller's buffer is left
            // untouched.
            if (function == GENERATE) { //generate
                if (rc == IRR_SUCCESS) {   // no errors
                   if (rcs[SAFRC]+rcs[RACFRC]+rcs[RACFRSN] == 0) {
                       // last parameter is the passticket
                       // Convert from EBCDIC for the consumer.
                       ticket.replace(0,MAXLEN,new String(ticketBytes,IRRConstants.NATIVE_ENCODING).trim());
                   }//if all return codes = 0
                } //if rc == 0
            } //if generate
        }  // end of try decoding generated ticket 
        catch (UnsupportedEncodingException uee) {
           trc.logp(Level.FINER,CNAME,"RacfPassTicket","smf.i002_sysProductOwner_create_failed",uee);
           IllegalStateException ise = new IllegalStateException(nls.getText("racf.e003_unable_to_encode_returned_passticket",IRRUtil.stackTrace2String(uee)));
           trc.throwing(CNAME,"RacfPassTicket",ise);
           throw ise;
        }
        trc.exiting(CNAME,"RacfPassTicket");
    }
	
     
    private native int doRACFPassTicket(int[] rcBuffer, int function, byte[] traceTableBytes, byte[] userId, byte[] applName, byte[] ticket);
}
