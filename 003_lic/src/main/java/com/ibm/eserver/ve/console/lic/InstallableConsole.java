/*
 * Adds install support to a ClientConsole: it sizes the install jar at the task's download source,
 * asks the user in a yes/no dialog whether to install or upgrade, and hands download, extract and
 * install-directive steps to a StepFatherDialog. askInstallConsole calls getInstallJarSize first
 * and throws instead of asking when the image is missing or empty.
 */
package com.ibm.eserver.ve.console.lic;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Represents a console that can be installed/upgraded
 * 
 */
public abstract class InstallableConsole extends ClientConsole implements Installable {
		
	private static Logger m_logger = Logger.getLogger(InstallableConsole.class.getName());
	
	/**
	 * -1 means the size is not yet known; a failed lookup leaves it at -1 so the next call tries
	 * again, while any determined value, including 0, is kept.
	 */
	private long installJarSize = -1;
	
	private static final String PROTECTED_BY_COPYRIGHT = "(C) Copyright Example Corp. 2005";
	
	public InstallableConsole(ExternalTaskCommand taskCommand) {
		super(taskCommand);
	}
			
	public long getInstallJarSize() {
		
		if (installJarSize == -1) {		
			
			// Attempt to determine size			
				
			try {
				// The URL is the download source, a slash and the jar name; for example, source
				// "file:/img" and jar "c.jar" give "file:/img/c.jar".
				URL url = new URL(taskCommand.getProperty(ConsoleConstants.DOWNLOAD_SOURCE_KEY) + "/" + getInstallJarName());	
				
				// File.length returns 0 for a file that doesn't exist, and askInstallConsole
				// treats that as not found.
				if (url.getProtocol().equals("file")) {
					// for local file just query the File
					installJarSize = new File(url.getFile()).length();
				}else {
					// for networked files open a connection to the 
					// URL and query content for the size					
					URLConnection connection = url.openConnection();				
					// getContentLength returns -1 when the server reports no length, so the size
					// stays undetermined and is retried.
					installJarSize = connection.getContentLength();
				}
				
			} catch (MalformedURLException mue) {
				m_logger.log(Level.SEVERE, "MalformedURLException in getInstallJarSize", mue);				
			} catch (IOException ioe) {	
				m_logger.log(Level.SEVERE, "IOException in getInstallJarSize", ioe);				
			}
					
		}
		
		return installJarSize;
		
	}	
	

	/**
	 * @see Installable#install()
	 */
	public void install() throws ClientConsoleException {
		
		m_logger.info("Installing console: " + this);
		
		Step dlStep = new DownloadImageStep(taskCommand.getProperty(ConsoleConstants.DOWNLOAD_SOURCE_KEY), getInstallJarName());
		Step extractStep = new ExtractFilesStep(getInstallJarName());
		Step installStep = new InstallExecStep(getInstallDirective());
		
		// The steps are passed in download, extract, install order.
		Step tasks[] = {dlStep, extractStep, installStep};
		
		StepFatherDialog dlg = new StepFatherDialog(tasks, getTaskCommand().getPropertyIfExists(ConsoleConstants.TASK_NAME_KEY), 
				getConsoleName());
		dlg.display();
	}

	/**
	 * @see Installable#askInstallConsole(boolean)
	 */
	public boolean askInstallConsole(boolean isUpgrade) throws ClientConsoleException {
		
		long installJarSize = getInstallJarSize();
		// This covers both an unknown size (-1) and a missing local file (0).
		if (installJarSize <= 0) {
			// The install jar was not located at the downloadSource
			m_logger.severe("Unable to find console installation image at source: " + 
					getTaskCommand().getProperty(ConsoleConstants.DOWNLOAD_SOURCE_KEY));
			throw new ClientConsoleException(MessageFormat.format(LicUtils.getString(LicResources.IMAGE_NOT_FOUND), 
					getTaskCommand().getProperty(ConsoleConstants.TASK_NAME_KEY),
					getConsoleName()));
			
		}
		
		String messageKey = (isUpgrade ? LicResources.ASK_UPGRADE_MSG : LicResources.ASK_INSTALL_MSG);		
		// The format arguments are, in order: task name, console name, image size, install minutes
		// and the yes/no reboot text.
		String message = MessageFormat.format(LicUtils.getString(messageKey), 
												getTaskCommand().getPropertyIfExists(ConsoleConstants.TASK_NAME_KEY),
												getConsoleName(), 
												LicUtils.getStorageUnit(installJarSize),
												String.valueOf(getInstallMinutes()),
												isRebootAfterInstall() ? 
												   LicUtils.getString(LicResources.YES) : LicUtils.getString(LicResources.NO));
		String title = MessageFormat.format(LicUtils.getString(LicResources.IBM_VE_CONSOLE),
						getConsoleName());
		
		// An unshown Frame parents the dialog so that it carries the launch icon, and it is
		// disposed once the user answers.
		Frame parent = new Frame();
		ImageIcon ii = new ImageIcon(StepFatherDialog.class.getResource("/images/launch32.gif"));
		parent.setIconImage(ii.getImage());
		int response = JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION);
		parent.dispose();
			
		// JOptionPane's YES_OPTION and OK_OPTION share the value 0, so only "Yes" returns true;
		// "No" or closing the dialog returns false.
		return (response == JOptionPane.OK_OPTION); 		
		
	}

	
}
