package com.ibm.eserver.ve.console.lic;

/**
 * Thrown by ExternalTaskReceiver whenever an error condition occurs.
 * In particular, if the launch of the taskLauncher failed.
 * It carries an error message and an error id.
 */
public class ExternalTaskException extends Exception {
    private String m_message;
    private String m_errorId;

    /**
     * ExternalTaskException constructor.
     * Doesn't need to have an errorId.
     */
    public ExternalTaskException( String message ) {
        this( message, "" );
    }
    
    /**
     * ExternalTaskException constructor.
     */
    public ExternalTaskException( String message, String errorId ) {
        m_message = message;
        m_errorId = errorId;
    }

   
    /**
     * Gets the error message.
     *
     * @return  the message of the error that occured
     */
    public String getMessage() {
        return m_message;
    }
    
    
	/**
	 * Retrieves the error id.
	 * @return the error id, or an empty string if none was given
	 */
    public String getErrorId() {
        return m_errorId;
    }
}
