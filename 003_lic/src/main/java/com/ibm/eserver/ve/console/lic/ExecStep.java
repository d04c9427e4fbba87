package com.ibm.eserver.ve.console.lic;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to launch a process as part of a command step.
 * It also handles the input and error stream from the process that's
 * being launched.  It delegates the main functionality of this step
 * to subclasses by calling abstract method before and after the command
 * is executed.  The subclasses implements different process execution 
 * for the steps with custom error handling and status messages. 
 */
abstract class ExecStep extends Step 
{
    /**
     * The command to be executed.
     * 
     */
    protected String m_cmd;
    
    /**
     * The process object.
     * 
     */
    protected Process m_proc;
    
    /**
     * The logger for this class.
     * 
     */
    private Logger m_logger = Logger.getLogger(ExecStep.class.getName());

	private static final String
		PROTECTED_BY_COPYRIGHT = "(C) Copyright IBM Corp. 2005"; //$NON-NLS-1$

    /** 
     * Creates a new ExecStep with the given command. 
     * 
     */
    public ExecStep(String cmd) 
    {    
        m_cmd = cmd;
        setIndeterminate(true);
        setStatus(getDescription());
    }
    
    /**
     * Does the work of the step.
     * 
     */
    public void run() 
    {
    	try {
  
            beforeExec();
		    m_logger.info(m_cmd);
		    m_proc = Runtime.getRuntime().exec(m_cmd);
	        Thread handleInputStream = new Thread(new StreamHandler(m_proc.getInputStream()), StreamHandler.class.getName());
	        Thread handleErrStream = new Thread(new StreamHandler(m_proc.getErrorStream()), StreamHandler.class.getName());
	        handleInputStream.setDaemon(true);
	        handleErrStream.setDaemon(true);
	        handleInputStream.start();
	        handleErrStream.start();
            afterExec();
            
		} catch (IOException ioe) 
		{
		    m_logger.log(Level.SEVERE, "IOException caught in ExecStep.run(): " + ioe.getMessage(), ioe);
		    setFailed(MessageFormat.format(LicUtils.getString(LicResources.EXEC_STEP_FAILED), new Object[] { m_cmd }));
		}
    }
    
    /**
     * The method that will be executed before actually executing
     * the command.
     * 
     */
    protected abstract void beforeExec();
    
    /**
     * The method that will be executed after actually executing
     * the command.
     * 
     */
    protected abstract void afterExec();
    
    /**
     *  The StreamHandler is used to consume all the input and error strings
     * returned by executing the command.  This is necessary because certain
     * platforms do not allow you to execute command processes without clearing
     * the input and output buffer of the process.
     * 
     */
    private class StreamHandler implements Runnable
    {
        /**
         * The input stream from the process.
         * 
         */
        private InputStream is;
        
        /**
         * Constructs the stream handler with the given input stream.
         * 
         */
        StreamHandler(InputStream is)
        {
            this.is = is;
        }
        
        /**
         * Reads from the input stream until the end is reached.
         * 
         * @see java.lang.Runnable#run()
         */
        public void run()
        {
            try
            {
                //read all characters from stream 
                while (is.read() != -1)
                {
                }
                is.close();
            } 
            catch ( IOException ioe) 
            {
                m_logger.log(Level.SEVERE, "IOException caught in StreamHandler.run: " + ioe, ioe);
            }
        }        
    }
}
