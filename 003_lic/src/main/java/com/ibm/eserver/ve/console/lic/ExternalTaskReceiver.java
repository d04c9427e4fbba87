package com.ibm.eserver.ve.console.lic;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * Abstract class for receiving and running a command.
 */

public abstract class ExternalTaskReceiver implements Runnable {

    /** copyright statement */
    private static final String PROTECTED_BY_COPYRIGHT = "(C) "
        + "Copyright Sample" + " Vendor" + " 2005";

    /** Socket used for commands */
    private ServerSocket m_commandServerSocket = null;

    /** Thread for accepting command socket connections */
    private Thread m_commandThread = null;

    /** Cleanly shutting down */
    private boolean m_bClosing = false;

    /** Crypto Manager for managing encryption keys */
    private DHCryptoManager m_cryptoManager = DHCryptoManager.getInstance();

    /** Reference to the connection tracking file. */
    private File m_connectionFile = null;

    /**
     * Create a new receiver.
     * @param connectionFileName The name of the file that the ports are logged
     * to.
     */
    public ExternalTaskReceiver(final String connectionFileName) {
        // This is the readPort value for "no agent port recorded". The handshake is then skipped.
        final int NO_HANDSHAKE = -1;

        // first step we open the command port and record it
        try {
            // open up the socket connection for commands
            m_commandServerSocket = new ServerSocket(0);
            m_connectionFile = new File(connectionFileName);
            LicUtils.writePort(connectionFileName,
                ConsoleConstants.RECEIVER_PORT_TYPE, m_commandServerSocket.getLocalPort());
            // The thread starts only after the port is in the file. As a daemon thread it does not
            // keep the JVM alive.
            m_commandThread = new Thread(this, "Command Thread");
            m_commandThread.setDaemon(true);
            // startup the command thread
            m_commandThread.start();
        } catch (IOException ioe) {
            // Construction still goes on to the handshake when the command socket could not be
            // opened.
            ioe.printStackTrace();
        }

        // second step we notify anything waiting on this console
        int waitPort = LicUtils.readPort(connectionFileName,
            ConsoleConstants.AGENT_PORT_TYPE);

        // Connecting and closing at once is the only signal. It tells a waiting agent that the
        // command port is already recorded.
        if (waitPort != NO_HANDSHAKE) {
            try {
                Socket waitClientSocket = new Socket(InetAddress.getByName(null), waitPort);
                // close the connection we didn't want anything to happen just a handshake
                waitClientSocket.close();
            } catch (IOException ioe) {
                // a failed handshake is ignored
            }
        }
    }

    /**
     * Run method creates a server socket to wait for commands and acts
     * on them as they come in.
     */
    public void run() {
        while (!isBClosing()) {
            try {
                // wait for a command connection
                Socket commandClientSocket = m_commandServerSocket.accept();
                try {
                    // if we are not cleanly closing we go ahead and process the command
                    if (!isBClosing()) {
                        handleCommand(commandClientSocket);
                    }
                } finally {
                    // then clean up our socket connection
                    commandClientSocket.close();
                }
            } catch (IOException ioe) {
                // A failure on one connection is only logged, and the loop goes on accepting.
                ioe.printStackTrace();
                // a failed connection ends only itself; a closed server socket ends the loop
                if (m_commandServerSocket.isClosed()) {
                    return;
                }
            }
        }
    }

    /**
     * Decrypts the command, if it contains the key encryptedFields.  If it doesn't , 
     * it returns the command unmodified.
     * 
     * @param taskCommand <code>ExternalTaskCommand</code> which may contain encryption
     * @return An <code>ExternalTaskCommand</code> with the listed fields decrypted.
     * @throws ExternalTaskException Exception in encrypted fields key and properties
     */
    private ExternalTaskCommand decryptCommand(final ExternalTaskCommand taskCommand)
    throws ExternalTaskException {
        ExternalTaskCommand command;
        // first we need to decrypt our message
        if (taskCommand.isPropertyExists(ConsoleConstants.ENCRYPTED_FIELDS_KEY)) {
            // get the list of fields that have been encrypted
            String keys[] = taskCommand.getProperty(ConsoleConstants.ENCRYPTED_FIELDS_KEY).split(",");
            // retrieve all of the properties
            Properties props = taskCommand.toProperties();
            // for each key (field) get the value and decrypt it
            for (int i = 0; i < keys.length; i++) {
                if (taskCommand.isPropertyExists(keys[i])) {
                    try {
                        // Values are decrypted in a copy, so taskCommand is not changed. Any
                        // decryption failure becomes an ExternalTaskException carrying only the
                        // message.
                        props.setProperty(keys[i], m_cryptoManager.decrypt(props.getProperty(keys[i])));
                    } catch (Exception e) {
                        throw new ExternalTaskException(e.getMessage());
                    }
                }
            }
            // The rebuilt command always has COMMAND_TYPE.
            command = new ExternalTaskCommand(props);
        } else {
            command = taskCommand;
        }
        return command;
    }
    
