/*
 * Adds download-and-install behaviour to a client console: askInstallConsole or askInstallPlugins
 * builds the list of install images, sizes each jar at the download source and asks the user to
 * confirm, and install then runs each image through a download, extract and install-command
 * sequence shown in a step dialog. The image list is held in m_imageVector, so one of the ask
 * methods must run before install, which iterates that field. getInstallImageInfo here describes
 * the console as a single image, which is why the image-number queries ignore their argument.
 * askInstallPlugins also records whether any listed plug-in needs a reboot, read back through
 * isRebootAfterPluginsInstall.
 */
package com.ibm.eserver.ve.console.lic;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * An InstallableConsole is a ClientConsole which also provides the basis for
 * installing the client code from a download source such as a web server.
 */
public abstract class InstallableConsole extends ClientConsole implements Installable {

    private static Logger m_logger = Logger.getLogger(InstallableConsole.class.getName());

    // Copyright statement as a constant
    private static final String PROTECTED_BY_COPYRIGHT =
        "(C) Copyright IBM Corp. 2005";

    /**
     * Install images from the most recent askInstallConsole or askInstallPlugins call; install
     * walks them in vector order.
     */
    private Vector m_imageVector = null;

    /**
     * Reset at the start of each askInstallPlugins call and set when any image it lists for
     * install requires a reboot.
     */
    private boolean m_isRebootAfterPluginsInstall = false;

    /**
     * Constructor
     * @param command
     */
    public InstallableConsole(ExternalTaskCommand command) {
        super(command);
    }

    /* (non-Javadoc)
     * @see com.ibm.eserver.ve.console.lic.Installable#getInstallJarSize(java.lang.String)
     */
    public long getInstallJarSize(String jarName) {
        // Zero stays the result when the URL cannot be formed or the read throws; a server that
        // reports no length yields -1, and both non-positive values are treated by the ask methods
        // as image not found.
        long size = 0;
        try {
            // The jar URL is the download source property joined to the jar name with a slash, so
            // source S and jar c.jar give S/c.jar.
            URL url = new URL(taskCommand.getProperty(ConsoleConstants.DOWNLOAD_SOURCE_KEY) + "/" + jarName);
            if (url.getProtocol().equals("file")) {
                // For file URLs the size comes from the local file, which File reports as 0 when
                // the file does not exist.
                size = new File(url.getFile()).length();
            } else {
                // Other protocols use the content length the server reports for a fresh
                // connection.
                size = url.openConnection().getContentLength();
                // a small positive length is queried a second time
                if (size > 0 && size < 2048) {
                    size = url.openConnection().getContentLength();
                }
            }
        } catch (MalformedURLException e) {
            m_logger.log(Level.SEVERE, "MalformedURLException in getInstallJarSize", e);
        } catch (IOException e) {
            m_logger.log(Level.SEVERE, "IOException in getInstallJarSize", e);
        }
        return size;
    }

