package com.ibm.eserver.ve.console.lic;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This class is used to receive commands on the console side
 * which were sent by the client's console.
 * ExternalTaskReceiver listens on a port that it records in the connection file;
 * as soon as a command has been received it launches the taskLauncher with the parameters given in the command
 */
public abstract class ExternalTaskReceiver implements Runnable {
    private ServerSocket m_commandServerSocket = null;
    private Thread m_commandThread = null;
    private File m_connectionFile = null;
    private boolean m_bClosing = false;
    private DHCryptoManager m_cryptoManager = DHCryptoManager.getInstance();

    /**
     * ExternalTaskReceiver constructor.
     * Opens a server socket on a free port and records that port in the connection file.
     */
    public ExternalTaskReceiver( String connectionFileName ) {
        try {
            // Port 0 lets the system pick a free port. writePort records it in the connection file
            // so the sender can find it.
            m_commandServerSocket = new ServerSocket( 0 );
            m_connectionFile = new File( connectionFileName );
            LicUtils.writePort( connectionFileName, ConsoleConstants.RECEIVER_PORT_TYPE, m_commandServerSocket.getLocalPort() );
            m_commandThread = new Thread( this, "Command Thread" );
            // A daemon thread, so a pending accept() does not keep the VM running.
            m_commandThread.setDaemon( true );
            m_commandThread.start();
        }
        catch( IOException e ) {
            // The object still exists after this failure. With no server socket, close() returns
            // at once.
            e.printStackTrace();
        }

		// Briefly connect to the server port recorded in the connection file, if any.
		int serverPort = 
			LicUtils.readPort(connectionFileName, ConsoleConstants.AGENT_PORT_TYPE);
		// -1 means no agent port is recorded. The connection is closed at once and nothing is sent
		// on it.
		if(serverPort != -1) {
			try {
				new Socket(InetAddress.getByName(null), serverPort).close();
			}
			catch(IOException e) {
				// No server listening is not an error here.
			}
		}
    }


    /**
     * Main thread of the ExternalTaskReceiver.
     * Listens for incoming connections via the accept() method,
     * when a connection has been accepted,
     * it receives the command from the client and launches the taskLauncher.
     */
    public void run() {
        Socket clientSocket = null;
        while( isClosing() == false ) {
            try {
                clientSocket = m_commandServerSocket.accept();
                try {
                    // close() wakes a blocked accept() by connecting to it. The flag is checked
                    // again so that this connection is closed without being handled.
                    if( isClosing() == false ) { // make sure we don't send launchExtrernalTask() if we're closing
                        handleCommand( clientSocket );
                    }
                }
                finally {
                    // Closed even when handleCommand throws.
                    clientSocket.close();
                }
            }
            catch( IOException e ) {
                e.printStackTrace();
                // Only a closed server socket ends the loop. An I/O error from a single client
                // leaves it listening.
                if( m_commandServerSocket.isClosed() ) {
                    break;
                }
            }
        }
    }


    //--------------------------------------------------------------------------   
	/**
	 * Decrypts the fields listed in the 'encryptedFields' property using the crypto
	 * manager.
	 * @param command: the command to decrypt
	 * @return ExternalTaskCommand: decrypted command
	 * @throws ExternalTaskException: If crypto manager throws an exception, this method catches it
	 * 	and throws this exception instead.
	 */ 
    private ExternalTaskCommand decryptCommand( ExternalTaskCommand command )
    throws ExternalTaskException {
    	ExternalTaskCommand temp;
        if( command.isPropertyExists( ConsoleConstants.ENCRYPTED_FIELDS_KEY ) ) {
            // Names are split on "," without trimming, so "a, b" looks up " b". Listed names that
            // are absent are skipped.
            String[] fields = ( command.getProperty( ConsoleConstants.ENCRYPTED_FIELDS_KEY ) ) .split( "," );
            Properties props = command.toProperties();
            for( int i = 0; i < fields.length; i++ ) {
                if( command.isPropertyExists( fields[i] ) ) {
                    try {
						// Decryption works on a copy, and one failing field aborts the whole
						// command.
						props.setProperty( fields[i],
								m_cryptoManager.decrypt( props.getProperty( fields[i] ) ) );
                    }
                    catch( Exception e ) {
                    	throw new ExternalTaskException( e.getMessage() );
                    }
				}
            }
            // The rebuilt command is always COMMAND_TYPE.
            temp = new ExternalTaskCommand( props );
        }
        else {
        	temp = command;
        }

        return temp;
    }

