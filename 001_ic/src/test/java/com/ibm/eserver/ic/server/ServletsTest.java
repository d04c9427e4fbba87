/*
 * Checks the servlets of the web application over HTTP against one IcServer shared by all tests:
 * the file server with its plain files, lookup redirects, zip archives, fallback language, error
 * pages and path escapes; StartInfoCenter's redirect; the navigation server's serialized answers;
 * and the interactive table search. Some tests write into the server's webapp copy, which changes
 * what later requests see.
 */
package com.ibm.eserver.ic.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ObjectInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServletsTest {

    @TempDir
    static Path dir;
    static IcServer ic;

    @BeforeAll
    static void start() throws Exception {
        ic = new IcServer(dir);
    }

    @AfterAll
    static void stop() throws Exception {
        ic.stop();
    }

    /**
     * The navigation server answers with a Java-serialized Vector, so reading it needs
     * TransferNode on the class path; the query adds the function and its arguments to the fixed
     * release, language and navfile.
     */
    private static Vector nav(String query) throws Exception {
        URL url = new URL(ic.base + "IcNavigationServer?release=HW&language=en_US&navfile=info/icnavx.xml&" + query);
        try (ObjectInputStream in = new ObjectInputStream(url.openStream())) {
            return (Vector) in.readObject();
        }
    }

    @Test
    void fileServerServesFilesRedirectsZipsBackupLanguageAndErrors() throws Exception {
        // Answers begin with the status code, as IcServer.get builds them.
        assertTrue(IcServer.get(ic.base + "HW/en_US/info/icmain.htm").startsWith("200 <html><head><title>Welcome"));
        // the lookup file names info/OldMain.htm
        assertTrue(IcServer.get(ic.base + "HW/en_US/info/OLDMAIN.htm").contains("<title>Welcome"));
        // A zip named after its folder, archive/archive.zip, serves its entries as if they were
        // files of that folder.
        Path archive = ic.webapp.resolve("HW/en_US/info/archive");
        Files.createDirectories(archive);
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(archive.resolve("archive.zip")))) {
            zip.putNextEntry(new ZipEntry("zipped.htm"));
            zip.write("<html>from the zip</html>".getBytes());
        }
        assertEquals("200 <html>from the zip</html>", IcServer.get(ic.base + "HW/en_US/info/archive/zipped.htm"));
        // The German request is answered with the English security page, by way of the fallback
        // language.
        assertTrue(IcServer.get(ic.base + "HW/de_DE/info/security/overview.htm").contains("<title>Security overview"));
        // A missing page gets an HTML not-found page, while a missing .xml gets a bare 404.
        assertTrue(IcServer.get(ic.base + "HW/en_US/info/missing.htm").contains("<title>Page not found"));
        assertTrue(IcServer.get(ic.base + "HW/en_US/info/missing.xml").startsWith("404"));
        // Encoded dot segments must not let a request climb into WEB-INF.
        assertTrue(IcServer.get(ic.base + "HW/en_US/info/%2e%2e/%2e%2e/WEB-INF/web.xml").startsWith("404"));
    }

    @Test
    void startInfoCenterRedirectsToTheIndexPage() throws Exception {
        String answer = IcServer.get(ic.base + "StartInfoCenter?lang=en_US&filename=security/overview.htm");
        // Without a release the redirect goes to HW, and the filename follows index.htm? under
        // info/.
        assertTrue(answer.startsWith("302 " + ic.base + "HW/en_US/index.htm?info/security/overview.htm"), answer);
        // A release holding an encoded backslash is refused with 404.
        assertTrue(IcServer.get(ic.base + "StartInfoCenter?release=%5Cother.example&lang=en_US").startsWith("404"));
    }

    @Test
    void navigationServerAnswersChildrenAndParents() throws Exception {
        // Children of node 1 come back in file order, each with title and filename; Security has
        // children, so its has_kids is true.
        Vector top = nav("function=getchildren&selected=1");
        List<String> titles = new ArrayList<>();
        for (Object o : top) {
            titles.add(((TransferNode) o).getAttribute("title") + "|" + ((TransferNode) o).getAttribute("filename"));
        }
        assertEquals(List.of("Welcome|info/icmain.htm", "Security|info/security/overview.htm", "PDF table search|index.jsp"), titles);
        assertEquals("true", ((TransferNode) top.get(1)).getAttribute("has_kids"));
        // getparent gives the chain of ids from the node up to the root, found by id or by
        // filename; the filename match ignores case, as Profiles.htm finds node 5.
        assertEquals(List.of(5, 3, 1), nav("function=getparent&child_id=5&selected=2"));
        assertEquals(List.of(5, 3, 1), nav("function=getparent&filename=info/security/Profiles.htm&selected=2"));
        assertEquals(List.of(8, 1), nav("function=getparent&filename=index.jsp&selected=2"));
        // An unknown id gives an empty vector rather than an error.
        assertEquals(List.of(), nav("function=getchildren&selected=999"));
        // navfile may not climb out of the language folder.
        assertTrue(IcServer.get(ic.base + "IcNavigationServer?release=HW&language=en_US&navfile=../../WEB-INF/web.xml").startsWith("404"));
    }

    @Test
    void tableServerSetsUpSearchesSortsAndFindsNothing() throws Exception {
        String table = ic.base + "InteractiveTableServer?release=HW&language=en_US";
        // Before setup any request, a search included, answers with a page pointing to
        // function=setup; after setup the bare URL shows the search form.
        assertTrue(IcServer.get(table).contains("function=setup"));
        assertTrue(IcServer.get(table + "&function=search&query=x").contains("function=setup"));
        assertTrue(IcServer.get(table + "&function=setup").contains("<form"));
        assertTrue(IcServer.get(table).contains("<form"));
        // A descending sort on Title puts Security overview before Planning user profiles, and
        // each hit links through openLink with its file; secur misses the welcome topic, while a
        // Topic search for started finds it.
        String sorted = IcServer.get(table + "&function=search&query=secur&field=_all&sort_type=descending&sort_column=Title");
        int security = sorted.indexOf(">Security overview<");
        int planning = sorted.indexOf(">Planning user profiles<");
        assertTrue(security > 0 && planning > security, sorted);
        assertTrue(sorted.contains("openLink('info/security/overview.htm')"));
        assertFalse(sorted.contains("Information Center welcome"));
        assertTrue(IcServer.get(table + "&function=search&field=Topic&query=started").contains(">Information Center welcome<"));
        assertTrue(IcServer.get(table + "&function=search&query=nothing&field=_all").contains("No documents match"));
        Path data = ic.webapp.resolve("HW/en_US/pdf_table_data.xml");
        // The edited data file takes effect only after another setup, which rebuilds what is
        // searched.
        Files.writeString(data, Files.readString(data).replace("Planning user profiles", "Planning group profiles"));
        IcServer.get(table + "&function=setup");
        assertTrue(IcServer.get(table + "&function=search&query=group&field=_all").contains(">Planning group profiles<"));
        // A release of .. is refused with 404.
        assertTrue(IcServer.get(ic.base + "InteractiveTableServer?release=..&language=HW&function=setup").startsWith("404"));
    }
}
