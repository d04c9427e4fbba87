package com.ibm.eserver.ve.console.lic;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * This abstract class provides the basic functionality of a console launcher. 
 * Subclasses should implement console specific handling.
 */
public abstract class ClientConsole
{
	/** Task to be launched on the console. */
	protected ExternalTaskCommand taskCommand;
	
	/** Command carrying this side's public key for the key exchange. */
	protected ExternalTaskCommand keyCommand;
	
	/** Keys whose values should be encrypted if the calling application supports it. */
	protected final String[] KEYS_TO_ENCRYPT = {ConsoleConstants.USER_ID_KEY, ConsoleConstants.PASSWORD_KEY};
	
	/** Utility for generating cryptographic keys. */
	private DHCryptoManager m_cryptoManager = DHCryptoManager.getInstance();
	
	/** If true, at least one field of the task command should be encrypted. */
	private boolean m_encryptionRequired = false;
	
	/** Logger for launchers */
	private static Logger m_logger = Logger.getLogger(ClientConsole.class.getName());
	
	/** Name of the console. */
	public abstract String getConsoleName();

    /** The directive used for launching the console. */
    public abstract String getLaunchDirective();
    
    /** If true, signals to the launch engine that the launch is indirect. */
    public boolean isIndirectLaunch()
    {
        return false;
    }

    /** Determine if the the application is installed. */
    public abstract boolean isInstalled();

    /**
     * Get the name of the file the console uses to connect to
     * the server. This will vary between consoles.
     */
    public abstract String getConnectionFileName();
    
    public ClientConsole(ExternalTaskCommand taskCommand)
    {
        this.taskCommand = taskCommand;

        // Check to see if encryption is required by seeing if any of the keys 
        // the subclass would like to encrypt are set on the taskCommand.
        String[] keysToEncrypt = getKeysToEncrypt();
        // The keys come from an overridable method called during construction, so a subclass
        // override runs before the subclass's own fields are set and must not depend on them.
        if(keysToEncrypt != null && getKeysToEncrypt().length > 0)
        {
            for(int i = 0; i < keysToEncrypt.length; i++)
            {
                // Encryption is needed as soon as one sensitive key is present on the command;
                // with none present, getKeyCommand returns null and the plain command is used.
                if(taskCommand.isPropertyExists(keysToEncrypt[i]))
                {
                    m_encryptionRequired = true;
                    break;
                }
            }
        }
    }

    /** Return the possibly updated task command stored in this class. */
    public ExternalTaskCommand getTaskCommand()
    {
        return taskCommand;
    }
    
    /** Return a set of keys whose values should be exchanged encrypted 
     *  if a key command is used. 
     */
    public String[] getKeysToEncrypt()
    {
        // A copy is returned so callers cannot change the elements of the shared array.
        return (String[])KEYS_TO_ENCRYPT.clone();
    }
    
    /** 
     * Get the ExternalTaskCommand used to transmit this side's public key to a server that supports
     * launching with the key encryption exchange.
     * @return If encryption is required, a task command ready for the launching server will
     * be returned. Otherwise null will be returned, and a normal task command should be
     * used for launching. 
     * @throws ClientConsoleException if the task command cannot be prepared. 
     */
    public ExternalTaskCommand getKeyCommand() throws ClientConsoleException
    {
        // The key command is built once and cached, so later calls return the same public key
        // without generating a new key pair.
        if(keyCommand == null && isKeyEncryptionRequired())
        {
            try
            {
                // The crypto manager is a single shared instance, so this replaces its key pair;
                // the partner's reply must be passed to encryptTaskCommand before another init
                // runs.
                m_cryptoManager.init();
                Properties properties = new Properties();
                properties.setProperty(ConsoleConstants.PUBLIC_DH_KEY, m_cryptoManager.getPublicKeyString());
                keyCommand = new ExternalTaskCommand(properties, ExternalTaskCommand.KEY_AGREEMENT_TYPE);
            }
            catch (GeneralSecurityException e)
            {
                throw new ClientConsoleException(e);
            }
        }
        return keyCommand;
    }

    /** If this function returns true, it means the subclass should call encryptTaskCommand to
     *  encrypt a task command before launching it on a server that supports this mode. 
     */
    protected boolean isKeyEncryptionRequired()
    {
        return m_encryptionRequired;
    }
    
