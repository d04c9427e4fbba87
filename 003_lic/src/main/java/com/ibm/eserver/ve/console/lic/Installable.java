package com.ibm.eserver.ve.console.lic;

/**
 * 
 * Interface for all installable components.
 *
 */
interface Installable {
	
	static final String PROTECTED_BY_COPYRIGHT = "(C) Copyright Example Corp. 2005";
	
	String getInstallJarName();
	
	String getInstallDirective();
	
	int getInstallMinutes();
	
	boolean isRebootAfterInstall();
	
	/**
	 * Retrieves the size of the installable image
	 * 
	 * @return The size of the installable image in bytes. A value < 0 indicates the size is unknown or 
	 * the installable component was not found
	 */
	long getInstallJarSize();

	/**
	 * Installs the InstallableComponent
	 * @throws ClientConsoleException An error occurred during installation
	 */		
	void install() throws ClientConsoleException;
	
	/**
	 * Ask the user whether to install the component
	 * 
	 * @return true - install the component. false - do nothing
	 * @throws ClientConsoleException cannot ask the user to install the component - 
	 * internal error or the component cannot be installed because it is not found...
	 */
	public boolean askInstallConsole(boolean isUpgrade) throws ClientConsoleException;
}
