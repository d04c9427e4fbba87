package com.ibm.eserver.ve.console.lic;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Abstract base class representing a client-side console.
 * 
 */
public abstract class ClientConsole
{
    /**
     * The external task command to be sent to the client-side console.
     * 
     */    
    protected ExternalTaskCommand taskCommand;
    
    /**
     * The external task command relating to the public Diffie-Hellman key
     * establishment.
     * 
     */
    protected ExternalTaskCommand keyCommand;
    
    /**
     * The protected keys that need to be encrypted.
     * 
     */
    protected final String [] KEYS_TO_ENCRYPT = {ConsoleConstants.USER_ID_KEY, ConsoleConstants.PASSWORD_KEY};
                                     
    /**
     * The instance of the cryptography manager.
     * 
     */
    private DHCryptoManager m_cryptoManager = DHCryptoManager.getInstance();
    
    /**
     * A boolean flag to determine if we need to encrypt the task command.
     * 
     */
    private boolean m_encryptionRequired = false;
    
    /**
     * A static attribute of the logger class representing this particular class.
     * 
     */
    private static Logger m_logger = Logger.getLogger(ClientConsole.class.getName());
    
	private static final String
		PROTECTED_BY_COPYRIGHT = "(C) Copyright IBM Corp. 2005"; //$NON-NLS-1$

    /**
     * Creates the client console instance and sets the external task command.
     * 
     * @param The external task command object.
     */
    public ClientConsole(ExternalTaskCommand externalTaskCmd)
    {
        taskCommand = externalTaskCmd;
        // This calls an overridable method from the constructor, so a subclass override runs
        // before the subclass's own fields are initialized. A null or empty result leaves
        // encryption off.
        String [] keyNames = getKeysToEncrypt();
        if (keyNames != null && getKeysToEncrypt().length > 0)
        {
            for (int i=0; i<keyNames.length; i++)
            {
                // One present protected key is enough to require encryption.
                if (taskCommand.isPropertyExists(keyNames[i]))
                {
                    m_encryptionRequired = true;
                    break;
                }
            }
        }
    } 

    /**
     * Returns the task command.
     * 
     * @return The external task command.
     */
    public ExternalTaskCommand getTaskCommand()
    {
        return taskCommand;
    }
    
    /**
     * Returns the name of the console that is suitable for
     * user presentation.
     * 
     * @return The name of the console suitable for user presentation.
     */
    public abstract String getConsoleName();
    
    /**
     * Returns the launch directive to be used to launch the console.
     * Implementors of this abstract method will typically use the
     * connection file name and launch parameters in the directive.
     * 
     * @return A launch directive.
     */    
    public abstract String getLaunchDirective();
                                             
    /**
     * Returns the keys of values to be encrypted during transfer.
     * 
     * @return The keys of values to be encrypted during transfer.
     */
    public String [] getKeysToEncrypt()
    {
        // This returns a copy because final only fixes the reference, so the array's elements
        // could still be changed through it.
        return (String[])KEYS_TO_ENCRYPT.clone();
    }
    
    /**
     * Returns the indicator that tells if the launched command should
     * be asynchronous. A value of true means the caller of method
     * {@link java.lang.Runtime#exec(String[]) Runtime.exec(String[] cmdarray)}
     * will be able to proceed before the launched thread completes. A value
     * of false means the caller will have to wait for the launched thread
     * to complete.
     * 
     * @return A value for if the launch should run asynchronously (true or false).
     */
    public boolean isIndirectLaunch()
    {
        // The default makes the caller wait for the launched process.
        return false;
    }

    /**
     * Returns an indication of whether or not this console installed.
     * 
     * @return true is this console is installed, false otherwise.
     */
    public abstract boolean isInstalled();
    
    /**
     * Returns the name of the connection file that can be used to
     * access the managed node, or null if the console does not need a
     * connection file.
     * 
     * @return The name of a connection file.
     */
    public abstract String getConnectionFileName();
    
    
    /**
     * Returns the command object containing the keys and values necessary
     * to perform the public key establishment with the client-side console.
     *   
     * @return The command object containing the keys and values necessary
     * to perform the public key establishment with the client-side console.
     * @throws ClientConsoleException 
     */
    public ExternalTaskCommand getKeyCommand() throws ClientConsoleException
    {
        // The key command is built once and then reused. It stays null, and null is returned, when
        // no protected key is present.
        if (keyCommand == null)
        {
            if (isKeyEncryptionRequired())
            {
                try
                {
                    // This replaces the key pair held by the shared singleton. The public key sent
                    // below must belong to the same pair that encryptTaskCommand later uses.
                    m_cryptoManager.init();
                    Properties properties = new Properties();
                    properties.setProperty(ConsoleConstants.PUBLIC_DH_KEY, m_cryptoManager.getPublicKeyString());
                    keyCommand = new ExternalTaskCommand(properties,
                        ExternalTaskCommand.KEY_AGREEMENT_TYPE);
                }
                catch (GeneralSecurityException gse)
                {
                    throw new ClientConsoleException(gse);
                }
            }
        }
        return keyCommand;
    }
    
