package com.ibm.eserver.ve.console.lic;

import java.util.EventObject;

/**
 * Defines an event object passed when notifying the StepEventListener about
 * step changes.
 * 
 * 
 */
class StepEvent extends EventObject {
    /**
     * Defines event type for when only the status of a step changes.
     */
    public static final int STEP_CHANGED = 0;
    /**
     * Defines event type for when the step has reached completion.
     */
    public static final int STEP_COMPLETE = 1;
    /**
     * Defines the type of step event for which the step has failed and will never
     * complete.
     */
    public static final int STEP_FAILED = 2;
    
    private int m_type;
    protected transient Step m_step;
    
    private static final String PROTECTED_BY_COPYRIGHT = LicUtils.COPYRIGHT;
    
    public StepEvent(Step step, int type) {
        super(step);
        
        m_step = step;
        m_type = type;
    }
    
    public int getType() {
        return m_type;
    }
    
    public Step getStep() {
        return m_step;
    }
    
    public String toString() {
        String s = null;
        
        switch (m_type) {
        case STEP_CHANGED:
            s = "STEP_CHANGED: " + m_step + " to " + m_step.getPercentDone();
            break;
        case STEP_COMPLETE:
            s =  "STEP_COMPLETE: " + m_step;
            break;
        case STEP_FAILED:
            s = "STEP_FAILED: " + m_step;
        }
        
        return s;
    }
}
