package com.ibm.eserver.ve.console.lic;

import java.io.Serializable;

/**
 * The response from the server when attempting to run a task.
 */
public class ExternalTaskResponse implements Serializable {
    private static final long serialVersionUID = -88386424633409762L;

    private ExternalTaskException m_ete = null;
    /**
     * A success response. The task was validated and sent back successfully.
     */
    public ExternalTaskResponse() {
        super();
    }
    
    /**
     * A exception response. The task could not be sent back.
     * @param ete the exception that was created when attempting to send the task.
     */
    public ExternalTaskResponse(ExternalTaskException ete) {
        m_ete = ete;
    }
    
    public boolean isError() {
    	return (m_ete != null);
    }
    
    
    public ExternalTaskException getError() {
        return m_ete;
    }

    
    public String getMessage() {
        if(isError()) {
            return m_ete.getMessage();
        }
        return "";
    }
    
    
    public String toString() {
        return getMessage();
    }    
}
