package com.ibm.eserver.ve.console.lic;

import java.awt.BorderLayout;
import java.awt.Frame;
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

/**
 * This class drives running the steps necessary to start a task.  It is a 
 * separate class so that the UI can act independent of the execution of the task.
 * It starts and monitors the steps that are passed in the constructor.  In addition
 * it allows the user to cancel the whole execution.
 * 
 */
public class StepFatherDialog extends JDialog
	implements ActionListener, StepEventListener {
    private JButton m_cancel;
    private JLabel m_description;
    private JLabel m_status;
    private NarrowOptionPane m_optionpane;

    private transient Step[] m_steps;
    private int m_stepIndex = 0;
    private boolean m_cancelled;

    /**
     * One frame is shared by every dialog as its owner and carries the icon and title. close()
     * disposes it along with the dialog.
     */
    private static Frame m_parent = null;
    
    private static transient Logger m_logger = Logger.getLogger(StepFatherDialog.class.getName());
    
    private static final String PROTECTED_BY_COPYRIGHT = LicUtils.COPYRIGHT;
    
    static {
        m_parent = new Frame();
        m_parent.setIconImage((new ImageIcon(StepFatherDialog.class.getResource("/images/launch32.gif"))).getImage());
        m_parent.setExtendedState(m_parent.getExtendedState() | Frame.ICONIFIED);
    }
    
    /**
     * Creates the dialog and initializes the display.
     * 
     * @param steps
     * @param displayName
     * @param descriptionKey
     * @param description2
     */
    public StepFatherDialog(Step[] steps, String displayName, String descriptionKey, String description2) {
        // The dialog is modal, so setVisible(true) in display() blocks until close() disposes it.
        super(m_parent, LicUtils.getString((LicResources.IBM_LAUNCH_IN_CONTEXT)), true);
        
        m_parent.setTitle(LicUtils.getString((LicResources.IBM_LAUNCH_IN_CONTEXT)));
      

        m_steps = steps;
       

        String desc = null;
        // With a display name the CONSOLE_REQUIRED message gets both values; otherwise
        // descriptionKey is formatted with description2 as its only argument.
        if (displayName != null && !displayName.equals("")) {
            desc = MessageFormat.format(LicUtils.getString(LicResources.CONSOLE_REQUIRED), 
                new Object[] { displayName, description2 });
        }
        else {
            desc = MessageFormat.format(LicUtils.getString(descriptionKey),
                new Object[] { description2 });
        }

        m_description = new JLabel(desc, new ImageIcon(getClass().getResource("/images/progress.gif")), JLabel.LEFT);            

        // steps must hold at least one step; the label starts with the first step's status.
        m_status = new JLabel(m_steps[m_stepIndex].getStatus());

        m_cancel = new JButton(LicUtils.getString(LicResources.CANCEL_REQUEST));
        m_cancel.addActionListener(this);
	
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                setCancelled();
            }

            // The first step starts once the dialog is showing, so that its end can close it.
            public void windowOpened(WindowEvent event) {
                m_steps[m_stepIndex].start();
            }
        });
        
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(m_status, BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createTitledBorder(LicUtils.getString((LicResources.STATUS))));
        
        m_optionpane = new NarrowOptionPane(
                new Object[] { m_description, panel }, 
                JOptionPane.DEFAULT_OPTION, JOptionPane.DEFAULT_OPTION, null ,
                new Object[] {m_cancel});
        
        setContentPane(m_optionpane);
        setResizable(false);
        pack();

        // Centred horizontally at the top edge of the screen.
        setLocation((int) Toolkit.getDefaultToolkit().getScreenSize().getWidth() / 2
                - getWidth() / 2, 0);
    }

    /**
     * Executes all the steps that make up this task.  A cancellation or a failed
     * step is reported as a ClientConsoleException.
     * 
     * @exception ClientConsoleException
     */
    public void display() throws ClientConsoleException {
        // The listener must be attached before setVisible, which blocks, while windowOpened starts
        // the step.
        m_steps[m_stepIndex].addStepListener(this);
        
        setVisible(true);
       
        // Cancel also marks the current step failed, so it is checked first to report a
        // cancellation rather than a failure.
        if (isCancelled()) {
            throw new ClientConsoleException("User has cancelled task launch.", true);
        }
        
        // m_stepIndex still points at the step that failed, because a failure never advances it.
        if (m_steps[m_stepIndex].isFailed()) {
            throw new ClientConsoleException(m_steps[m_stepIndex].getErrorMessage());
        }
    }

    /**
     * Called by each step upon completion, failure, or status change.  Whenever a step
     * reports successful completion, the next step, if any, in the collection is started.
     *@param event
     */
    public void stepChanged(final StepEvent event) {
        // Steps report from their own threads; the dialog changes on the event thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    stepChanged(event);
                }
            });
            return;
        }
        m_logger.info(event.toString());

        switch (event.getType()) {
        case StepEvent.STEP_CHANGED:
            m_status.setText(m_steps[m_stepIndex].getStatus());
            break;
        case StepEvent.STEP_COMPLETE:
            if (m_stepIndex == m_steps.length - 1) {
                close();
            } else {
                // The next step gets the listener before it starts, so none of its events are
                // lost.
                m_stepIndex++;
                m_status.setText(m_steps[m_stepIndex].getStatus());
                m_steps[m_stepIndex].addStepListener(this);
                m_steps[m_stepIndex].start();
            }
            break;
        // A failure closes the dialog; display() then returns from setVisible and throws.
        case StepEvent.STEP_FAILED:
            close();
        }
    }

    /**
     * Listens for the cancel event and delegates to the setCancelled() method.
     * 
     * @param event
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource().equals(m_cancel)) {
            setCancelled();
        }
    }

    /**
     * Tells whether the task has been cancelled.
     * 
     * @return true if the user cancelled the task
     */
    protected boolean isCancelled() {
        return m_cancelled;
    }

    /**
     * Dismisses this dialog.
     */
    private void close() {
        m_parent.dispose();
        dispose();
    }

    /**
     * Marks the task as cancelled and fails the current step, which prevents the
     * running step from successfully completing.
     */
    protected void setCancelled() {
        // The flag is set before the step is failed. The STEP_FAILED event may close the dialog at
        // once, and display() must then see isCancelled() as true.
        m_cancelled = true;
        m_logger.info("LiC task has been cancelled by the user");
        m_steps[m_stepIndex].setFailed("Step was cancelled by the user.");
    }

    /**
     * Call this method from another thread to simulate clicking the cancel button.
     */
    public void simulateCancel() {
        // doClick runs on the event thread and goes through actionPerformed like a real click.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                m_cancel.doClick();
            }
        });
    }
}
