/*
 * Runs the launch-in-context path end to end against TestReceiver, a separate JVM that appends
 * each task it gets to the fixture's record file, which Fixture.awaitTask polls. The tests cover
 * launching a console and sending it a task, the handshake when no console answers, encryption
 * round trips, Web Start with a fake javaws script, a refused task shown as an error dialog, and
 * logging setup. Tests that change process-wide state (java.home,
 * LaunchExecStep.m_handshakeTimeout, the logging config) put it back in finally blocks.
 */
package com.ibm.eserver.ve.console.lic;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

/** The jobs both versions share; each module adds its own install tests. */
class LaunchInContextTest extends ConsoleTestBase {

    @Test
    void launchesAnInstalledConsoleThenSendsItATaskWithEncryptedFields() throws Exception {
        // The first send only starts the console, and the test waits for the started line before
        // it sends a real task.
        send("consoleType=Test");
        Fixture.awaitTask("started");
        // The values hold a space, backslashes and a non-ASCII character, so the assertions below
        // show that each one arrives unchanged.
        send("consoleType=Test", "serverName=hmc1", "taskName=t1", "userId=alice", "password=pa ss", "path=C:\\temp\\caf\u00e9");
        String task = Fixture.awaitTask("taskName=t1");
        assertTrue(task.contains("userId=alice"), task);
        assertTrue(task.contains("path=C:\\temp\\caf\u00e9"), task);
        assertTrue(task.contains("password=pa ss"), task);
        // The test expects exactly userId and password to be listed as encrypted, in that order.
        assertTrue(task.contains("encryptedFields=userId,password"), task);
    }

    @Test
    void launchesTheConsoleThroughTheHandshakeWhenNoneAnswers() throws Exception {
        send("consoleType=Test", "serverName=hmc1", "taskName=t2", "userId=bob", "password=pw");
        assertTrue(Fixture.awaitTask("taskName=t2").contains("userId=bob"));
        // After the handshake the test expects the connection file to hold a positive agent port.
        assertTrue(LicUtils.readPort(Fixture.connectionFile(), ConsoleConstants.AGENT_PORT_TYPE) > 0, "the agent port of the handshake");
    }

    @Test
    void everyEncryptedFieldDecrypts() throws Exception {
        DHCryptoManager crypto = DHCryptoManager.getInstance();
        // The instance derives its secret key from its own public key, so encrypt and decrypt
        // share one key without a second party.
        crypto.init();
        crypto.generateSecretKey(crypto.getPublicKeyString());
        // 2000 different plaintexts are used so that a failure seen only with some inputs still
        // shows up.
        for (int i = 0; i < 2000; i++) {
            assertEquals("secret" + i, crypto.decrypt(crypto.encrypt("secret" + i)));
        }
    }

    @Test
    void aWebStartConsoleWritesItsJnlpFileAndLaunchesJavaws() throws Exception {
        Path javaHome = dir.resolve("jre");
        Path javaws = javaHome.resolve("bin/javaws");
        Files.createDirectories(javaws.getParent());
        // The fake javaws is a shell script that writes its arguments to javaws-args.txt, so the
        // test can see what it was called with.
        Files.writeString(javaws, "#!/bin/sh\necho \"$@\" > " + dir.resolve("javaws-args.txt") + "\n");
        javaws.toFile().setExecutable(true);
        WebConsole console = new WebConsole(new ExternalTaskCommand(new String[] { "consoleType=Web" }));
        // the toolkit, Swing and the fonts load from java.home: load them before it points at the test's Web Start
        new javax.swing.JLabel(GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()[0].getName()).getPreferredSize();
        String realHome = System.getProperty("java.home");
        // With java.home pointing at the temporary jre, the launch is expected to run the fake
        // bin/javaws.
        System.setProperty("java.home", javaHome.toString());
        try {
            console.tryToLaunch();
            String jnlp = LicUtils.getTmpDir() + "webconsole_.jnlp";
            assertEquals(jnlp, Files.readString(dir.resolve("javaws-args.txt")).trim());
            // The codebase checked here is the first of WebConsole's format objects.
            assertTrue(Files.readString(Path.of(jnlp)).contains("<jnlp codebase=\"http://127.0.0.1/console\""));
            // The fake javaws only echoes its arguments and starts no console, so a 1000 ms
            // timeout lets the second launch fail quickly, with javaws named in the message.
            LaunchExecStep.m_handshakeTimeout = 1000;
            ClientConsoleException e = assertThrows(ClientConsoleException.class,
                () -> new WebConsole(new ExternalTaskCommand(new String[] { "consoleType=Web", "serverName=hmc1" })).tryToLaunch());
            assertTrue(e.getMessage().contains("javaws"), e.getMessage());
        } finally {
            // Sets the timeout back to 300000 ms, which is five minutes.
            LaunchExecStep.m_handshakeTimeout = 5 * 60 * 1000;
            System.setProperty("java.home", realHome);
        }
    }

    @Test
    void aTaskRefusedByTheConsoleComesBackAsAnErrorDialog() throws Exception {
        // Starts a receiver directly; splitting the command on spaces only works while java.home
        // and the class path contain no spaces.
        new ProcessBuilder(Fixture.receiverCommand().split(" ")).start();
        Fixture.awaitTask("started");
        // Opening and closing a socket on the receiver port without sending anything checks that
        // the receiver survives a dropped connection and still takes the next task.
        new Socket("127.0.0.1", LicUtils.readPort(Fixture.connectionFile(), ConsoleConstants.RECEIVER_PORT_TYPE)).close();
        send("consoleType=Test", "serverName=hmc1", "taskName=afterADroppedConnection");
        Fixture.awaitTask("afterADroppedConnection");
        ClientConsoleException e = assertThrows(ClientConsoleException.class,
            () -> send("consoleType=Test", "serverName=hmc1", "taskName=fail"));
        // AVETEST01E is the code TestReceiver throws for the task named fail; the dialog is
        // expected to read "Error", the code, then the message, each on its own line.
        CompletableFuture<String> dialog = Dialogs.click("OK", "AVETEST01E");
        LicUtils.displayError(e);
        assertEquals("Error AVETEST01E\nThe console refused the task.\n", dialog.get());
    }

    @Test
    void aLoggingConfigWithoutAFileHandlerIsTaken() throws Exception {
        try {
            // A config with only a console handler must load without error, and the finally block
            // reloads the class path logging.properties for later tests.
            LicUtils.initLogging(new ByteArrayInputStream("handlers=java.util.logging.ConsoleHandler\n".getBytes()));
        } finally {
            LicUtils.initLogging(LicUtils.class.getResourceAsStream("/logging.properties"));
        }
    }
}
