package com.ibm.eserver.ve.console.lic;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

/** 002: install then launch, installOnly, and the help link of a console that is not installed. */
class InstallOnlyTest extends ConsoleTestBase {

    @Test
    void installsFromTheDownloadSourceThenLaunchesAndInstallOnlyFindsItInstalled() throws Exception {
        // Serves setup.jar and console.txt over HTTP on a free local port.
        HttpServer http = Fixture.serve("setup.jar", "console.txt");
        try {
            String source = "downloadSource=http://127.0.0.1:" + http.getAddress().getPort();
            // The watcher starts before send because send blocks while the modal dialog is open.
            CompletableFuture<String> confirm = Dialogs.click("Yes", "Setup Console is not installed");
            send("consoleType=Setup", source);
            assertTrue(confirm.get().contains("Download size"));
            assertEquals("file console.txt", Files.readString(dir.resolve("home/console.txt")));
            assertFalse(new File(LicUtils.getTmpDir(), "other.txt").exists(), "only the manifest's files are extracted");
            Fixture.awaitTask("started");
            assertTrue(new File(LicUtils.getLogsDirectory()).list((folder, name) -> name.endsWith(".log")).length > 0, "the sender logs into its logs folder");
            CompletableFuture<String> again = Dialogs.click("OK", "already installed");
            // The console is now installed, so installOnly just reports that and installs nothing.
            send("consoleType=Setup", source, "installOnly=true");
            assertEquals("Setup Console is already installed.\n", again.get());
        } finally {
            http.stop(0);
        }
    }

    @Test
    void installOnlySaysAFailedInstallCouldNotBeInstalled() throws Exception {
        // Only setup.jar is served. RequiredConsole's image is still missing after its installer
        // ends, so the install counts as failed.
        HttpServer http = Fixture.serve("setup.jar");
        try {
            CompletableFuture<String> confirm = Dialogs.click("Yes", "Setup Console is not installed");
            ClientConsoleException e = assertThrows(ClientConsoleException.class, () -> send("consoleType=Required",
                "downloadSource=http://127.0.0.1:" + http.getAddress().getPort(), "installOnly=true"));
            confirm.get();
            assertEquals("Setup Console could not be installed.", e.getMessage());
        } finally {
            http.stop(0);
        }
    }

    @Test
    void aConsoleThatIsNotInstalledShowsItsHelpLink() throws Exception {
        // Help tries to open the help link and reports that no browser can start. The first dialog
        // then shows again and is closed with OK.
        CompletableFuture<String> dialog = Dialogs.click("Help", "Test Console is not installed")
            .thenCompose(text -> Dialogs.click("OK", "No web browser can be started to show http://127.0.0.1/help.htm"))
            .thenCompose(text -> Dialogs.click("OK", "Test Console is not installed"));
        ClientConsoleException e = assertThrows(ClientConsoleException.class,
            () -> send("consoleType=Missing", "consoleInstallHelp=http://127.0.0.1/help.htm"));
        // Closing the dialog ends the task without any further message.
        assertTrue(e.isQuietExit());
        dialog.get();
    }
}
