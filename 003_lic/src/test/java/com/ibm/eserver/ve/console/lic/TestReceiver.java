/*
 * Runs as its own JVM from Fixture.receiverCommand. main writes "started" to the record file and
 * then keeps the process alive for 60 s. Each task is appended as "task " followed by its
 * properties, and the task named fail throws ExternalTaskException with code AVETEST01E instead.
 */
package com.ibm.eserver.ve.console.lic;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/** A console program: records each task it gets; refuses the task named "fail". */
public class TestReceiver extends ExternalTaskReceiver {

    private final String record;

    TestReceiver(String connectionFile, String record) {
        super(connectionFile);
        this.record = record;
    }

    protected void launchExternalTask(ExternalTaskCommand command) throws ExternalTaskException {
        // The comparison starts from the literal, so a task without a taskName does not throw
        // here.
        if ("fail".equals(command.getPropertyIfExists("taskName"))) {
            throw new ExternalTaskException("The console refused the task.", "AVETEST01E");
        }
        write("task " + command.toProperties());
    }

    private void write(String line) {
        try {
            // CREATE with APPEND makes the file on the first write and keeps earlier lines, which
            // awaitTask scans.
            Files.writeString(Paths.get(record), line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        new TestReceiver(args[0], args[1]).write("started");
        Thread.sleep(60000);
    }
}
