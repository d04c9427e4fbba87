/*
 * Static helpers for the console's launch code: reading and writing agent and receiver port
 * numbers in a properties connection file, formatting byte counts, preparing the logging
 * directory, locating per-user work folders, showing error dialogs, copying files, detecting the
 * OS and picking an entry from java.library.path. readPort and writePort both go through
 * getPortKey to turn a port type into a property key, and they are synchronized on the class so
 * they do not interleave within one JVM. The resource bundle and the OS type are looked up on
 * first use and kept in static fields.
 */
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

public class LicUtils
{
	public static final int UNKNOWN_OS = 0;
	public static final int WINDOWS_OS = 1;
	public static final int LINUX_OS = 2;
	public static final int AIX_OS = 3;
	public static final int UNIX_OS = 4;
	/**
	 * -1 means the OS has not been detected yet; getOSType replaces it on the first call.
	 */
	private static int m_clientOS = -1;  
		// cache locally rather than hit System property every time
	
	protected static final String BUNDLE =                                        
			"com.ibm.eserver.ve.console.lic.LicResources";       //$NON-NLS-1$
	private static ResourceBundle m_bundle = null;

	public static final String COPYRIGHT =                                                  
			"(C) Copyright Example Vendor 2005"; //$NON-NLS-1$
	
	private LicUtils()
	{
        // Throwing here also blocks construction through reflection, so the class stays
        // static-only.
        throw new UnsupportedOperationException("LicUtils cannot be constructed."); //$NON-NLS-1$
	}
	
	public static String getString( String key )
	{
		// A missing key makes ResourceBundle.getString throw MissingResourceException rather than
		// return null.
		if (m_bundle == null)
			m_bundle = ResourceBundle.getBundle(BUNDLE);
		return m_bundle.getString(key);
	}
	
	/**
	 * Maps a port type constant to its property key; any other type throws
	 * IllegalArgumentException before a file is touched.
	 */
	private static String getPortKey( int portType )
    {
	    String key = null;
	    
	    switch (portType)
	    {
	        case ConsoleConstants.AGENT_PORT_TYPE:
	            key = ConsoleConstants.AGENT_PORT;
	            break;
	        case ConsoleConstants.RECEIVER_PORT_TYPE:
	            key = ConsoleConstants.RECEIVER_PORT;
	            break;
	        default:
	            throw new IllegalArgumentException(
	                    "Unsupported portType argument: " + portType); //$NON-NLS-1$
	    }
	    
	    return key;
    }
	
	/**
	 * Returns -1 when the file cannot be read, has no entry for the key, or holds a non-integer
	 * value; an unsupported portType still throws, because the key lookup runs outside the try.
	 */
	public static synchronized int readPort( String connectionFile, int portType )
    {
	    String key = getPortKey(portType);
	    int port = -1;
	    
	    try	    
	    {
	        Properties props = new Properties();	        
            FileInputStream fis = new FileInputStream(connectionFile);
            props.load(fis);
            fis.close();
            
            String strPort = props.getProperty(key);
            
            if (strPort != null)
                port = Integer.parseInt(strPort);	        
	    } 
	    catch (IOException | NumberFormatException e)
	    {
	        // file could not be read or holds no port number; keep the default port
	    }
	    
	    return port;
    }
	
	/**
	 * Rewrites the whole file but first loads the existing properties, so writing the receiver
	 * port keeps a stored agent port and vice versa. Missing parent directories and the file are
	 * created first.
	 */
	protected static synchronized void writePort( String connectionFile, 
			int portType, int port ) throws IOException
	{
		String key = getPortKey(portType);
		Properties props = new Properties();
		File fConnection = new File(connectionFile);

		if (!fConnection.getParentFile().exists())
		{
			fConnection.getParentFile().mkdirs();
			fConnection.createNewFile();
		}
		else
		{
			if (!fConnection.exists())
			{
				fConnection.createNewFile();
			}
			else
			{
				// read current file and keep the existing values
				// and overwrite the ones being asked in this method
				FileInputStream fis = new FileInputStream(connectionFile);
				props.load(fis);
				fis.close();
			}
		}
		
		props.setProperty(key, String.valueOf(port));

		FileOutputStream fos = new FileOutputStream(connectionFile);
		props.store(fos, "Launch in Context Connection File"); //$NON-NLS-1$
		fos.close();
	}
	
