/*
 * Runs an install command as an ExecStep and turns the exit status of the child process into the
 * step's outcome. Nothing is prepared before the command runs.
 */
package com.ibm.eserver.ve.console.lic;

import java.util.logging.Level;
import java.util.logging.Logger;

public class InstallExecStep extends ExecStep {

	private static Logger m_logger = Logger.getLogger(InstallExecStep.class
			.getName());

	private static final String PROTECTED_BY_COPYRIGHT = "(C) Copyright Example Corp. 2005";
	
	public InstallExecStep(String cmd) {
		super(cmd);
	}

	protected void beforeExec() {

	}

	protected void afterExec() {
		try {
			// waitFor blocks until the install process exits; exit code 0 completes the step,
			// while any other code or an interrupted wait fails it.
			if (m_proc.waitFor() != 0) {
				setFailed(LicUtils.getString(LicResources.INSTALL_STEP_FAILED));
			} else {
				setComplete();
			}
		} catch (InterruptedException ie) {
			m_logger.log(Level.SEVERE,
						"InterruptedException in InstallExecStep.afterExec: "
								+ ie.getMessage(), ie);
			setFailed(LicUtils.getString(LicResources.INSTALL_STEP_FAILED));
		}
	}

	protected String getDescription() {
		return LicUtils.getString(LicResources.INSTALL_STEP_DESC);
	}

}
