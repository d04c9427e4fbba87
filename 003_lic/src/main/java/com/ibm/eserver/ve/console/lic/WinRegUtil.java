/*
 * Looks up a named child node under the "Platform" root of the registry and returns it, or null
 * when the lookup fails. Failures are logged at info level instead of being thrown, so callers
 * must check the result for null.
 */
package com.ibm.eserver.ve.console.lic;

import com.ibm.as400.registry.NodeNotFoundException;
import com.ibm.as400.registry.Registry;
import com.ibm.as400.registry.RegistryException;
import com.ibm.as400.registry.RegistryNode;
import com.ibm.as400.registry.WindowsRegistry;

import java.util.logging.Logger;

public class WinRegUtil
{
    public static final String REG_DLL = "winreg";

    private static Logger m_logger = Logger.getLogger(WinRegUtil.class.getName());

    private static final String PROTECTED_BY_COPYRIGHT =
        "(C) Copyright Example Vendor 2005";

//-----------------------------------------------------------------------
//-------------------------- Constructors -------------------------------
//-----------------------------------------------------------------------
    public WinRegUtil()
    {
    }

//-----------------------------------------------------------------------
//----------------------- Public Methods --------------------------------
//-----------------------------------------------------------------------
    /**
     * Retrieve the node of the given name
     */
    public static RegistryNode getRegistryNode(String node, boolean reload)
    {
        // This stays null whenever either caught exception occurs, and it is what the method then
        // returns.
        RegistryNode regNode = null;

        try
        {
            WindowsRegistry reg = (WindowsRegistry) Registry.getInstance();
            RegistryNode rootNode = null;

            // With reload false the root comes from getRoot; with reload true it comes from
            // reload, so the lookup uses a freshly loaded Platform root.
            if (!reload)
            {
                rootNode = reg.getRoot("Platform");
            }
            else
            {
                rootNode = reg.reload("Platform");
            }

            // The node name is resolved relative to the Platform root, not the top of the
            // registry.
            regNode = rootNode.getNode(node);
        }
        catch (RegistryException re)
        {
            // The error is logged without rethrowing, and control falls through to return null.
            m_logger.info("RegistryException caught in InstalledCosnole.getRegistryNode(): " + re.getMessage());
        }
        catch (NodeNotFoundException nnfe)
        {
            m_logger.info("NodeNotFoundException caught in InstalledCosnole.getRegistryNode(): " + nnfe.getMessage());
        }
        return regNode;
    }
}
