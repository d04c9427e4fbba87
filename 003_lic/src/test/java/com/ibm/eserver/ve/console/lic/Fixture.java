package com.ibm.eserver.ve.console.lic;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/** The test consoles' folder: connection file, the receiver's record of tasks, the install home. */
class Fixture {

    /**
     * Every path below resolves against this folder, so it must be set before any of them is
     * called.
     */
    static Path dir;

    static String connectionFile() {
        return dir.resolve("console.properties").toString();
    }

    static Path tasks() {
        return dir.resolve("tasks.txt");
    }

    /** The java command that runs TestReceiver on this class path. */
    static String receiverCommand() {
        // One test splits this command on single spaces, so no path in it may contain a space.
        return new File(System.getProperty("java.home"), "bin/java") + " -cp " + System.getProperty("java.class.path")
            + " " + TestReceiver.class.getName() + " " + connectionFile() + " " + tasks();
    }

    /** Waits (20 s at most) for the receiver's record to hold a line with the text. */
    static String awaitTask(String text) throws Exception {
        // Polls every 100 ms, about 200 reads in all. The record may not exist yet, because the
        // receiver creates it with its first write.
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

    /** Serves an install image on loopback: console.txt and other.txt, the manifest naming the given entries. */
    static HttpServer serve(String jarName, String... manifestNames) throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        for (String name : manifestNames) {
            manifest.getEntries().put(name, new Attributes());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes, manifest)) {
            for (String name : new String[] { "console.txt", "other.txt" }) {
                jar.putNextEntry(new JarEntry(name));
                // Each entry holds "file " and its name, so console.txt holds "file console.txt",
                // which InstallTest reads back.
                jar.write(("file " + name).getBytes());
            }
        }
        // Port 0 lets the system pick a free port. Callers read it through getAddress.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/" + jarName, exchange -> {
            // The body length is known beforehand, so it is sent with a fixed length rather than
            // chunked.
            exchange.sendResponseHeaders(200, bytes.size());
            exchange.getResponseBody().write(bytes.toByteArray());
            exchange.close();
        });
        http.start();
        return http;
    }
}
