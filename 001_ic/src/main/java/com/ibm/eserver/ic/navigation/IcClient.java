package com.ibm.eserver.ic.navigation;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.StringTokenizer;

import netscape.javascript.JSObject;

/**
 * IcClient class. This applet displays the information center navigation
 * tree. If the display_type is "HTML" the tree is rendered by an HTML
 * display, if the display type is "APPLET" it is drawn inside the applet.
 */
public class IcClient extends Applet {

	private Preferences preferences;
	private NavigationDisplay display;
	private NavigationImages images;
	private NavigationLoader nav_loader;
	private AppletContext browser;
	private boolean nav_ready = false;
	private boolean display_ready = false;
	private boolean first_size = true;
	private boolean first_bounds = true;
	private String navigation_type;
	private String display_type;
	private String current_url;
	private String nav_server;
	private URL code_base;
	private URL nav_file;

	// color and font values
	private java.awt.Font display_font;
	private java.awt.Color select_color;
	private java.awt.Color select_bg_color;
	private java.awt.Color mouse_over_color;
	private java.awt.Color visited_color;

	public String getBreadcrumbs() {

		// Returns an empty string until the navigation has loaded.
		String crumbs = "";

		if (nav_ready) {

			crumbs = nav_loader.getBreadcrumbs();


		}
		return crumbs;

	}

	public String getCurrentURL() {

		return current_url;

	}

	public java.awt.Color getMouseOverColor() {

		return mouse_over_color;

	}

	/**
	 * Returns the display currently loaded by the client
	 */
	public NavigationDisplay getNavigationDisplay() {

		return display;
	}

	public NavigationImages getNavigationImages() {

		return images;

	}

	public NavigationLoader getNavigationLoader() {

		return nav_loader;

	}

	public String getPreference(String key) {

		if (preferences != null) {

			return preferences.getPreference(key);

		}
		else {

			return null;

		}

	}

	public String getPreferences() {

		if (preferences != null) {

			return preferences.getPreferences();

		}
		else {

			setDefaultPreferences();
			return preferences.getPreferences();

		}

	}

	public Color getSelectColor() {

		return select_color;

	}

	public Color getSelectBgColor() {

		return select_bg_color;

	}
	public Color getVisitedColor() {

		return visited_color;

	}

