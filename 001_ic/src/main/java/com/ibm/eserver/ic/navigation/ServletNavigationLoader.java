package com.ibm.eserver.ic.navigation;

import com.ibm.eserver.ic.server.TransferNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

public class ServletNavigationLoader implements NavigationLoader {

    private String release="";
    private String language="";
    private String code_base_string;
    private String nav_file;
	
	// code_base is used to resolve child filenames that aren't complete urls.
	private URL code_base;
	private URL nav_url;
	private URL server_url;

	// identifiers is a Hashtable of all the NavigationNodes in the tree.
    private Hashtable identifiers = new Hashtable();
    private Vector visible_nodes;
	private NavigationNode root_node;
	// selected node is the currently selected NavigationNode 
	private NavigationNode selected_node;

	// word_wrap determines whether the nodes should word wrap
    private boolean word_wrap = true;

	// trim_tree determines whether to trim down the tree on node selection
    private boolean trim_tree = false;
	
	// images is the NavigationImage set to use when building the trees.
	private NavigationImages images = null;

	private int breadcrumb_depth;




    public ServletNavigationLoader(
		URL code_base,
		URL nav_url,
		String nav_server
	)
    {
        this.code_base = code_base;
        this.code_base_string = code_base.toString();
		this.nav_url = nav_url;
		this.nav_file = nav_url.toString();
        
        // This assumes nav_url's text begins with code_base's text; the remainder is the relative
        // nav file name sent to the server.
        this.nav_file = nav_file.substring(code_base_string.length());
        
        StringTokenizer st = new StringTokenizer(code_base_string, "/");
        String[] folders = new String[st.countTokens()];
        int token_counter = 0;
        
        while(st.hasMoreTokens()){
        	folders[token_counter] = st.nextToken();
        	token_counter++;
        }
        
        if (folders.length > 2){
        	language = folders[folders.length-1];
        	release = folders[folders.length-2];
        }else{
        	language = "ic2924";
        	release = "v5r3";
        }
        
        try{
            URI temp_uri = new URI(nav_server);
            server_url = new URL(temp_uri.toString());
        }
        catch(Exception _e){
            // nav_server isn't a complete url, so append it to the code base.
            try{
                URI temp_uri = new URI(code_base_string+nav_server);
                server_url = new URL(temp_uri.toString());
            }
            catch(Exception e) {
				System.out.println("Unable to initialize the ServletNavigationLoader: ");
		        e.printStackTrace();
            }
        }
    }


    /**
     * Ids are assumed unique; a repeated id replaces the earlier node in the table.
     */
    private void addToTables(NavigationNode node)
    {
    	// This method adds this node's identifier/node pair to the Hashtable
		// and then does the same for all its children.
    	identifiers.put(node.getIdentifier(), node);
		Vector v = node.getChildren();
		for (int i=0;i<v.size();++i)
			addToTables((NavigationNode) v.elementAt(i));
    }


    private static ObjectInputStream openResultStream(InputStream in) throws IOException
    {
    	// The server only sends Vectors of Integers or TransferNodes.
    	return new ObjectInputStream(in)
    	{
    		// Only classes under java.lang, java.util or TransferNode's own package may be read;
    		// any other class named in the stream fails with InvalidClassException before it is
    		// loaded.
    		protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
    		{
    			String name = desc.getName();
    			// Array names are stripped of every leading '[' so an array of objects is checked
    			// by its element class, e.g. "[[Ljava.util.Vector;" is checked as
    			// "java.util.Vector"; arrays of primitives pass unchecked.
    			boolean array = name.startsWith("[");
    			while (name.startsWith("["))
    				name = name.substring(1);
    			if (array && name.startsWith("L") && name.endsWith(";"))
    				name = name.substring(1, name.length()-1);
    			else if (array)
    				return super.resolveClass(desc);
    			String server_name = TransferNode.class.getName();
    			// The prefix keeps its trailing dot, so only classes inside that exact package
    			// match, not packages whose names merely begin the same way.
    			String server_package = server_name.substring(0, server_name.lastIndexOf('.')+1);
    			if (!name.startsWith("java.lang.") && !name.startsWith("java.util.") && !name.startsWith(server_package))
    				throw new InvalidClassException(name, "Unexpected class in navigation data");
    			return super.resolveClass(desc);
    		}
    	};
    }


	
    public void closeNode()
    {
		// The visible list is rebuilt only when a node was actually closed.
		if (selected_node != null && selected_node.isOpen())
		{
	    	selected_node.close();
            compileVisibleNodes();
		} 
    }
	


