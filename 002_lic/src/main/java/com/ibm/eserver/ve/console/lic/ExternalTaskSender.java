package com.ibm.eserver.ve.console.lic;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Takes arguments provided from the command-line, tries to execute them as a task.
 * Will also check to see if the console is up-to-date and opens.
 */
public class ExternalTaskSender {
    private final static String PROTECTED_BY_COPYRIGHT =
        "(C) Copyright IBM Corp. 2005";            
    private static Logger m_logger = Logger.getLogger( ExternalTaskSender.class.getName() );
    private ClientConsole m_console = null;

    /** The classes a console's answer is made of: a key command or a response, with its exception. */
    private static final String RESPONSE_CLASSES = "com.ibm.eserver.ve.console.lic.*;java.util.Properties;java.util.Hashtable;java.util.Map$Entry;"
        + "java.lang.Exception;java.lang.Throwable;java.lang.StackTraceElement;java.util.Collections$EmptyList;"
        + "!*";

	static { 
		LicUtils.initLogging( Thread.currentThread().getContextClassLoader().getResourceAsStream( "logging.properties" ) ); 
		} 

	//For commandLine parameters = 'installOnly'
	private boolean m_wasInstallAttempted = false;
	private boolean m_isInstallOnly = false;


    /**
     * Main method for ExternalTaskSender.
     * Entire program is also wrapped in ClientConsoleExceptions, which
     * will throw an error window on failure conditions.
     */
    public static void main( String[] args ) {
        ExternalTaskSender sender = new ExternalTaskSender();

        try {
            sender.launchTask( args );
        }
        catch( ClientConsoleException e ) {
            m_logger.log (Level.SEVERE,
                            "Caught ClientConsoleException: " + e.getMessage(), e );
            if( !e.isQuietExit() ) { // some errors don't require displaying
                LicUtils.displayError( e );
            }
        }
        // Exits with status 0 on every path, including after an error.
        System.exit(0);
    }

	
	/**
	 * Launches a task (or just installs the console) based on given arguments
	 * @param args
	 * @throws ClientConsoleException: if incorrect parameters or console doesn't exist
	 */
    public void launchTask( String[] args )
	throws ClientConsoleException {
		m_logger.info("Launching task with args: " +
						Arrays.asList(args).toString());
		setUpConsole(args);
		m_console.validateCommand();
		// Only the key's presence counts, so "installOnly=false" still means install-only.
		m_isInstallOnly = m_console.
			getTaskCommand().isPropertyExists(ConsoleConstants.INSTALL_ONLY_KEY);
		// This runs before all three branches below, so a task is sent only to an installed,
		// supported console.
		ensureConsoleInstalled();
		
		if(m_isInstallOnly) {
			// m_wasInstallAttempted is also set by a plugin install, so a plugins-only install
			// reports success as well.
			String message = MessageFormat.format(
				LicUtils.getString( m_wasInstallAttempted ?
									LicResources.CONSOLE_INSTALL_SUCCESSFUL :
									LicResources.CONSOLE_ALREADY_INSTALLED),
						m_console.getConsoleName() );
			
			NarrowOptionPane.showOptionDialog(message,
				LicUtils.getString( LicResources.IBM_LAUNCH_IN_CONTEXT ),
				new Object[] { LicUtils.getString( LicResources.OK ) } );
		}
		else if ( m_console.getTaskCommand().isPropertyExists( ConsoleConstants.SERVER_NAME_KEY ) == false ) {
			m_console.tryToLaunch();
		}
		else {
			ExternalTaskResponse etr = sendCommand();
			if(etr.isError()) {
				m_logger.severe( etr.getMessage() +
								 "\n ExternalTaskCommand: " + m_console.getTaskCommand() );
				throw new ClientConsoleException(etr.getError());
			}
			m_logger.info("Command was accepted.");
		}
	}

	
	/**
	 * Sets up the console with the given arguments, if possible. If it's
	 * able to set up the console without any hitches, it'll set the
	 * entity 'm_console' with the ClientConsole created from the
	 * arguments.
	 * @param args: arguments to set up the console with.
	 * @throws ClientConsoleException: if it has problems setting up the console
	 */
	public void setUpConsole(String[] args)
	throws ClientConsoleException {
        try {
			m_logger.info("setting up console with args: " +
						  Arrays.asList(args).toString());

            String consoleType = null;
            String fqConsoleClass = null;
            // Each argument is one "key=value" line, parsed as in ExternalTaskCommand.
            ExternalTaskCommand taskCommand = new ExternalTaskCommand( args );

            consoleType = taskCommand.getProperty( ConsoleConstants.CONSOLE_TYPE_KEY );
            if(consoleType == null) {
                throw new ClientConsoleException(MessageFormat.format(
                	LicUtils.getString(LicResources.MISSING_KEY_MESSAGE), ConsoleConstants.CONSOLE_TYPE_KEY));
            }

            try {
                // A full class name is tried first: "x.y.Foo" loads x.y.FooConsole. Otherwise the
                // name is taken relative to ClientConsole's package, e.g. "Foo" loads
                // com.ibm.eserver.ve.console.lic.FooConsole.
                Class.forName(consoleType + "Console");
                fqConsoleClass = consoleType;
            }
            catch( ClassNotFoundException e ) {
                Class clsClientConsole = ClientConsole.class;
                Package pkgClient = clsClientConsole.getPackage();
                fqConsoleClass = pkgClient.getName()
								+ "." + consoleType; 
            }

            Class clsOfConsole = Class.forName(fqConsoleClass + "Console");
            
            Constructor construct =
            	clsOfConsole.getConstructor(new Class[] {ExternalTaskCommand.class});
            
            m_console = (ClientConsole) construct.newInstance(new Object[] {taskCommand });
        }

		catch( Exception e ) {
			// Every failure, including the missing-key exception above, is wrapped in a new
			// ClientConsoleException.
			throw new ClientConsoleException(e);
		}
	}

	
	/**
	 * Ensures that the console is already installed (if not found, it'll
	 * want to install the console). If this is true, then it'll make sure
	 * that the console is supported (by version). If it isn't supported,
	 * we'll want to install it (if it can). The method will catch errors
	 * and throw a ClientConsoleException if it has a problem installing
	 * the console. If it is correctly installed, then it'll then try to install
	 * the plugins.
	 * @throws ClientConsoleException: if it has problems installing the console
	 * 			or plugins
	 */
	public void ensureConsoleInstalled()
	throws ClientConsoleException {
		
		m_logger.info("Ensuring console is installed: " + m_console);
		
		if( m_console.isInstalled() == false ) {
            
			// A console that cannot install itself ends here. The dialog shows the optional help
			// page, and launching stops.
			if( ( m_console instanceof Installable ) == false ) {
				String consolePage = null;
				String message = null;

				if( m_console.getTaskCommand().
					isPropertyExists(ConsoleConstants.CONSOLE_INSTALL_HELP_KEY) ) 
					consolePage = m_console.getTaskCommand().
							getProperty(ConsoleConstants.CONSOLE_INSTALL_HELP_KEY);

				message = MessageFormat.format(
					LicUtils.getString( LicResources.CONSOLE_NOT_INSTALLED ),
					m_console.getConsoleName() );
				
				HyperLinkDialog.display(message,
					LicUtils.getString( LicResources.IBM_LAUNCH_IN_CONTEXT ),
					consolePage);
				
				throw new ClientConsoleException(
					MessageFormat.format(
						LicUtils.getString( LicResources.CONSOLE_NOT_INSTALLED ), 
						m_console.getConsoleName()), true );
			}

            // Install the console
			attemptConsoleInstall(false);
			

		}
		else {
			if( m_console.isVersionSupported() == false ) {
				// An upgrade is tried only if the console is Installable and reports its version
				// as upgradable. Otherwise the message tells a newer console apart from an
				// unsupported one.
				if( ( m_console instanceof Installable ) == false ||
					m_console.isVersionUpgradable() == false ) {

					String consolePage = null;
					String message = null;

					if( m_console.getTaskCommand().
							isPropertyExists( ConsoleConstants.CONSOLE_INSTALL_HELP_KEY ) ) 
						consolePage = m_console.getTaskCommand().
								getProperty( ConsoleConstants.CONSOLE_INSTALL_HELP_KEY );

					message = MessageFormat.format(
						LicUtils.getString( m_console.isVersionNewer() ? 
							LicResources.NEWER_CONSOLE_INSTALLED : 
							LicResources.CONSOLE_NOT_SUPPORTED ),
							m_console.getConsoleName() );
					
					HyperLinkDialog.display( message,
						LicUtils.getString( LicResources.IBM_LAUNCH_IN_CONTEXT ),
						consolePage );
		            
		            throw new ClientConsoleException(
		            	MessageFormat.format(
							LicUtils.getString( LicResources.CONSOLE_NOT_INSTALLED ),
							m_console.getConsoleName() ), true );
				}
				attemptConsoleInstall(true);
			}
		}

		// Reached both after a console install and for a console that was already current.
		if( m_console instanceof Installable &&
			m_console.arePluginsSupported() ) { 
			attemptPluginInstall(); 
		} 
	}

	
	/**
	 * If the user wants to attempt to install the console, attempt to install
	 * it. Otherwise, alert the user that the console is not installed and the
	 * method wants to install it.
	 * @param upgrade: passed along this value to do install/upgrade install
	 * @throws ClientConsoleException
	 */
	private void attemptConsoleInstall(boolean upgrade)
	throws ClientConsoleException {

		if( ((Installable)m_console).askInstallConsole(upgrade) ) {
			m_wasInstallAttempted = true;
			if( ((Installable)m_console).install(true) == false ) {
				String message = 
					MessageFormat.format(
						LicUtils.getString(
							m_isInstallOnly ? LicResources.CONSOLE_INSTALL_UNSUCCESSFUL :
											  LicResources.CONSOLE_NOT_LAUNCHED ),
						m_console.getConsoleName() );
				
		        throw new ClientConsoleException( message, false );
			}
            
		    // A pending reboot also stops the launch, even though the install succeeded.
		    if( ((Installable)m_console).isRebootAfterInstall() ) {
		        throw new ClientConsoleException(
		        	"This computer must be rebooted in order to complete the installation.",
		        		false );
		    }
		} else {
            throw new ClientConsoleException( "User chose not to install console.", true );
		} 
	}

	
	/**
	 * If the user wants to attempt to install the plugins, try it. No alert this
	 * time.
	 * @throws ClientConsoleException
	 */
	private void attemptPluginInstall()
	throws ClientConsoleException { 

		// 0 means declined and 2 means nothing to install; any other value installs the plugins.
		switch( ((Installable)m_console).askInstallPlugins() ) {

            case 0: // user declined
                throw new ClientConsoleException( "User chose not to install console plugins.", true );
            
			case 2: // everything already installed and supported
				m_logger.info("All console plug-ins are installed and supported.");
				break;

			default:
	        	m_wasInstallAttempted = true;
	            // false selects the plugin install; the console install passes true.
	            if( ((Installable)m_console).install(false) == false ) {
					String message = 
						MessageFormat.format(
							LicUtils.getString(
								m_isInstallOnly ? LicResources.CONSOLE_INSTALL_UNSUCCESSFUL :
												  LicResources.CONSOLE_NOT_LAUNCHED ),
												  m_console.getConsoleName() );
					
	                    throw new ClientConsoleException( message,
	                    false );
	                }
	
	            if( ((Installable)m_console).isRebootAfterPluginsInstall() ) {
	                throw new ClientConsoleException( "This computer must be rebooted in order to complete the installation.",
	                    false );
	            }
	            break;
	        }
	}
	