	/**
	 * Initializes the applet. You never need to call this directly, it
	 * is called automatically by the system once the applet is created.
	 */
	public void init() {

		//
		// set the base url for the client
		//

		code_base = getCodeBase();
		browser = getAppletContext();

		System.out.println("code_base: " + code_base);

		preferences = new Preferences(this);
		setDefaultPreferences();

		//
		// get the display type
		//

		display_type = getParameter("DISPLAY_TYPE");

		if (display_type == null) {

			display_type = "APPLET";

		}

		//
		// get the navigation type
		//

		navigation_type = getParameter("NAVIGATION_TYPE");

		if (navigation_type == null) {

			navigation_type = "TEXT";

		}

		//
		// get the URL for the navigation file
		//

		String temp = getParameter("NAVIGATION_FILE");

		if (temp == null) {

			temp = "info/icusernav.txt";

		}

		// An absolute URL is tried first and a path relative to the code base second. If both
		// fail, nav_file stays null.
		try {

			nav_file = new URL(temp);

		}
		catch (Exception ex1) {

			try {
			
				nav_file = new URL(code_base, temp);
			}
			catch (Exception ex2) {}

		}
		
		//
		// get the navigation servlet URL
		//
		
		nav_server = getParameter("NAVIGATION_SERVER");
		
		if (nav_server == null) {
		
			nav_server = "../../IcNavigationServer";
		
		}

		//
		// get the background color
		//

		temp = getParameter("BG_COLOR");

		if (temp == null) {

			temp = "006699";

		}

		// Colour parameters are six hex digits with no leading '#'; "006699" becomes new
		// Color(0x006699). A value parseInt cannot read throws NumberFormatException and ends
		// init.
		setBackground(new java.awt.Color(
			Integer.parseInt(temp, 16)));
		

		//
		// get the foreground color
		//

		temp = getParameter("FG_COLOR");

		if (temp == null) {

			temp = "FFFFFF";

		}

		setForeground(new java.awt.Color(
			Integer.parseInt(temp, 16)));

		//
		// get the highlight color
		//

		temp = getParameter("SELECT_COLOR");

		if (temp == null) {

			temp = "FFFF00";

		}
		
		select_color = new java.awt.Color(Integer.parseInt(temp, 16));
		
		//
		// get the select_bg_color
		//
		temp = getParameter("SELECT_BG_COLOR");

		// With no SELECT_BG_COLOR the selection background copies the applet background, so this
		// must run after setBackground above.
		if (temp == null) {

			select_bg_color = this.getBackground();

		}
		else {

			select_bg_color = new java.awt.Color(
				Integer.parseInt(temp, 16));

		}
		
		
		//
		// get the mouse over color
		//

		temp = getParameter("MOUSE_OVER_COLOR");

		if (temp == null) {

			temp = "CCCC00";

		}
		
		mouse_over_color = new java.awt.Color(Integer.parseInt(temp, 16));
		

		//
		// get the visited color
		//

		temp = getParameter("VISITED_COLOR");

		if (temp == null) {

			temp = "CCCCCC";

		}
		
		visited_color = new java.awt.Color(Integer.parseInt(temp, 16));

		//
		// get the display font
		//

		temp = getParameter("DISPLAY_FONT");

		//default
		int font_style_num = Font.PLAIN;
		int font_size = 12;
		String font_name = "Helvetica";
		java.awt.Font temp_font;
		
		// DISPLAY_FONT is "name,style,size", for example "Arial,BOLD,14". An unknown style keeps
		// PLAIN, and a non-numeric size throws.
		if (temp != null) {

			StringTokenizer token = new StringTokenizer(temp, ",");
			int numTokens = token.countTokens();
			
			if ( numTokens == 3 ) {
				font_name = token.nextToken();
				String style = token.nextToken();
				font_size = Integer.parseInt( token.nextToken() );
				if ( style.equalsIgnoreCase("PLAIN") ) {
					font_style_num = Font.PLAIN;
				} else if ( style.equalsIgnoreCase("BOLD") ) {
					font_style_num = Font.BOLD;
				} else if ( style.equalsIgnoreCase("ITALIC") ) {
					font_style_num = Font.ITALIC;
				}
				
				temp_font = new java.awt.Font(font_name, font_style_num, font_size);
			} else {
			
				temp_font = new java.awt.Font("Helvetica", Font.PLAIN, 12);
			
			}
			
			

		}
		else {

			//temp string was null...so set up a default
			temp_font = new java.awt.Font("Helvetica", Font.PLAIN, 12);

		}

		setFont(temp_font);

		//
		// load the default images - images are loaded using this 
		// applet's class loader, falling back to the code base.
		//
		
		images = new NavigationImages();
		
		//open image
		temp = getParameter("OPEN_IMG");

		if (temp == null) {

			temp = "com/ibm/eserver/ic/navigation/twistminus.gif";

		}
		
		Image image = loadImage(temp);

		// A 0x0 image stands in for one that could not be loaded, so NavigationImages never
		// receives null.
		if (image == null ) {

			image = createImage(0, 0);

		}

		images.setOpenImage(image);

		//closed image
		temp = getParameter("CLOSED_IMG");

		if (temp == null) {

			temp = "com/ibm/eserver/ic/navigation/twistplus.gif";

		}
		

		image = loadImage(temp);
		
		if ( image == null ) {
			
			image = createImage(0, 0);

		}

		images.setClosedImage(image);

		//document image
		temp = getParameter("DOC_IMG");

		if (temp == null) {

			temp = "com/ibm/eserver/ic/navigation/tocdoc.gif";

		}
		

		image = loadImage(temp);

		if ( image == null ) {
			
			image = createImage(0, 0);

		}

		images.setDocumentImage(image);

		//pdf image
		temp = getParameter("PDF_IMG");

		if (temp == null) {

			temp = "com/ibm/eserver/ic/navigation/pdf.gif";

		}
		
		image = loadImage(temp);

		if ( image == null ) {

			image = createImage(0, 0);

		}

		images.setPDFImage(image);

		//redbook image
		temp = getParameter("REDBOOK_IMG");

		if (temp == null) {

			temp = "com/ibm/eserver/ic/navigation/redb.gif";

		}

		
		image = loadImage(temp);
		
		if ( image == null ) {

			image = createImage(0, 0);

		}

		images.setRedbookImage(image);
		
	}
	
	
	/**
	* this method load up the images for navigation
	*/
	private Image loadImage(String path) {

		MediaTracker tracker = new MediaTracker(this);

		try {

			Image im;
			InputStream image_in = this.getClass().getClassLoader().getResourceAsStream(path);
			
			if ( image_in == null) {
				
				System.out.println(path + "  resource not found");
				
				// try to retrieve image using a Web URL
				im = getImage(getCodeBase(), path);
				
			}
			else {
				
				byte image_buffer[] = image_in.readAllBytes();
				image_in.close();
				im = Toolkit.getDefaultToolkit().createImage(image_buffer);

			}
		
			
			if ( im != null) {
				// wait until the image is fully loaded
				tracker.addImage(im, 0);
				tracker.waitForID(0);
			
			}
			return im;
		
		} 
		catch (Exception ex) {
			System.out.println("Unable to read image " + path);
		}
		
		return null;
		
	}
	
	
	/**
	* Selects the node for the specified URL in the navigation tree
	* and refreshes the display.
	*/
	public void openURL(String url) {

		// Any exception from the first attempt leads to the retry relative to the code base,
		// including one thrown inside openURL(URL) itself and not only a malformed URL.
		try {
		
			openURL(new URL(url));
		
		}
		catch (Exception ex1) {

			try {
			
				//try to create a url using the code base as the root
				openURL(new URL(code_base, url));
			
			}
			catch (Exception ex2) {
				
				System.out.println("openURL failed: " + ex2);
				ex2.printStackTrace();
			}
		
		}
		
	}

