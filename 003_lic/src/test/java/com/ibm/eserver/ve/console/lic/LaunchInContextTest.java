package com.ibm.eserver.ve.console.lic;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(value = 90, unit = TimeUnit.SECONDS)
class LaunchInContextTest {

    @TempDir
    Path dir;

    @BeforeEach
    void fixture() throws Exception {
        Fixture.dir = dir;
        Files.createDirectories(dir.resolve("home"));
        Files.deleteIfExists(Path.of(LicUtils.getTmpDir(), "console.txt"));
    }

    @AfterEach
    void stopConsoles() {
        ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
    }

    private static void send(String... args) throws ClientConsoleException {
        new ExternalTaskSender().launchTask(args);
    }

    @Test
    void launchesAnInstalledConsoleThenSendsItATaskWithEncryptedFields() throws Exception {
        send("consoleType=Test");
        Fixture.awaitTask("started");
        send("consoleType=Test", "serverName=hmc1", "taskName=t1", "userId=alice", "password=pa ss");
        String task = Fixture.awaitTask("taskName=t1");
        assertTrue(task.contains("userId=alice"), task);
        assertTrue(task.contains("password=pa ss"), task);
        assertTrue(task.contains("encryptedFields=userId,password"), task);
    }

    @Test
    void launchesTheConsoleThroughTheHandshakeWhenNoneAnswers() throws Exception {
        send("consoleType=Test", "serverName=hmc1", "taskName=t2", "userId=bob", "password=pw");
        assertTrue(Fixture.awaitTask("taskName=t2").contains("userId=bob"));
        assertTrue(LicUtils.readPort(Fixture.connectionFile(), 1) > 0, "the agent port of the handshake");
    }

    @Test
    void everyEncryptedFieldDecrypts() throws Exception {
        DHCryptoManager crypto = DHCryptoManager.getInstance();
        crypto.init();
        crypto.generateSecretKey(crypto.getPublicKeyString());
        for (int i = 0; i < 2000; i++) {
            assertEquals("secret" + i, crypto.decrypt(crypto.encrypt("secret" + i)));
        }
    }

    private HttpServer serve(String jarName, String... manifestNames) throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        for (String name : manifestNames) {
            manifest.getEntries().put(name, new Attributes());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes, manifest)) {
            for (String name : new String[] { "console.txt", "other.txt" }) {
                jar.putNextEntry(new JarEntry(name));
                jar.write(("file " + name).getBytes());
            }
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/" + jarName, exchange -> {
            exchange.sendResponseHeaders(200, bytes.size());
            exchange.getResponseBody().write(bytes.toByteArray());
            exchange.close();
        });
        http.start();
        return http;
    }

    @Test
    void installsFromTheDownloadSourceThenLaunches() throws Exception {
        HttpServer http = serve("setup.jar", "console.txt");
        try {
            CompletableFuture<String> confirm = Dialogs.click("Yes", "needs Setup Console, which is not installed");
            send("consoleType=Setup", "taskName=Setup", "downloadSource=http://127.0.0.1:" + http.getAddress().getPort());
            assertTrue(confirm.get().contains("Download size"));
            assertEquals("file console.txt", Files.readString(dir.resolve("home/console.txt")));
            assertFalse(new File(LicUtils.getTmpDir(), "other.txt").exists(), "only the manifest's files are extracted");
            Fixture.awaitTask("started");
        } finally {
            http.stop(0);
        }
    }

    @Test
    void aConsoleThatIsNotInstalledShowsTheHelpLink() throws Exception {
        CompletableFuture<String> dialog = Dialogs.click("Help", "Test Console is not installed")
            .thenCompose(text -> Dialogs.click("OK", "No web browser can be started"))
            .thenCompose(text -> Dialogs.click("OK", "Test Console is not installed"));
        ClientConsoleException e = assertThrows(ClientConsoleException.class, () -> send("consoleType=Missing"));
        assertTrue(e.isQuietExit());
        dialog.get();
    }

    @Test
    void aWebStartConsoleWritesItsJnlpFileAndLaunchesJavaws() throws Exception {
        Path javaHome = dir.resolve("jre");
        Path javaws = javaHome.resolve("bin/javaws");
        Files.createDirectories(javaws.getParent());
        Files.writeString(javaws, "#!/bin/sh\necho \"$@\" > " + dir.resolve("javaws-args.txt") + "\n");
        javaws.toFile().setExecutable(true);
        WebConsole console = new WebConsole(new ExternalTaskCommand(new String[] { "consoleType=Web" }));
        String realHome = System.getProperty("java.home");
        System.setProperty("java.home", javaHome.toString());
        try {
            console.tryToLaunch();
        } finally {
            System.setProperty("java.home", realHome);
        }
        String jnlp = LicUtils.getTmpDir() + "webconsole_.jnlp";
        assertEquals(jnlp, Files.readString(dir.resolve("javaws-args.txt")).trim());
        assertTrue(Files.readString(Path.of(jnlp)).contains("<jnlp codebase=\"http://127.0.0.1/console\""));
    }

    @Test
    void aTaskRefusedByTheConsoleComesBackAsAnErrorDialog() throws Exception {
        new ProcessBuilder(Fixture.receiverCommand().split(" ")).start();
        Fixture.awaitTask("started");
        ClientConsoleException e = assertThrows(ClientConsoleException.class,
            () -> send("consoleType=Test", "serverName=hmc1", "taskName=fail"));
        CompletableFuture<String> dialog = Dialogs.click("OK", "AVETEST01E");
        LicUtils.displayError(e);
        assertEquals("Error AVETEST01E\nThe console refused the task.\n", dialog.get());
    }

    @Test
    void thereIsNoWindowsRegistryHere() {
        assertNull(WinRegUtil.getRegistryNode("SOFTWARE\\IBM", false));
    }
}