    private void compileVisibleNodes()
    {
		visible_nodes = new Vector();
		compileVisibleNodes(root_node);
    }



    private void compileVisibleNodes(NavigationNode node)
    {
    	// This method builds a unique Vector of the currently visible nodes.
		if (!node.equals(root_node))
	    	visible_nodes.addElement(node);
		if (node.isOpen() && node.getHasChildren())
		{
		    Vector children = node.getChildren();
		    for (int i=0; i<children.size(); i++)
		    	compileVisibleNodes((NavigationNode) children.elementAt(i));
        }
    }
	
	
	
    public String getBreadcrumbs()
    {
    	String breadcrumbs = "";
		if (visible_nodes != null && breadcrumb_depth > 0)
		{
			NavigationNode node = selected_node;
			breadcrumbs = "<a href=\"#\" onclick=\"openBreadcrumb('" + node.getIdentifier() + "');\">" +
						  node.getText() + "</a> &nbsp;";
			
			// Builds right to left from the selected node, at most breadcrumb_depth links, e.g. a
			// depth of 3 gives "Grandparent > Parent > Selected"; it stops early at the root or a
			// missing parent.
			for (int i=1;i<breadcrumb_depth;++i)
			{
				node = node.getParentNode();
				if (node != null && !node.getText().equals("__root__"))
					breadcrumbs = " <a href=\"#\" onclick=\"openBreadcrumb('" + node.getIdentifier() + 
								  "');\">" + node.getText() + "</a>&nbsp;>&nbsp;" + breadcrumbs;
				else
					return breadcrumbs;
			}
		}
		return breadcrumbs;
    }
	


    public NavigationNode getRootNode()
    {
		// Returns the root node that keeps track of the entire heirarchy.  It is an invisible,
		// internal node that never shows in the display.
		return root_node;
    }




    public NavigationNode getSelectedNode()
    {
		// Returns the currently selected node.  If there is no selected node, this returns null.
		return selected_node;
    }
	


    public Vector getVisibleNodes()
    {
		// Returns the Vector of nodes that are visible in the tree.
		if (visible_nodes == null)
		{
	    	compileVisibleNodes();
	    	// Throws NoSuchElementException when the root has no visible children.
	    	selected_node = (NavigationNode) visible_nodes.firstElement();
		}
		return visible_nodes;	
    }

	
	
    public NavigationNode findNode(URL url)
    {
	// This looks in the id/node hash table first.  If not there, it asks the
        // server for the parent ids and then makes the nodes.
        
    	NavigationNode found_node = null;
	
		// visible_nodes will be null if the tree hasn't been loaded so don't do
		// the search if it is null.
		if (visible_nodes != null)
		{
			// Is the selected node the one being looked for?
			if (url.equals(selected_node.getURL()))
			{
				return selected_node;
			}
	    	found_node = findNodeInDB(url);
		}
	
        if (found_node != null)
        {
		System.out.println("node found: "+found_node);
        setSelectedNode(found_node);
        }
	    else
	    {
    	System.out.println("node not found: "+url);
		}
		return found_node;
    }

	
	
	public NavigationNode findNode(Integer id)
	{
    	NavigationNode found_node = null;
	
		// visible_nodes will be null if the tree hasn't been loaded so don't do
		// the search if it is null.
		if (visible_nodes != null)
		{
			// Is the selected node the one being looked for?
			if (selected_node.getIdentifier().equals(id))
				return selected_node;
			found_node = findNodeInDB(id);
		}
	
		if (found_node != null)
        {
			setSelectedNode(found_node);
        }
	    return found_node;
	}

	
	