	/**
	 * Picks the largest unit whose value is at least 1 and formats it to two decimals in that
	 * unit's bundle pattern; e.g. 1536 bytes is under 1 in GB and MB, then 1.5 in KB, formatted as
	 * 1.50.
	 */
	protected static String getStorageUnit( long byteSize )
	{
	    final int K_BYTE = 1024;
	    double unitSize;
	    DecimalFormat df = new DecimalFormat("0.00"); //$NON-NLS-1$
	    String storageUnit;
	    
	    if ((unitSize = (byteSize / (double) ( K_BYTE * K_BYTE * K_BYTE))) >= 1.0)
	    {
	        storageUnit = MessageFormat.format(LicUtils.getString(
	            LicResources.VALUE_GB), df.format(unitSize));
	    }
	    else if ((unitSize = (byteSize / (double) ( K_BYTE * K_BYTE))) >= 1.0)
	    {
	        storageUnit = MessageFormat.format(LicUtils.getString(
	            LicResources.VALUE_MB), df.format(unitSize));
	    }
	    else if ((unitSize = (byteSize / (double) K_BYTE)) >= 1.0)
	    {
	        storageUnit = MessageFormat.format(LicUtils.getString(
	            LicResources.VALUE_KB), df.format(unitSize));
	    }
	    else
	    {
		    // Counts under 1024 keep the two-decimal format, so 512 becomes 512.00.
		    storageUnit = MessageFormat.format(LicUtils.getString(
		        LicResources.VALUE_BYTES), df.format(byteSize));
	    }
	    
	    return storageUnit;
	}
	