    /**
     * Handle incoming commands.
     * @param clientSocket Socket to listen on.
     * @throws IOException I/O exception on handle command.
     */
    private void handleCommand(final Socket clientSocket)
            throws IOException {
        // setup the input stream from the client
        ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
        // only the classes that make up an ExternalTaskCommand are read
        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
            "com.ibm.eserver.ve.console.lic.ExternalTaskCommand;java.util.Properties;java.util.Hashtable;java.util.Map$Entry;!*"));
        // setup the output stream from the client
        ObjectOutputStream oos = new ObjectOutputStream(clientSocket.getOutputStream());
        // Both streams exist before the address check, so a rejected peer still gets an error
        // response. The ObjectInputStream above waits for the sender's stream header, which the
        // sender writes first.
        try {
            // Only connections from the loopback address are accepted.
            if (!InetAddress.getByName(null).equals(clientSocket.getInetAddress())) {
                throw new ExternalTaskException("ExternalTaskCommands from other machines are not allowed");
            }
            // get incoming object and cast as ExternalTaskCommand
            ExternalTaskCommand command = (ExternalTaskCommand) ois.readObject();
            // now process key agreement if indicated
            if (command.getType() == ExternalTaskCommand.KEY_AGREEMENT_TYPE) {
                // The peer's public key sets up the manager before this side's public key is
                // produced. The reply is written before the next read because the sender waits for
                // it.
                m_cryptoManager.init(command.getProperty(ConsoleConstants.PUBLIC_DH_KEY));
                Properties props = new Properties();
                // send the public key
                props.setProperty(ConsoleConstants.PUBLIC_DH_KEY, m_cryptoManager.getPublicKeyString());
                // write the response back
                oos.writeObject(new ExternalTaskCommand(props, ExternalTaskCommand.KEY_AGREEMENT_TYPE));
                // The shared secret comes from the peer's key. The encrypted command then follows
                // on the same connection.
                m_cryptoManager.generateSecretKey(command.getProperty(ConsoleConstants.PUBLIC_DH_KEY));
                // now wait for encrypted command
                command = (ExternalTaskCommand) ois.readObject();
                // Decrypt command
                if (command.isPropertyExists(ConsoleConstants.ENCRYPTED_FIELDS_KEY)) {
                   // Only the fields named in the encrypted-fields list are decrypted.
                   command = decryptCommand(command);
                }
            }
            // have to launch the task
            launchExternalTask(command);
            // write the response back
            oos.writeObject(new ExternalTaskResponse());
        } catch (Exception e) {
            // set the error here
            ExternalTaskException ete
                    = (e instanceof ExternalTaskException)
                    ? (ExternalTaskException) e
                    : new ExternalTaskException(e.getMessage());
            // Every failure, including a rejected address, goes back as a response instead of
            // escaping. run() then closes the socket.
            ExternalTaskResponse response = new ExternalTaskResponse(ete);
            // write the response back
            oos.writeObject(response);
        }
    }

    /**
     * Intialize and Launch an external program.
     * @param taskCommand The command from the console containing all the
     * information needed to initialize the external task.
     * @throws ExternalTaskException Exception thrown on failure to launch the
     * task.
     */
    protected abstract void launchExternalTask(final ExternalTaskCommand taskCommand)
    throws ExternalTaskException;

    /**
     * Close all sockets.
     */
    public void close() {
        // The flag is set before the wake-up connection, so run() discards that connection and
        // leaves its loop.
        setClosing(true);
        if (m_commandServerSocket == null) {
            return;
        }
        try {
            // Connecting to our own port unblocks accept(). join() then waits for the command
            // thread to finish before the server socket closes.
            Socket commandClientSocket = new Socket(InetAddress.getByName(null),
                                                    m_commandServerSocket.getLocalPort());
            commandClientSocket.close();
            m_commandThread.join();
            m_commandServerSocket.close();
            // Removing the file keeps senders from finding a port that no longer listens.
            m_connectionFile.delete();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells objects if we are attempting to cleanly shut down.
     */
    private synchronized boolean isBClosing() {
        return m_bClosing;
    }

    /**
     * Set whether we are attempting to cleanly shut down.
     * @param b
     */
    private synchronized void setClosing(final boolean b) {
        m_bClosing = b;
    }
}