	/**
	* Selects the node for the specified URL in the navigation tree
	* and refreshes the display.
	*/
	public void openURL(URL url) {

		System.out.println("openURL called: " + url);

		// Before start() has loaded the navigation, the call does nothing, and current_url keeps
		// its value.
		if (nav_ready) {

			//set the current URL

			current_url = url.toString();

			//
			// find the node and highlight it in the tree
			//

			nav_loader.findNode(url);

			//
			// refresh the display
			//

			if (display_ready) {

				display.updateDisplay(true);

			}

		}

	}

	/* Same as openInternalURL, but the parameter is a String, instead of a URL object.*/
	public void openInternalURL(String url) {
		
		System.out.println("openInternalURL called: " + url);
		try {
		
			openInternalURL(new URL(url), "text");
		
		}
		catch (Exception ex1) {
			try {
				
				//try to create a url using the code base as the root
				openInternalURL(new URL(code_base, url), "text");

			}
			catch (Exception ex2) {
			System.out.println("openInternalURL failed: " + ex2);
			ex2.printStackTrace();
			}

	

		}
	}
	
	//Same as openInternalURL(String)
	public void openLocalURL(String url) {
		System.out.println("openInternalURL called: " + url);
		try {
			openInternalURL(new URL(url), "text");
		} catch (Exception ex) {
			try {
					//try to create a url using the code base as the root
					openInternalURL(new URL(code_base, url), "text");
			} catch (Exception ex2) {
			
			  	System.out.println("openInternalURL failed: " + ex2);
			  	ex2.printStackTrace();
			}
		}
	}

	public void openInternalURL(URL url) {
	
		openInternalURL(url, "text");
		
	}

