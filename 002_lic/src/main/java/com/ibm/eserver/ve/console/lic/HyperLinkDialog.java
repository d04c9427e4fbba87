/*
 * Shows a message dialog through NarrowOptionPane with an OK choice. When a non-empty help URL is
 * given, it also adds a Help button that opens that URL in a browser through the JNLP
 * BasicService. display stores the URL in a static field that the button's listener reads at click
 * time, so a click uses whatever URL the latest display call stored. launchHelpUrlInBrowser shows
 * an error dialog instead when the service is unavailable, reports no browser support, or fails to
 * show the document.
 */
package com.ibm.eserver.ve.console.lic;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.JButton;

public class HyperLinkDialog {

    ///////////////////////////////////////////////////////////////////////////////////////
    // Class vars
    private static Logger m_logger = Logger.getLogger(HyperLinkDialog.class.getName());  //$codepro.audit.disable

	private static final String PROTECTED_BY_COPYRIGHT = "(C) Copyright IBM Corp. 2005";
    /**
     * Shared by every call to display; null means the Help button is left out.
     */
    private static String m_helpURL = null;
    
    ///////////////////////////////////////////////////////////////////////////////////////
    // Methods

    public static void display(String message, String title, String helpURL) {
        Object[] options;
        // An empty string counts as no URL, so display(msg, title, "") yields only the OK option.
        m_helpURL = (helpURL != null && helpURL.length() != 0) ? helpURL : null;

        if (m_helpURL != null) {

            m_logger.info("A help URL was passed in... we will add the Help button");

            // Create the buttons (ok and help)
            JButton btnHelp = new JButton(LicUtils.getString(LicResources.HELP));
            btnHelp.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent ae) {
                    try {
                        // The URL is parsed at click time from the static field; a malformed one
                        // is only logged and no error dialog appears.
                        launchHelpUrlInBrowser(new URL(m_helpURL));
                    } catch (MalformedURLException e) {
                        m_logger
                            .warning("MalformedURLException caught in HyperLinkDialog.actionPerformed: " + e);
                    }
                }
            });

            options = new Object[] { LicUtils.getString(LicResources.OK), btnHelp };
        } else {
            
            m_logger.info("A help URL was NOT passed in... omit the Help button");

            // Create the button (ok)
            options = new Object[] { LicUtils.getString(LicResources.OK) };
        }

        NarrowOptionPane.showOptionDialog(message, title, options);
    }

    private static void launchHelpUrlInBrowser(URL url) {
        boolean launchedSuccessfully = false;
        BasicService bs = null;

        // lookup BasicService API from the launching JRE
        try {
            // Throws UnavailableServiceException when the program was not started by a JNLP
            // launcher, leaving bs null.
            bs = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService"); //$codepro.classRefCheck
        } catch (UnavailableServiceException ue) {
            m_logger
                .severe("Unable to lookup javax.jnlp.BasicService: " + ue);
        }

        // launch the web browser
        if (bs != null && bs.isWebBrowserSupported()) {
            launchedSuccessfully = bs.showDocument(url);
        }

        // Reached with false when the lookup failed, the browser is unsupported, or showDocument
        // returned false.
        if (!launchedSuccessfully) {
            m_logger.severe("Unable to launch URL: " + url.toString());
            NarrowOptionPane.showErrorDialog(java.text.MessageFormat.format(LicUtils
                .getString(LicResources.BROWSER_NOT_SUPPORTED_MSG), url.toString()), LicUtils
                .getString(LicResources.IBM_LAUNCH_IN_CONTEXT));
        }
    }

}
