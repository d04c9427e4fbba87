/*
 * Shows a modal progress dialog while running an array of steps one at a time, showing the current
 * step's status text. display registers the dialog as listener on the first step and blocks in
 * setVisible; windowOpened starts that step, and stepChanged advances m_stepIndex, starting each
 * next step, until the last step completes or one fails, which disposes the dialog. Cancelling
 * through the button, the close box or simulateCancel marks the current step failed. After the
 * dialog closes, display throws ClientConsoleException for a cancel or a failed step.
 */
package com.ibm.eserver.ve.console.lic;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class StepFatherDialog extends JDialog implements ActionListener, StepEventListener
{
	private JButton m_cancel;
    private JLabel m_description;
    private JLabel m_status;
    private NarrowOptionPane  m_optionpane;
    private Step[] m_steps;
	/**
	 * Index of the running step; it only grows, from 0 to the last index.
	 */
	private int m_stepIndex = 0;
    private boolean m_cancelled;
    /**
     * One hidden frame, shared by every instance, owns the dialogs; the static block gives it the
     * icon.
     */
    private static Frame m_parent = new Frame();
    private static Logger m_logger = Logger.getLogger(StepFatherDialog.class
			.getName());    
    private static final String PROTECTED_BY_COPYRIGHT = "(C) Copyright Example Vendor 2005";
    
    static
    {
	    Image iBMIcon = new ImageIcon(
	    		StepFatherDialog.class.getResource("/images/launch32.gif")).getImage();
	    m_parent.setIconImage(iBMIcon);	    
    }

    /**
     * steps needs at least one element, since the first step's status is read here. A null or
     * empty taskName selects the launched message with the console name only; otherwise the
     * required message takes both names.
     */
    public StepFatherDialog(Step[] steps, String taskName, String consoleName) 
    {
    	super(m_parent, LicUtils.getString(LicResources.IBM_VE_CONSOLE), true);
 
    	m_steps = steps;
    	
    	String msg = null;
    	if (taskName == null || taskName.equals(""))
    	{
    		msg = MessageFormat.format(LicUtils.getString(LicResources.CONSOLE_LAUNCHED),
    				consoleName);
    	}
    	else
    	{
    		msg = MessageFormat.format(LicUtils.getString(LicResources.CONSOLE_REQUIRED),
    				taskName, consoleName);    	
    	}
    	
    	m_description = new JLabel(msg,
                new ImageIcon(getClass().getResource("/images/progress.gif")),
                JLabel.LEFT);

        m_status = new JLabel(m_steps[m_stepIndex].getStatus());
        
        m_cancel = new JButton( LicUtils.getString(LicResources.CANCEL_REQUEST));
        m_cancel.addActionListener(this);
        
        addWindowListener(new WindowAdapter()
			{            
            	public void windowClosing(WindowEvent arg0) 
            	{            		
                    setCancelled();
                }

            	// the first step starts once the dialog is showing, so that its end can close it
            	public void windowOpened(WindowEvent arg0)
            	{
                    m_steps[m_stepIndex].start();
                }
            });

        JPanel pnlStatus = new JPanel();
        pnlStatus.setLayout(new BorderLayout());
        pnlStatus.add(m_status,BorderLayout.CENTER);
        pnlStatus.setBorder(BorderFactory.createTitledBorder(LicUtils.getString(LicResources.STATUS)));

        m_optionpane = new NarrowOptionPane(new Object[]
        { 
                m_description, pnlStatus
        }, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
        		new Object[]
        {
                m_cancel
        });

        setContentPane(m_optionpane);
        setResizable(false);
        pack();
        Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the dialog horizontally at the top edge: a 400-pixel dialog on a 1920-pixel
        // screen goes to x 760, y 0.
        setLocation(((int) screensize.getWidth()) / 2 - getWidth() / 2, 0);
    }
    
    public void display() throws ClientConsoleException
    {
    	// the first step starts when the dialog opens; the following steps are
    	// started from stepChanged as each one completes
		m_steps[m_stepIndex].addStepListener(this);

		setVisible(true);
		
		// the dialog is modal, so this point is reached only
		// after the dialog has been disposed
		
    	if (isCancelled()) 
        {
   		 	throw new ClientConsoleException("User has cancelled task " +
   		 			"launch.", true);
        } 
    	 
    	if (m_steps[m_stepIndex].isFailed())
    	{
    		throw new ClientConsoleException(m_steps[m_stepIndex].getErrorMessage());
    	}
    }

    public void stepChanged(final StepEvent se)
    {
    	// steps report from their own threads; the dialog changes on the event thread
    	if (!SwingUtilities.isEventDispatchThread())
    	{
    		SwingUtilities.invokeLater(new Runnable() {
    			public void run() {
    				stepChanged(se);
    			}
    		});
    		return;
    	}
    	m_logger.info(se.toString()); 
    	
    	switch (se.getType())
    	{
    	case StepEvent.STEP_CHANGED:
    		m_status.setText(m_steps[m_stepIndex].getStatus());
    		break;
    	case StepEvent.STEP_COMPLETE:
    		// Disposing ends the modal setVisible call in display, which then checks the outcome.
    		if (m_stepIndex == m_steps.length - 1)
    		{    	    	 
	    		// no more steps left to process, exit window
	    		dispose();
    		}    		
    		else
    		{
    			m_stepIndex++;    			
    			m_status.setText(m_steps[m_stepIndex].getStatus());
    			// The listener is attached before start so events the new step fires on starting
    			// reach this dialog.
    			m_steps[m_stepIndex].addStepListener(this);
    			m_steps[m_stepIndex].start();
    		}
    		break;
    	// A failure closes the dialog at once; later steps never start and display reports the
    	// step's error message.
    	case StepEvent.STEP_FAILED:
    		dispose();
    		break;    	
    	}
    }
    
    public void actionPerformed(ActionEvent ae)
    {       
    	if (ae.getSource().equals(m_cancel))
    	{
    		setCancelled();
    	}
    }

    protected boolean isCancelled()
    {
        return m_cancelled;
    }
    
    /**
     * Used by both the cancel button and the close box; it only flags the current step as failed
     * and does not dispose the dialog itself.
     */
    protected void setCancelled()
    {
    	m_cancelled = true;
    	m_logger.info("LiC task has been cancelled by the user");
    	m_steps[m_stepIndex].setFailed("Step was cancelled by the user.");
    }
    /**
     * Clicks the cancel button on the event thread, taking the same path as a user click.
     */
    public void simulateCancel()
	{
		SwingUtilities.invokeLater(new Runnable() {
           public void run() {
        	   m_cancel.doClick();
           }
       });
	}
}
