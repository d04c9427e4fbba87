/*
 * A JOptionPane that wraps message text at a fixed width, plus static helpers that show it as an
 * error or option dialog. Each helper builds the pane, wraps it in a non-resizable dialog sized by
 * pack, and shows it. JOptionPane dialogs are modal, so setVisible blocks until the user closes
 * the dialog.
 */
package com.ibm.eserver.ve.console.lic;

import java.awt.Frame;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class NarrowOptionPane extends JOptionPane
{
    /**
     * getMaxCharactersPerLineCount returns this value. The JOptionPane look-and-feel consults it
     * to break long string messages into lines of at most 70 characters.
     */
    protected final int maxCharactersPerLineCount = 70;
    private static final String PROTECTED_BY_COPYRIGHT = "(C) Copyright Example Vendor 2005";
    
    public NarrowOptionPane( Object message, Icon icon, Object[] options )
    {
        super( message, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, 
                icon, options );
    }
    
    public NarrowOptionPane( Object message, int messageType, int optionType,
            Icon icon, Object[] options )
    {
        super( message, messageType, optionType, icon, options );
    }

    public NarrowOptionPane( Object message, int messageType )
    {
        super( message, messageType );
    }

    public NarrowOptionPane( Object message, int messageType, int optionType,
            Icon icon )
    {
        super( message, messageType, optionType, icon );
    }
    
    public int getMaxCharactersPerLineCount()
    {
        return maxCharactersPerLineCount;
    }
    
    public static void showErrorDialog( Frame parent, Object msg,
            String title )
    {
    	NarrowOptionPane pane = new NarrowOptionPane( msg, JOptionPane.ERROR_MESSAGE );
        pane.setMessage(msg);
       
        // A null parent makes JOptionPane place the dialog against its shared default frame.
        JDialog dialog = pane.createDialog(parent, title);
        dialog.setResizable(false);
        dialog.pack();
        dialog.setVisible(true);
    }

    public static void showErrorDialog( Object msg, String title )
    {
        showErrorDialog( null, msg, title );
    }
    
    public static void showOptionDialog( Frame parent, Object msg, String title,
    	 Object[] options )
	{
		// With a null icon, the look-and-feel supplies the default information icon. A non-null
		// options array replaces the Yes and No buttons, and the user's choice is left on the pane
		// rather than returned.
		NarrowOptionPane pane = new NarrowOptionPane( msg, JOptionPane.INFORMATION_MESSAGE,
			JOptionPane.YES_NO_OPTION, null, options );
		pane.setMessage(msg);
       
		JDialog dialog = pane.createDialog(parent, title);
		dialog.setResizable(false);
		dialog.pack();
		dialog.setVisible(true);
	}
}
