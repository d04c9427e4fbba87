/*
 * Holds the base texts of the Launch in Context messages as a ListResourceBundle: each public
 * constant is a lookup key whose value is its own name, and CONTENTS pairs every key with a text
 * whose {n} placeholders are filled by MessageFormat arguments. ResourceBundle reads the pairs
 * through getContents on the first lookup and answers later getString calls from that table. Under
 * ResourceBundle.getBundle, this base-named class is the fallback for any locale that has no
 * bundle of its own.
 */
package com.ibm.eserver.ve.console.lic;

import java.util.ListResourceBundle;

/**
 * The English messages of Launch in Context: each constant is a key of this bundle,
 * read with LicUtils.getString and formatted with MessageFormat.
 */
public class LicResources extends ListResourceBundle
{
    private static final String PROTECTED_BY_COPYRIGHT = "(C) Copyright IBM Corp. 2005";

    /**
     * A key needs a row in CONTENTS: ResourceBundle.getString throws MissingResourceException for
     * a key with no row, so a constant added here without its row fails at lookup, not at compile
     * time.
     */
    public static final String ASK_CONSOLE_INSTALL_MSG = "ASK_CONSOLE_INSTALL_MSG";
    public static final String ASK_CONSOLE_UPGRADE_MSG = "ASK_CONSOLE_UPGRADE_MSG";
    /**
     * Its {1} is followed directly by the next sentence, so the plug-in list passed as argument 1
     * must end with its own line break, or the last name runs into the word Download.
     */
    public static final String ASK_PLUGIN_INSTALL_MSG = "ASK_PLUGIN_INSTALL_MSG";
    public static final String BROWSER_NOT_SUPPORTED_MSG = "BROWSER_NOT_SUPPORTED_MSG";
    public static final String CANCEL_REQUEST = "CANCEL_REQUEST";
    public static final String CONSOLE_ALREADY_INSTALLED = "CONSOLE_ALREADY_INSTALLED";
    public static final String CONSOLE_IMAGE_NOT_FOUND = "CONSOLE_IMAGE_NOT_FOUND";
    public static final String CONSOLE_INSTALLED = "CONSOLE_INSTALLED";
    public static final String CONSOLE_INSTALL_SUCCESSFUL = "CONSOLE_INSTALL_SUCCESSFUL";
    public static final String CONSOLE_INSTALL_UNSUCCESSFUL = "CONSOLE_INSTALL_UNSUCCESSFUL";
    public static final String CONSOLE_LAUNCHED = "CONSOLE_LAUNCHED";
    public static final String CONSOLE_NOT_INSTALLED = "CONSOLE_NOT_INSTALLED";
    public static final String CONSOLE_NOT_LAUNCHED = "CONSOLE_NOT_LAUNCHED";
    public static final String CONSOLE_NOT_SUPPORTED = "CONSOLE_NOT_SUPPORTED";
    public static final String CONSOLE_REQUIRED = "CONSOLE_REQUIRED";
    public static final String DOWNLOAD_STEP_DESC = "DOWNLOAD_STEP_DESC";
    public static final String DOWNLOAD_STEP_FAILED = "DOWNLOAD_STEP_FAILED";
    /**
     * Takes two arguments: {0}="2 MB" and {1}="10 MB" give "Downloaded 2 MB of 10 MB".
     */
    public static final String DOWNLOAD_STEP_STATUS = "DOWNLOAD_STEP_STATUS";
    public static final String ERROR_LABEL = "ERROR_LABEL";
    public static final String EXEC_CONSOLE_TERMINATED = "EXEC_CONSOLE_TERMINATED";
    public static final String EXEC_STEP_FAILED = "EXEC_STEP_FAILED";
    public static final String EXTRACT_STEP_DESC = "EXTRACT_STEP_DESC";
    public static final String EXTRACT_STEP_FAILED = "EXTRACT_STEP_FAILED";
    public static final String EXTRACT_STEP_STATUS = "EXTRACT_STEP_STATUS";
    public static final String HELP = "HELP";
    public static final String IBM_LAUNCH_IN_CONTEXT = "IBM_LAUNCH_IN_CONTEXT";
    public static final String INSTALL_STEP_DESC = "INSTALL_STEP_DESC";
    public static final String INSTALL_STEP_FAILED = "INSTALL_STEP_FAILED";
    public static final String INTERNAL_ERROR = "INTERNAL_ERROR";
    public static final String LAUNCH_STEP_DESC = "LAUNCH_STEP_DESC";
    public static final String MISSING_KEY_MESSAGE = "MISSING_KEY_MESSAGE";
    public static final String NEWER_CONSOLE_INSTALLED = "NEWER_CONSOLE_INSTALLED";
    public static final String NO = "NO";
    public static final String OK = "OK";
    public static final String PLUGINS_NOT_UPGRADED = "PLUGINS_NOT_UPGRADED";
    public static final String PLUGIN_IMAGES_NOT_FOUND = "PLUGIN_IMAGES_NOT_FOUND";
    public static final String PLUGIN_INSTALLED = "PLUGIN_INSTALLED";
    public static final String STATUS = "STATUS";
    public static final String UNABLE_TO_CONNECT = "UNABLE_TO_CONNECT";
    /**
     * The VALUE_* texts take an amount as {0}; MessageFormat formats a Number argument with the
     * locale's digit grouping, so 1536 becomes "1,536 KB" in English, while a String argument is
     * inserted as it stands.
     */
    public static final String VALUE_BYTES = "VALUE_BYTES";
    public static final String VALUE_GB = "VALUE_GB";
    public static final String VALUE_KB = "VALUE_KB";
    public static final String VALUE_MB = "VALUE_MB";
    public static final String YES = "YES";