    /**
     * Actually sends the command to the console.
     * First, it tries to connect to the pre-existing console, launching it if needed.
     * If key encryption is required, it performs the key agreement first.
     * It then sends the task command and returns the console's response.
     * @return the ExternalTaskResponse sent back by the console
     * @throws ClientConsoleException if the console cannot be reached, was terminated,
     *         or another error occurred
     */
    public ExternalTaskResponse sendCommand() throws ClientConsoleException {
        Socket clientSocket = null;
        ObjectOutputStream os = null;
        ObjectInputStream is = null;
        Object o = null;
		String clientPublicKey = null;

        try {
            clientSocket = connectToConsole();
            if( clientSocket == null ) {
                throw new ClientConsoleException(MessageFormat.format(
											LicUtils.getString(
												LicResources.UNABLE_TO_CONNECT ),
												m_console.getConsoleName() ));
            }

            // The output stream is created first. The console's ObjectInputStream constructor
            // waits for this header, and ours waits for the console's.
            os = new ObjectOutputStream( clientSocket.getOutputStream() );
            is = new ObjectInputStream( clientSocket.getInputStream() );
            // Set before the first readObject so that every reply is filtered.
            is.setObjectInputFilter( ObjectInputFilter.Config.createFilter( RESPONSE_CLASSES ) );

            if( m_console.isKeyEncryptionRequired() ) {
                // Diffie-Hellman Key Agreement
                m_logger.info("Sending Key Agreement command: " + m_console.getKeyCommand());
                os.writeObject( m_console.getKeyCommand() );
                m_logger.info("Waiting for response...");
                o = is.readObject();

				/*
				 * If the key agreement failed, the console answers with an
				 * ExternalTaskResponse instead of a key command.
				 */
                if( o instanceof ExternalTaskResponse ) {
                	return (ExternalTaskResponse) o;
                }

				// Otherwise the reply carries the console's public DH key
                ExternalTaskCommand keyResponse = null;
                keyResponse = (ExternalTaskCommand) o;
                m_logger.info("Received public key information back from console...");
				clientPublicKey = keyResponse.getProperty( ConsoleConstants.PUBLIC_DH_KEY );
				// This must happen before the task command is written, so its fields go out
				// encrypted with the key agreed here.
				m_console.encryptTaskCommand( clientPublicKey );
            }

            m_logger.info("Sending command: " + m_console.getTaskCommand());

            os.writeObject( m_console.getTaskCommand() );
            m_logger.info("Waiting for response...");
            o = is.readObject();
            m_logger.info("Received response...");

			// Any other object type fails the cast and is reported as an internal error.
			return (ExternalTaskResponse) o;
        }
        catch( SocketException e ) {
            m_logger.severe(e.toString());
            throw new ClientConsoleException( MessageFormat.format( 
            		LicUtils.getString( LicResources.EXEC_CONSOLE_TERMINATED ),
            			m_console.getConsoleName() ), ClientConsoleException.GENERAL_ERROR_ID );
        }
        catch( ClientConsoleException e ) {
            m_logger.severe(e.toString());
        	// Rethrown unchanged so the catch below does not replace its message with the
        	// internal-error text.
        	throw e;	
        }
        catch( Exception e ) {
            m_logger.severe(e.toString());
			String errMessage = MessageFormat.format(
				LicUtils.getString(
					LicResources.INTERNAL_ERROR ),
					LicUtils.getLogsDirectory());
			
            throw new ClientConsoleException( errMessage );
        }
        finally {
            if( clientSocket != null && clientSocket.isConnected() ) {
                try {
                    clientSocket.close();
                }
                catch( IOException e ) {
                    m_logger.warning("Unable to close client socket connection: " + e);
                }
            }
        }
    }


