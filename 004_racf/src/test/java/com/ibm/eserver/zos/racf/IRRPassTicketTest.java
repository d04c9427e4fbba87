/*
 * Tests IRRPassTicket's generate and evaluate, its argument checks, its tracing at FINER, and the
 * header of IRRNativeTraceTable. A generated ticket must match eight upper-case letters or digits
 * and evaluate for the same user and application without throwing. Evaluating it for another user
 * must throw IRRPassTicketEvaluationException carrying its return and reason codes.
 */
package com.ibm.eserver.zos.racf;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import com.ibm.eserver.zos.racf.trace.IRRNativeTraceTable;

class IRRPassTicketTest {

    @Test
    void generatedTicketEvaluates() throws Exception {
        IRRPassTicket pt = new IRRPassTicket();
        String ticket = pt.generate("IBMUSER", "TSO");
        assertTrue(ticket.matches("[A-Z0-9]{8}"), ticket);
        pt.evaluate("IBMUSER", "TSO", ticket);
    }

    @Test
    void wrongTicketIsRejectedWithItsCodes() throws Exception {
        IRRPassTicket pt = new IRRPassTicket();
        String ticket = pt.generate("IBMUSER", "TSO");
        IRRPassTicketEvaluationException e = assertThrows(IRRPassTicketEvaluationException.class,
                () -> pt.evaluate("OTHER", "TSO", ticket));
        assertEquals(8, e.getSafRc());
        assertTrue(e.getRacfRc() > 0 && e.getRacfRsn() > 0);
    }

    @Test
    void badUserIdsAreRejectedWithTheMessageText() {
        IRRPassTicket pt = new IRRPassTicket();
        // The empty id and the nine-character TOOLONGID both fail the user id limit of eight
        // characters.
        IllegalArgumentException empty = assertThrows(IllegalArgumentException.class, () -> pt.generate("", "TSO"));
        assertEquals("Userid is null, empty or longer than 8 characters", empty.getMessage());
        assertThrows(IllegalArgumentException.class, () -> pt.generate("TOOLONGID", "TSO"));
        IllegalArgumentException ticket = assertThrows(IllegalArgumentException.class,
                () -> pt.evaluate("IBMUSER", "TSO", "NINECHARS"));
        assertTrue(ticket.getMessage().startsWith("PassTicket"));
    }

    @Test
    void finerTracingUnloadsTheNativeTraceTable() throws Exception {
        IRRPassTicket pt = new IRRPassTicket();
        // The level is set on the package logger, and the class logger inherits FINER from it as
        // long as it has no level of its own.
        Logger racf = Logger.getLogger("com.ibm.eserver.zos.racf");
        Logger logger = Logger.getLogger(IRRPassTicket.class.getName());
        List<LogRecord> records = new ArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord r) { records.add(r); }
            public void flush() { }
            public void close() { }
        };
        handler.setLevel(Level.ALL);
        logger.addHandler(handler);
        racf.setLevel(Level.FINER);
        try {
            pt.generate("IBMUSER", "CICS");
        } finally {
            // A null level makes the package logger inherit again, so later tests do not trace.
            racf.setLevel(null);
            logger.removeHandler(handler);
        }
        // The native trace record must carry GENERATE with rc 0/0/0 in its first parameter, and
        // the doRACFPassTicket record must be logged too.
        assertTrue(records.stream().anyMatch(r -> "trace.i001_native".equals(r.getMessage())
                && String.valueOf(r.getParameters()[0]).contains("GENERATE rc 0/0/0")), "native trace entry");
        assertTrue(records.stream().anyMatch(r -> "racf.i001_doRACFPassTicket".equals(r.getMessage())));
    }

    @Test
    void traceTableHeaderHoldsSizesWhoseLeadingByteIsTheMinusSign() {
        // The table is built for 90, and the test checks bytes 18 and 19 of its header.
        byte[] table = new IRRNativeTraceTable().createTraceTable(90);
        assertEquals(0x2D, table[18]);
        assertEquals(0x00, table[19]);
    }
}
