package com.ibm.eserver.zos.racf;

/**
 * The IRRPassTicketEvaluationException exception 
 * indicates that the passTicket could not be evaluated.<p>
 * This exception returns the SAF, RACF, and RACF reason codes
 * that are the result of the passTicket evaluation call.
 */
public class IRRPassTicketEvaluationException extends Exception {
  private static final String SCCSID = "@(#)86  1.2 saf/src/com/ibm/eserver/zos/racf/IRRPassTicketEvaluationException.java, saf, hbb7740 07/03/15 17:17:32";
  private static final String COPYRIGHT = "IBM Confidential\nObject Code Only Source Materials\n5694-A01\n(c) Copyright IBM Corp. 2005,2008\nThe source code for this program is not published or otherwise divested\nof its trade secrets, irrespective of what has been deposited with the\nU.S. Copyright Office.\n";
  private static final String CNAME = IRRPassTicketEvaluationException.class.getName();
  private static final String APARNUM = "HBB7750";

   private int safRc;
   private int racfRc;
   private int racfRsn;

   /**
    * creates a new IRRPassTicketEvaluationException.
    */
    protected IRRPassTicketEvaluationException(int safRc,int racfRc, int racfRsn) {
       setSafRc(safRc);
       setRacfRc(racfRc);
       setRacfRsn(racfRsn);
    }

   /**
    * Returns the RACF return code.
    */
   public int getRacfRc() {
       return racfRc;
   }

   /**
    * Returns the RACF reason code.
    */
   public int getRacfRsn() {
       return racfRsn;
   }

   /**
    * Returns the SAF return code.
    */
   public int getSafRc() {
       return safRc;
   }

   /**
       * Sets the RACF return code.
       */
   private void setRacfRc(int racfRc) {
       this.racfRc = racfRc;
   }

   /**
    * Sets the RACF reason code.
    */
   private void setRacfRsn(int racfRsn) {
       this.racfRsn = racfRsn;
   }

   /**
    * Sets the SAF return code.
    */
   private void setSafRc(int safRc) {
       this.safRc = safRc;
   }

   public String toString() {
       return new StringBuffer().append("SafRc=").append(getSafRc()).append(", racfRc=").append(getRacfRc()).append(" racfRsn=").append(getRacfRsn()).toString();
   }


}
