/*
 * Base for a unit of work that runs on its own daemon thread and reports progress to one listener.
 * A subclass implements run and getDescription, and from its thread calls setPercentDone,
 * setComplete or setFailed. Each of these passes a StepEvent synchronously to the listener on the
 * calling thread. Callers register the listener, call start, then may join.
 */
package com.ibm.eserver.ve.console.lic;

abstract class Step implements Runnable
{
    protected int       m_percentDone   = 0;
    protected boolean   m_complete      = false;
    protected boolean   m_failed        = false;
    protected boolean   m_isIndeterminate = false;
    protected String    m_status;
    protected String    m_errorMsg;
    protected StepEventListener m_listener;
    
    protected Thread      m_stepThread;
    private static final String PROTECTED_BY_COPYRIGHT = "(C) Copyright Example Vendor 2005";
    
    protected int getPercentDone()
    {
        return m_percentDone;
    }
    
    protected void setPercentDone( int current )
    {
        // Only a real change fires STEP_CHANGED, so setting 40 when the value is already 40 sends
        // nothing.
        if (m_percentDone != current)
        {
        	m_percentDone = current;            
    		fireStepEvent(new StepEvent(this, StepEvent.STEP_CHANGED));
        }
    }

    protected boolean isComplete()
    {
        return m_complete;
    }
    
    protected void setComplete()
    {
        m_complete = true;            
        fireStepEvent(new StepEvent(this, StepEvent.STEP_COMPLETE));
    }
    
    protected boolean isFailed()
    {
        return m_failed;
    }
    
    protected void setFailed( String message )
    {
        m_failed = true;
        m_errorMsg = message;
        fireStepEvent(new StepEvent(this, StepEvent.STEP_FAILED));
    }
    
    protected String getErrorMessage()
    {
        return m_errorMsg;
    }
    
    protected String getStatus()
    {
    	return m_status;
    }
    
    /**
     * Status and the indeterminate flag fire no event, so a listener sees them when it next reads
     * the step.
     */
    protected void setStatus(String status)
    {
    	m_status = status;
    }
    
    public void start()
    {
        m_stepThread = new Thread(this, getClass().getName());
        // A daemon thread does not keep the JVM running if the step is still working at exit.
        m_stepThread.setDaemon( true );
        m_stepThread.start();
    }
    
    protected abstract String getDescription();
    
    protected boolean isIndeterminate()
    {
        return m_isIndeterminate;
    }
    
    protected void setIndeterminate( boolean b )
    {
    	m_isIndeterminate = b;
    }
    
    protected void addStepListener( StepEventListener listener )
    {
        // Holds a single listener, and a second call replaces the first.
        m_listener = listener;
    }
    
    protected void fireStepEvent(StepEvent se)
    {
    	if (m_listener != null)
    		m_listener.stepChanged(se);
    }
    
    public void join() throws InterruptedException
	{
		// m_stepThread is null until start has run, so start must come first.
		m_stepThread.join();
	}
    
    public String toString()
    {
        return getClass().getName();
    }
}