	/**
	 * Loads a logging configuration from the stream and ensures the directory in the FileHandler
	 * pattern exists; a null stream leaves the current configuration as it is. Errors are printed
	 * rather than thrown.
	 */
	protected static void initLogging( InputStream in )
	{
		try
		{
			if (in == null)
				return;		

			LogManager.getLogManager().readConfiguration(in);
			
			String filePattern = LogManager.getLogManager().getProperty(
					"java.util.logging.FileHandler.pattern"); //$NON-NLS-1$
			// The directory is everything before the last forward slash, so a pattern without one
			// leaves nothing to create and only logs a warning.
			if (filePattern == null || filePattern.lastIndexOf("/") < 0)
			{
				Logger logger = Logger.getLogger(LicUtils.class.getName());
				logger.warning("No logging dir set for the ...FileHandler.pattern key in the logging config file."); //$NON-NLS-1$
				return;
			}
			// For example, the pattern %h/logs/lic%u.log gives %h/logs, which becomes the home
			// directory followed by /logs.
			String logDir = filePattern.substring( 0, filePattern.lastIndexOf("/") ); //$NON-NLS-1$
			// expand %h and %t, turning backslashes into forward slashes first
			logDir = logDir.replaceAll("%h", System.getProperty("user.home").replaceAll("\\\\", "/")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			// Backslashes are swapped first because replaceAll treats a backslash in replacement
			// text as an escape, which would strip them from a Windows path.
			logDir = logDir.replaceAll("%t", System.getProperty("java.io.tmpdir").replaceAll("\\\\", "/") ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			File f = new File(logDir);
			if (!f.exists())
			{
			    if ( !f.mkdirs() )
			    {
	                Logger logger = Logger.getLogger(LicUtils.class.getName());
	                logger.severe("Unable to create logging directory: " + logDir); //$NON-NLS-1$
			    }
			}
		}
		catch ( SecurityException e )
		{
		    e.printStackTrace();
		}
		catch ( IOException e )
		{
		    e.printStackTrace();
		}
	}
	
	/**
	 * Returns the .vec/lic/ folder under java.io.tmpdir with a trailing separator, creating it if
	 * needed; e.g. /tmp becomes /tmp/.vec/lic/.
	 */
	public static String getTmpDir()
	{
		String tmpDir = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
		if (!tmpDir.endsWith(File.separator))
			tmpDir += File.separator;
		tmpDir += ".vec" + File.separator + "lic" + File.separator; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		// verify the dir exists and if it doesn't, create it
		File f = new File(tmpDir);
		if (!f.exists())
		    f.mkdirs();
		
		return tmpDir;
	}
	
	public static String getHomeDir()
	{
	    // grab the user's home directory
		String homeDir = System.getProperty("user.home"); //$NON-NLS-1$
		if (!homeDir.endsWith(File.separator))
			homeDir += File.separator;
		homeDir += ".vec" + File.separator + "lic" + File.separator; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		// verify the dir exists and if it doesn't, create it
		File f = new File(homeDir);
		if (!f.exists())
		    f.mkdirs();
		
		return homeDir;
	}
		
	/**
	 * When the exception wraps an ExternalTaskException, that cause's id and message are shown
	 * instead of the wrapper's.
	 */
	protected static void displayError( final ClientConsoleException cce )
	{
		String errorId = null;
		String message = null;
		
		if (cce.getCause() instanceof ExternalTaskException)
		{
			ExternalTaskException ete = (ExternalTaskException)cce.getCause();
			errorId = ete.getErrorId();
			message = ete.getMessage();
		}
		else
		{
			errorId = cce.getErrorId();
			message = cce.getMessage();
		}

		// Without an id only the message is shown; otherwise the dialog gets two rows, the id
		// formatted into the error label and then the message.
		if ((errorId == null) || errorId.equals("")) //$NON-NLS-1$
			NarrowOptionPane.showErrorDialog( 
					message, LicUtils.getString( LicResources.IBM_VE_CONSOLE ));
		else
		{
		    Object[] dialogMsg = new Object[] 
	            { MessageFormat.format( LicUtils.getString( LicResources.ERROR_LABEL ), errorId ),
	          	  message }; 
			NarrowOptionPane.showErrorDialog( dialogMsg,
                   	LicUtils.getString( LicResources.IBM_VE_CONSOLE ));
		}
	}
	
	/**
	 * Copies the whole source into dest, replacing earlier content since FileOutputStream
	 * truncates the file; any IOException prints its stack trace and gives false.
	 */
	public static boolean copyFile(String src, String dest)
	{
		boolean result = true;
		try
		{
			FileChannel srcChannel = new FileInputStream(src).getChannel();
			FileChannel dstChannel = new FileOutputStream(dest).getChannel();
			dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
			srcChannel.close();
			dstChannel.close();			
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Detects the OS once from the upper-cased os.name and caches it; the checks run in order and
	 * the first match wins, e.g. Windows 10 starts with WIN and gives WINDOWS_OS.
	 */
	public static int getOSType()
	{
	    if (m_clientOS == -1)
	    {
	        String osName = System.getProperty("os.name").toUpperCase();
	        
	        if (osName.startsWith("WIN"))
	        {
	            m_clientOS = WINDOWS_OS;
	        }
	        else if (osName.startsWith("LINUX"))
	        {
	            m_clientOS = LINUX_OS;
	        }
	        else if (osName.startsWith("AIX"))
	        {
	            m_clientOS = AIX_OS;
	        }
	        else if (osName.indexOf("UNIX") > 0
	        		|| osName.indexOf("SOLARIS") > 0 )
	        {
	            m_clientOS = UNIX_OS;
	        }
	        else
	        {
	            m_clientOS = UNKNOWN_OS;
	        }
	    }
	    
	    return m_clientOS;
	}
	
	/**
	 * Returns the whole java.library.path entry containing searchStr, or null. With /a:/b/lib:/c
	 * and b/lib, the match at 4 and separator at 9 cut the path to /a:/b/lib, and the text after
	 * its last separator, /b/lib, is returned.
	 */
	public static String getPathEntry(String searchStr)
	{
		String path = System.getProperty("java.library.path");
		           
		// first search for the entry, and if found, best to go to the beginning of the path separator 
		int entryIndex = path.indexOf(searchStr);
		if (entryIndex < 0)
			return null;
			
		// now search for the path separator after this entry
		int trailSeparator = path.indexOf(File.pathSeparator, entryIndex);

		// A match in the last entry has no trailing separator, so indexOf gives -1 and the whole
		// path is kept.
		if (trailSeparator > entryIndex)
		{
			// cut off everything after the found entry
			path = path.substring(0, trailSeparator);
		}

		int leadingSeparator = path.lastIndexOf(File.pathSeparator) + 1;
		// extract the found entry
		path = path.substring(leadingSeparator);			
			
		return path;
	}

}