    private NavigationNode findNodeInDB(URL url)
    {
		//First check to see if we have a bad URL.
		String filename = url.toString();
		if (filename.startsWith(code_base_string))
			filename = filename.substring(code_base_string.length());
		// An empty name means the URL is the code base itself, which never maps to a node.
		if (filename == null || filename.length() ==0)
			return null;
	
		String arg_string = "?function=getparent"+
							"&navfile="+nav_file+
							"&language="+language+
							"&release="+release+
							"&filename="+filename+
							"&selected="+selected_node.getIdentifier();
	
		NavigationNode temp_node = new NavigationNode();
		boolean found = false;
		Stack s = new Stack();
	
		try
		{
        	// Both the URL and the id lookups rely on selected_node being set, which
        	// loadNavigation guarantees once visible_nodes exists.
        	URL temp_url = new URL(server_url+arg_string);
	    	System.out.println("calling: "+temp_url.toString());
            
            URLConnection con = temp_url.openConnection();
            con.setUseCaches(false);
            InputStream in = con.getInputStream();
            
            ObjectInputStream result = openResultStream(in);
            Vector parents = (Vector)result.readObject();
            in.close();
       
	    Integer identifier;
	    Integer temp_int;
	    
            if (parents == null || parents.size() == 0) return null;
            identifier = (Integer) parents.firstElement();
			// The server's list starts at the requested node and runs up through its ancestors;
			// unknown ids are stacked until one already in the tree is reached, so the stack pops
			// nearest-to-known first.
			for (int index = 0; index<parents.size(); index++)
			{
				// Walk up this nodes parent heirarchy until we find a node that was
				// already in the tree.
			 temp_int = (Integer) parents.elementAt(index);
	    	 temp_node = (NavigationNode) identifiers.get(temp_int);
				if (temp_node != null)
				{
					// If this is not the root node, then the loop ends here and
					// the node identifiers that were bumped by this loop must be opened.
					found = true;
					break;
				}
				// Since the current node isn't in the tree, push it onto the stack.
				else
					s.push(temp_int);
			}
		}
        catch (Exception e)
        {
            System.out.println("getparent function failed.");       
		}

		// If we didn't find a parent node then the node won't be found in the tree.
		if (found) 
		{
			// This block opens each node from the oldest to the newest.  Each time
			//  a node is opened, the tree is updated appropriately and the newest
			//  parent node's children are searched for the next older parent node.
			while(!s.isEmpty())
			{
				// The walk reassigns selected_node on every step because openNode only acts on the
				// selected node; the caller then sets the final selection.
				selected_node = temp_node;
				openNode();
				Vector temp_vector = selected_node.getChildren();
				Integer temp_int = (Integer)s.pop();
				for (int q=0; q<temp_vector.size(); q++)
				{
					temp_node = (NavigationNode)temp_vector.elementAt(q);
					if (temp_node.getIdentifier().equals(temp_int))
						break;
				}
			}
			return temp_node;
		}
		else return null;
    }
    
    
    
 private NavigationNode findNodeInDB(Integer id)
    {
	// This method calls the server to find the parent ids of the NavigationNode in question.
	// The parent ids are pushed on to a Stack in last in first out order.  Then, each node
	// is opened.  After an opening a node, the IDs of all it's children are checked to see
	// which one matches the next ID on the stack.  If it does, that child then gets opened.
	// at the end of the Stack is the ID of the node in question.
	// This method returns the node base upon the identifier passed in or null.

	// Check to see if this ID is in the Hashtable
	NavigationNode temp_node = (NavigationNode) identifiers.get(id);
	
	if (temp_node == null)
	{
	    // Go to the server and get the parent IDs for the NavigationNode.
	    String arg_string =	"?function=getparent"+
				"&navfile="+nav_file+
				"&language="+language+
				"&release="+release+
				"&child_id="+id+
				"&selected="+selected_node.getIdentifier();
	
	    // Prepare the variables for finding the node and setting the tree.
	    temp_node = new NavigationNode();
	    boolean found = false;
	    Stack s = new Stack();
	    
	    try
	    {
        	URL temp_url = new URL(server_url+arg_string);
		    System.out.println("calling: "+temp_url.toString());
	            
	        URLConnection con = temp_url.openConnection();
	        con.setUseCaches(false);
	        InputStream in = con.getInputStream();
	            
	        ObjectInputStream result = openResultStream(in);
	        Vector parents = (Vector)result.readObject();
	        in.close();
		    Integer identifier;
		    Integer temp_int;
	        if (parents == null || parents.size() == 0) return null;
	        identifier = (Integer) parents.firstElement();
            for (int index = 0; index<parents.size(); index++)
	        {
                // Walk up this nodes parent hierarchy until we find a node that was
                // already in the tree.
	    	    temp_int = (Integer) parents.elementAt(index);
		    	temp_node = (NavigationNode) identifiers.get(temp_int);
                if (temp_node != null)
		        {
                    // If this is not the root node, then the loop ends here and
                    // the node identifiers that were bumped by this loop must be opened.
                    found = true;
                    break;
                }
                // Since the current node isn't in the tree, push it onto the stack.
                else
                    s.push(temp_int);
            }
	    }
        catch (Exception e)
        {
	        System.out.println("getparent function failed.");
            e.printStackTrace();
	    }

	    if (found) 
	    {
            // This block opens each node from the oldest to the newest.  Each time
            //  a node is opened, the tree is updated appropriately and the newest
            //  parent node's children are searched for the next older parent node.
            while(!s.isEmpty())
            {
	            selected_node = temp_node;
    	        openNode();
                Vector temp_vector = selected_node.getChildren();
                Integer temp_int = (Integer)s.pop();
                for (int q=0; q<temp_vector.size(); q++)
                {
                    temp_node = (NavigationNode)temp_vector.elementAt(q);
                    if (temp_node.getIdentifier().equals(temp_int))
            	        break;
                }
            }
            return temp_node;
    	}
	    return null;
	}
	else
	{
	    return temp_node;
	}
    }
    
    

