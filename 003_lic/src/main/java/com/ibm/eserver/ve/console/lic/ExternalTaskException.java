package com.ibm.eserver.ve.console.lic;

/**
 * Class for an exception thrown while handling an external task.
 */
public class ExternalTaskException extends Exception {

    /** copyright statement */
    private static final String PROTECTED_BY_COPYRIGHT = "(C) "
        + "Copyright Sample" + " Vendor" + " 2005";

    /** Error identifier */
    private String m_errorId;

    /** Message */
    private String m_message;

    /**
     * Create an exception.
     * @param message
     * @param errorId
     */
    public ExternalTaskException(final String message, final String errorId) {
        m_message = message;
        m_errorId = errorId;
    }

    /**
     * Create an exception.
     * @param message
     */
    public ExternalTaskException(final String message) {
        this(message, "");
    }

    /**
     * Get exception message.
     */
    public String getMessage() {
        return m_message;
    }

    /**
     * Get the error identifier.
     */
    public String getErrorId() {
        return m_errorId;
    }
}