	/**
	 * Opens the specified URL inside the information
	 * center context (i.e. inside a frame)
	 */
	public void openInternalURL(URL url, String target) {

		System.out.println("openInternalURL called with: " + url + " " + target);

		String temp_string;

		if (nav_ready) {

			//set the current URL

			current_url = url.toString();

			//
			// find the node and highlight it in the tree
			//

			nav_loader.findNode(url);

			//
			// refresh the display
			//

			if (display_ready) {

				display.updateDisplay(true);

			}

			

		}
		// end of if(nav_ready)...

		temp_string = url.getFile().toLowerCase();

		// Only the "text" target is redirected. Documents outside the code base, PDFs and pages on
		// the redbook host go to "pdf_window" instead of the frame.
		if (target.equals("text") && (
		
			(!(url.toString().startsWith(code_base.toString()))) ||

			temp_string.endsWith(".pdf") ||
			url.getHost().equalsIgnoreCase("www.redbooks.ibm.com")

			)) {
		
			target = "pdf_window";

		}

		// The document is shown even when the navigation is not ready, and then no node is
		// highlighted.
		browser.showDocument(url, target);
		
	}

	/**
	 * Opens the document of the navigation node with the specified ID,
	 * optionally toggling the node so its sub-sections open.
	 */
	public void openURLByID(String id, String toggle) {
		
		// new Integer(id) throws NumberFormatException for a non-numeric id. A toggle of "true" in
		// any case turns toggling on, and any other text turns it off.
		openURLByID(new Integer(id), new Boolean(toggle).booleanValue());
	
	}

	public void openURLByID(Integer id, boolean toggle) {
		

		NavigationNode temp_node = null;
		URL url = null;

		if (nav_ready) {

			temp_node = nav_loader.findNode(id);

			if (temp_node != null) {

				//set the current url
				if (temp_node.getURL() != null) {

					current_url = temp_node.getURL().toString();

				}
				
				//toggle the node to allow subsections to open
				if (toggle) {
					
					nav_loader.toggleNode();
				
				}

				//refresh the display
				if (display_ready) {

					display.updateDisplay(true);

				}
				
				//open the node's document
				url = temp_node.getURL();
				
				if (url != null) {

					String temp_string = url.getFile().toLowerCase();
					String target = "text";
					

					// This is the same routing rule as in openInternalURL, written the other way
					// round, so both methods must change together.
					if ((url.toString().startsWith(code_base.toString())) &&
						(!temp_string.endsWith(".pdf")) &&
						(! (url.getHost().equalsIgnoreCase("www.redbooks.ibm.com"))) ) {
													
					  target = "text";
					
					}
					else {
						
						target = "pdf_window";
					}
							
					browser.showDocument(url, target);

				}
				
			}
			
		}
		
	}

	/**
	* Refreshes the display. This function assumes that the
	* nodes in the displayed navigation tree haven't changed
	* position in the tree and that all that changed was the
	* highlited node.
	*/
	public void refreshDisplay() {

		System.out.println("refreshDisplay() called");

		if (display_ready) {

			display.updateDisplay(true);

		}

	}

	public void setBounds(int x, int y, int width, int height) {

		// The first call is always applied. After that, a request is dropped when either width or
		// height equals 1200.
		if (first_bounds == true || 
		
			(first_bounds == false && width != 1200 && height != 1200 )) { 
		
			super.setBounds(x, y, width, height);

			first_bounds = false;
		
		}

	}

	public void setBounds(Rectangle r) {

		if (first_bounds == true || 
		
			(first_bounds == false &&  r.width != 1200 && r.height != 1200 )) {

			super.setBounds(r);

			first_bounds = false;

		}		

	}

	/**
	* Sets the view for the navigation tree by loading the specified
	* navigation file. If loading fails the previous file is reloaded.
	*/
	public synchronized void setNavView(String view) {

		System.out.println("setNavView called: " + view);

		URL old_nav_file = nav_file;

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
		
			nav_file = new URL(view);
		
		}
		catch (Exception ex1) {

			// If view cannot be made into a URL either way, nav_file keeps its old value and
			// start() reloads the same file.
			try {
				nav_file = new URL(code_base, view);
			}
			catch (Exception ex2) {}

		}

