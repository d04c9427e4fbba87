package com.ibm.eserver.ic.navigation;

import java.net.URL;
import java.util.Vector;

/**
 * A navigation loader interface class. This interface allows for various
 * navigation loaders to be used. The current implementations include
 * a server-side servlet loader and a static text file loader.
 * 
 */
 
public interface NavigationLoader {
	
	public void closeNode();
	public String getBreadcrumbs();
	public NavigationNode getRootNode();
	public NavigationNode getSelectedNode();
	public Vector getVisibleNodes();
	public NavigationNode findNode(Integer identifier);
	public NavigationNode findNode(URL document_url);
	public void loadNavigation();
	public NavigationNode nextNode();
	public void openNode();
	public void openTreeToNode(NavigationNode target_node);
	public NavigationNode previousNode();
	public void setSelectedNode(NavigationNode new_selected_node);
	public void setBreadcrumbDepth(int breadcrumb_depth);
	public void setNavigationImages(NavigationImages navigation_images);
	public void setTrimTree(boolean trim_tree);
	public void setWordWrap(boolean word_wrap);
	public void toggleNode();
	
}
