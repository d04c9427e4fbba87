package com.ibm.eserver.ve.console.lic;

/**
 * This exception is used to indicate an error result from
 * an operation performed with a client-side console instance.
 * 
 */
public class ClientConsoleException extends Exception
{
    /**
     * The general error message id. This variable is only used when
     * an error id is not specified.
     */
	protected static final String GENERAL_ERROR_ID = "AVELIC001E";  //$NON-NLS-1$

	private static final String
		PROTECTED_BY_COPYRIGHT = "(C) Copyright IBM Corp. 2005"; //$NON-NLS-1$
	
	/**
	 * A boolean value indicating we should immediately exit without showing the End button 
	 */
	private boolean m_quietExit = false;
	
    /**
     * A unique identifier for this error message. 
     * <p>
     * The value of this object is set via the Constructor and
     * should not be null or empty.
     * </p>
     */
	private String m_errorId;
    

    /**
     * Constructs an exception with the desired cause.
     * 
     * @param cause A throwable object indicating the cause of this exception.
     */
    public ClientConsoleException(Throwable cause)
    {
        this(cause, false);
    }
    
    /**
     * Constructs an exception with the desired cause. 
     * 
     * @param cause A throwable object indicating the cause of this exception.
     * @param quietExit A boolean value indicating if we should skip the end dialog.
     */

    public ClientConsoleException(Throwable cause, boolean quietExit)
    {
        super(cause);
        this.m_quietExit = quietExit;
    }
        
    /**
     * Constructs an exception with the specified detail message.
     * 
     * @param message A detail message.
     */
    public ClientConsoleException(String message)
    {
        this(message, GENERAL_ERROR_ID, false);
    }

     /**
     * Constructs an exception with the specified detail message. 
     * 
     * @param message A detail message.
     * @param quietExit A boolean value indicating if we should skip the end dialog.
     */

    public ClientConsoleException(String message, boolean quietExit)
    {
        this(message, GENERAL_ERROR_ID, quietExit);
    }
        
    /**
     * Constructs an exception with a detail message and a 
     * message id, note these two parameters should be non-null.
     * 
     * @param message A message.
     * @param errorId A message identifier. 
     */
    public ClientConsoleException(String message, String errorId)
    {
        this(message, errorId, false);
    }
    
    /**
     * Constructs an exception with a detail message, a message id,
     * and a boolean value indicating if we should skip the end dialog.
     * <p>
     * Note these two parameters should be non-null.
     * </p>
     * 
     * @param message A message.
     * @param errorId A message identifier.
     * @param quietExit A boolean value indicating if we should skip the end dialog. 
     */

    public ClientConsoleException(String message, String errorId, boolean quietExit)
    {
        super(message);
        this.m_quietExit = quietExit;
        this.m_errorId = errorId;
    }
   

    /**
     * Returns the value of this object's quiet exit flag.
     * 
     * @return The value of this object's quiet exit flag.
     */
    public boolean isQuietExit()
    {
        return m_quietExit;
    }

    /**
     * Returns the unique identifier for this exception.
     * 
     * @return The unique identifier for this exception.
     */
    public String getErrorId()
    {
        return m_errorId;
    }
}