    /**
     * Rows are key/text pairs; ListResourceBundle rejects a null key or text with
     * NullPointerException, and for a key listed twice the later row wins. Row order has no effect
     * on lookup. Under MessageFormat a literal apostrophe must be written twice, and a placeholder
     * with no argument, such as {3} in ASK_CONSOLE_INSTALL_MSG given only three arguments, is left
     * in the output as "{3}".
     */
    private static final Object[][] CONTENTS = {
        { ASK_CONSOLE_INSTALL_MSG, "{0} is not installed on this computer. Download and install it now?\nDownload size: {1}\nInstallation time: about {2} minutes\nRestart required: {3}" },
        { ASK_CONSOLE_UPGRADE_MSG, "The installed level of {0} must be upgraded. Download and install the new level now?\nDownload size: {1}\nInstallation time: about {2} minutes\nRestart required: {3}" },
        { ASK_PLUGIN_INSTALL_MSG, "{0} needs these plug-ins:\n{1}Download and install them now?\nDownload size: {2}\nInstallation time: about {3} minutes\nRestart required: {4}" },
        { BROWSER_NOT_SUPPORTED_MSG, "No web browser can be started to show {0}." },
        { CANCEL_REQUEST, "Cancel" },
        { CONSOLE_ALREADY_INSTALLED, "{0} is already installed." },
        { CONSOLE_IMAGE_NOT_FOUND, "The installation image of {0} was not found." },
        { CONSOLE_INSTALLED, "Installing {0}" },
        { CONSOLE_INSTALL_SUCCESSFUL, "{0} was installed successfully." },
        { CONSOLE_INSTALL_UNSUCCESSFUL, "{0} could not be installed." },
        { CONSOLE_LAUNCHED, "Starting {0}" },
        { CONSOLE_NOT_INSTALLED, "{0} is not installed on this computer." },
        { CONSOLE_NOT_LAUNCHED, "{0} could not be started." },
        { CONSOLE_NOT_SUPPORTED, "The installed level of {0} is not supported." },
        { CONSOLE_REQUIRED, "The task {0} needs {1}." },
        { DOWNLOAD_STEP_DESC, "Downloading {0}" },
        { DOWNLOAD_STEP_FAILED, "The download failed: {0}" },
        { DOWNLOAD_STEP_STATUS, "Downloaded {0} of {1}" },
        { ERROR_LABEL, "Error {0}" },
        { EXEC_CONSOLE_TERMINATED, "{0} ended before it took the task." },
        { EXEC_STEP_FAILED, "The command failed: {0}" },
        { EXTRACT_STEP_DESC, "Extracting the installation files" },
        { EXTRACT_STEP_FAILED, "The extraction failed: {0}" },
        { EXTRACT_STEP_STATUS, "Extracting {0}" },
        { HELP, "Help" },
        { IBM_LAUNCH_IN_CONTEXT, "IBM Launch in Context" },
        { INSTALL_STEP_DESC, "Installing" },
        { INSTALL_STEP_FAILED, "The installation failed." },
        { INTERNAL_ERROR, "An internal error occurred. The logs are in {0}." },
        { LAUNCH_STEP_DESC, "Starting the console" },
        { MISSING_KEY_MESSAGE, "The required key {0} is missing." },
        { NEWER_CONSOLE_INSTALLED, "A newer level of {0} is installed than this task supports." },
        { NO, "No" },
        { OK, "OK" },
        { PLUGINS_NOT_UPGRADED, "These plug-ins of {0} cannot be upgraded:\n{1}" },
        { PLUGIN_IMAGES_NOT_FOUND, "The plug-in installation images of {0} were not found." },
        { PLUGIN_INSTALLED, "Installing the plug-in {0}" },
        { STATUS, "Status" },
        { UNABLE_TO_CONNECT, "Unable to connect to {0}." },
        { VALUE_BYTES, "{0} bytes" },
        { VALUE_GB, "{0} GB" },
        { VALUE_KB, "{0} KB" },
        { VALUE_MB, "{0} MB" },
        { YES, "Yes" },
    };

    /**
     * ListResourceBundle calls this once per bundle instance and keeps the pairs it reads, so this
     * same static array serves every lookup.
     */
    protected Object[][] getContents()
    {
        return CONTENTS;
    }
}
