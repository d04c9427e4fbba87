package com.ibm.eserver.ve.console.lic;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The InstallExecStep class runs the installation of a jar file.
 */
public class InstallExecStep extends ExecStep {

    ///////////////////////////////////////////////////////////////////////////////////////
    // Class variables
    private static Logger m_logger = Logger.getLogger(InstallExecStep.class.getName());

    private static final String PROTECTED_BY_COPYRIGHT = "(C) Copyright IBM Corp. 2005";

    ///////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    public InstallExecStep(String directive) {
        super(directive);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Methods

    /**
     * Executes before installing.
     */
    protected void beforeExec() {
        // do nothing
    }

    /**
     * Executes after installing.
     */
    protected void afterExec() {
        // This blocks until m_proc ends. Only exit code 0 completes the step; any other code fails
        // it, so the step's final state is decided here.
        try {
            // Wait until the external process is finished.
            if (m_proc.waitFor() != 0) {
                this.setFailed(LicUtils.getString(LicResources.INSTALL_STEP_FAILED));
            } else {
                this.setComplete();
            }
        } catch (InterruptedException ie) {
            // An interrupted wait is reported as an install failure and is not retried.
            m_logger.log(Level.SEVERE, "InterruptedException in InstallExecStep.afterExec: "
                + ie.getMessage(), ie);
            this.setFailed(LicUtils.getString(LicResources.INSTALL_STEP_FAILED));
        }
    }

    /**
     * Returns a displayable description.
     */
    protected String getDescription() {
        return LicUtils.getString(LicResources.INSTALL_STEP_DESC);
    }

}
