package com.ibm.eserver.ve.console.lic;

import java.awt.Frame;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * A subclass of JOptionPane that allows narrower contents than the default value
 * and overrides some of the default dialog creation behavior.
 * 
 *
 */
public class NarrowOptionPane extends JOptionPane {

	/**
     * Limit the size of the message per line to 70 characters.
     */
    protected final int maxCharactersPerLineCount = 70;
    private static Frame m_parent = null;
    
    private static final String PROTECTED_BY_COPYRIGHT = LicUtils.COPYRIGHT;
    
    static {
        m_parent = new Frame();
        m_parent.setIconImage((new ImageIcon(StepFatherDialog.class.getResource("/images/launch32.gif"))).getImage());
        m_parent.setExtendedState(m_parent.getExtendedState() | Frame.ICONIFIED);
    }
    
    /**
     * Constructs a JOptionPane
     * @param message        Object - the non-null Object to display
     * @param icon           Icon - the icon to display in the pane
     * @param options        Object[] - the choices the user can make
     */
    public NarrowOptionPane(Object message, Icon icon, Object[] options) {
        super(message, DEFAULT_OPTION, OK_CANCEL_OPTION, icon, options);
    }
    
    public NarrowOptionPane(Object message, int messageType, int optionType,
			Icon icon, Object[] options) {
		super(message, messageType, optionType, icon, options);
	}

	public NarrowOptionPane(Object message, int messageType) {
		super(message, messageType);
	}

	public NarrowOptionPane(Object message, int messageType, int optionType,
			Icon icon) {
		super(message, messageType, optionType, icon);
	}

	/**
     * Limits the number of characters per line so that long messages are
     * word wrapped.
     * @return max number of character per line
     */
    public int getMaxCharactersPerLineCount() {
        
        return maxCharactersPerLineCount;
    }
    
    /**
     * Create and show an ERROR message dialog with the specified title and message.
     * @param message Object Message to display
     * @param title Dialog title
     */
    public static void showErrorDialog(Object message, String title) {
        
        NarrowOptionPane option_pane = new NarrowOptionPane(message, 
                JOptionPane.ERROR_MESSAGE);
        
        showDialog(option_pane, message, title);
    }
    
    /**
     * Create and show an INFORMATION message dialog with the specified title and message.
     * @param message Object Message to display
     * @param title Dialog title
     * @param options choices shown in the dialog
     */
    public static void showOptionDialog(Object message, String title, Object[] options) {
        
        NarrowOptionPane option_pane = new NarrowOptionPane(message, 
                JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION, null, 
                options);
        
        
        showDialog(option_pane, message, title);
    }
    
    private static void showDialog(NarrowOptionPane opt_pane, Object message, String title) {
        
        m_parent.setTitle(title);
        
        opt_pane.setMessage(message);
        
        JDialog dialog = opt_pane.createDialog(m_parent, title);
        dialog.setResizable(false);
        dialog.pack();
        dialog.setVisible(true);
        
        
    }
}
