package com.ibm.eserver.ve.console.lic;

/**
 * The constants used in the external task command.
 * <p>
 * This class is only intended to be used to reference the constants.
 * </p>
 * 
 */
public class ConsoleConstants
{
	private static final String
		PROTECTED_BY_COPYRIGHT = "(C) Copyright IBM Corp. 2005"; //$NON-NLS-1$

    
    /**
     * Prevent construction of this class.
     * 
     */
    public ConsoleConstants()
    {
        throw new UnsupportedOperationException("ConsoleConstants and it subclasses are only used for constants.  They should never be constructed.");
    }
    
/******************** Agent service and receiver service constant definitions. ****************************/

    public final static String CONSOLE_TYPE_KEY = "consoleType";
    public final static String CONSOLE_TYPE_KEY_INFO = "Prepended to \"Console\" to determine which class to load, e.g. \"director.Director\" to load com.ibm.eserver.ve.console.lic.director.DirectorConsole.";
    
    public final static String SERVER_NAME_KEY = "serverName";
    public final static String SERVER_NAME_KEY_INFO = "Name of the server that the console will sign in to when it is launched.";
    
    public final static String USER_ID_KEY = "userId";
    
    public final static String PASSWORD_KEY = "password";
    
    public final static String DOWNLOAD_SOURCE_KEY = "downloadSource";
    public final static String DOWNLOAD_SOURCE_KEY_INFO = "Set automatically during Web Start";
    
    public final static String LAUNCHED_FOR_TASK_KEY = "launchedForTask";
    public final static String LAUNCHED_FOR_TASK_KEY_INFO = "Set on the client when launching a new console";
    
    public final static String TASK_NAME_KEY = "taskName";
    public final static String TASK_NAME_KEY_INFO = "This key holds the task name to be launched (e.g. New User, Process Management, etc";
    
    /**
     * INTERNAL USE ONLY
     * 
     */
    protected final static String ENCRYPTED_FIELDS_KEY = "encryptedFields";
    protected final static String ENCRYPTED_FIELDS_KEY_INFO = "INTERNAL USE ONLY: Comma delimited list of field (i.e. key) names whose values should be encrypted.";
    
    /**
     * INTERNAL USE ONLY
     * 
     */
    protected final static String PUBLIC_DH_KEY = "publicDHKey";
    protected final static String PUBLIC_DH_KEY_INFO = "INTERNAL USE ONLY: String value of public Diffie-Hellman key to share " +
                                             "with key agreement partner.";

            
    /**
     * <p>
     * The extension used for the connection files.
     * </p>
     */
    public final static String CONNECTION_FILE_EXTENSION = ".etc";

    /** 
     * The agent port type.
     * 
     */
    public final static int AGENT_PORT_TYPE = 1;
    protected final static String AGENT_PORT = "agent_port";  //$NON-NLS-1$
    
    /** 
     * The receiver port type.
     * 
     */
    public final static int RECEIVER_PORT_TYPE = 2;
    protected final static String RECEIVER_PORT = "receiver_port";  //$NON-NLS-1$
    
  
}
