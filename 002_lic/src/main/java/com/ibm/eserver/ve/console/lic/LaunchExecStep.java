/*
 * Runs a console launch command as an exec step and, when asked to, waits for the launched console
 * to prove it started by connecting back over a local socket. beforeExec opens a server socket on
 * a free port and writes that port to the connection file; afterExec starts a daemon
 * HandshakeThread that accepts the connection and marks the step complete or failed, while the
 * step thread waits for the process. Completion and failure both interrupt the step thread, and
 * failure also destroys the process. Without a handshake the step is marked complete after a
 * three-second pause.
 */
package com.ibm.eserver.ve.console.lic;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An ExecStep for launching an executable
 */
public class LaunchExecStep extends ExecStep {


    private String m_consoleName = null;
    private String m_connectionFilepath = null;
    /**
     * Opened in beforeExec and used by HandshakeThread; closing it in closeSocketConnections ends
     * any accept still waiting.
     */
    private ServerSocket m_handshakeServer = null;
    private Socket m_handshakeConnection = null;
    /**
     * When true, success is signalled by the console connecting back rather than by a fixed wait.
     */
    private boolean m_bWaitForHandshake = false;
    /**
     * When true, the launched process exiting is not treated as failure, and afterExec instead
     * waits for the handshake thread.
     */
    private boolean m_bIndirectLaunch = false;

    private static Logger m_logger = Logger.getLogger(LaunchExecStep.class.getName());

    /** How long, in milliseconds, to wait for the launched console to connect back. */
    static int m_handshakeTimeout = 5 * 60 * 1000;

    // Copyright statement as a constant
    private static final String PROTECTED_BY_COPYRIGHT =
        "(C) Copyright IBM Corp. 2005";

    /**
     * Constructor
     * @param consoleName
     * @param cmd
     * @param connectionFilepath
     * @param waitForHandshake
     * @param indirectLaunch
     */
    public LaunchExecStep(String consoleName, String cmd, String connectionFilepath, boolean waitForHandshake, boolean indirectLaunch) {
        super(cmd);
        m_consoleName = consoleName;
        m_connectionFilepath = connectionFilepath;
        m_bWaitForHandshake = waitForHandshake;
        m_bIndirectLaunch = indirectLaunch;
    }


    /* (non-Javadoc)
     * @see com.ibm.eserver.ve.console.lic.ExecStep#beforeExec()
     */
    protected void beforeExec() {
        if (m_bWaitForHandshake) {
            try {
                // Port 0 lets the system choose a free port, and accept times out after
                // m_handshakeTimeout, five minutes by default.
                m_handshakeServer = new ServerSocket(0);
                m_handshakeServer.setSoTimeout(m_handshakeTimeout);
                // The chosen port is written to the connection file under the agent port type so
                // the launched console can find it.
                LicUtils.writePort(m_connectionFilepath, ConsoleConstants.AGENT_PORT_TYPE, m_handshakeServer.getLocalPort());
            } catch (IOException e) {
                m_logger.log(Level.SEVERE, "IOException in LaunchExecStep.beforeExec(): " + e.getMessage(), e);
                setFailed(
                    MessageFormat.format(
                        LicUtils.getString(LicResources.EXEC_STEP_FAILED),
                            new Object[] { m_cmd }));
            }
        }
    }


    /* (non-Javadoc)
     * @see com.ibm.eserver.ve.console.lic.ExecStep#afterExec()
     */
    protected void afterExec() {
        try {
            Thread t = null;
            if (m_bWaitForHandshake) {
                t = new Thread(new HandshakeThread(), HandshakeThread.class.getName());
                t.setDaemon(true);
                t.start();

                // Blocks the step thread until the launched process exits, while the handshake
                // thread waits on accept.
                m_proc.waitFor();

                // For a direct launch the process exiting means the console itself has ended, so
                // the step is reported as failed with the terminated message.
                if (!m_bIndirectLaunch) {
                    setFailed(
                        MessageFormat.format(
                            LicUtils.getString(LicResources.EXEC_CONSOLE_TERMINATED),
                                new Object[] { m_consoleName }));
                } else if (m_bIndirectLaunch && t != null && t.isAlive()) {
                    // For an indirect launch the launcher's exit is expected, so the wait
                    // continues until the handshake thread has accepted, timed out or failed.
                    t.join();
                }
            } else {
                Thread.sleep(3000);
                setComplete();
            }
        } catch (InterruptedException e) {
            m_logger.info("process.waitFor was interupted");
        } finally {
            // Runs on every path; closing the server while accept is still waiting makes
            // HandshakeThread take the SocketException branch.
            closeSocketConnections();
        }
    }

    /**
    * Closes sockets
    */
    private synchronized void closeSocketConnections() {
        try {
            // The accepted connection is closed before the server, and each is skipped when absent
            // or already closed.
            if (m_handshakeConnection != null && m_handshakeConnection.isConnected()) {
                m_handshakeConnection.close();
            }
            if (m_handshakeServer != null && !m_handshakeServer.isClosed()) {
                m_handshakeServer.close();
            }
        } catch (IOException e) {
            m_logger.log(Level.SEVERE, "IOException in closeSocketConnections(): " + e.getMessage(), e);
            e.printStackTrace();
        }
    }


    /**
    * Sets completion
    */
    protected void setComplete() {
        super.setComplete();
        // Interrupting m_stepThread breaks it out of waitFor or join in afterExec, where the
        // InterruptedException is logged and the sockets are closed.
        m_stepThread.interrupt();
    }


    /**
    * Sets failure
    * @param msg
    */
    protected void setFailed(String msg) {
        super.setFailed(msg);
        m_stepThread.interrupt();
        // Failure also destroys the launched process, which ends a waitFor still pending.
        m_proc.destroy();
    }


    /**
     * @return the description of the launch step
     */
    protected String getDescription() {
        return LicUtils.getString(LicResources.LAUNCH_STEP_DESC);
    }

    /**
     * Waits for the launched console to connect to the handshake server
     */
    private class HandshakeThread implements Runnable {

        public void run() {
            try {
                // accept blocks until the console connects, the timeout passes or the server
                // socket is closed, and each outcome ends the step through setComplete or
                // setFailed.
                m_handshakeConnection = m_handshakeServer.accept();
                setComplete();
            } catch (SocketTimeoutException e) {
                m_logger.log(Level.WARNING, "Server Socket time out in HandshakeThread.run(): " + e.getMessage(), e);
                setFailed(
                    MessageFormat.format(
                        LicUtils.getString(LicResources.EXEC_STEP_FAILED),
                            new Object[] { m_cmd }));
            } catch (SocketException e) {
                m_logger.log(Level.WARNING, "Server Socket was closed.  Caught SocketException in HandshakeThread.run(): " + e.getMessage(), e);
                setFailed(
                    MessageFormat.format(
                        LicUtils.getString(LicResources.EXEC_STEP_FAILED),
                            new Object[] { m_cmd }));
            } catch (IOException e) {
                m_logger.log(Level.SEVERE, "IOException in HandshakeThread.run(): " + e.getMessage(), e);
                setFailed(
                    MessageFormat.format(
                        LicUtils.getString(LicResources.EXEC_STEP_FAILED),
                            new Object[] { m_cmd }));
            }

        }
    }
}