    /**
     * Returns a boolean value indicating if any key values need to be encrypted. 
     * 
     * @return A boolean value indicating if any key values need to be encrypted.
     */
    protected boolean isKeyEncryptionRequired()
    {
        return m_encryptionRequired;
    }
    
    /**
     * Encrypts certain values in the external task command and make the appropriate
     * additions to the external task command. Note this method is not thread safe 
     * and should only be called by one thread at a time. 
     * @param publicKeyString 
     * @throws ClientConsoleException 
     */
    protected void encryptTaskCommand(String publicKeyString) throws ClientConsoleException
    {
        try
        {
            // This depends on getKeyCommand having already called init, because the agreement uses
            // that key pair's private half. Without init, m_keyPair is null and this fails. The
            // resulting ciphers replace those in the shared singleton.
            m_cryptoManager.generateSecretKey(publicKeyString);
            String [] keys = getKeysToEncrypt();
            if (keys.length > 0)
            {
                Properties props = taskCommand.toProperties();
                for (int i=0; i<keys.length; i++)
                {
                    if (taskCommand.isPropertyExists(keys[i]))
                    {
                        // Only keys present in the command are overwritten, and their values
                        // become hex ciphertext.
                        props.setProperty(keys[i], m_cryptoManager.encrypt(props.getProperty(keys[i])));
                    }
                }
                // This joins every name in keys with commas, whether or not the command held it.
                // For example, {USER_ID_KEY, PASSWORD_KEY} becomes "<user id key>,<password key>"
                // with no trailing comma. The keys.length > 0 guard keeps keys[keys.length-1] in
                // range.
                String delimitedKeyList = "";
                for (int i=0; i < keys.length-1; i++)
                {
                    delimitedKeyList = delimitedKeyList + keys[i] + ",";
                }
                delimitedKeyList += keys[keys.length-1];
                props.setProperty(ConsoleConstants.ENCRYPTED_FIELDS_KEY, delimitedKeyList);
                // This replaces the held command. A reference obtained earlier from getTaskCommand
                // still points to the previous, unencrypted object.
                taskCommand = new ExternalTaskCommand(props);
            }
        }
        catch (GeneralSecurityException gse)
        {
            throw new ClientConsoleException(gse);
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new ClientConsoleException(uee);
        }
    }

    /**
     * Performs any command validation specific to the console.
     * 
     * @throws ClientConsoleException 
     * 
     */    
    public void validateCommand() throws ClientConsoleException
    {
        // Default implementation is no-op
    }

    /**
     * This method will try to launch the console and then perform any housekeeping 
     * required afterwards
     * 
     * @throws ClientConsoleException 
     * 
     */
    
	public void tryToLaunch() throws ClientConsoleException
	{		
		// The steps run in order. If prepareToLaunch or launch throws, launchCompleted is skipped
		// and the command is not marked as launched.
		prepareToLaunch();
		launch();
		launchCompleted();
	}

	/**
	 * Used to prepare anything before we attempt to launch the console.
	 * @throws ClientConsoleException 
	 */
	
	protected void prepareToLaunch() throws ClientConsoleException
    {
        // Default implementation is no-op
    }
    
   /**
    * Used to launch the console.
    * @throws ClientConsoleException 
    * 
    */

	protected void launch() throws ClientConsoleException
	{
		m_logger.info("Launching console: " + this + "   ...launch directive: " + getLaunchDirective());
        LaunchExecStep launchStep = new LaunchExecStep(getConsoleName(),
            getLaunchDirective(), getConnectionFileName(), taskCommand.getProperty(ConsoleConstants.SERVER_NAME_KEY) != null,
            isIndirectLaunch());
        StepFatherDialog dlg = new StepFatherDialog(new Step[] { launchStep }, getTaskCommand().getPropertyIfExists(
            ConsoleConstants.TASK_NAME_KEY), getConsoleName());
        dlg.display();
    }

	 /**
     * Performs any actions that should be taken once the console 
     * has been successfully launched.
     * 
     */    
	public void launchCompleted()
	{
		// This runs only after launch returns without throwing.
		taskCommand.setLaunchedForTask(true);
	}

    /**
     * Performs any version validation specific to the console.
     * 
     */
	public boolean isVersionSupported()
	{
		return true;
	}
	
	public boolean isVersionUpgradable()
	{
		return false;
	}
     /**
     * This is the string that is used for combo box entries when
     * this object is used.
     */
    public String toString()
    {
        return getConsoleName();
    }

}
