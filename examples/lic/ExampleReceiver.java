// The example console program: it listens for tasks on loopback (its port in the connection file given on
// its command line), prints each task it gets, userId and password decrypted, and runs for five minutes.
import com.ibm.eserver.ve.console.lic.ExternalTaskCommand;
import com.ibm.eserver.ve.console.lic.ExternalTaskReceiver;

public class ExampleReceiver extends ExternalTaskReceiver {

    public ExampleReceiver(String connectionFileName) {
        super(connectionFileName);
    }

    protected void launchExternalTask(ExternalTaskCommand command) {
        System.out.println("Example Console got the task: " + command.toProperties());
    }

    public static void main(String[] args) throws Exception {
        ExampleReceiver receiver = new ExampleReceiver(args[0]);
        System.out.println("Example Console is running");
        Thread.sleep(5 * 60 * 1000);
        receiver.close();
    }
}
