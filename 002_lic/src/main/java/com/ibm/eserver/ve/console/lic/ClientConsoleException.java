package com.ibm.eserver.ve.console.lic;

/**
 * This exception is thrown by subclasses of the console launch utilities when an
 * unrecoverable error occurs. User interface classes are responsible for printing
 * the message to the appropriate medium, e.g. a dialog.
 */
public class ClientConsoleException extends Exception 
{
    /** Code to display to the user if no error ID is supplied. */
    protected static final String GENERAL_ERROR_ID = "AVELIC001E";
    
    /** Determines whether or not this exception should be viewed as a failure or success. */
    private boolean m_quietExit = false;
    
    /** User code passed along with the message to allow for problem determination. */
    private String m_errorId;
    
    /**
     * Construct a ClientConsoleException wrapping the given exception.
     */
    public ClientConsoleException(Throwable exception)
    {
        this(exception, false);
    }
    
    /**
     * Construct a ClientConsoleException wrapping the given exception.
     */
    public ClientConsoleException(Throwable exception, boolean isQuietExit)
    {
        super(exception);
        m_quietExit = isQuietExit;
    }
    
    /**
     * Construct a ClientConsoleException with the general error ID and a message
     * which the UI class can display.
     */
    public ClientConsoleException(String errorMessage)
    {
        this(errorMessage, GENERAL_ERROR_ID, false);
    }
    
    /**
     * Construct a ClientConsoleException with the general error ID and a message
     * which the UI class can display.
     */
    public ClientConsoleException(String errorMessage, boolean isQuietExit)
    {
        this(errorMessage, GENERAL_ERROR_ID, isQuietExit);
    }
    
    /**
     * Construct a ClientConsoleException with an error ID and message
     * which the UI class can display.
     */
    public ClientConsoleException(String errorMessage, String errorId)
    {
        this(errorMessage, errorId, false);
    }
    
    /**
     * Construct a ClientConsoleException with an error ID and message
     * which the UI class can display.
     */
    public ClientConsoleException(String errorMessage, String errorId, boolean isQuietExit)
    {
        super(errorMessage);
        m_quietExit = isQuietExit;
        m_errorId = errorId;
    }
    
    /** Determine whether or not this exception should cause the application to fail. */
    public boolean isQuietExit()
    {
        return m_quietExit;
    }
    
    /** Get code to display to the user for a given exception. */
    public String getErrorId()
    {
        return m_errorId;
    }

}