    /** 
     * Create the taskCommand that will be used to transmit the task. This task command will encrypt sensitive
     * fields using the key agreed with the partner whose public key is supplied. 
     **/
    protected void encryptTaskCommand(String remoteHex) throws ClientConsoleException
    {
        // Requires getKeyCommand to have run first, because deriving the secret uses the key pair
        // created there. A malformed hex string fails with an unchecked exception that is not
        // wrapped here.
        try
        {
             // Derive the shared secret key from the remote public key, encrypt the
             // sensitive values of the task command's properties and replace
             // this.taskCommand with a new one made out of the updated properties. 
             m_cryptoManager.generateSecretKey(remoteHex);
             String[] keysToEncrypt = getKeysToEncrypt();
             // This guard also keeps the last-element access below from reading index -1 on an
             // empty key list.
             if(keysToEncrypt.length > 0)
             {
                 Properties taskProperties = taskCommand.toProperties();
                 for(int i = 0; i < keysToEncrypt.length; i++)
                 {
                     // Only keys present on the command are encrypted; absent keys are left unset
                     // rather than set to an encrypted empty value.
                     if(taskCommand.isPropertyExists(keysToEncrypt[i]))
                     {
                         String currentValue = taskProperties.getProperty(keysToEncrypt[i]);
                         taskProperties.setProperty(
                                 keysToEncrypt[i],
                                 m_cryptoManager.encrypt(currentValue));
                     }
                 }
                 
                 // The list names every key to encrypt, including ones not present on the command.
                 // With keys A and B it reads "A,B".
                 String fieldList = "";
                 for(int i = 0; i < (keysToEncrypt.length - 1); i++)
                 {
                     fieldList += (keysToEncrypt[i] + ",");
                 }
                 fieldList += keysToEncrypt[keysToEncrypt.length - 1];
                 taskProperties.setProperty(ConsoleConstants.ENCRYPTED_FIELDS_KEY, fieldList);

                 // Place the new task command in the taskCommand field.
                 taskCommand = new ExternalTaskCommand(taskProperties);
             }
        }
        catch (GeneralSecurityException e)
        {
            throw new ClientConsoleException(e);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new ClientConsoleException(e);
        }
    }

    /** Validate the ExternalTaskCommand to be executed on this console. */
    public void validateCommand() throws ClientConsoleException
    {
        // Subclasses may perform further validation.
    }
    
    /** Prepare for the launch, launch the console, then run post launch operations. */
    public void tryToLaunch() throws ClientConsoleException
    {
        // If prepareToLaunch or launch throws, launchCompleted is skipped and the command is not
        // marked as launched.
        prepareToLaunch();
        
        // Create an exec step object which launches the console.
        launch();
        
        launchCompleted();
    }

    /** Allows a subclass to prepare for the launch. */
    protected void prepareToLaunch() throws ClientConsoleException
    {
        // Default implementation does nothing
    }
    
    /** Launch the console. */
    protected void launch() throws ClientConsoleException
    {
        String launchDirective = getLaunchDirective();
        m_logger.info("Launching console: " + this + "" +
            "   ...launch directive: " + launchDirective);

        // Create the exec step object.
        ExecStep execStep = new LaunchExecStep(
            getConsoleName(),
            launchDirective, 
            getConnectionFileName(),
            taskCommand.getProperty(ConsoleConstants.SERVER_NAME_KEY) != null,
            isIndirectLaunch());

        Step[] steps;

        // Launch the console.
        steps = new Step[]{execStep};

        // Set up and display the step dialog holding the exec step array.
        String windowTitle = getTaskCommand().getPropertyIfExists(
            ConsoleConstants.TASK_NAME_KEY);
        // The dialog shows its steps and this message under the task name as title; the title is
        // whatever getPropertyIfExists returns when no task name is set.
        String completionMessage = LicResources.CONSOLE_LAUNCHED;
        StepFatherDialog dialog = new StepFatherDialog(
            steps, windowTitle, completionMessage, getConsoleName());

        dialog.display();            
    }
    
    /** Do any post launch operations. */
    public void launchCompleted()
    {
        // Mark the task command as launched for its task.
        taskCommand.setLaunchedForTask(true);
        return;           
    }

    /** Is this console at a supported update level? */ 
    public boolean isVersionSupported()
    {
        // Override for subclasses that wish to do their own checking.
        return true;
    }

    /** Is this console at an update level that is recommended, but not required? */
    public boolean isVersionUpgradable()
    {
        // Override for subclasses that wish to do their own checking.
        return false;
    }

    /** Is this console at an update newer than the Manager currently being managed? */
    public boolean isVersionNewer()
    {
        // Override for subclasses that wish to do their own checking.
        return false;
    }
    
    /** Are plugins supported by this console? */ 
    public boolean arePluginsSupported()
    {
        // Override for subclasses that wish to do their own checking.
        return false;
    }
    
    /**
     * Used in the launch log message, so it relies on getConsoleName.
     */
    public String toString()
    {
        return getConsoleName();
    }
    
}
