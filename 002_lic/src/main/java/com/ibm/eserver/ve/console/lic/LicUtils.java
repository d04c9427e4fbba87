package com.ibm.eserver.ve.console.lic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 *  This class provides common utility methods that are used in LiC classes.
 *
 */
public class LicUtils
{
    public static final int UNKNOWN_OS = 0;
    public static final int WINDOWS_OS = 1;
    public static final int LINUX_OS = 2;
    public static final int AIX_OS = 3;
   	public static final int UNIX_OS   = 4;
    
    /**
     * -1 means the OS has not been detected yet; getOSType() stores its result here so os.name is
     * read only once.
     */
    private static int m_clientOS = -1;

    protected static final String BUNDLE = "com.ibm.eserver.ve.console.lic.LicResources";
    public static final String COPYRIGHT = "(C) Copyright IBM Corp. 2005";
    private static ResourceBundle m_bundle = null;
    
    private static String m_logsDirectory;
    
    private LicUtils() {
    	throw new UnsupportedOperationException ("LicUtils cannot be constructed.");
    }

    public static String getString (String key) {
	// The bundle is loaded on first use and kept; a key missing from it makes getString throw
	// MissingResourceException.
	if (m_bundle == null) {
	    m_bundle = ResourceBundle.getBundle(BUNDLE);
	}

	return m_bundle.getString(key);
    }

    /**
     * Maps a port type to its property key in the connection file; any other type throws
     * IllegalArgumentException.
     */
    private static String getPortKey(int portType) {
        String portKey = "";
        switch (portType) {
        case ConsoleConstants.AGENT_PORT_TYPE: {
            portKey = ConsoleConstants.AGENT_PORT;
            break;
        }
        case ConsoleConstants.RECEIVER_PORT_TYPE: {
            portKey = ConsoleConstants.RECEIVER_PORT;
            break;
        }
        default:
            throw new IllegalArgumentException("Unsupported portType argument: " + portType);
        }
        
        return portKey;
    }
    
    /**
     * Returns -1 when the file is missing or unreadable, the key is absent or its value is not an
     * integer. An unsupported port type still throws, because the key is looked up before the try.
     */
    public static synchronized int readPort(String portFile, int portType) {
        String portKey = getPortKey(portType);

        // Try to determine the relevant port
        int port = -1;
        try {
            Properties props = new Properties();
            FileInputStream fis = new FileInputStream(portFile);
            props.load(fis);
            fis.close();
            String portStr = props.getProperty(portKey);
            if (portStr != null) {
                port = Integer.parseInt(portStr);
            }
        } catch (IOException | NumberFormatException e) {
        }
        return port;

    }

    /**
     * The file is read, changed and rewritten, so the other port type's entry is kept. Both port
     * methods are synchronized on the class, so a read never overlaps this rewrite within one JVM.
     */
    protected static synchronized void writePort(String portFile, int portType, int port) throws IOException {
        String portKey = getPortKey(portType);
        
        // Write the current port to the file
        Properties props = new Properties();
        File portFileObj = new File(portFile);
        // A missing parent directory means the file cannot exist yet, so the directories and an
        // empty file are created and nothing is loaded.
        if (!portFileObj.getParentFile().exists()) {
            portFileObj.getParentFile().mkdirs();
            portFileObj.createNewFile();
        }
        else if (!portFileObj.exists()) {
            portFileObj.createNewFile();
        }        
        else {
            FileInputStream fis = new FileInputStream(portFile);
            props.load(fis);
            fis.close();
        }
        props.setProperty(portKey, String.valueOf(port));
        FileOutputStream fos = new FileOutputStream(portFile);
        props.store(fos, "Launch in Context Connection File");
        fos.close();

    }
    
    /**
     * Uses the largest unit whose value is at least 1, with two decimals: 1536 gives "1.50" in the
     * KB message, 1073741824 gives "1.00" in the GB message, and 512 gives "512.00" in the bytes
     * message.
     */
    protected static String getStorageUnit(long bytes) {
	String value = ""; //$NON-NLS-1$
        DecimalFormat df = new DecimalFormat("0.00");  //$NON-NLS-1$
        double d = bytes / 1024.0 / 1024 / 1024;

	if (d >= 1.0) {
	        value = MessageFormat.format(getString(LicResources.VALUE_GB), df.format(d));
        }
	else {
	    d = bytes / 1024.0 / 1024;
	    if (d >= 1.0) {
	        value = MessageFormat.format(getString(LicResources.VALUE_MB), df.format(d));
	    }
	    else {
		d = bytes / 1024.0;
		if (d >= 1.0) {
		    value = MessageFormat.format(getString(LicResources.VALUE_KB), df.format(d));
		}
		else {
		    value = MessageFormat.format(getString(LicResources.VALUE_BYTES), df.format(bytes));
		}
	    } 
	}

	return value;
    }