		try {
			
			start();
			
		}
		catch (Exception ex) {

			// fall back to the previous navigation file
			System.out.println("setNavView failed: " + ex);
			nav_file = old_nav_file;
			start();

			return;

		}
		
	}

	public void setPreference(String key, String value) {
		
		System.out.println("setPreference called: " + key + "|" + value);
		
		if (preferences == null) {

			preferences = new Preferences(this);

		}
		 
		preferences.setPreference(key, value);
		
	}

	public void setPreference(String key, Double double_value) {

		System.out.println("setPreference double called: " + key + "|" + 
			double_value);

		if (preferences == null) {

			preferences = new Preferences(this);

		}

		// The value is truncated to an int; 3.7 is stored as "3".
		preferences.setPreference(
			key, 
			String.valueOf(double_value.intValue()));

	}

	public void setPreference(String key, int int_value) {

		System.out.println("setPreference int called: " + key + "|" + int_value);

		if (preferences == null) {

			preferences = new Preferences(this);

		}

		preferences.setPreference(
			key, 
			String.valueOf(int_value));

	}

	public void setPreferences(String cookie_string) {

		System.out.println("setPreferences called with :" + cookie_string);

		// The whole preference set is replaced, so keys missing from cookie_string are lost until
		// updatePreferences restores them.
		preferences = new Preferences(this);

		if ( cookie_string != null &&  cookie_string.length() != 0 ) { 
				preferences.setPreferences(cookie_string);
		} else {
			
			// no cookie string given, fall back to the defaults
			
			System.out.println("setPreferences called with a null string...using defaults");
			setDefaultPreferences();
		}

	}

	/**
	 * Replaces any existing preferences. start() reads these four keys, and breadcrumb_depth must
	 * stay an integer string because Integer.valueOf parses it there.
	 */
	public void setDefaultPreferences() {

		preferences = new Preferences(this);
		
		preferences.setPreference("word_wrap", "true");
		preferences.setPreference("show_visited", "true");
		preferences.setPreference("trim_tree", "false");
		preferences.setPreference("breadcrumb_depth", "3");
		
	}

	/**
	 * Catches invalid setSize() calls by simply ignoring them.
	 */
	public void setSize(int width, int height) {

		System.out.println("setSize called: " + width + "x" + height);

		// The same 1200 rule as in setBounds. An accepted size is also passed to the AppletDisplay
		// so it fills the applet.
		if (first_size == true || 
		
			(first_size == false && width != 1200 && height != 1200 )) { 
		
			super.setSize(width, height);
			first_size = false;

			//Reset the size of the applet display
			if ( this.display_type != null && display_type.equals("APPLET") ) {
			
				AppletDisplay ad = (AppletDisplay)display;
				
				if ( display != null) {
					ad.setSize(width,height);
					
				}

			}
			
		}
			
		
	}

	/**
	 * Catches invalid setSize() calls by simply ignoring them.
	 */
	public void setSize(Dimension d) {

		System.out.println("setSize called: " + d.width + "x" + d.height);

		if (first_size == true || 
		
			(first_size == false && d.width != 1200 && d.height != 1200 )) { 
		
			super.setSize(d);
			first_size = false;
			
			//Reset the size of the applet display
			if ( this.display_type != null && display_type.equals("APPLET") ) {
			
				AppletDisplay ad = (AppletDisplay)display;
				
				if ( display != null) {
					ad.setSize(d);
					
				}

			}


			}
			
		
	}

	/**
	 * Starts the applet. You never need to call this directly, it is called 
	 * automatically by the system each time the applet is restarted.
	 */
	public void start() {

		// Readiness is cleared first, so calls from the page that arrive during a reload skip the
		// tree and the display.
		nav_ready = false;
		display_ready = false;
		display = null;
		nav_loader = null;
		
		//
		// set the cursor to hour glass
		//
		
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		//
		// create the navigation loader to fetch the nodes
		//
		
		if (navigation_type.equalsIgnoreCase("SERVLET")) {
			
			nav_loader = new ServletNavigationLoader(
				code_base, 
				nav_file, 
				nav_server);
		
		}
		else if (	navigation_type.equalsIgnoreCase("TEXT")) {
			
			nav_loader = new TextNavigationLoader(
				code_base.toString(), 
				nav_file.toString());
			
		}

		if (display_type.equalsIgnoreCase("APPLET")) {
		
			nav_loader.setNavigationImages(images);
			
		}

		nav_loader.setBreadcrumbDepth(
			Integer.valueOf(preferences.getPreference("breadcrumb_depth")).
			intValue());

			
		// The HTML display always turns word wrap off, whatever the word_wrap preference says.
		if (display_type.equalsIgnoreCase("HTML")) {

			//If the display of the nav is "HTML"...then set wrap off in order that long nav nodes to show fully
			nav_loader.setWordWrap(false);

		}
		else {

			nav_loader.setWordWrap(
				Boolean.valueOf(preferences.getPreference("word_wrap")).
				booleanValue());
		
		}

		nav_loader.loadNavigation();

		nav_loader.setTrimTree(
			Boolean.valueOf(preferences.getPreference("trim_tree")).
			booleanValue());

		if (nav_loader.getSelectedNode().getURL() != null) {

			current_url = nav_loader.getSelectedNode().getURL().toString();
		}	
		// nav_ready is set only after loadNavigation and the selected node have been read.
		// display_ready waits until a display exists.
		nav_ready = true;

		if (display_type.equalsIgnoreCase("APPLET")) {

			GridLayout layout = new GridLayout();
			layout.setHgap(0);
			layout.setVgap(0);
			setLayout(layout);

			display = new AppletDisplay(this);
			// removeAll keeps repeated start() calls from stacking several displays in the grid.
			removeAll();
			add((AppletDisplay) display);

			display.setShowVisited(
				Boolean.valueOf(preferences.getPreference("show_visited")).
				booleanValue());

			display.setNavigationLoader(nav_loader);

		}
		else if (display_type.equalsIgnoreCase("HTML")) {

			display = new HTMLDisplay(this);

			display.setShowVisited(
				Boolean.valueOf(preferences.getPreference("show_visited")).
				booleanValue());

			display.setNavigationLoader(nav_loader);

		}

		display_ready = true;

		
		//
		// notify the top html page that the applet is initialized
		// by calling its appletInitialized function.
		//
		
		try {

			JSObject win = WindowContext.getWindow(this);
			JSObject top = (JSObject) win.getMember("top");

			String [] array = new String[0];
			top.call("appletInitialized", array);
			
		} catch(Exception ex) {
			
			System.out.println("'appletInitialized()' call failed: " + ex);
			ex.printStackTrace();
			
		};

		// If anything above throws, this line is skipped and the wait cursor stays.
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		
	}

	/**
	 * A preference key that is missing is written back with its default (depth 3, wrap true, trim
	 * false, show visited true) and applied. That way Preferences and the loader agree.
	 */
	public void updatePreferences() {

		String temp;

		// check the preferences and set undefined preferences to defaults
		
		if (preferences == null) {
		
			setDefaultPreferences();
		
		}

		//
		// update the navigation loader
		//

		if (nav_loader != null) {

			temp = preferences.getPreference("breadcrumb_depth");
		
			if (temp != null) {
			
				nav_loader.setBreadcrumbDepth(Integer.valueOf(temp).intValue());
			
			}
			else {

				preferences.setPreference("breadcrumb_depth", "3");

				nav_loader.setBreadcrumbDepth(3);
				
			}
			
			// only set word wrap for an applet display
			temp = preferences.getPreference("word_wrap");

			if (display_type.equalsIgnoreCase("HTML")) {
				
				nav_loader.setWordWrap(false);
				
			}
			else if (temp != null) {
			
				nav_loader.setWordWrap(Boolean.valueOf(temp).booleanValue());
			
			}
			else {

				preferences.setPreference("word_wrap", "true");

				nav_loader.setWordWrap(true);

			}

			temp = preferences.getPreference("trim_tree");
		
			if (temp != null) {
			
				nav_loader.setTrimTree(Boolean.valueOf(temp).booleanValue());
			
			}
			else {

				preferences.setPreference("trim_tree", "false");

				nav_loader.setTrimTree(false);

			}

		}

		//
		// update the navigation display
		//

		if (display != null) {

			temp = preferences.getPreference("show_visited");
		
			if (temp != null) {
			
				display.setShowVisited(Boolean.valueOf(temp).booleanValue());
			
			}
			else {

				preferences.setPreference("show_visited", "true");
				display.setShowVisited(true);

			}

			
		}

		if (display_ready){
			display.updateDisplay(false);
		}
		

	}
	
}
