/*
 * Gives each console test its own temporary folder, published through the static Fixture.dir with
 * a home subfolder, and deletes console.txt in the launcher's temporary directory first so earlier
 * runs leave nothing behind. Each test may run 90 seconds at most.
 */
package com.ibm.eserver.ve.console.lic;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** A fresh fixture folder for each test; the consoles it started are stopped after it. */
@Timeout(value = 90, unit = TimeUnit.SECONDS)
abstract class ConsoleTestBase {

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
        // Every process this JVM started is asked to end; destroy does not wait for them to exit.
        ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
    }

    static void send(String... args) throws ClientConsoleException {
        new ExternalTaskSender().launchTask(args);
    }
}
