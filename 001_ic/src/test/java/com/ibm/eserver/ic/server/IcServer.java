/*
 * Runs the web application for tests: it copies src/main/webapp into a webapp folder under the
 * given directory and serves that copy from an embedded Jetty at /eserver on a loopback port the
 * system chooses. Tests may change files in the copy without touching the sources. get makes one
 * request and folds status, redirect target and body into one string.
 */
package com.ibm.eserver.ic.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/** The Information Center web application, a copy of src/main/webapp, in an embedded Jetty on a free loopback port. */
public class IcServer {

    public final Path webapp;
    public final String base;
    private final Server server;

    public IcServer(Path dir) throws Exception {
        webapp = dir.resolve("webapp");
        try (Stream<Path> files = Files.walk(Paths.get("src/main/webapp"))) {
            // Files.walk yields a directory before its contents, so each folder exists before
            // files are copied into it; going through toString lets the target use the temporary
            // folder's file system.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = webapp.resolve(Paths.get("src/main/webapp").relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // Port 0 lets the system pick a free port, which base reads back after start.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        // Adds annotation processing to the server's configuration list, ahead of the Jetty web
        // XML step.
        Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
            "org.eclipse.jetty.annotations.AnnotationConfiguration");
        WebAppContext context = new WebAppContext(webapp.toString(), "/eserver");
        // Limits container jar scanning to apache-jsp jars, so JSP support is found without
        // scanning the rest of the class path.
        context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + server.getURI().getPort() + "/eserver/";
    }

    public void stop() throws Exception {
        server.stop();
    }

    public static String get(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so a 302 and its Location show up in the answer.
        con.setInstanceFollowRedirects(false);
        // For codes of 400 and up the body is in the error stream, which may be null; then the
        // body is empty.
        InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
        String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        // The answer is the code, then the Location and a space if there is one, then the body,
        // for example 302, the target, then the page.
        return con.getResponseCode() + " " + (con.getHeaderField("Location") == null ? "" : con.getHeaderField("Location") + " ") + body;
    }
}
