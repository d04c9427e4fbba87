// The host's part for the Information Center's applets, which no browser runs any more: it gives an applet
// its parameters, code base, an AppletStub and AppletContext (getImage; showDocument and showStatus printed),
// a Frame, and, through the navigation package's WindowContext, a page window whose functions
// (appletInitialized, appletUpdated, openBreadcrumb) and navinfo element's innerHTML are printed.
// Then, as a page's script does, it calls the applet: each line of standard input, `method arg ...`, calls the
// applet's public method of that name that takes that many String arguments, and prints what it returns.
// java -cp <classpath> examples/applet/host/AppletHost.java CLASS CODEBASE WIDTHxHEIGHT [NAME=VALUE ...]
package host;

import com.ibm.eserver.ic.navigation.WindowContext;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import netscape.javascript.JSObject;

/**
 * The suppression covers the java.applet types, which are deprecated for removal. One instance is
 * both the applet's stub and its context and returns itself from getAppletContext, so
 * WindowContext.getWindow(applet) reaches the Page tree through it.
 */
@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext, WindowContext {

    /** A page object: its members, and functions that print their calls. */
    public static class Page extends JSObject {
        private final String name;
        private final Map<String, Object> members = new HashMap<>();
        /**
         * Every Page the constructor builds shares the host's list, so page calls, showDocument
         * and showStatus land in one list in the order they happen.
         */
        private final List<String> calls;

        Page(String name, List<String> calls) {
            this.name = name;
            this.calls = calls;
        }

        public Object call(String function, Object... args) {
            // getElementById is answered, not recorded: it returns the member stored under "#"
            // plus the id, so on htmlFrame.document the id navinfo yields the navinfo Page, and an
            // unknown id yields null.
            if (function.equals("getElementById")) {
                return getMember("#" + args[0]);
            }
            // Arguments are joined with commas through String.valueOf, so a null argument shows as
            // "null"; every function other than getElementById returns null.
            String call = name + "." + function + "(" + String.join(",", java.util.Arrays.stream(args).map(String::valueOf).toArray(String[]::new)) + ")";
            calls.add(call);
            System.out.println("page: " + call);
            return null;
        }

        public Object eval(String s) {
            return null;
        }

        public Object getMember(String member) {
            return members.get(member);
        }

        public void setMember(String member, Object value) {
            members.put(member, value);
            // Only an innerHTML assignment is printed; other members are stored silently, and all
            // stay readable through getMember.
            if (member.equals("innerHTML")) {
                System.out.println("page: " + name + ".innerHTML =\n" + value);
            }
        }

        public void removeMember(String member) {
            members.remove(member);
        }

        public Object getSlot(int index) {
            return null;
        }

        public void setSlot(int index, Object value) {
        }
    }

    public final Applet applet;
    public final Page window;
    public final List<String> calls = new ArrayList<>();
    private final URL codeBase;
    private final Map<String, String> params;

    public AppletHost(Applet applet, URL codeBase, Map<String, String> params) {
        this.applet = applet;
        this.codeBase = codeBase;
        this.params = params;
        // The tree: top holds navFrame, document and itself as top; navFrame holds htmlFrame and
        // appletFrame; htmlFrame.document holds the navinfo element under "#navinfo".
        window = new Page("top", calls);
        Page navFrame = new Page("navFrame", calls), htmlFrame = new Page("htmlFrame", calls), appletFrame = new Page("appletFrame", calls);
        Page document = new Page("htmlFrame.document", calls);
        document.setMember("#navinfo", new Page("navinfo", calls));
        window.setMember("top", window);
        window.setMember("navFrame", navFrame);
        navFrame.setMember("htmlFrame", htmlFrame);
        navFrame.setMember("appletFrame", appletFrame);
        htmlFrame.setMember("document", document);
        window.setMember("document", new Page("document", calls));
    }

    /** Creates the applet in a frame of the given size, then inits and starts it. */
    public static AppletHost start(String appletClass, URL codeBase, int width, int height, Map<String, String> params) throws Exception {
        // The class must have an accessible no-argument constructor and be loadable by this
        // class's loader.
        Applet applet = (Applet) Class.forName(appletClass).getDeclaredConstructor().newInstance();
        AppletHost host = new AppletHost(applet, codeBase, params);
        // The stub is set before init, so parameters, code base and context are already available
        // inside init.
        applet.setStub(host);
        Frame frame = new Frame(appletClass);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        // The frame is shown before init and start, so the applet is displayable and sized while
        // they run; validate then lays out what they added.
        frame.add(applet);
        frame.setSize(width, height);
        frame.setVisible(true);
        applet.init();
        applet.start();
        frame.validate();
        return host;
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> params = new HashMap<>();
        // Each argument after the third is split at its first '=' and its name upper-cased, so
        // a=b=c stores A as "b=c"; an argument with no '=' throws StringIndexOutOfBoundsException.
        for (int i = 3; i < args.length; i++) {
            params.put(args[i].substring(0, args[i].indexOf('=')).toUpperCase(), args[i].substring(args[i].indexOf('=') + 1));
        }
        String[] size = args[2].split("x");
        AppletHost host = start(args[0], new URL(args[1]), Integer.parseInt(size[0]), Integer.parseInt(size[1]), params);
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) {
                continue;
            }
            String[] words = line.trim().split("\\s+");
            // Each word after the method name becomes one String argument, so a line "m a b" looks
            // for a public m(String, String).
            Class<?>[] types = new Class<?>[words.length - 1];
            java.util.Arrays.fill(types, String.class);
            try {
                Object result = host.applet.getClass().getMethod(words[0], types).invoke(host.applet, (Object[]) java.util.Arrays.copyOfRange(words, 1, words.length));
                System.out.println(words[0] + ": " + result);
            } catch (java.lang.reflect.InvocationTargetException e) {
                // An exception thrown by the applet's method is printed as its cause and the loop
                // goes on; any other reflection failure ends main.
                System.out.println(words[0] + ": " + e.getCause());
            } catch (NoSuchMethodException e) {
                System.out.println(words[0] + ": no public method " + e.getMessage() + " taking " + types.length + " String arguments");
            }
        }
    }

    public JSObject getWindow() {
        return window;
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return codeBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    /**
     * Names match regardless of case, because main stores them upper-cased.
     */
    public String getParameter(String name) {
        return params.get(name.toUpperCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    /**
     * Toolkit.createImage loads the image in the background, so a bad URL is reported through the
     * image's observers rather than here.
     */
    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().createImage(url);
    }

    public Applet getApplet(String name) {
        return applet;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(List.of(applet));
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        calls.add("showDocument(" + url + "," + target + ")");
        System.out.println("showDocument: " + url + " in " + target);
    }

    public void showStatus(String status) {
        calls.add("showStatus(" + status + ")");
        System.out.println("status: " + status);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}