    /* (non-Javadoc)
     * @see com.ibm.eserver.ve.console.lic.Installable#install(boolean)
     */
    public boolean install(boolean installingConsole) throws ClientConsoleException {
        m_logger.info("Installing: " + this);
        //get the install image(s) information.  For Installable plugin consoles, multiple images.
        boolean result = true;
        // Each image gets its own dialog and step set; an install-required image that ends up
        // missing or unsupported stops the loop.
        for (int i = 0; i < m_imageVector.size(); i++) {
            InstallImageInfo imageInfo = (InstallImageInfo) m_imageVector.elementAt(i);
            //For each image:
            //1. Download the console jar
            //2. Extract to resources
            //3. Run the Install command line in the resources environment

            DownloadImageStep downloadImageStep
                = new DownloadImageStep(taskCommand.getProperty(ConsoleConstants.DOWNLOAD_SOURCE_KEY), imageInfo.getJarName());
            ExtractFilesStep extractFilesStep = new ExtractFilesStep(imageInfo.getJarName());
            InstallExecStep installExecStep = imageInfo.getInstallStep();

            Step[] steps = { downloadImageStep, extractFilesStep, installExecStep };

            // The completion message chosen for the dialog depends on installingConsole, so the
            // same loop serves both console and plug-in installs.
            StepFatherDialog dialog =
                new StepFatherDialog(
                    steps,
                    getTaskCommand().getPropertyIfExists(ConsoleConstants.TASK_NAME_KEY),
                    (installingConsole
                        ? LicResources.CONSOLE_INSTALLED
                        : LicResources.PLUGIN_INSTALLED),
                    imageInfo.getImageName());

            // The steps' outcome is not read from the dialog; success is judged afterwards by
            // querying the image's installed state and version.
            dialog.display();
            // Only images flagged as install-required can make install return false; the image
            // built by this class's getInstallImageInfo is not flagged, so for it the loop always
            // finishes with true.
            if (imageInfo.isInstallRequired()
                && (!isImageInstalled(imageInfo.getImageNumber()) || !isImageVersionSupported(imageInfo.getImageNumber()))) {
                //if this image cannot be installed, don't try the others
                result = false;
                break;
            }
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.eserver.ve.console.lic.Installable#askInstallConsole(boolean)
     */
    public boolean askInstallConsole(boolean upgrade) throws ClientConsoleException {
        //get the install image information
        m_imageVector = getInstallImageInfo(true);
        // Only the first image is used for a console install, and its jar size is queried again
        // here before being checked.
        InstallImageInfo imageInfo = (InstallImageInfo) m_imageVector.elementAt(0);
        //get the size of the jar and update
        imageInfo.setJarSize(getInstallJarSize(imageInfo.getJarName()));
        // A non-positive size means the jar was not found or not readable; the user sees an error
        // dialog, with a help link when the generic install help property exists, and the thrown
        // exception stops the install.
        if (imageInfo.getJarSize() <= 0) {
            m_logger.severe("Unable to find console installation image at source: " + getTaskCommand().getProperty(ConsoleConstants.DOWNLOAD_SOURCE_KEY));
            String trcMsg =
                MessageFormat.format(
                    LicUtils.getString(LicResources.CONSOLE_IMAGE_NOT_FOUND),
                        new Object[] { getConsoleName() });
            String title = LicUtils.getString(LicResources.IBM_LAUNCH_IN_CONTEXT);
            String helpURL = null;
            if (getTaskCommand().isPropertyExists(ConsoleConstants.GENERIC_INSTALL_HELP_KEY)) {
                helpURL = getTaskCommand().getProperty(ConsoleConstants.GENERIC_INSTALL_HELP_KEY);
            }
            HyperLinkDialog.display(trcMsg, title, helpURL);
            throw new ClientConsoleException(trcMsg, true);
        }

        // The prompt's four arguments are, in order, the image name, the jar size as a storage
        // unit, the install minutes, and a localized yes or no for reboot.
        String message =
            MessageFormat.format(
                LicUtils.getString(
                    upgrade
                        ? LicResources.ASK_CONSOLE_UPGRADE_MSG
                        : LicResources.ASK_CONSOLE_INSTALL_MSG),
                new Object[] {
                    imageInfo.getImageName(),
                    LicUtils.getStorageUnit(imageInfo.getJarSize()),
                    String.valueOf(imageInfo.getInstallMinutes()),
                    (imageInfo.isRebootRequired()
                        ? LicUtils.getString(LicResources.YES)
                        : LicUtils.getString(LicResources.NO)) });

        String title =
            MessageFormat.format(
                LicUtils.getString(LicResources.IBM_LAUNCH_IN_CONTEXT),
                new Object[] { getConsoleName()});

        // A temporary Frame parents the confirm dialog so it carries the launch icon, and it is
        // disposed as soon as the user answers.
        Frame frame = new Frame();
        frame.setIconImage(
            new ImageIcon(StepFatherDialog.class.getResource("/images/launch32.gif")).getImage());

        int response = JOptionPane.showConfirmDialog(frame, message, title, JOptionPane.YES_NO_OPTION);
        frame.dispose();
        // Only an explicit Yes counts; No or closing the dialog returns false.
        if (response == JOptionPane.YES_OPTION) {
            return true;
        } else {
            return false;
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.eserver.ve.console.lic.Installable#askInstallPlugins()
     */
    public int askInstallPlugins() throws ClientConsoleException {
        // Each buffer stays null until an image is added to it, and names are appended one per
        // line.
        StringBuffer names = null;
        StringBuffer notUpgradables = null;
        long totalByteSize = 0;
        int totalMinutes = 0;
        // Becomes false at the first installed image that is not upgradable; after that no further
        // images are added to the names or totals, though later non-upgradable images are still
        // collected.
        boolean imageInstalled = true;
        m_isRebootAfterPluginsInstall = false;
        m_imageVector = getInstallImageInfo(false);
        // An empty image list returns 2 without prompting, distinct from 1 for Yes and 0 for No.
        if (m_imageVector.size() == 0) {
            return 2;
        }
        for (int i = 0; i < m_imageVector.size(); i++) {
            InstallImageInfo imageInfo = (InstallImageInfo) m_imageVector.elementAt(i);
            if (imageInfo.isInstalled() && !imageInfo.isVersionUpgradable()) {
                if (notUpgradables == null) {
                    notUpgradables = new StringBuffer();
                }
                notUpgradables.append(imageInfo.getImageName());
                notUpgradables.append("\n");
                imageInstalled = false;
            } else if (imageInstalled) {
                if (names == null) {
                    names = new StringBuffer();
                }
                names.append(imageInfo.getImageName());
                names.append("\n");
                // Sizes and minutes are summed across listed images, so jars of 1000 and 3000
                // bytes with 2 and 5 minutes give 4000 bytes and 7 minutes in the prompt.
                imageInfo.setJarSize(getInstallJarSize(imageInfo.getJarName()));
                totalByteSize += imageInfo.getJarSize();
                totalMinutes += imageInfo.getInstallMinutes();
                if (imageInfo.isRebootRequired()) {
                    m_isRebootAfterPluginsInstall = true;
                }
            }
        }

        // Any installed plug-in that cannot be upgraded aborts the whole request, with the
        // collected names placed in the exception message.
        if (notUpgradables != null) {
            m_logger.info(
                "One or more plug-ins are not upgradable: " + notUpgradables);
            throw new ClientConsoleException(
                MessageFormat.format(
                    LicUtils.getString(LicResources.PLUGINS_NOT_UPGRADED),
                    new Object[] {
                        getConsoleName(),
                        notUpgradables }));
        }

        //check that file(s) exist
        if (totalByteSize <= 0) {
            // The check is on the summed size, so it fires when the listed jars together report no
            // positive bytes, including when every lookup failed.
            m_logger.severe("Unable to find console plug-in installation images at source: " + getTaskCommand().getProperty(ConsoleConstants.DOWNLOAD_SOURCE_KEY));
            String errorStr =
                MessageFormat.format(
                    LicUtils.getString(LicResources.PLUGIN_IMAGES_NOT_FOUND),
                        new Object[] { getConsoleName() });
            String title = LicUtils.getString(LicResources.IBM_LAUNCH_IN_CONTEXT);
            String helpURL = null;
            if (getTaskCommand().isPropertyExists(ConsoleConstants.GENERIC_INSTALL_HELP_KEY)) {
                helpURL = getTaskCommand().getProperty(ConsoleConstants.GENERIC_INSTALL_HELP_KEY);
            }
            HyperLinkDialog.display(errorStr, title, helpURL);
            throw new ClientConsoleException(errorStr, true);
        }

        //prompt find out if they want to install
        String message =
            MessageFormat.format(
                LicUtils.getString(LicResources.ASK_PLUGIN_INSTALL_MSG),
                new Object[] {
                    getConsoleName(),
                    names,
                    LicUtils.getStorageUnit(totalByteSize),
                    String.valueOf(totalMinutes),
                    (m_isRebootAfterPluginsInstall
                        ? LicUtils.getString(LicResources.YES)
                        : LicUtils.getString(LicResources.NO)) });

        String title =
            MessageFormat.format(LicUtils.getString(LicResources.IBM_LAUNCH_IN_CONTEXT), new Object[] { getConsoleName() });

        // As in askInstallConsole, an undisplayed Frame supplies the icon and is disposed after
        // the answer.
        Frame frame = new Frame();
        frame.setIconImage(new ImageIcon(StepFatherDialog.class.getResource("/images/launch32.gif")).getImage());

        int response = JOptionPane.showConfirmDialog(frame, message, title, JOptionPane.YES_NO_OPTION);
        frame.dispose();
        if (response == JOptionPane.YES_OPTION) {
            return 1;
        } else {
            return 0;
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.eserver.ve.console.lic.Installable#getInstallImageInfo(boolean)
     */
    public Vector getInstallImageInfo(boolean isConsoleInstall) {
        //isConsoleInstall means determine the images for a top level console install, not a plug-in install.
        Vector imageInfoVec = new Vector();
        // The whole console is described as image number 0, with name, jar, directive, timing and
        // state taken from the console's own getters; the jar is sized once here by
        // getInstallJarSize.
        InstallImageInfo imageInfo = new InstallImageInfo();
        imageInfo.setImageNumber(0);
        imageInfo.setImageName(getConsoleName());
        imageInfo.setJarName(getInstallJarName());
        imageInfo.setJarSize(getInstallJarSize(getInstallJarName()));
        imageInfo.setInstallDirective(getInstallDirective());
        imageInfo.setInstallMinutes(getInstallMinutes());
        imageInfo.setRebootRequired(isRebootAfterInstall());
        imageInfo.setInstalled(isInstalled());
        imageInfo.setVersionSupported(isVersionSupported());
        imageInfo.setVersionUpgradable(isVersionUpgradable());
        imageInfo.setInstallRequired(false);
        imageInfoVec.add(imageInfo);
        return imageInfoVec;
    }

    /**
     * The image number is ignored, so the console's own installed and version state answer for any
     * image.
     */
    public boolean isImageInstalled(int imageNumber) {
        //only one image for a single image console.
        return isInstalled();
    }

    public boolean isImageVersionSupported(int imageNumber) {
        //only one image for a single image console.
        return isVersionSupported();
    }

    /**
     * Holds the value computed by the latest askInstallPlugins call, false before any call.
     */
    public boolean isRebootAfterPluginsInstall() {
        return m_isRebootAfterPluginsInstall;
    }

}
