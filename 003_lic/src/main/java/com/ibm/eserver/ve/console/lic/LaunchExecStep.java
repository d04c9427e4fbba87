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
 * Runs a console launch command. When a handshake is required, the step succeeds only if the
 * launched console connects back to a local server socket.
 */
public class LaunchExecStep extends ExecStep {

	private String m_consoleName;
	private String m_connectionFilepath;
	private ServerSocket m_handshakeServer;
	private Socket m_handshakeConnection;
	private boolean m_bWaitForHandshake;
	private boolean m_bIndirectLaunch;

	private static Logger m_logger = Logger.getLogger(LaunchExecStep.class
			.getName());

	private static final String PROTECTED_BY_COPYRIGHT = "(C) Copyright Example Corp. 2005";

	/** How long, in milliseconds, to wait for the launched console to connect back. */
	static int m_handshakeTimeout = 5 * 60 * 1000;
	
	public LaunchExecStep(String consoleName, String cmd,
			String connectionFilepath, boolean waitForHandshake, boolean indirectLaunch) {
		super(cmd);
		m_consoleName = consoleName;
		m_connectionFilepath = connectionFilepath;
		m_bWaitForHandshake = waitForHandshake;
		m_bIndirectLaunch = indirectLaunch;
	}

	protected void beforeExec() {
		if (m_bWaitForHandshake) {
			try {
				// create a server port and wait for a connection back from
				// the launched console (indicating that the operation was
				// successful/complete
				m_handshakeServer = new ServerSocket(0);
				// Without a timeout, accept() would block forever if the console never connects.
				// With it, accept() throws SocketTimeoutException after 300000 ms (5 minutes).
				m_handshakeServer.setSoTimeout(m_handshakeTimeout);
				// The port picked by ServerSocket(0) is written to the connection file so the
				// launched console knows where to connect back.
				LicUtils.writePort(m_connectionFilepath, ConsoleConstants.AGENT_PORT_TYPE, m_handshakeServer
						.getLocalPort());
			} catch (IOException ioe) {
				m_logger.log(Level.SEVERE,
								"IOException in LaunchExecStep.beforeExec(): "
										+ ioe.getMessage(), ioe);
				setFailed(MessageFormat.format(LicUtils
						.getString(LicResources.EXEC_STEP_FAILED), m_cmd));
			}
		}
	}

	protected void afterExec() {
		
		try {
			
			Thread handshakeThread = null; 

			if (!m_bWaitForHandshake) {
				// let's wait a little bit and give the child process an opportunity to launch
				Thread.sleep(3000);	
				setComplete();
			}
			else {							
				
				// Create a thread to communicate with the handshake server
				// directive
				handshakeThread = new Thread(new HandshakeThread(), 
						HandshakeThread.class.getName());
				// A daemon thread blocked in accept() cannot keep the JVM running.
				handshakeThread.setDaemon(true);
				handshakeThread.start();			
					
				// wait for the launched console to terminate...			
				m_proc.waitFor();
							
				if (!m_bIndirectLaunch) {										
					// a directly launched console is expected to keep running;
					// if its process terminates, the launch is treated as failed
					setFailed(MessageFormat.format(LicUtils
							.getString(LicResources.EXEC_CONSOLE_TERMINATED),
							m_consoleName));
				} else {
					
					// If this was an indirect launch then the actual console process might live on;
					// just wait for the handshake to finish
					if (m_bIndirectLaunch && handshakeThread != null) {
						if (handshakeThread.isAlive()) {
							// join() returns once accept() has succeeded, timed out or been
							// closed.
							handshakeThread.join();
						}
					}
					
				}
			}
		}catch (InterruptedException ie) {
			// the step thread is interrupted once the step completes or fails
			m_logger.info("process.waitFor was interupted");
			// The finally block still closes the sockets after this return.
			return;		
		}finally {
			// Closing the server makes a pending accept() throw SocketException, which
			// HandshakeThread reports as a failure.
			closeSocketConnections();
		}
	}

	/**
	 * 
	 * Closes the handshakeConnection/server
	 *
	 */
	private synchronized void closeSocketConnections() {	
		try {			
			if (m_handshakeConnection != null &&			
					m_handshakeConnection.isConnected()) {
				m_handshakeConnection.close();
			}						
			if (m_handshakeServer != null && !m_handshakeServer.isClosed()) {
				m_handshakeServer.close();
			}
		}catch (IOException ioe) {
			m_logger.log(Level.SEVERE, 
					"IOException in closeSocketConnections(): " + ioe.getMessage(), ioe);
			ioe.printStackTrace();
		}
	}

	/**
	 * This is also called from HandshakeThread. The interrupt ends the step thread's sleep,
	 * waitFor or join, and afterExec treats that as a normal exit.
	 */
	protected void setComplete() {
		super.setComplete();
		// since the remote console does not terminate upon successful launch,
		// the LaunchExecStep's Thread is interrupted so that the next task can be carried out.
		m_stepThread.interrupt();
	}

	/**
	 * This is also called from HandshakeThread. Besides waking the step thread, it kills the
	 * launched process.
	 */
	protected void setFailed(String message) {
		super.setFailed(message);
		// there was a failure launching the console - halt the step thread and attempt to clean up
		// by destroying the new launched process
		m_stepThread.interrupt();
		m_proc.destroy();
	}

	/** 
	 * 
	 * The Thread analog for this Step.  This Thread will wait for a connection from the
	 * launched child console process thus indicating that the launched console process 
	 * was successful. 
	 *
	 */
	private class HandshakeThread implements Runnable {

		public void run() {

			try {
				// a connection from the launched console indicates
				// that it was launched successfully
				m_handshakeConnection = m_handshakeServer.accept();
				// The first connection completes the step, and no further connections are
				// accepted.
				setComplete();
			} catch (SocketTimeoutException ste) {
				m_logger.log(
										Level.WARNING,
										"Server Socket time out in HandshakeThread.run(): "
												+ ste.getMessage(), ste);
				setFailed(MessageFormat
						.format(LicUtils
								.getString(LicResources.EXEC_STEP_FAILED),
								m_cmd));
			} catch (SocketException se) {
				// This path is reached when the server socket is closed while accept() is still
				// waiting.
				m_logger.log(
										Level.WARNING,
										"Server Socket was closed.  Caught SocketException in HandshakeThread.run(): "
												+ se.getMessage(), se);
				setFailed(MessageFormat
						.format(LicUtils
								.getString(LicResources.EXEC_STEP_FAILED),
								m_cmd));
			} catch (IOException ioe) {
				m_logger.log(
										Level.SEVERE,
										"IOException in HandshakeThread.run(): "
												+ ioe.getMessage(), ioe);
				setFailed(MessageFormat
						.format(LicUtils
								.getString(LicResources.EXEC_STEP_FAILED),
								m_cmd));
			}

		}
	
	}

	protected String getDescription() {
		return LicUtils.getString(LicResources.LAUNCH_STEP_DESC);
	}

}