    public void openNode()
    {
		if (selected_node != null)
		{
            try
            {
                // The server is asked for children only while the node is not yet expanded, so
                // reopening a node reuses the children already loaded.
                if (!selected_node.getExpanded() && selected_node.getHasChildren())
                {
            	String arg_string = "?function=getchildren"+
                                        "&navfile="+nav_file+
                                        "&language="+language+
                                        "&release="+release+
                                        "&selected="+selected_node.getIdentifier();
            
		    URL url = new URL(server_url+arg_string);
	    	System.out.println("calling: "+url.toString());
            
            URLConnection con = url.openConnection();
            con.setUseCaches(false);
            InputStream in = con.getInputStream();
            
            ObjectInputStream result = openResultStream(in);
            Vector kids = (Vector)result.readObject();
	    	if (kids == null) kids = new Vector();
            in.close();

	    System.out.println("kids size: "+ kids.size());
            // Add the children to the selected node.
			
			for (int j=0; j<kids.size(); j++)
			{
				TransferNode tn = (TransferNode)kids.elementAt(j);
				NavigationNode temp_node = new NavigationNode();
				if (images != null)
					temp_node.setNavigationImages(images);
				// Missing attributes fall back to an empty title, no children and identifier 0.
				String temp_string = tn.getAttribute("title");
				if (temp_string == null)
			    	temp_string = "";
				temp_node.setText(temp_string);
				temp_string = tn.getAttribute("has_kids");
				if (temp_string == null)
					temp_string = "false";
				temp_node.setHasChildren(new Boolean(temp_string).booleanValue());
				temp_string = tn.getAttribute("filename");
				if (temp_string != null)
				{
	    			URL temp_url = null;
						try
					{
					    // An absolute filename is used as is; otherwise it is resolved against the
					    // code base, and a name that still fails leaves the node without a URL.
					    temp_url = new URL(temp_string);
					} 
					catch(Exception _e) 
					{
	    			try
						{
	    		    temp_url = new URL(code_base+temp_string);
	    			}
						catch (Exception e){}
	    			}
	   	 		if (temp_url != null)
						temp_node.setURL(temp_url);
				}
				
				// Determine the identifier for this NavigationNode.
				temp_string = tn.getAttribute("identifier");
				if (temp_string == null)
					temp_string = "0";
				// A non-numeric identifier throws here; the outer catch then skips the remaining
				// children and the open, while the children added so far stay in the tree.
				temp_node.setIdentifier(new Integer(temp_string));
				
				temp_string = tn.getAttribute("package_name");
				if (temp_string != null)
					temp_node.setPackageName(temp_string);
	
				selected_node.addToChildren(temp_node);
				addToTables(temp_node);
			}
		}
		
		// open the node and refresh the visible nodes
		selected_node.open();
        compileVisibleNodes();
        }
        catch (Exception e)
        {
	        System.out.println("openNode failed: " + e);
                e.printStackTrace();
        }
        }
    }
	
	
	
