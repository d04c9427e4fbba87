package com.ibm.eserver.ve.console.lic;

import java.io.Serializable;

/**
 * Object for serializing the response to an external task command.
 */
public class ExternalTaskResponse implements Serializable {

    /** copyright statement */
    private static final String PROTECTED_BY_COPYRIGHT = "(C) "
        + "Copyright Sample" + " Vendor" + " 2005";

    /**
     * The external task exception if the command failed, null if it succeeded.
     */
    private ExternalTaskException m_ete = null;

    /**
     * Create a response with an error.
     * @param ete External task exception.
     */
    public ExternalTaskResponse(final ExternalTaskException ete) {
        m_ete = ete;
    }

    /**
     * Empty constructor, no error. Response was accepted.
     */
    public ExternalTaskResponse() {
    }

    /**
     * True if error is set.
     * @return True if error is returned.
     */
    public boolean isError() {
        return m_ete != null;
    }

    /**
     * Return the error if any.
     */
    public ExternalTaskException getError() {
        return m_ete;
    }

    /**
     * Return the message from this response.
     */
    public String getMessage() {
        if (isError()) {
            return m_ete.getMessage();
        } else {
            return "";
        }
    }

    /**
     * Return the message from this response.
     */
    public String toString() {
        return getMessage();
    }
}
