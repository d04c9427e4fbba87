package com.ibm.eserver.ve.console.lic;

/** A console that is not installed and can't be installed. */
public class MissingConsole extends TestConsole {

    public MissingConsole(ExternalTaskCommand command) {
        super(command);
    }

    /**
     * Always false, so launching leads to the not-installed help dialogs.
     */
    public boolean isInstalled() {
        return false;
    }
}
