package com.ibm.eserver.ic.navigation;

/**
 * JavaVersionApplet class. An simple applet that returns the Java version installed in
 * a client's browser.
 *
 */

public class JavaVersionApplet extends java.applet.Applet {

	/**
	 * Initializes the applet You never need to call this directly, it
	 * is called automatically by the system once the applet is created.
	 */

	public void init() {

		System.out.println("JavaVersionApplet loaded");

	}

	public String getJavaVersion() {
		
		return System.getProperty("java.version");
		
	}
	
	
	
}
