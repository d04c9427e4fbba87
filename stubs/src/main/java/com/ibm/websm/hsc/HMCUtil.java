// Stand-in for the HMC console's com.ibm.websm.hsc.HMCUtil (not to be had here): only launchBrowser,
// which opens the URL in the desktop's browser where there is one, and prints it otherwise.
package com.ibm.websm.hsc;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.net.URI;

public class HMCUtil {

    public static void launchBrowser(String url) throws Exception {
        String trimmed = url.trim();
        if (!GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported()
                && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(new URI(trimmed));
        } else {
            System.out.println("HMCUtil.launchBrowser: " + trimmed);
        }
    }
}
