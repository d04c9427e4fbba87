/*
 * Answers navigation queries against a help navigation file. Each request picks a navigation file
 * from its release, language and navfile parameters, gets a parsed XMLNavigationReader for that
 * file from a shared cache, and then does one of two things: it lists the children of a node, or
 * it returns the chain of identifiers from a node up to the root. The result goes back as a
 * Java-serialized Vector, holding TransferNode objects for children and Integer identifiers for
 * parents. findClosestNode picks one node when a filename maps to several.
 */
package com.ibm.eserver.ic.server;

import com.ibm.eserver.ic.navigation.NavigationNode;
import com.ibm.eserver.ic.navigation.URI;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The server runs inside a servlet context.  The client passes a selected ID ("selected")
 * and a function ("getchildren" or "getparent"); the server looks the node up in the
 * navigation tree and writes back a serialized Vector with the result.
 *
 */
public class XMLNavigationServer extends HttpServlet{

  /**
   * Cache of parsed readers keyed by the full navigation path built in doGet; it is shared by all
   * request threads, so every access goes through synchronized(nav_readers).
   */
  private Hashtable nav_readers = new Hashtable();

  public void init(ServletConfig config) throws ServletException{
    super.init(config);  
  }

  /**
   * Reads the request parameters, looks up the navigation tree and writes out
   * the resulting Vector.
   */
	public void doGet(HttpServletRequest req, HttpServletResponse res)
													throws ServletException, IOException{
    // A missing "selected" becomes 0, the root; a non-numeric value makes parseInt throw here,
    // before the try block, so the exception reaches the container instead of the log.
    String temp_string = req.getParameter("selected");
    if(temp_string == null){
      temp_string = "0";
    }
    int selected_id = Integer.parseInt(temp_string);
    String language = req.getParameter("language");
    if(language == null){
      language = "ic2924";
    }
    String release  = req.getParameter("release");
    if(release == null){
      release  = "v5r3";
    }
		String nav_file   = req.getParameter("navfile");
    if(nav_file == null){
    	nav_file   = "info/icnavx.xml";
    }
    // the navigation file lies under the release and language folders
    if(!FileServer.isPlainSegment(release) || !FileServer.isPlainSegment(language) || FileServer.containsParentSegment(nav_file)){
      res.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    
   
    // With context "/ic" and all defaults this gives "/ic/v5r3/ic2924/info/icnavx.xml", which is
    // both the cache key and the path of the URL read below.
    nav_file = req.getContextPath() + "/" + release + "/" + language + "/" + nav_file;
    
    
    String function = req.getParameter("function");
    if (function == null){
      function = "getchildren";
    }
    XMLNavigationReader temp_reader = null;
    NavigationNode temp_node = null;
    Vector return_vector = new Vector();
    // temp_string is reused below to hold each child's filename.
    temp_string = null;

    try{
      //   Fetches a reader from the cache (or creates one).
      synchronized(nav_readers){
        temp_reader = (XMLNavigationReader)nav_readers.get(nav_file);
        if(temp_reader == null) {
          // The reader fetches the file over HTTP from the scheme, host and port the request came
          // in on; code_base drops the last path segment, so ".../ic2924/info/icnavx.xml" gives
          // ".../ic2924/info".
          URL nav_url = new URL(req.getScheme(), req.getServerName(), req.getServerPort(), nav_file);
          String code_base = nav_url.toString().substring(0, nav_url.toString().lastIndexOf("/"));
          log("code_base: "+code_base+" |nav_url: "+nav_url.toString());
          
          temp_reader = new XMLNavigationReader(nav_url,code_base);
          // a file that could not be read is not kept
          if(temp_reader.getRootNode().getHasChildren()){
            nav_readers.put(nav_file,temp_reader);
          }
        }
      }

      if (function.equalsIgnoreCase("getchildren")){
        TransferNode ictnode = null;
        NavigationNode found_node = null;
        Hashtable id_hash = temp_reader.getIdentifierHash();

        // Id 0 means the root; any other id is looked up in the reader's identifier table, and an
        // unknown id leaves found_node null.
        if(selected_id == 0){
          found_node = temp_reader.getRootNode();
        }
        else{
          found_node = (NavigationNode)id_hash.get(new Integer(selected_id));
        }

        // An unknown id yields an empty child list, so the client gets an empty Vector rather than
        // an error.
        Vector children = found_node == null ? new Vector() : found_node.getChildren();
        for (int i=0;i<children.size();i++){
          temp_node = (NavigationNode)children.elementAt(i);

          //  translate node to transfer_node
          ictnode = new TransferNode();
          URL ic_base    = new URL(req.getScheme(), req.getServerName(), req.getServerPort(), req.getContextPath() + "/" + release + "/" + language + "/" );
          if(temp_node.getURL() != null){
            temp_string = temp_node.getURL().toString();
            // Filenames under that base are sent relative to it, so ".../ic2924/info/a.htm"
            // becomes "info/a.htm"; URLs elsewhere are sent whole.
            if (temp_string.startsWith(ic_base.toString() )){
              temp_string = temp_string.substring(ic_base.toString().length());
            }
            ictnode.setAttribute("filename", temp_string);
          }
          if(temp_node.getText() != null){
            ictnode.setAttribute("title", temp_node.getText());
          }
          if(temp_node.getIdentifier() != null){
            ictnode.setAttribute("identifier", temp_node.getIdentifier().toString());
          }
          // index is the child's position among its siblings, counting from 0.
          ictnode.setAttribute("index", String.valueOf(i));
          if(temp_node.getPackageName() != null){
            ictnode.setAttribute("package_name", temp_node.getPackageName());
          }
          if(temp_node.getHasChildren()){
            ictnode.setAttribute("has_kids", "true");
          }
          else{
            ictnode.setAttribute("has_kids", "false");
          }
          return_vector.addElement(ictnode);

        }
      }

      // gets a parent vector - path through navigation
      else if (function.equalsIgnoreCase("getparent")  ){
        Integer child_id = null;
        NavigationNode found_node = null;

        // A non-empty child_id takes priority over filename; a non-numeric child_id throws, the
        // outer catch logs it and no response body is written.
        String line = req.getParameter("child_id");

        if( line != null && line.length() != 0){
          child_id = new Integer(line);
          Hashtable id_hash = temp_reader.getIdentifierHash();
          found_node = (NavigationNode)id_hash.get(child_id);
        }
        //  look up the parent by filename
        else{
          String filename = req.getParameter("filename");
          Hashtable file_hash = temp_reader.getFilenameHash();
          Vector node_vector;

          try{
            URI temp_uri = new URI(filename);
            // Filename keys are matched in lower case; if the whole URI has no entry and it
            // carries a fragment, the lookup is retried without the fragment.
            node_vector  = (Vector)file_hash.get(temp_uri.toString().toLowerCase());
            if (node_vector == null && ! temp_uri.getHash().equals("")){
              node_vector  = (Vector)file_hash.get(temp_uri.getURINoHash().toLowerCase());
            }
          }
          catch (Exception ignored){
            // When URI parsing fails, the same two lookups are done by hand, cutting the name at
            // the first '#'.
            node_vector  = (Vector)file_hash.get(filename.toLowerCase());
            int temp_index = filename.indexOf("#");
            if (node_vector == null && temp_index != -1){
              filename = filename.substring(0, temp_index);
              node_vector  = (Vector)file_hash.get(filename.toLowerCase());
            }
          }

          //  if we have multiple matches, return the closest one to the id we are looking for
          if(node_vector != null){
            found_node = findClosestNode(selected_id, node_vector);
          }

        }
        if (found_node != null){
          temp_node = found_node;
          // Collects identifiers from the found node upward, nearest first, stopping before the
          // node with identifier 0; node 57 under node 12 under the root gives [57, 12].
          while(temp_node.getIdentifier().intValue() != 0){
            return_vector.addElement(temp_node.getIdentifier());
            temp_node = temp_node.getParentNode();
          }
        }
      }

      // An unrecognised function leaves return_vector empty, so the client still receives an empty
      // serialized Vector.
      ObjectOutputStream out = new ObjectOutputStream(res.getOutputStream());
      out.writeObject(return_vector);
      out.close();
    }
    catch(Exception e){
      // Any failure inside the try is only logged; the client gets whatever was written before it,
      // possibly nothing.
      log("Unable to retrieve info from navigation tree: ",e);
    }
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException,
													IOException{
    // POST is answered exactly like GET.
    doGet(req, res);
  }



//  finds the closest node to the id we are looking for,
//  uses a heuristic and not an exact match
  private static NavigationNode findClosestNode(int selected_id, Vector node_vector){
    NavigationNode temp_node = null;
    // Differences are compared by absolute value, and only a strictly smaller one replaces the
    // current pick, so the earliest node wins a tie. For example, selected 40 with ids 12, 45 and
    // 35 gives differences 28, -5 and 5; 45 is chosen, and 35 only ties with it.
    int closest_value = 65535;
    int closest_index = -1;
    int temp_int;
    for(int i = 0; i < node_vector.size(); i++){
      temp_node = (NavigationNode)node_vector.elementAt(i);
      temp_int = selected_id - temp_node.getIdentifier().intValue();
      if(Math.abs(temp_int) < Math.abs(closest_value)){
        closest_value = temp_int;
        closest_index = i;
      }
    }
    return (NavigationNode)node_vector.elementAt(closest_index);
  }
}
