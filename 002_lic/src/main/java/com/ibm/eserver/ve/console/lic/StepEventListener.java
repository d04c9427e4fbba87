/*
 * A package-private, one-method EventListener: implementers receive each StepEvent through
 * stepChanged.
 */
package com.ibm.eserver.ve.console.lic;

import java.util.EventListener;

interface StepEventListener extends EventListener
{
    public static final String PROTECTED_BY_COPYRIGHT = "(C) Copyright IBM Corp. 2005";
    
    void stepChanged( StepEvent se );
}
