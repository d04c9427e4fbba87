package com.ibm.eserver.ve.console.lic;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class for sending external task commands to the client console.
 */
public class ExternalTaskSender {

    /** copyright statement */
    private static final String PROTECTED_BY_COPYRIGHT = "(C) "
        + "Copyright Sample" + " Vendor" + " 2005";

    /** Run-time created console */
    private ClientConsole console = null;

    /** Logger */
    private static Logger m_logger = Logger.getLogger(ExternalTaskSender.class.getName());

    /** The classes a console's answer is made of: a key command or a response, with its exception. */
    private static final String RESPONSE_CLASSES = "com.ibm.eserver.ve.console.lic.*;java.util.Properties;java.util.Hashtable;java.util.Map$Entry;"
        + "java.lang.Exception;java.lang.Throwable;java.lang.StackTraceElement;java.util.Collections$EmptyList;"
        + "!*";

    static {
        // This runs once when the class loads, so logging is configured before main logs anything.
        LicUtils.initLogging(Thread.currentThread().getContextClassLoader().getResourceAsStream("logging.properties"));
    }

    /**
     * @param args
     *            key value pairs; <code>consoleType</code> selects the
     *            console to use.
     */
    public static void main(final String[] args) {
        ExternalTaskSender sender = new ExternalTaskSender();
        try {
            sender.launchTask(args);
        } catch (ClientConsoleException cce) {
            m_logger.log(Level.SEVERE,
                "Caught ClientConsoleException: " + cce.getMessage(), cce);
            if (!cce.isQuietExit()) {
                LicUtils.displayError(cce);
            }
        }
        // The exit code is 0 even after a failure. The error is reported only through the log and
        // the dialog.
        System.exit(0);
    }

    /**
     * Sets up the console then sends a command to launch the task.
     * @param args Arguments to the sender.
     * @throws ClientConsoleException
     */
    public void launchTask(final String[] args) throws ClientConsoleException {
        m_logger.info("Launching task with args: " + Arrays.asList(args).toString());
        setUpConsole(args);
        // validate the task command
        console.validateCommand();
        // make sure we have the console installed we need
        ensureConsoleInstalled();
        // if no server name just launch the console and quit
        if (!console.getTaskCommand().isPropertyExists(ConsoleConstants.SERVER_NAME_KEY)) {
            // Without a server name no command is sent. The console is only launched.
            console.tryToLaunch();
            return;
        }

        ExternalTaskResponse response = sendCommand();
        if (response.isError()) {
            m_logger.severe(response.getMessage() + "\n"
                + " ExternalTaskCommand: " + console.getTaskCommand());
            // The console's error becomes the exception main logs and, unless quiet, displays.
            throw new ClientConsoleException(response.getError());
        }

        m_logger.info("Command was accepted.");
    }

    /**
     * Get the console being used.
     * @param keyValuePairs Properties arguments from the command line.
     *            <code>consoleType</code> is the only required key.
     * @throws ClientConsoleException
     */
    public void setUpConsole(final String[] keyValuePairs)
            throws ClientConsoleException {
        try {
            m_logger.info("setting up console with args: " + Arrays.asList(keyValuePairs).toString());

            ExternalTaskCommand taskCommand = null;
            // get the command line
            taskCommand = new ExternalTaskCommand(keyValuePairs);

            String consoleType = taskCommand.getProperty(ConsoleConstants.CONSOLE_TYPE_KEY);
            if (consoleType == null) {
                throw new ClientConsoleException(MessageFormat.format(
                    LicUtils.getString(LicResources.MISSING_KEY_MESSAGE),
                    new Object[] { ConsoleConstants.CONSOLE_TYPE_KEY }));
            }

            try {
                // consoleType may be a fully qualified prefix. If "<type>Console" is not found,
                // the type is read as a simple name in ClientConsole's package. For example, "Foo"
                // becomes "<package>.FooConsole".
                Class.forName(consoleType + "Console");
            } catch (ClassNotFoundException cnfe) {
                consoleType = ClientConsole.class.getPackage().getName()
                    + "." + consoleType;
            }
            // The console class needs a public constructor taking an ExternalTaskCommand. Any
            // reflection failure is wrapped in a ClientConsoleException.
            console = (ClientConsole) Class.forName(consoleType
                + "Console").getConstructor(
                new Class[] { ExternalTaskCommand.class }).newInstance(
                new Object[] { taskCommand });
        } catch (Exception e) {
            throw new ClientConsoleException(e);
        }
    }

    /**
     * Check if console we are using is installed.
     * @throws ClientConsoleException
     */
    public void ensureConsoleInstalled() throws ClientConsoleException {
        m_logger.info("Ensuring console is installed: " + console);
        // has to have the console installed!
        if (!console.isInstalled()) {
            // The dialog is shown here, so the exception is quiet and main does not show a second
            // error.
            if (!(console instanceof Installable)) {
                HyperLinkDialog.display(null, MessageFormat.format(
                    LicUtils.getString(LicResources.CONSOLE_NOT_INSTALLED),
                    new Object[] { console.getConsoleName() }), LicUtils
                    .getString(LicResources.IBM_VE_CONSOLE));
                throw new ClientConsoleException(MessageFormat.format(
                    LicUtils.getString(LicResources.CONSOLE_NOT_INSTALLED),
                    new Object[] { console.getConsoleName() }), true);
            }
            // The false argument requests a new install, not an upgrade.
            attemptConsoleInstall(false);
        } else if (!console.isVersionSupported()) {
            if (!(console instanceof Installable)
                || !console.isVersionUpgradable()) {
                HyperLinkDialog.display(null, MessageFormat.format(
                    LicUtils.getString(LicResources.CONSOLE_NOT_SUPPORTED),
                    new Object[] { console.getConsoleName() }), LicUtils
                    .getString(LicResources.IBM_VE_CONSOLE));
                throw new ClientConsoleException(MessageFormat.format(
                    LicUtils.getString(LicResources.CONSOLE_NOT_INSTALLED),
                    new Object[] { console.getConsoleName() }), true);
            }
            // The version is unsupported but upgradable, so an upgrade is attempted.
            attemptConsoleInstall(true);
        }
    }

