/*
 * Exercises the navigation code against the sample tree under src/main/webapp/HW/en_US: the text,
 * XML and servlet loaders, the node component's measuring and right-to-left painting, and the
 * applet's page calls, display modes, breadcrumbs and preferences. One IcServer is started before
 * all tests and stopped after them, and it serves the servlet loader. The applet tests run
 * IcClient inside AppletHost, whose window object and recorded calls show what the applet did to
 * the page.
 */
package com.ibm.eserver.ic.navigation;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.eserver.ic.JHShowICPage;
import com.ibm.eserver.ic.server.IcServer;
import com.ibm.eserver.ic.server.XMLNavigationReader;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.AppletHost;

class NavigationTest {

    @TempDir
    static Path dir;
    static IcServer ic;
    /**
     * A file: URL ending in a slash, so relative paths such as info/icusernav.txt resolve inside
     * the sample language folder; applet() also hands it to AppletHost.start as the applet's URL.
     */
    static final String SAMPLE = "file:" + Paths.get("src/main/webapp/HW/en_US").toAbsolutePath() + "/";

    @BeforeAll
    static void start() throws Exception {
        ic = new IcServer(dir);
    }

    @AfterAll
    static void stop() throws Exception {
        ic.stop();
    }

    /**
     * Casts each element to NavigationNode, so a vector holding anything else fails with
     * ClassCastException; the order is kept, which the list assertions rely on.
     */
    private static List<String> texts(Vector nodes) {
        List<String> texts = new ArrayList<>();
        for (Object node : nodes) {
            texts.add(((NavigationNode) node).getText());
        }
        return texts;
    }

