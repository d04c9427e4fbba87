/*
 * Always counts as installed and launches TestReceiver with the fixture's connection file, so
 * launch tests need no install step; MissingConsole extends it and reports not installed.
 */
package com.ibm.eserver.ve.console.lic;

/** An installed console whose program is TestReceiver. */
public class TestConsole extends ClientConsole {

    public TestConsole(ExternalTaskCommand command) {
        super(command);
    }

    public String getConsoleName() {
        return "Test Console";
    }

    public String getLaunchDirective() {
        return Fixture.receiverCommand();
    }

    public boolean isInstalled() {
        return true;
    }

    public String getConnectionFileName() {
        return Fixture.connectionFile();
    }
}
