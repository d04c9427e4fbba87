/*
 * Holds the description of one install image as plain mutable properties with no validation:
 * number, name, jar name and size, install directive, estimated minutes and status flags. It also
 * holds an InstallExecStep built lazily from the install directive. Callers fill the fields
 * through the setters. getInstallStep then creates the step from whatever directive is set at its
 * first call and keeps it, so a later setInstallDirective does not change the cached step unless
 * setInstallStep replaces or clears it. toString lists every field, one per line, for logging.
 */
package com.ibm.eserver.ve.console.lic;

public class InstallImageInfo {

	///////////////////////////////////////////////////////////////////////////////////////
	// Private instance variables
	
	private int m_imageNumber;
	private String m_imageName;
	private String m_jarName;
	private long m_jarSize;
	/**
	 * Raw directive string; it is the only input getInstallStep uses to build the InstallExecStep.
	 */
	private String m_installDirective;
	private int m_installMinutes;
	/**
	 * All flags start false and the numbers start at zero, since the constructor sets nothing.
	 */
	private boolean m_isRebootRequired;
	private boolean m_isInstalled;
	private boolean m_isVersionSupported;
    private boolean m_isVersionUpgradable;
	private boolean m_isInstallRequired;

	// Generated install step for installing this InstallImageInfo document
	InstallExecStep m_installStep = null;

	///////////////////////////////////////////////////////////////////////////////////////
	// Constructors
	
	public InstallImageInfo() {
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// get/set methods

	public int getImageNumber() {
		return m_imageNumber;
	}

	public void setImageNumber(int imageNumber) {
		m_imageNumber = imageNumber;
	}

	public String getImageName() {
		return m_imageName;
	}

	public void setImageName(String imageName) {
		m_imageName = imageName;
	}

	public String getJarName() {
		return m_jarName;
	}

	public void setJarName(String jarName) {
		m_jarName = jarName;
	}

	public long getJarSize() {
		return m_jarSize;
	}

	public void setJarSize(long jarSize) {
		m_jarSize = jarSize;
	}

	public String getInstallDirective() {
		return m_installDirective;
	}

	public void setInstallDirective(String installDirective) {
		m_installDirective = installDirective;
	}

	public int getInstallMinutes() {
		return m_installMinutes;
	}

	public void setInstallMinutes(int installMinutes) {
		m_installMinutes = installMinutes;
	}

	public boolean isRebootRequired() {
		return m_isRebootRequired;
	}

	public void setRebootRequired(boolean isRebootRequired) {
		m_isRebootRequired = isRebootRequired;
	}

	public boolean isInstalled() {
		return m_isInstalled;
	}

	public void setInstalled(boolean isInstalled) {
		m_isInstalled = isInstalled;
	}

    public boolean isVersionSupported() {
        return m_isVersionSupported;
    }

    public void setVersionSupported(boolean isVersionSupported) {
        m_isVersionSupported = isVersionSupported;
    }

    public boolean isVersionUpgradable() {
        return m_isVersionUpgradable;
    }

    public void setVersionUpgradable(boolean isVersionUpgradable) {
        m_isVersionUpgradable = isVersionUpgradable;
    }

    public boolean isInstallRequired() {
        return m_isInstallRequired;
    }

	public void setInstallRequired(boolean isInstallRequired) {
		m_isInstallRequired = isInstallRequired;
	}

    public InstallExecStep getInstallStep() {
        // The first call builds the step, and later calls return that same object.
        if (m_installStep == null) {
            // If no directive was set, null is passed to the InstallExecStep constructor as it
            // stands.
            m_installStep = new InstallExecStep(m_installDirective);
        }

        return m_installStep;
    }

    /**
     * Passing null clears the cache, so the next getInstallStep rebuilds the step from the current
     * directive.
     */
    public void setInstallStep(InstallExecStep installStep) {
        m_installStep = installStep;
    }

	/**
	 * Prints the contents.
	 * 
	 * @return String representation of the document
	 */
	public String toString() {
		// Each field adds one line, indented by two spaces and ending in a newline.
		StringBuffer buf = new StringBuffer(""); //$codepro.audit.disable.stringConcatenationInLoop
		buf.append("  Image number: " + m_imageNumber + "\n"); //$codepro.audit.disable.stringConcatenationInLoop
		buf.append("  Image name: " + m_imageName + "\n"); //$codepro.audit.disable.stringConcatenationInLoop
		buf.append("  Jar name: " + m_jarName + "\n"); //$codepro.audit.disable.stringConcatenationInLoop
		buf.append("  Jar size: " + m_jarSize + "\n"); //$codepro.audit.disable.stringConcatenationInLoop
		buf.append("  Install directive: " + m_installDirective + "\n"); //$codepro.audit.disable.stringConcatenationInLoop
		buf.append("  Install minutes: " + m_installMinutes + "\n"); //$codepro.audit.disable.stringConcatenationInLoop
		buf.append("  Is reboot required: " + m_isRebootRequired + "\n"); //$codepro.audit.disable.stringConcatenationInLoop
		buf.append("  Is installed: " + m_isInstalled + "\n"); //$codepro.audit.disable.stringConcatenationInLoop
        buf.append("  Is version supported: " + m_isVersionSupported + "\n"); //$codepro.audit.disable.stringConcatenationInLoop
        buf.append("  Is version upgradable: " + m_isVersionUpgradable + "\n"); //$codepro.audit.disable.stringConcatenationInLoop
		buf.append("  Is install required: " + m_isInstallRequired + "\n");  //$codepro.audit.disable.stringConcatenationInLoop
        // Reads the field directly, so it prints "null" when getInstallStep was never called, and
        // it does not trigger creation of the step.
        buf.append("  InstallStep: " + m_installStep + "\n");  //$codepro.audit.disable.stringConcatenationInLoop

		return buf.toString(); //$codepro.audit.disable.staticMethod
	}
}
