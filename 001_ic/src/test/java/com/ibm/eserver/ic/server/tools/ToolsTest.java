/*
 * Runs the offline tools on small inputs in a fresh temporary folder per test: XMLIndexer builds a
 * Lucene index from table data as the webapp's pdf_table.xml describes it, XML2Text flattens a
 * navigation XML into the angle-bracket text format, and DB2XML and XML2DB move a table to XML and
 * back through a JDBC driver loaded by class name.
 */
package com.ibm.eserver.ic.server.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolsTest {

    /**
     * The table description that the indexing and database tests share.
     */
    private static final String DESC = "src/main/webapp/WEB-INF/pdf_table.xml";

    @TempDir
    Path dir;

    /**
     * Parses the query with InteractiveTableAnalyzer, the analyzer the table search uses, against
     * the given default field.
     */
    private static Hits search(String index, String query, String field) throws Exception {
        return new IndexSearcher(index).search(QueryParser.parse(query, field, new InteractiveTableAnalyzer()));
    }

    @Test
    void xmlIndexerIndexesCellValuesAndTextIntoEveryColumnAndAll() throws Exception {
        // One row whose Title is cell text while Topic and filename are value attributes; a word
        // from Title or Topic must find it through _all, stored fields come back unchanged, and
        // show_all must hold true.
        Path data = dir.resolve("data.xml");
        Files.writeString(data, "<table-data><row><cell column=\"Title\">Planning the network</cell>"
            + "<cell column=\"Topic\" value=\"Networking\"/><cell column=\"filename\" value=\"info/net.htm\"/></row></table-data>");
        String index = dir.resolve("index").toString();
        new XMLIndexer(DESC, data.toString(), index);
        Hits all = search(index, "planning", "_all");
        assertEquals(1, all.length());
        Document doc = all.doc(0);
        assertEquals("Networking", doc.get("Topic"));
        assertEquals("info/net.htm", doc.get("filename"));
        assertEquals(1, search(index, "networking", "_all").length());
        assertEquals(1, search(index, "true", "show_all").length());
    }

    @Test
    void xml2TextWritesTheTreeWithLevelsAndUrls() throws Exception {
        // Levels follow nesting, the package at 1 and its articles at 2, and filenames are written
        // as the XML has them, ../ included.
        Path info = dir.resolve("info");
        Files.createDirectories(info.resolve("security"));
        Files.writeString(info.resolve("nav.xml"), "<icview><package descfile=\"main.htm\"><title>Top</title>"
            + "<article filename=\"security/a.htm\"><title>A</title></article>"
            + "<article filename=\"../index.jsp\"><title>Search</title></article></package></icview>");
        new XML2Text(info.toString(), "nav.xml", "nav.txt");
        assertEquals(List.of("<1><Top><main.htm>", "<2><A><security/a.htm>", "<2><Search><../index.jsp>"),
            Files.readAllLines(info.resolve("nav.txt")));
    }

    @Test
    void db2xmlThenXml2dbOnTheReplacementDriver() throws Exception {
        System.setProperty("db2.h2.dir", dir.toString());
        Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
        try (Connection con = DriverManager.getConnection("jdbc:db2:uttools", "dbuser", "<password>");
             Statement st = con.createStatement()) {
            st.execute("CREATE TABLE PDFS (Title VARCHAR(200), Topic VARCHAR(100), filename VARCHAR(200))");
            st.execute("CREATE TABLE COPY (Title VARCHAR(200), Topic VARCHAR(100), filename VARCHAR(200))");
            // An ampersand, quotes and angle brackets test escaping: DB2XML writes & as &amp; in
            // the value attribute, and XML2DB must give back the exact text.
            st.execute("INSERT INTO PDFS VALUES ('Audit & logging', 'Security', 'info/audit.htm')");
            st.execute("INSERT INTO PDFS VALUES ('Backup \"<daily>\"', 'Storage', 'info/backup.htm')");
        }
        Path out = dir.resolve("out.xml");
        new DB2XML(DESC, "PDFS", out.toString());
        assertTrue(Files.readString(out).contains("<cell column=\"Title\" value=\"Audit &amp; logging\" />"));
        new XML2DB(DESC, "COPY", out.toString());
        try (Connection con = DriverManager.getConnection("jdbc:db2:uttools", "dbuser", "<password>");
             ResultSet rs = con.createStatement().executeQuery("SELECT Title, filename FROM COPY ORDER BY Title")) {
            assertTrue(rs.next());
            assertEquals("Audit & logging", rs.getString(1));
            assertEquals("info/audit.htm", rs.getString(2));
            assertTrue(rs.next());
            assertEquals("Backup \"<daily>\"", rs.getString(1));
        }
    }
}