    /**
     * A null stream leaves the logging configuration and the logs directory unchanged.
     */
    protected static void initLogging(InputStream inputStream) {
        
        try {          
            if (inputStream == null) {
                return;
            }
            
            LogManager.getLogManager().readConfiguration(inputStream);      
            
            String pattern =  LogManager.getLogManager().getProperty("java.util.logging.FileHandler.pattern");
            // The directory is taken from the text before the last "/", so a pattern without "/"
            // leaves no logs directory.
            if (pattern == null || pattern.lastIndexOf("/") < 0) {
                (Logger.getLogger(LicUtils.class.getName())).warning("No logging dir set for the ...FileHandler.pattern key in the logging config file.");               
                return;
            }
            
            // Use a hard-coded portion of the path pattern, up to the log file name, that indicates where
            // logs will reside.
            String dir = pattern.substring(0, pattern.lastIndexOf("/"));
            // Backslashes are turned into "/" because replaceAll treats a backslash in the
            // replacement as an escape. For example, "%h/lic/lic%u.log" becomes the user's home
            // followed by "/lic".
            dir = dir.replaceAll("%h", System.getProperty("user.home").replaceAll("\\\\", "/"));   
            dir = dir.replaceAll("%t", System.getProperty("java.io.tmpdir").replaceAll("\\\\", "/"));                    
            // The computed path is recorded even if the directory cannot be created. On success it
            // is replaced by the File form of the path.
            setLogsDirectory(dir);
           
            // Create the logs dir if necessary.
            File logsDir = new File(dir);
            if (logsDir.exists() || logsDir.mkdirs()) {
                setLogsDirectory(logsDir.getPath());
            }
            else {
                (Logger.getLogger(LicUtils.class.getName())).severe("Unable to create logging directory: " + dir);
            }
          
        }
        catch (SecurityException se) {
            se.printStackTrace();
        }
        catch(IOException ioe) {
            ioe.printStackTrace();
        }
        
    }
    
    protected static void setLogsDirectory(String logsDirectory) {
        m_logsDirectory = logsDirectory;
    }   
    
    protected static String getLogsDirectory() {
        return m_logsDirectory;
    }
    
    /**
     * Get the local preferences temp dir for Launch in Context.  If this directory doesn't exist, 
     * it is auto-created.
     * 
     * @return temp dir path
     */
    public static String getTmpDir() {
        
        // Use the default local temp dir.
        String dir = System.getProperty("java.io.tmpdir");
        
        // Ensure that the dir ends with a path delimiter.
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        
        // Put LiC in its own sub-dir
        dir = dir + ".vec" + File.separator + "lic" + File.separator;
        
        // Create the dir if necessary
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }
        
        return dir; 
    }
    
    /**
     * Get the local user's home dir for Launch in Context.  If this directory doesn't exist, 
     * it is auto-created.
     * 
     * @return home dir path
     */
    public static String getHomeDir() {
        
        // Use the default local home dir.
        String dir = System.getProperty("user.home");
        
        // Ensure that the dir ends with a path delimiter.
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        
        // Put LiC in its own sub-dir
        dir = dir + ".vec" + File.separator + "lic" + File.separator;
        
        // Create the dir if necessary
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }
        
        return dir; 
    }
    
    /**
     * An ExternalTaskException cause supplies the id and message instead of the wrapper. A
     * non-empty id is shown as a labelled line above the message; otherwise only the message is
     * shown.
     */
    protected static void displayError(ClientConsoleException cce) {
        String errorId = null;
        String errorMsg = null;
        if ((cce.getCause() instanceof ExternalTaskException)) {
            ExternalTaskException ete = (ExternalTaskException) cce.getCause();
            errorId = ete.getErrorId();
            errorMsg = ete.getMessage();
            
        }
        else {
            errorId = cce.getErrorId();
            errorMsg = cce.getMessage();
        }
        
        if (errorId != null && !errorId.equals("")) {
            NarrowOptionPane.showErrorDialog(new Object[] {MessageFormat.format(getString(LicResources.ERROR_LABEL), errorId), errorMsg}, 
                    LicUtils.getString(LicResources.IBM_LAUNCH_IN_CONTEXT));
        }
        else {
            NarrowOptionPane.showErrorDialog(errorMsg, LicUtils.getString(LicResources.IBM_LAUNCH_IN_CONTEXT));    
        }
     
    }
    
    /**
     * Copies the source file to the destination file.
     * 
     * @param src source file path
     * @param dest destination file path
     * @return true if the copy succeeded, false if an I/O error occurred
     */
    public static boolean copyFile(String src, String dest) {
        // FileOutputStream truncates dest first, and transferFrom writes the source's bytes from
        // position 0, so dest ends up the same size as src.
        boolean copySucccessful = true;
        
        try {
            FileChannel fic = (new FileInputStream(src)).getChannel();
            FileChannel foc = (new FileOutputStream(dest)).getChannel();
            foc.transferFrom(fic, 0, fic.size());
            fic.close();
            foc.close();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
            copySucccessful = false;
        }
        
        return copySucccessful;
    }
    
	/**
	 * The result is cached after the first call. Windows, Linux and AIX are matched by prefix on
	 * the upper-cased os.name.
	 */
	public static int getOSType() {
		if(m_clientOS == -1){
			String osName = System.getProperty("os.name").toUpperCase();
	
			 if (osName.startsWith("WIN")) {
					m_clientOS = WINDOWS_OS;
		     }
			 else if (osName.startsWith("LINUX")) {
					m_clientOS = LINUX_OS;
		     }
			 else if (osName.startsWith("AIX")) {
					m_clientOS = AIX_OS;
		     }
			 else if (osName.indexOf("UNIX") > 0 || osName.indexOf("SOLARIS") > 0) {
					m_clientOS = UNIX_OS;
			 }
			 else{
					m_clientOS = UNKNOWN_OS;
		     }
		}	
		return m_clientOS;
	}
	
	/**
	 * Finds the java.library.path entry that contains the passed node.
	 * 
	 * @param node text to look for in java.library.path
	 * @return null if the passed node is not in java.library.path
	 */
	public static String getPathEntry(String node) {
		String path = System.getProperty("java.library.path");
		
		int start = path.indexOf(node);
		if (start < 0) {
			return null;
		}
		
		int end = path.indexOf(File.pathSeparator, start);
		// end is -1 when the match lies in the last entry, so nothing after it needs cutting.
		if (end > start) {
			path = path.substring(0, end);
		}
		
		int parentStart = path.lastIndexOf(File.pathSeparator);
		
		// For the first entry parentStart is -1, so the substring starts at 0.
		path = path.substring(parentStart + 1);
		
		return path;
	}
}