    /**
     * Attempts to connect to a pre-existing console by attempting to get a commandServerSocket.
     * If a socket cannot get instantiated, a new console will be instantiated.
     * @return a Socket on which to send commands
     */
    private Socket connectToConsole() throws IOException, ClientConsoleException {
        Socket commandSocket = getCommandSocket();
        // One launch and one retry. If the console still cannot be reached, null leads to
        // UNABLE_TO_CONNECT in sendCommand.
        if( commandSocket == null ) {
            m_console.tryToLaunch();
            commandSocket = getCommandSocket();
        }
        return commandSocket;
    }


    /**
     * Attempts to connect to the console by trying to get an open socket on the
     * console's specified commandServerSocket.
     */
    private Socket getCommandSocket()
    throws IOException, UnknownHostException {
        Socket commandSocket = null;
        try {
            int port;

            // -1 means no receiver port is recorded. The receiver rejects connections whose source
            // is not the loopback address.
            if( ( port = LicUtils.readPort( m_console.getConnectionFileName(), ConsoleConstants.RECEIVER_PORT_TYPE ) ) != -1 ) {
                commandSocket = new Socket( InetAddress.getByName( null ), port ); // connect over loopback only
            }
        }
        catch( ConnectException e ) {
        	/*
        	 * This exception doesn't really mean anything.
        	 * It is simply a hook that lets the sender
        	 * of the command know that he'll need to launch
        	 * a new console.
        	*/
            m_logger.info("ConnectException: need to launch the console");
        }

        return commandSocket;
    }
}
