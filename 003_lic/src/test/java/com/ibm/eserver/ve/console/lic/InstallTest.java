/*
 * Covers installing a console that is missing, and the dialogs shown when a console can't be
 * installed. The first test serves a jar on loopback with Fixture.serve and arms a click on the
 * confirm dialog. It then sends the command and checks the copied file, the file that was left
 * out, and the receiver's started line. The second test chains three clicks with thenCompose, so
 * each click waits for the one before it, and it expects send to fail with a quiet exit.
 */
package com.ibm.eserver.ve.console.lic;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

/** 003: install then launch, and the help link of a console that is not installed. */
class InstallTest extends ConsoleTestBase {

    @Test
    void installsFromTheDownloadSourceThenLaunches() throws Exception {
        // The jar holds both console.txt and other.txt, but the manifest names only console.txt,
        // and the check on other.txt below relies on that difference.
        HttpServer http = Fixture.serve("setup.jar", "console.txt");
        try {
            // The click is set up before send so that it is already waiting when the confirm
            // dialog appears; confirm completes with the dialog's text.
            CompletableFuture<String> confirm = Dialogs.click("Yes", "needs Setup Console, which is not installed");
            // serve binds port 0, so the port is read back from the running server.
            send("consoleType=Setup", "taskName=Setup", "downloadSource=http://127.0.0.1:" + http.getAddress().getPort());
            assertTrue(confirm.get().contains("Download size"));
            // The text "file console.txt" is what serve wrote into the jar, so finding it in home
            // shows that download, extraction and the install command all ran.
            assertEquals("file console.txt", Files.readString(dir.resolve("home/console.txt")));
            assertFalse(new File(LicUtils.getTmpDir(), "other.txt").exists(), "only the manifest's files are extracted");
            Fixture.awaitTask("started");
        } finally {
            // Stopping with delay 0 frees the port at once, and it runs even when an assertion
            // failed.
            http.stop(0);
        }
    }

    @Test
    void aConsoleThatIsNotInstalledShowsTheHelpLink() throws Exception {
        // Expected order: the not-installed dialog answered with Help, the browser failure
        // acknowledged, then the same not-installed dialog closed with OK.
        CompletableFuture<String> dialog = Dialogs.click("Help", "Test Console is not installed")
            .thenCompose(text -> Dialogs.click("OK", "No web browser can be started"))
            .thenCompose(text -> Dialogs.click("OK", "Test Console is not installed"));
        ClientConsoleException e = assertThrows(ClientConsoleException.class, () -> send("consoleType=Missing"));
        assertTrue(e.isQuietExit());
        // get() waits for the whole chain and rethrows any failure raised in it.
        dialog.get();
    }
}
