package com.ibm.eserver.ve.console.lic;

import java.util.Vector;

/**
 * The Installable interface specifies the methods that all Installable classes
 * must implement.
 */
interface Installable {

	///////////////////////////////////////////////////////////////////////////////////////
	// Class variables

    static final String PROTECTED_BY_COPYRIGHT = "(C) Copyright IBM Corp. 2005";

	///////////////////////////////////////////////////////////////////////////////////////
	// Methods

	/**
	 * Gets the name of the jar file that contains the image to install.
	 * @return name of jar file
	 */
	String getInstallJarName();

	/**
	 * Gets the install program string. This is the command line to invoke the
	 * install program.
	 * @return command string
	 */
	String getInstallDirective();

	/**
	 * Gets the number of minutes to install.
	 * @return integer
	 */
	int getInstallMinutes();

	/**
	 * Is reboot after installing.
	 * @return true | false
	 */
	boolean isRebootAfterInstall();

	/**
	 * Returns the size of the jar file. The size is in bytes.
     * @param jarFileName
	 * @return size of jar file in bytes
	 */
	long getInstallJarSize(String jarFileName);

	/**
	 * Performs installation...returns true if new version of code was installed,
	 * false otherwise.
	 * @param silent to indicate silent or non-silent install
	 * @return boolean True if we installed something, false otherwise
	 * @throws ClientConsoleException
	 */
	boolean install(boolean silent) throws ClientConsoleException;

	/**
	 * Asks if the installation should be performed for console. If answer is
	 * yes, then performs installation...returns true if new version of code was
	 * installed, false otherwise.
	 * 
	 * @param silent
	 *            to indicate silent or non-silent install
	 * @return boolean True if we installed something, false otherwise
	 * @throws ClientConsoleException
	 */
	boolean askInstallConsole(boolean silent) throws ClientConsoleException;

	// plugins
	/**
	 * Batches and asks for user permission to install each plugin. Return the
	 * number of plugins installed.
	 * @return int Number of plugins installed
	 */
	int askInstallPlugins() throws ClientConsoleException;

	/**
	 * Obtains a list of what image numbers/components are installed.
	 * @param refresh to indicate refresh True | False
	 * @return Vector of install image information
	 */
	Vector getInstallImageInfo(boolean refresh);

	/**
	 * Determines if requested image is installed or not.
	 * @param imageNumber to indicate which image to check installed
	 * @return boolean
	 */
	boolean isImageInstalled(int imageNumber);

	/**
	 * Determines if the image version is supported
	 * @param imageNumber
	 * @return boolean
	 */
	boolean isImageVersionSupported(int imageNumber);

	/**
	 * 
	 * Is reboot required after plugin installing.
	 * @return true if a reboot is required
	 */
	boolean isRebootAfterPluginsInstall();

}
