/*
 * Declares methods for giving a display its NavigationLoader, refreshing it, and switching its
 * visited flag.
 */
package com.ibm.eserver.ic.navigation;

/**
 * A navigation display interface class. 
 */

public interface  NavigationDisplay {
	
	public void setNavigationLoader(NavigationLoader new_loader);
	public void updateDisplay(boolean scroll_to_visible);
	public void setShowVisited(boolean new_show_visited);

}
