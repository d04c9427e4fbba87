package com.ibm.eserver.ve.console.lic;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Provides a location-independent exec method and handling of the stdout and stderr streams. */
abstract class ExecStep extends Step
{
    /** Command is executed with the Runtime exec() method. */
    protected String m_cmd;
    
    /** The Process associated with the command. */
    protected Process m_proc;
    
    /** Logger instance for steps stored in this package */
    private Logger m_logger = Logger.getLogger(ExecStep.class.getName());
    
    public ExecStep(String cmd)
    {
        m_cmd = cmd;
        setIndeterminate(true);
        setStatus(getDescription());
    }
    
    public void run()
    {
        try
        {
            beforeExec();
            
            // For debugging problems with the launches. 
            m_logger.info(m_cmd);
            
            m_proc = Runtime.getRuntime().exec(m_cmd);
            // Thread draining stdout so the process does not block.
            Thread stdout = new Thread(
                new StreamHandler(m_proc.getInputStream()),
                StreamHandler.class.getName());
            // Thread draining stderr so the process does not block.
            Thread stderr = new Thread(
                new StreamHandler(m_proc.getErrorStream()),
                StreamHandler.class.getName());
            // The threads must not keep the JVM alive.
            stdout.setDaemon(true);                      
            stderr.setDaemon(true);
            // Start the threads.
            stdout.start();
            stderr.start();
            
            afterExec();
        }
        catch (IOException e)
        {
            m_logger.log(Level.SEVERE, 
                "IOException caught in ExecStep.run(): " + e.getMessage(), e);
            setFailed(MessageFormat.format(
                LicUtils.getString(LicResources.EXEC_STEP_FAILED),
                m_cmd));
        }
    }
    
    /** Called before the command is executed. */
    protected abstract void beforeExec();    
    
    /** Called after the command has been started. */
    protected abstract void afterExec();    
    
    /** Utility class for reading an InputStream to null used to prevent program from hanging. */
    private class StreamHandler implements Runnable
    {
        private InputStream stream;
        
        StreamHandler(InputStream stream)
        {
            this.stream = stream;
        }
        
        public void run()
        {		
            try
            {
                while (stream.read() != -1) {}
                stream.close();
            }
            catch (IOException e)
            {
                m_logger .log(Level.SEVERE,
                    "IOException caught in StreamHandler.run: " + e, e);
            }
        }
    }
}
