/*
 * Shows an option dialog with OK and a Help button. Clicking Help asks the JNLP BasicService to
 * open the fixed help URL in a browser. If the service is missing, has no browser, or refuses the
 * URL, the failure is logged and an error dialog names the URL.
 */
package com.ibm.eserver.ve.console.lic;

import java.awt.Frame;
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

/**
 * A dialog box with a help button that displays the infocenter launchpad when
 * clicked
 */
public class HyperLinkDialog {
	public static final String INFOCENTER_LAUNCH_TOPIC = 
		"http://docs.example/eserver/v1r1/en_US/info/veicinfo/eicarlaunchpad.htm";

	private static Logger m_logger = Logger.getLogger(HyperLinkDialog.class
			.getName());

	private static final String PROTECTED_BY_COPYRIGHT = "(C) Copyright Example Corp. 2005";
	
	public static void display(Frame parent, String message, String title) {		
		JButton btnHelp = new JButton(LicUtils.getString(LicResources.HELP));
		btnHelp.addActionListener(new ActionListener() {			
	         public void actionPerformed(ActionEvent e) {
      			try {
                  launchHelpUrlInBrowser(new URL(INFOCENTER_LAUNCH_TOPIC));
      			}catch (MalformedURLException mue) {
            		// A malformed constant URL is only logged, so the user sees nothing.
            		m_logger.warning("MalformedURLException caught in HyperLinkDialog.actionPerformed: " + mue);
            	}				
			}
        });
		// The Help button is passed among the options so it appears beside OK in the same dialog.
		Object[] options = { LicUtils.getString(LicResources.OK), btnHelp };
		NarrowOptionPane.showOptionDialog(parent, message, title, options);	
	}

	private static void launchHelpUrlInBrowser(URL url) {
      BasicService bs = null;
		try {
			bs = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
		} catch (UnavailableServiceException use) {
			// The lookup fails outside a JNLP launch, which leaves bs null for the check below.
			m_logger.severe("Unable to lookup javax.jnlp.BasicService: " + use);
		}
		// The order matters: null is tested before any call on bs, and showDocument is tried only
		// when a browser is supported.
		if ((bs == null) || (!bs.isWebBrowserSupported()) || !bs.showDocument(url)) {
			m_logger.severe("Unable to launch URL: " + url.toString());
			NarrowOptionPane.showErrorDialog(MessageFormat.format(LicUtils
					.getString(LicResources.BROWSER_NOT_SUPPORTED_MSG), url
					.toString()), LicUtils
					.getString(LicResources.IBM_VE_CONSOLE));
		}
	}

}