    /**
     * Attempt to install the console.
     * @param isUpgrade Set to true if upgrading the console.
     * @throws ClientConsoleException
     */
    private void attemptConsoleInstall(final boolean isUpgrade)
            throws ClientConsoleException {
        // ask user if they want to install
        if (!((Installable) console).askInstallConsole(isUpgrade)) {
            // A quiet exception: main logs it but shows no dialog.
            throw new ClientConsoleException("User chose not to install", true);
        }

        // now actually install the console
        ((Installable) console).install();

        // if the install requires a restart then stop here
        if (((Installable) console).isRebootAfterInstall()) {
            // After an install that needs a reboot, no command is sent.
            throw new ClientConsoleException("Console installation requires a PC reboot", true);
        }
    }

    /**
     * Send the command and return the console's response.
     * @return An <code>ExternalTaskResponse</code>
     * @throws ClientConsoleException Exception on client console.
     */
    public ExternalTaskResponse sendCommand() throws ClientConsoleException {
        Socket commandClientSocket = null;
        ObjectOutputStream oos = null;
        ObjectInputStream ois = null;

        try {
            commandClientSocket = connectToConsole();

            // The socket is null when no port was recorded or nothing listened, even after a
            // launch attempt.
            if (commandClientSocket == null) {
                throw new ClientConsoleException("Agent program is unable to connect to receiver Server Socket.");
            }

            // Let's get the command object output stream and send the command
            oos = new ObjectOutputStream(commandClientSocket.getOutputStream());
            // The output stream is created first. Its header is what the receiver's
            // ObjectInputStream constructor waits for. Creating the input stream first would leave
            // both sides waiting for a header.
            ois = new ObjectInputStream(commandClientSocket.getInputStream());
            // Only classes of this package and the listed JDK classes, such as an error response
            // and its exception, can be read.
            ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(RESPONSE_CLASSES));

            if (console.isKeyEncryptionRequired()) {
                m_logger.info("Sending Key Agreement command: " + console.getKeyCommand());
                oos.writeObject(console.getKeyCommand());

                // Wait for result
                m_logger.info("Waiting for response...");
                // The reply is either the console's key command or an error response, for example
                // when the address was rejected.
                Object keyResponse = ois.readObject();

                // An error response ends the exchange
                if (keyResponse instanceof ExternalTaskResponse) {
                    return (ExternalTaskResponse) keyResponse;
                }

                ExternalTaskCommand command = (ExternalTaskCommand) keyResponse;
                m_logger.info("Received public key information back from console...");

                // The fields are encrypted with this key before the task command is written below.
                String publicKeyString = command.getProperty(ConsoleConstants.PUBLIC_DH_KEY);
                // Encrypt required fields
                console.encryptTaskCommand(publicKeyString);
            }
            m_logger.info("Sending command: " + console.getTaskCommand());
            oos.writeObject(console.getTaskCommand());

            // Wait for result                
            m_logger.info("Waiting for response...");
            // The console answers every command with an ExternalTaskResponse, including failures.
            ExternalTaskResponse cmdResponse = (ExternalTaskResponse) ois.readObject();
            m_logger.info("Received response...");

            // return the response
            return cmdResponse;
        } catch (Exception e) {
            // A ClientConsoleException is rethrown as is, so its quiet flag is kept.
            if (e instanceof ClientConsoleException) {
                throw (ClientConsoleException) e;
            } else {
                throw new ClientConsoleException(e);
            }
        } finally {
            // The socket is closed only when it connected.
            if ((commandClientSocket != null) && commandClientSocket.isConnected()) {
                try {
                    commandClientSocket.close();
                } catch (IOException ioe) {
                    // unable to close the socket, just log it
                    m_logger.warning("Unable to close client socket connection: " + ioe);
                }
            }
        }
    }

    /**
     * Connect to the console, launching it first if it is not running.
     * @return Socket connected to the console
     * @throws IOException
     * @throws ClientConsoleException
     */
    private Socket connectToConsole() throws IOException, ClientConsoleException {
        // set initial action to be based on command
        Socket commandSocket = getCommandSocket();
        // if not command socket means no console is running launch it first
        if (commandSocket == null) {
            // not connected so lets try and connect
            console.tryToLaunch();
            // reset the commandSocket
            commandSocket = getCommandSocket();
        }
        // This can still be null when the launch did not bring up a listening receiver.
        return commandSocket;
    }

    /**
     * Get the socket used for the command.
     * @return Command socket.
     * @throws IOException
     * @throws UnknownHostException
     */
    private Socket getCommandSocket() throws IOException, UnknownHostException {
        Socket commandSocket = null;
        // read the console's command port from the connection file
        try {
            int port;
            // -1 means no receiver port is recorded in the connection file.
            if ((port = LicUtils.readPort(console.getConnectionFileName(), ConsoleConstants.RECEIVER_PORT_TYPE)) != -1) {
                commandSocket = new Socket(InetAddress.getByName(null), port);
            }
        } catch (ConnectException ce) {
            // A recorded port with nothing listening means the file is stale. Returning null makes
            // the caller launch the console.
            m_logger.info("ConnectException: need to launch the console");
            // lets just continue so that we can try launching
        }
        return commandSocket;
    }
}
