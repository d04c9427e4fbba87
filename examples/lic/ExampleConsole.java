// A product's console for Launch in Context (either version): ExternalTaskSender consoleType=Example loads it.
// It launches ExampleReceiver, the console program, with this JVM and class path, and finds it through
// the connection file example-console.properties in the temporary folder.
import com.ibm.eserver.ve.console.lic.ClientConsole;
import com.ibm.eserver.ve.console.lic.ExternalTaskCommand;

import java.io.File;

public class ExampleConsole extends ClientConsole {

    public ExampleConsole(ExternalTaskCommand taskCommand) {
        super(taskCommand);
    }

    public String getConsoleName() {
        return "Example Console";
    }

    public String getLaunchDirective() {
        return new File(System.getProperty("java.home"), "bin/java") + " -cp " + System.getProperty("java.class.path")
            + " ExampleReceiver " + getConnectionFileName();
    }

    public boolean isInstalled() {
        return true;
    }

    public String getConnectionFileName() {
        return new File(System.getProperty("java.io.tmpdir"), "example-console.properties").getPath();
    }
}