	/**
	 * Reads a command from the socket, performs the key agreement if requested,
	 * launches the task and writes back an ExternalTaskResponse.
	 * @param socket the accepted client connection
	 * @throws IOException if the streams cannot be opened or written
	 */
    private void handleCommand( Socket socket ) 
	throws IOException {
        // The ObjectInputStream constructor blocks until the peer's stream header arrives. The
        // sender creates its output stream first, so this order cannot deadlock; creating the
        // input stream first on both sides would.
        ObjectInputStream is = openCommandStream( socket.getInputStream() );
        ObjectOutputStream os = new ObjectOutputStream( socket.getOutputStream() );
        ExternalTaskCommand command = null;
        ExternalTaskException ete = null;
        
        Properties props = null;
        try {
            //Verify that the sender is localhost
            InetAddress localhost = InetAddress.getByName(null);
            // Checked before readObject, so nothing from another host is deserialized.
            // getByName(null) gives the loopback address.
            if(localhost.equals(socket.getInetAddress()) == false) {
            	throw new ExternalTaskException("ExternalTaskCommands from other machines are not allowed");
            }

            command = (ExternalTaskCommand) is.readObject();

			/*
			 DH Key Agreement request:
				- initialize the crypto manager with the sender's public DH key;
				- send our public DH key back;
				- generate the secret key from the sender's public DH key;
				- read the actual command and decrypt its encrypted fields.
			 */
            if( command.getType() == ExternalTaskCommand.KEY_AGREEMENT_TYPE ) {
				String tempKey = command.getProperty(ConsoleConstants.PUBLIC_DH_KEY);

                // init and send m_cryptoManager public key back
                m_cryptoManager.init( tempKey );
                props = new Properties();
                props.setProperty( ConsoleConstants.PUBLIC_DH_KEY, m_cryptoManager.getPublicKeyString() );
                os.writeObject( new ExternalTaskCommand( props, ExternalTaskCommand.KEY_AGREEMENT_TYPE ) );

				m_cryptoManager.generateSecretKey( command.getProperty( ConsoleConstants.PUBLIC_DH_KEY ) );

                // continue after Key Agreement protocol
                command = (ExternalTaskCommand) is.readObject();

                // A command without the encrypted-fields list is used as received.
                if( command.isPropertyExists( ConsoleConstants.ENCRYPTED_FIELDS_KEY ) ) {
                    command = decryptCommand( command );
                }
            }
            
            // A command sent without key agreement is launched as it arrived.
            launchExternalTask( command );
            os.writeObject( new ExternalTaskResponse() );
        }
        catch( Exception e ) {
        	// Our own exceptions are sent back as they are; any other
        	//	exception is wrapped in a new ExternalTaskException with
        	//	its message. Either way it goes back in the response.
        	ete = ( (e instanceof ExternalTaskException)
        			? (ExternalTaskException) e
    				: new ExternalTaskException(e.getMessage()) );
            // Every path writes exactly one response. If this write fails, the IOException goes up
            // to run().
            os.writeObject( new ExternalTaskResponse(ete) );
        }
    }


    /**
     * Opens an object stream that only resolves the classes making up an
     * ExternalTaskCommand.
     */
    private static ObjectInputStream openCommandStream( InputStream in ) throws IOException {
        return new ObjectInputStream( in ) {
            protected Class resolveClass( ObjectStreamClass desc )
            throws IOException, ClassNotFoundException {
                String name = desc.getName();
                // Properties extends Hashtable, so both names are needed, and strings need no
                // class lookup. Anything else fails with InvalidClassException, which is sent back
                // as an error response.
                if( !name.equals( ExternalTaskCommand.class.getName() )
                        && !name.equals( Properties.class.getName() )
                        && !name.equals( Hashtable.class.getName() ) ) {
                    throw new InvalidClassException( name, "Unexpected class in command stream" );
                }
                return super.resolveClass( desc );
            }
        };
    }


    /**
     * Launches an external taskLauncher with the given command.
     * @param command the ExternalTaskCommand containing the parameters given
     * 			to the taskLauncher
     */
    protected abstract void launchExternalTask( ExternalTaskCommand command )
    throws ExternalTaskException;


    /**
     * Closes down the ExternalTaskReceiver.
     * We connect to our own server socket to wake up the accept loop,
     * wait for the command thread to end, then close the socket and delete
     * the connection file.
     */
    public void close() {
        Socket dummy;
        // Set before waking the thread, so it sees the flag as soon as accept() returns.
        setClosing( true );
        if( m_commandServerSocket == null ) {
            return;
        }
        try {
            dummy = new Socket( InetAddress.getByName( null ), m_commandServerSocket.getLocalPort() );
            dummy.close();
            // This also waits for a command that is already being handled. The server socket is
            // closed only after the loop has ended.
            m_commandThread.join(); // wait for receiver to see our socket connection
            m_commandServerSocket.close();
            m_connectionFile.delete();
        }
        catch( UnknownHostException e ) {
            e.printStackTrace();
        }
        catch( IOException e ) {
            e.printStackTrace();
        }
        catch( InterruptedException e ) {
            e.printStackTrace();
        }
    }


    /**
     * The flag is written by the caller of close() and read by the command thread; synchronized
     * makes the write visible across them.
     */
    private synchronized boolean isClosing() {
        return m_bClosing;
    }


    private synchronized void setClosing( boolean b ) {
        m_bClosing = b;
    }
}
