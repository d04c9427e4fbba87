package com.ibm.eserver.ve.console.lic;

/** 
 * Property keys and other constants used when launching a console. 
 */
public class ConsoleConstants
{
	/** Used to determine which subclass of ClientConsole to instantiate. */
	public static final String CONSOLE_TYPE_KEY = "consoleType";
	public static final String CONSOLE_TYPE_KEY_INFO =
		"Prepended to \"Console\" to determine which class to load, e.g. " +
		"\"director.Director\" to load com.ibm.eserver.ve.console.lic.director.DirectorConsole.";

	/** Name of the server to which to connect. */
	public static final String SERVER_NAME_KEY = "serverName";
	public static final String SERVER_NAME_KEY_INFO =
		"Name of the server that the console will sign in to when it is launched.";

	/** User Id to be passed to the the server. */
	public static final String USER_ID_KEY = "userId";
	
	/** Password to be passed to the server. */
	public static final String PASSWORD_KEY = "password";
	
	/** Source the console is downloaded from; set automatically during Web Start. */
	public static final String DOWNLOAD_SOURCE_KEY = "downloadSource";
	public static final String DOWNLOAD_SOURCE_KEY_INFO =
		"Set automatically during Web Start";
	
	/** Used to indicate that the codebase should be appended. */
	public static final String APPEND_CODEBASE_KEY = "appendCodebase";
	
	/** URL to find help for console installation. */
	public static final String CONSOLE_INSTALL_HELP_KEY = "consoleInstallHelp";
	
	/** Generic URL to find help for console installation. */
	public static final String GENERIC_INSTALL_HELP_KEY = "genericInstallHelp";
	
	/** Use this key to install only. */
	public static final String INSTALL_ONLY_KEY = "installOnly";
	
	/** Set on the client when launching a new console. */
	public static final String LAUNCHED_FOR_TASK_KEY = "launchedForTask";
	public static final String LAUNCHED_FOR_TASK_KEY_INFO =
		"Set on the client when launching a new console";
		
	/** Name of the task being executed, e.g. New User. */
	public static final String TASK_NAME_KEY = "taskName";
	public static final String TASK_NAME_KEY_INFO =
		"This key holds the task name to be launched (e.g. New User, Process Management, etc";

	/** 
	 * List of fields that contain encrypted information.
	 */
	protected static final String ENCRYPTED_FIELDS_KEY = "encryptedFields";
	protected static final String ENCRYPTED_FIELDS_KEY_INFO =
	    "INTERNAL USE ONLY: Comma delimited list of field (i.e. key) names whose values should be encrypted.";
	
	/** String key containing Base 16 (Hex) encoded public Diffie-Hellman key. */
	protected static final String PUBLIC_DH_KEY = "publicDHKey";
	protected static final String PUBLIC_DH_KEY_INFO =
	    "INTERNAL USE ONLY: String value of public Diffie-Hellman key to share with key agreement partner.";
	    
	/** Constants for Console launching. */
	public static final String CONNECTION_FILE_EXTENSION = ".etc";

    /** Port types. */
    public static final int AGENT_PORT_TYPE = 1;
    protected static final String AGENT_PORT = "agent_port";

    public static final int RECEIVER_PORT_TYPE = 2;
    protected static final String RECEIVER_PORT = "receiver_port";
    
    // Constructing this class always fails; it only holds constants.
    public ConsoleConstants()
    {
        throw new UnsupportedOperationException(
            "ConsoleConstants and it subclasses are only used for constants.  " +
            "They should never be constructed.");
    }
    
}
