package com.ibm.eserver.ve.console.lic;

import com.ibm.as400.registry.NodeNotFoundException;
import com.ibm.as400.registry.Registry;
import com.ibm.as400.registry.RegistryException;
import com.ibm.as400.registry.RegistryNode;
import com.ibm.as400.registry.WindowsRegistry;

import java.util.logging.Logger;

/**
 * The WinRegUtil class defines static constants and methods used to
 * obtain Windows Registry information via the AS400 toolbox classes.
 * When retrieving a RegistryNode object, pass false for the reload
 * argument to use the cached registry data, or true when you suspect
 * that a registry change has occurred.
 */
public class WinRegUtil {
	public static final String REG_DLL = "winreg";
	
	/** Handle our log management.*/
	private static Logger m_logger = 
		Logger.getLogger(WinRegUtil.class.getName());
	
	   
	   private static final String PROTECTED_BY_COPYRIGHT = "(C) Copyright Example Systems 2005";
		


	
	/**
	 * This method will return a RegistryNode object that represents the node object
	 * that corresponds to the argument passed in. If the 'reload' argument is set true,
	 * the method will reload the root node object to guarantee that
	 * the underlying data is up to date; otherwise it will used a cached version.
	 * If an error occurs, null will be returned.
	 * @param regNodeStr String argument containing the fully qualified registry entry
	 *                   path ie: HKEY_CURRENT_USER/Software.
	 * @param reload if true, reload the root object to guarantee the contents are up to date.
	 * @return an instance of RegistryNode corresponding to the argument passed in, or null if
	 *         an error occurs.
	 */
	public static RegistryNode getRegistryNode(String regNodeStr, boolean reload) {	   
		RegistryNode clsidNode = null;
		
		try {
			WindowsRegistry wreg = 
				(WindowsRegistry)Registry.getInstance();
			RegistryNode rootEntry = null;

			// Reload the ROOT object? This guarantees the data is up to date.
			if(!reload)
				rootEntry = wreg.getRoot("Platform");
			else
				rootEntry = wreg.reload("Platform");

			// Now get the requested node.
			clsidNode = rootEntry.getNode(regNodeStr);

		}
		catch(RegistryException re) {
			m_logger.info("RegistryException caught in InstalledCosnole.getRegistryNode(): " + 
					re.getMessage());
		}
		catch(NodeNotFoundException nfe) {
			m_logger.info("NodeNotFoundException caught in InstalledCosnole.getRegistryNode(): " + 
					nfe.getMessage());
		}

		return clsidNode;			
	}
	
}
