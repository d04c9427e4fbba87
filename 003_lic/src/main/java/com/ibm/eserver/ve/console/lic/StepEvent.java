/*
 * Event a Step hands to its listener, carrying the step as source and one of three type codes.
 */
package com.ibm.eserver.ve.console.lic;

import java.util.EventObject;

class StepEvent extends EventObject
{
	public static final int STEP_CHANGED = 0;
	public static final int STEP_COMPLETE = 1;
	public static final int STEP_FAILED = 2;
	private int m_type;
	protected Step m_step;	
    private static final String PROTECTED_BY_COPYRIGHT = "(C) Copyright Example Vendor 2005";
	
	public StepEvent(Step step, int type)
	{
		super(step);
		m_step = step;
		m_type = type;
	}
	
	public int getType()
	{
		return m_type;
	}
	
	public Step getStep()
	{
		return m_step;
	}
	
	public String toString()
	{
		String result = null;
		switch (m_type)
		{
			case STEP_CHANGED:
				// The percent is read when the string is built, for example "STEP_CHANGED: <class
				// name> to 40". A type outside the three codes leaves the result null.
				result = "STEP_CHANGED: " + m_step + " to " + m_step.getPercentDone();
				break;
			case STEP_COMPLETE:
				result = "STEP_COMPLETE: " + m_step;
				break;
			case STEP_FAILED:
				result = "STEP_FAILED: " + m_step;
				break;
		}
		return result;
	}
}
