package com.ibm.eserver.ic.navigation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class NavigationNode extends Component {
	//parent node
	private NavigationNode parent_node;
	//image currently used to measure the left-hand icon
	private Image image = createImage(0,0);
	//images to display on left of text
	private NavigationImages images = new NavigationImages(image, image, image, image, image);
	//text to display
	private String text = "";
	//language code of the component's locale
	private String locale;
	//the name of the package file
	private String package_name;
	//the number of the node for displaying outlines
	private String outline_string = "";
	//URL locator of the file
	private URL url;
	//the child file to the URL
	private URL child_file;
	//an identifier associated with the URL
	private Integer identifier;
	//vector of child elements
	private Vector children = new Vector();
	//vector of strings for TextAreas to display
	private Vector strings;
    
    //named attributes of the node
    private Hashtable attributes = new Hashtable();
    
	//boolean to state the element has child detail
	private boolean has_children = false;
	//boolean to state if the children elements are displayed
	private boolean expanded = false;
	//boolean to state if the URL has been visited
	private boolean visited = false;
	//boolean to state if the node is displayed as open or closed
	private boolean open = false;
	//boolean to state if word wrapping is turned on
	private boolean word_wrap = true;
	//boolean to state if text direction is bidi (right to left)
	private boolean bidi = false;
	//boolean to state if URL resource is a PDF document
	private boolean is_pdf = false;
	//boolean to state if URL resource is a Redbook document
	private boolean is_redbook = false;
	//font metrics of the current font
	private FontMetrics fm;

	/*
	variables to hold sizing
	*/
	//the width of the displayed text
	private int width = 0;
	//the height of the displayed text
	private int height = 0;
	//the level the document is displayed
	private int level = 0;
	//the ascent of current font
	private int ascent = 0;
	//the height of a line of current font
	private int font_height = 0;
	//the width of an image displayed to the left of an entry
	private int image_width = 0;
	//the height of an image displayed to the left of an entry
	private int image_height = 0;
	
	/*
	constructors
	*/
	public NavigationNode() {
	}
	
	public NavigationNode(String string) {
		text = string.trim();
	}
	
	public NavigationNode(String string, NavigationImages images) {
		text = string.trim();
		setNavigationImages(images);
	}

	/*
	methods
	*/
	/**
	* Adds a NavigationNode to the child elements of the node
	*/
	public void addToChildren(NavigationNode entry) {
		//mark that this node has children
		has_children = true;
		//automatically expand child entries
		expanded = true;
		// The parent is set before the element is added, so children.size() is the new child's own
		// index. That index gives its 1-based outline number.
		entry.setParentNode(this, children.size());
		children.addElement(entry);
	}

	/**
	* Sets the "open" boolean to false and paints the images as closed
	*/
	public void close() {
		if(open) {
			open = false;
			repaint();
		}
	}		
	
	/**
	* Returns true if the toString() is the same
	*/
	public boolean equals(NavigationNode node) {
		// Compares only url, text and identifier, so nodes with different children or levels can
		// be equal. This overloads equals(Object), so Vector and Hashtable lookups still compare
		// by identity.
		return toString().equals(node.toString());
	}	

	/**
	* Gets the URL of the node
	*/
	public URL getURL() {
		return url;
	}

    
    /**
    * Returns the Object associated with the passed in key
    */
    public Object getAttribute(String param) {
        return attributes.get(param);
    }

    
    /**
    * Returns an enumeration of the keys of the attributes set on this node.
    */
    public Enumeration getAttributeNames() {
        return attributes.keys();
    }

    
	/**
	* Gets the child file name to the URL
	*/
	public URL getChildFile() {
		return child_file;
	}

	/**
	* Gets the vector of child entries
	*/
	public Vector getChildren() {
		return children;
	}
	
	/**
	* Gets the boolean that states if the child entries are expanded 
	*/
	public boolean getExpanded() {
		return expanded;
	}

	/**
	* Gets the boolean to state if there are any child entry elements
	*/
	public boolean getHasChildren() {
		return has_children;
	}
	
	/**
	* Gets the identifier associated with the entry
	*/
	public Integer getIdentifier() {
		if(identifier != null) {
			return identifier;
		} else {
			// An unset identifier is reported as 0, indistinguishable from an explicit 0.
			return new Integer(0);
		}
	}
	
	/**
	* Gets the level of the node within the hierarchy
	*/
	public int getLevel() {
		return level;
	}
	
	/*
	* Calculates and returns the minimum size as the Dimension by using references to FontMetrics and user object
	*/	
	public Dimension getMinimumSize() {
		return new Dimension(width, height);
	}
	
	/**
	* Gets the outline string of the node in the hierarchy
	*/
	public String getOutlineString() {
		return outline_string;
	}
	
	/**
	* Gets the name of the package file
	*/
	public String getPackageName() {
		return package_name;
	}
	
	/**
	* Finds the NavigationNode that is the parent of this one
	*/
	public NavigationNode getParentNode() {
		return parent_node;
	}
	
	/*
	* Calculates and returns the preferred size as the Dimension by using references to FontMetrics and user object
	*/	
	public Dimension getPreferredSize() {
		// Width 0 means not yet measured. With word wrap on, setSize(0, 0) keeps width at 0, so
		// this runs again on every call. Until a real width is set, the text is laid out one word
		// per line.
		if(width == 0) {
			setSize(0, 0);
		}
		return new Dimension(width, height);
	}

	/*
	* Calculates and returns the size as the Dimension by using references to FontMetrics and user object
	*/	
	public Dimension getSize() {
		if(width == 0) {
			setSize(0, 0);
		}
		return new Dimension(width, height);
	}
	
	/**
	* Gets the text description associated with the element
	*/
	public String getText() {
		return text;
	}
	
	/**
	* Gets the status of word wrapping
	*/
	public boolean getWordWrap() {
		return word_wrap;
	}
	
	/**
	* Returns the status of the "visited" boolean variable
	*/
	public boolean getVisited() {
		return visited;
	}

	/**
	* Returns the boolean of whether or not the nodes children are displayed
	*/
	public boolean isOpen() {
		return open;
	}
	
	/**
	* Returns the boolean of whether or not the URL is pointing to a PDF document
	*/
	public boolean isPDF() {
		return is_pdf;
	}
	
	/**
	* Returns the boolean of whether or not the URL is pointing to a Redbook
	*/
	public boolean isRedbook() {
		return is_redbook;
	}	
	
	/**
	* Sets the "open" boolean to true and paints the images as open
	*/
	public void open() {
		if(!open) {
			open = true;
			repaint();
		}
	}	
		
	/**
	* Paints the whole component
	*/
	public void paint(Graphics g) {
		// Metrics are compared by identity, so any new FontMetrics object from the Graphics
		// re-runs layout before drawing.
		if(g.getFontMetrics() != fm) {
			fm = g.getFontMetrics();
			setSize(width, height);
		}
		// The language is read once on the first paint. Once bidi is set for these codes it is
		// never cleared.
		if(locale == null) {
			locale = getLocale().getLanguage();
			if(locale.equalsIgnoreCase("ar") || locale.equalsIgnoreCase("ur") || locale.equalsIgnoreCase("he") || locale.equalsIgnoreCase("yi") || locale.equalsIgnoreCase("ji")) {
				System.out.println("setting bidi to true");
				bidi = true;
			}
		}
		Image image;
		// Nodes with children show the open or closed icon. Leaves show the PDF, Redbook or
		// document icon, and PDF takes precedence.
		if(open && has_children) {
			image = images.getOpenImage();
		} else if(!open && has_children) {
			image = images.getClosedImage();
		} else {
			if(is_pdf) {
				image = images.getPDFImage();
			} else {
				if(is_redbook) {
					image = images.getRedbookImage();
				} else {
					image = images.getDocumentImage();
				}
			}
		}
		Rectangle r = getBounds();
		g.setColor(getBackground());
		g.fillRect(0, 0, r.width, r.height);
		g.setColor(getForeground());
		if(!bidi) { //left to right direction
			if(image != null) {
//paint the image
				g.drawImage(image, Math.max(0, (level - 1) * image_width), fm.getDescent(), this);
			}
//paint the strings
			int n = strings.size();
			for(int i = 0; i < n; i++) {
				String line = (String) strings.elementAt(i);
				// Text starts after level icon columns, and the icon sits in the column just
				// before it. At level 2 with a 16px icon, the icon is at x=16 and the text at
				// x=32. At level 0 and 1, both the icon and the text start at x=0 and x=16
				// respectively only for the text; the icon is clamped to 0.
				g.drawString(line, image_width * (level), i * font_height + ascent);
			}
		} else { //right to left direction: the same layout from the right edge
			if(image != null) {
				// This mirrors the left-to-right layout from the right edge. With a width of 200,
				// level 2 and a 16px icon, the icon is at x=168 and the text ends at x=168.
				g.drawImage(image, r.width - Math.max(1, level) * image_width, fm.getDescent(), this);
			}
			int n = strings.size();
			for(int i = 0; i < n; i++) {
				String line = (String) strings.elementAt(i);
				g.drawString(line, r.width - image_width * (level) - fm.stringWidth(line), i * font_height + ascent);
			}
		}
	}
	
	/**
	*If the word_wrap boolean is true then it will break up the text strings so they fit into the width of the text area
	*/
	private void parseStrings() {
//take into account the depth subtract off the image size
		int max_width = width - image_width * level;
		// Greedy wrap within max_width. For example, a width of 200 at level 2 with 16px icons
		// leaves 168px. The test below is strict, so a line exactly max_width wide is pushed to
		// the next line. A single word wider than max_width gets a line of its own and is never
		// broken. Runs of whitespace collapse to single spaces. This needs fm to be set.
		if(fm.stringWidth(text) > max_width) {
			StringTokenizer st = new StringTokenizer(text, " \t\n\f");
			String temp_string = "";
			String hold_string = "";
			String line = "";
			strings = new Vector();
			int tokens = st.countTokens();
			for(int j = 0; j < tokens; j++) {
				line = st.nextToken();
				if(hold_string.equals("")) {
					temp_string = line;
				} else {
					temp_string = hold_string + " " + line;
				}
				if(fm.stringWidth(temp_string) < max_width) {
					hold_string = temp_string;
				} else {
					if(!hold_string.equals("")) {
						strings.addElement(hold_string);
					}
					hold_string = line;
				}
			}
			// The pending line is always added. For empty text this yields one empty string, so
			// strings is never empty after parsing.
			strings.addElement(hold_string);
		} else {
			strings = new Vector(1);
			strings.addElement(text);
		}
	}
    
    /**
    * Associates the specified value with the specified key in this attributes
    */
    public void setAttribute(String key, Object attribute) {
        attributes.put(key, attribute);
    }
	
	/**
	* Sets the child file name to the URL
	*/
	public void setChildFile(URL file) {
		child_file = file;
	}
	
	/**
	* Sets the new vector of child elements and calculates if this entry has any child entries.
	*/
	public void setChildren(Vector new_children) {
	//clean-up the children
		children = new Vector();
		// addToChildren sets has_children and expanded for each entry. The size check only resets
		// has_children for an empty list, and expanded keeps its value.
		int size = new_children.size();
		for(int i=0;i<size;i++) {
			addToChildren((NavigationNode) new_children.elementAt(i));
		}
	//check to see if this node has any children
		if(size==0) {
			has_children = false;
		} else {
			has_children = true;
		}
	}
			
	/**
	* Sets the preferred forground Color object
	*/
	public void setForeground(Color new_color) {
		super.setForeground(new_color);
		repaint();
	}
	
	/**
	* Sets the boolean to state if there are any child entry elements
	*/
	public void setHasChildren(boolean new_has_children) {
		has_children = new_has_children;
	}
	
	/**
	* Sets the identifier associated with the entry
	*/
	public void setIdentifier(Integer new_identifier) {
		identifier = new_identifier;
	}
	
	/**
	* Sets the boolean that states if the child entries are expanded
	*/
	public void setExpanded(boolean new_expanded) {
		expanded = new_expanded;
	}
	
	/**
	* Assigns the new images that the NavigationNode will display
	*/
	public void setNavigationImages(NavigationImages new_images) {
		images = new_images;
		// All icon sizes are taken from the closed image. AWT reports -1 while an image's size is
		// not yet known.
		image = images.getClosedImage();
		image_width = image.getWidth(this);
		image_height = image.getHeight(this);
		if(fm != null) {
			setSize(width, height);
		}
	}	
	
	/**
	* Sets the name of the package file
	*/
	public void setPackageName(String pkg_name) {
		package_name = pkg_name;
	}

	/**
	* Sets a reference to the parent NavigationNode to the current
	*/
	public void setParentNode(NavigationNode new_parent, int index) {
		parent_node = new_parent;
		// Level and outline depend on the parent, so they are recomputed here and pushed down to
		// every descendant. For example, the third child of node "1.2" becomes "1.2.3" at its
		// parent's level plus one.
		level = parent_node.getLevel() + 1;
		if(parent_node.getOutlineString().length() == 0) {
			outline_string = String.valueOf(index+1);
		} else {
			outline_string = parent_node.getOutlineString() + "." + String.valueOf(index+1);
		}
		if(word_wrap && (fm != null)) {
			parseStrings();
		} else {
			if(fm != null) {
				width = fm.stringWidth(text) + image_width * level;
			}
		} 

	//assign the parents package name
		if(package_name == null) {
			if(parent_node.getPackageName() != null) {
				package_name = parent_node.getPackageName();
			}
		}
		int this_size = children.size();
		NavigationNode temp_node;
		for(int i = 0; i < this_size; i++) {
			temp_node = (NavigationNode) children.elementAt(i);
			temp_node.setParentNode(this, i);
		}
	}
	
	/*
	*Sets the size of the text area
	*/
	public void setSize(int width, int height) {
		// Metrics are looked up from this component's graphics, then the parent's, then from the
		// component font. Dialog 12 plain is the fallback when no font is set.
		if(fm == null) {
			Graphics g = getGraphics();
			if(g != null) {
				fm = g.getFontMetrics();
			}
			if(fm == null) {
				Container c = getParent();
				if(c != null && c.getGraphics() != null) {
					fm = c.getGraphics().getFontMetrics();
				}
			}
			if(fm == null) {
				// not displayable yet: the metrics of the font it will be drawn with
				fm = getFontMetrics(getFont() != null ? getFont() : new Font("Dialog", Font.PLAIN, 12));
			}
		}
		
		ascent = fm.getAscent();
		font_height = fm.getHeight();
		
		// Icons taller than the font ascent are scaled to an ascent-by-ascent square, all five
		// together. Afterwards image_height equals the ascent, so later calls do not scale again.
		if(image_height > ascent) {
			images.setOpenImage(images.getOpenImage().getScaledInstance(ascent, ascent, Image.SCALE_AREA_AVERAGING));
			images.setClosedImage(images.getClosedImage().getScaledInstance(ascent, ascent, Image.SCALE_AREA_AVERAGING));
			images.setDocumentImage(images.getDocumentImage().getScaledInstance(ascent, ascent, Image.SCALE_AREA_AVERAGING));
			images.setPDFImage(images.getPDFImage().getScaledInstance(ascent, ascent, Image.SCALE_AREA_AVERAGING));
			images.setRedbookImage(images.getRedbookImage().getScaledInstance(ascent, ascent, Image.SCALE_AREA_AVERAGING));
			image = images.getClosedImage();
			image_width = image.getWidth(this);
			image_height = image.getHeight(this);
		}
		// With wrap, the requested width is adopted exactly. Without wrap, the width grows to fit
		// the text plus indent but never drops below the request. Height is at least one font line
		// per text line.
		if(word_wrap) {
			this.width = width;
			parseStrings();
		} else {
			strings = new Vector();
			strings.addElement(text);
			this.width = Math.max(fm.stringWidth(text) + image_width * level, width);
		}
		this.height = Math.max(font_height * strings.size(), height);
	}

	public void setSize(Dimension dimension) {
		setSize(dimension.width, dimension.height);
	}
	
	/**
	*Sets the left text string
	*/
	public void setText(String string) {
		text = string.trim();
		// Before metrics exist, layout waits until the first setSize or paint.
		if(fm != null) {
			setSize(width, height);
		}
	}

	/**
	* Sets the URL
	*/
	public void setURL(URL new_url) {
		url = new_url;
		// The suffix test covers the whole URL string, query included. A PDF match wins over the
		// host check, and url must not be null.
		if(url.toString().toLowerCase().endsWith(".pdf")) {
			is_pdf = true;
			is_redbook = false;
		} else {
			if(url.getHost().equalsIgnoreCase("www.redbooks.ibm.com")) {
				is_pdf = false;
				is_redbook = true;
			} else {
				is_pdf = false;
				is_redbook = false;
			}	
		}
	}
	
	/**
	* Sets the status of the "visited" boolean variable
	*/
	public void setVisited(boolean new_visited) {
		visited = new_visited;
	}

	/**
	*Turns word wrapping on or off for this node and all of its children, resizing to the parent when it changes.
	*/
	public void setWordWrap(boolean new_word_wrap) {
		// The resize happens only when the value changes, but every child is always visited so the
		// whole subtree ends up with the same setting.
		if(new_word_wrap != word_wrap) {
			word_wrap = new_word_wrap;
			if(getParent() != null) {
				setSize(getParent().getSize());
			}
		}
		if(children != null) {
			NavigationNode tempNode;
			for(int i = 0; i < children.size(); i++) {
				tempNode = (NavigationNode) children.elementAt(i);
				tempNode.setWordWrap(new_word_wrap);
			}
		}
	}
	
	/**
	* Returns a string representation of the NavigationNode
	*/
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("NavigationNode:");
		if(url!=null) {
			buf.append("[url=").append(url.toString()).append("]");
		}
		buf.append("[text=").append(text).append("]");
		if(identifier != null) {
			buf.append("[identifier=").append(identifier).append("]");
		}
		return buf.toString();
	}	
}
