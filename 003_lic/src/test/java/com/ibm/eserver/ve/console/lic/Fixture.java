package com.ibm.eserver.ve.console.lic;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** The test consoles' folder: connection file, the receiver's record of tasks, the install home. */
class Fixture {

    static Path dir;

    static String connectionFile() {
        return dir.resolve("console.properties").toString();
    }

    static Path tasks() {
        return dir.resolve("tasks.txt");
    }

    /** The java command that runs TestReceiver on this class path. */
    static String receiverCommand() {
        return new File(System.getProperty("java.home"), "bin/java") + " -cp " + System.getProperty("java.class.path")
            + " " + TestReceiver.class.getName() + " " + connectionFile() + " " + tasks();
    }

    /** Waits (20 s at most) for the receiver's record to hold a line with the text. */
    static String awaitTask(String text) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (Files.exists(tasks())) {
                for (String line : (List<String>) Files.readAllLines(tasks())) {
                    if (line.contains(text)) {
                        return line;
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("the receiver got no task with " + text);
    }
}
