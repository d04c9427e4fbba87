// Generates a RACF PassTicket for the user and application on the command line, prints it and evaluates it.
// java -Djava.library.path=stubs/target/native -cp 004_racf/target/classes:stubs/target/classes examples/PassTicketExample.java USER APPL
import com.ibm.eserver.zos.racf.IRRPassTicket;
import com.ibm.eserver.zos.racf.IRRPassTicketEvaluationException;

public class PassTicketExample {
    public static void main(String[] args) throws Exception {
        IRRPassTicket passTicket = new IRRPassTicket();
        String ticket = passTicket.generate(args[0], args[1]);
        System.out.println("PassTicket for " + args[0] + " to " + args[1] + ": " + ticket);
        try {
            passTicket.evaluate(args[0], args[1], ticket);
            System.out.println("Evaluation: valid");
        } catch (IRRPassTicketEvaluationException e) {
            System.out.println("Evaluation failed: " + e);
        }
    }
}