    /**
     * Parameters come as name, value pairs, so an odd count throws ArrayIndexOutOfBoundsException
     * on the last name; the applet is hosted at 300 by 400.
     */
    private static IcClient applet(String... nameValues) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            params.put(nameValues[i], nameValues[i + 1]);
        }
        return (IcClient) AppletHost.start(IcClient.class.getName(), new URL(SAMPLE), 300, 400, params).applet;
    }

    /**
     * The applet's context is the AppletHost itself, so this cast exposes its window and call log.
     */
    private static AppletHost host(IcClient applet) {
        return (AppletHost) applet.getAppletContext();
    }

    /**
     * The root's first child is the top entry; Security sits at level 2, and its URL is its file
     * resolved against SAMPLE.
     */
    @Test
    void textLoaderBuildsTheTreeWithLevelsAndUrls() {
        TextNavigationLoader loader = new TextNavigationLoader(SAMPLE, SAMPLE + "info/icusernav.txt");
        loader.loadNavigation();
        NavigationNode top = (NavigationNode) loader.getRootNode().getChildren().get(0);
        assertEquals("Hardware Information Center", top.getText());
        assertEquals(List.of("Welcome", "Security", "PDF table search"), texts(top.getChildren()));
        NavigationNode security = (NavigationNode) top.getChildren().get(1);
        assertEquals(2, security.getLevel());
        assertEquals(SAMPLE + "info/security/overview.htm", security.getURL().toString());
        assertEquals(List.of("Security overview", "Planning user profiles", "PassTickets", "Security guide (PDF)"), texts(security.getChildren()));
    }

    /**
     * Level 3 follows level 1 directly and the third line has no file part; the preemptive 10
     * second limit turns a loader that loops on such input into a failure, and both entries must
     * end up under Top, the fileless one with a null URL.
     */
    @Test
    void textLoaderTakesSkippedLevelsAndLinesWithoutAFile() throws Exception {
        String base = dir.toUri().toString();
        Files.writeString(dir.resolve("skip.txt"), "<1><Top><main.htm>\n<3><Deep><deep.htm>\n<2><No file>\n");
        TextNavigationLoader loader = new TextNavigationLoader(base, base + "skip.txt");
        assertTimeoutPreemptively(Duration.ofSeconds(10), loader::loadNavigation);
        NavigationNode top = (NavigationNode) loader.getRootNode().getChildren().get(0);
        assertEquals(List.of("Deep", "No file"), texts(top.getChildren()));
        assertNull(((NavigationNode) top.getChildren().get(1)).getURL());
    }

    /**
     * The preferred size must be available before the node is shown; with an Arabic locale the
     * all-black new icons go to the right edge, so pixel (195, 10) of the 200-wide canvas is black
     * against the white background.
     */
    @Test
    void aNodeMeasuresBeforeItIsShownAndPaintsRightToLeft() {
        NavigationNode node = new NavigationNode("Security");
        assertTrue(node.getPreferredSize().height > 0);
        BufferedImage icon = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        node.setNavigationImages(new NavigationImages(icon, icon, icon, icon, icon));
        node.setLocale(new Locale("ar"));
        node.setBackground(Color.WHITE);
        node.setForeground(Color.BLACK);
        node.setBounds(0, 0, 200, 20);
        BufferedImage canvas = new BufferedImage(200, 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = canvas.createGraphics();
        g.setFont(new Font("Dialog", Font.PLAIN, 12));
        node.paint(g);
        assertEquals(Color.BLACK.getRGB(), canvas.getRGB(195, 10), "the icon at the right edge");
    }

    /**
     * The text of the product element, not an attribute, becomes the node's product attribute.
     */
    @Test
    void theNavigationXmlTakesAProductNamedByItsText() throws Exception {
        Files.writeString(dir.resolve("product.xml"), "<icview><package descfile=\"main.htm\" installed=\"yes\"><title>Top</title>"
            + "<product>HW</product></package></icview>");
        XMLNavigationReader reader = new XMLNavigationReader(dir.resolve("product.xml").toUri().toURL(), dir.toUri().toString());
        assertEquals("HW", ((NavigationNode) reader.getRootNode().getChildren().get(0)).getAttribute("product"));
    }

    /**
     * The servlet path is relative to the code base, two levels up; at first only the top node is
     * visible, and after findNode for profiles.htm its Security branch, with siblings such as
     * PassTickets, is visible too.
     */
    @Test
    void servletLoaderAsksTheNavigationServerForChildrenAndPages() throws Exception {
        URL codeBase = new URL(ic.base + "HW/en_US/");
        ServletNavigationLoader loader = new ServletNavigationLoader(codeBase, new URL(codeBase, "info/icnavx.xml"), "../../IcNavigationServer");
        loader.loadNavigation();
        assertEquals(List.of("Hardware Information Center"), texts(loader.getVisibleNodes()));
        NavigationNode found = loader.findNode(new URL(codeBase, "info/security/profiles.htm"));
        assertEquals("Planning user profiles", found.getText());
        assertTrue(texts(loader.getVisibleNodes()).containsAll(List.of("Security", "PassTickets")));
        assertEquals("PDF table search", loader.findNode(new URL(codeBase, "index.jsp")).getText());
    }

    /**
     * In HTML mode the rows are written as innerHTML of #navinfo in navFrame, htmlFrame, document,
     * and the page is told through top.appletInitialized() and top.appletUpdated(); opening node 1
     * adds its children's rows.
     */
    @Test
    void htmlDisplayWritesTheRowsIntoThePage() throws Exception {
        IcClient applet = applet("DISPLAY_TYPE", "HTML");
        AppletHost host = host(applet);
        AppletHost.Page navinfo = (AppletHost.Page) ((AppletHost.Page) ((AppletHost.Page) ((AppletHost.Page)
            host.window.getMember("navFrame")).getMember("htmlFrame")).getMember("document")).getMember("#navinfo");
        assertTrue(((String) navinfo.getMember("innerHTML")).contains("Hardware Information Center</a></DIV>"));
        assertTrue(host.calls.containsAll(List.of("top.appletInitialized()", "top.appletUpdated()")));
        applet.openURLByID("1", "true");
        assertTrue(((String) navinfo.getMember("innerHTML")).contains(">Security</a></DIV>"));
    }

    /**
     * In APPLET mode openURL resolves against SAMPLE and the breadcrumbs name the ancestors,
     * Security with id 3; node 7 is a PDF shown in pdf_window, openInternalURL targets the text
     * frame, and the last recorded showDocument call names URL and frame.
     */
    @Test
    void pageCallsOpenPagesAndKeepBreadcrumbs() throws Exception {
        IcClient applet = applet("DISPLAY_TYPE", "APPLET");
        AppletHost host = host(applet);
        applet.openURL("info/security/profiles.htm");
        assertEquals(SAMPLE + "info/security/profiles.htm", applet.getCurrentURL());
        assertTrue(applet.getBreadcrumbs().contains("openBreadcrumb('3');\">Security</a>"));
        assertTrue(applet.getBreadcrumbs().endsWith(">Planning user profiles</a>&nbsp;"));
        applet.openURLByID("7", "false");
        assertEquals("showDocument(" + SAMPLE + "info/security/secguide.pdf,pdf_window)", host.calls.get(host.calls.size() - 1));
        applet.openInternalURL("info/security/passtickets.htm");
        assertEquals("showDocument(" + SAMPLE + "info/security/passtickets.htm,text)", host.calls.get(host.calls.size() - 1));
    }

    /**
     * A navigation file that cannot be read leaves the applet on its earlier tree with the top
     * node selected.
     */
    @Test
    void setNavViewFallsBackFromABadFile() throws Exception {
        IcClient applet = applet();
        applet.setNavView("info/missing.txt");
        assertEquals("Hardware Information Center", applet.getNavigationLoader().getSelectedNode().getText());
    }

    /**
     * Preferences travel as one cookie-style string: preferences=, then key:value pairs joined by
     * &.
     */
    @Test
    void preferencesGoThroughTheCookieStringAndTrimTheTree() throws Exception {
        IcClient applet = applet();
        applet.setPreferences("preferences=word_wrap:true&show_visited:true&trim_tree:true&breadcrumb_depth:2");
        assertEquals("2", applet.getPreference("breadcrumb_depth"));
        assertTrue(applet.getPreferences().startsWith("preferences="));
        assertTrue(applet.getPreferences().contains("trim_tree:true"));
        applet.setNavView("info/icusernav.txt");
        applet.openURL("info/security/profiles.htm");
        // The trail ends with &nbsp; after its last </a>, so the pieces of the split minus one
        // count the links: depth 2 gives 2.
        assertEquals(2, applet.getBreadcrumbs().split("</a>").length - 1);
        // With trim_tree on, opening node 8, PDF table search, closes the Security branch, so
        // Planning user profiles is no longer visible.
        applet.openURLByID("8", "false");
        assertFalse(texts(applet.getNavigationLoader().getVisibleNodes()).contains("Planning user profiles"));
        applet.setDefaultPreferences();
        assertEquals("false", applet.getPreference("trim_tree"));
    }

    /**
     * The applet reports the running JVM's java.version property.
     */
    @Test
    void javaVersionAppletAnswersTheJavaVersion() {
        assertEquals(System.getProperty("java.version"), new JavaVersionApplet().getJavaVersion());
    }

    @Test
    void jhShowICPageOpensTheTopicInTheInformationCenter() {
        // JHShowICPage prints the address it would open, so System.out is swapped for a buffer and
        // restored in finally even if the click throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            JHShowICPage button = new JHShowICPage();
            button.setTopic("security/overview.htm");
            button.doClick();
        } finally {
            System.setOut(out);
        }
        // The expected address uses the default locale as its language folder and puts the topic
        // under info/ after index.htm?.
        assertTrue(buffer.toString().contains("http://localhost:4411/eserver/HW/" + java.util.Locale.getDefault() + "/index.htm?info/security/overview.htm"), buffer.toString());
    }
}