    public void openTreeToNode(NavigationNode node)
    {
		// The root and nodes with no parent are ignored.
		if (node != null && node.getParentNode() != null)
		{
            selected_node = node;
			openTree(selected_node);
			compileVisibleNodes();
		}
    }
    

    /**
     * Ancestors are only marked open here, never fetched from the server, so their children must
     * already be loaded.
     */
    private void openTree(NavigationNode node)
    {
		NavigationNode parent_node = node.getParentNode();
		if (!node.equals(root_node))
		{
			parent_node.open();
			openTree(parent_node);
		}
    }
    
	

    public void loadNavigation()
    {
		// Builds the root node
		try
		{
	    	root_node = new NavigationNode("__root__");
	    	root_node.setIdentifier(new Integer(0));
	    	root_node.setHasChildren(true);
	    	// The root starts unexpanded so the following openNode fetches the top-level children
	    	// from the server.
	    	root_node.setExpanded(false);
	    	root_node.open();
            selected_node = root_node;
            openNode();
			compileVisibleNodes();
			// If the server returns no top-level nodes, firstElement throws and the failure is
			// only printed.
			selected_node = (NavigationNode) visible_nodes.firstElement();
		}
        catch (Exception e)
        {
                System.out.println("Unable to initialize the ServletNavigationLoader: ");
                e.printStackTrace();
        }
    }

	

    public NavigationNode nextNode()
    {
		if (visible_nodes != null)
		{
			// Finds the node that is next after the currently selected node.
	    	int index = visible_nodes.indexOf(selected_node);
	    	// If the selection is not visible, indexOf returns -1 and the first visible node
	    	// becomes selected.
	    	if (index < visible_nodes.size()-1)
				selected_node = (NavigationNode)visible_nodes.elementAt(index+1);
	    	return selected_node;
		}
		return null;
    }



    public NavigationNode previousNode()
    {
		if (visible_nodes != null)
		{
            int index = visible_nodes.indexOf(selected_node);
	    	// If the selection is not visible the selection is left unchanged.
	    	if (index > 0)
				selected_node = (NavigationNode)visible_nodes.elementAt(index-1);
	    	return selected_node;
		}
		return null;
    }



    public void setBreadcrumbDepth(int i)
    {
		breadcrumb_depth = i;
    }
	
	
	
    public void setNavigationImages(NavigationImages new_images)
    {
		// new_images should be the set of images to build the trees with.
		images = new_images;
    }

	
	
    public void setSelectedNode(NavigationNode node)
    {
    	Vector siblings;
	
	    selected_node = node;
	    if (trim_tree)
	    {
	    	// iterate through all the parent's children and close them if 
	    	// they aren't the selected nodes.  The parent's of the selected
	    	// node are left open.
	    	siblings = node.getParentNode().getChildren();
	    	for (int i=0;i<siblings.size();++i)
	    	{
	    	    NavigationNode temp_node = (NavigationNode) siblings.elementAt(i);
	    	    if (temp_node.getIdentifier() != selected_node.getIdentifier())
	    			temp_node.close();
	    	}
	    }
	    openTreeToNode(selected_node);
    }



    public void setTrimTree(boolean b)
    {
		// Before trying to set the value, check to see if it is different.
		if (this.trim_tree != b && root_node != null)
		{
	    	trim_tree = b;
	    	if (b && selected_node != null)
				setSelectedNode(selected_node);
		}
    }



    public void setWordWrap(boolean b)
    {
		// Before trying to set the value, check to see if it is different.
		if (this.word_wrap != b && root_node != null)
		{
	    	word_wrap = b;
            root_node.setWordWrap(b);
		}
		else
		{
	    	word_wrap = b;
		}	
    }



    public void toggleNode()
    {
		if (selected_node != null)
		{
	    	// Nodes without children are never toggled.
	    	if (selected_node.isOpen() && selected_node.getHasChildren())
	    	{
				closeNode();
			}
	    	else if (selected_node.getHasChildren())
	    	{
	    		openNode();          
			}
            
		}
    }
}
