// Opens a one-page help set in JavaHelp's viewer; the page embeds the JHShowICPage button, whose click
// opens the Information Center page of its topic through HMCUtil.launchBrowser.
// java -cp <classpath with javahelp> examples/help/HelpExample.java
import java.io.File;
import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.JFrame;

public class HelpExample {
    public static void main(String[] args) throws Exception {
        HelpSet helpSet = new HelpSet(null, new File("examples/help/ICHelp.hs").toURI().toURL());
        JFrame frame = new JFrame(helpSet.getTitle());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(new JHelp(helpSet));
        frame.setSize(500, 300);
        frame.setVisible(true);
    }
}
