/*
 * Gives WebStartConsole the template name webconsole and two format values: the loopback codebase
 * and the command's serverName.
 */
package com.ibm.eserver.ve.console.lic;

/** A Web Start console: its JNLP template is webconsole.jnlp. */
public class WebConsole extends WebStartConsole {

    public WebConsole(ExternalTaskCommand command) {
        super(command);
    }

    public String getConsoleName() {
        return "Web Console";
    }

    public String getMainJnlpName() {
        return "webconsole";
    }

    public Object[] getJnlpFormatObjects() {
        return new Object[] { "http://127.0.0.1/console", taskCommand.getPropertyIfExists("serverName") };
    }
}
