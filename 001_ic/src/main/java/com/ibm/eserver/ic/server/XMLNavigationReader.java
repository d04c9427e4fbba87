/*
 * Builds a navigation tree from an XML navigation file and indexes its nodes for lookup. The
 * constructor does all the work: it makes a synthetic root that points at the navigation URL, lets
 * the DOMParser fill it in, prunes uninstalled branches, then walks the remaining descendants into
 * two tables. One table maps a lowercase filename to a Vector of nodes, the other maps an
 * identifier to a node.
 */
package com.ibm.eserver.ic.server;

import com.ibm.eserver.ic.navigation.DOMParser;
import com.ibm.eserver.ic.navigation.IdentifierFactory;
import com.ibm.eserver.ic.navigation.NavigationNode;

import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class XMLNavigationReader{
   private Hashtable filename_hash;
   private Hashtable identifier_hash;
   private NavigationNode root_node;
   private URL nav_url;
   private IdentifierFactory id_factory = new IdentifierFactory();
   private String doc_base, code_base;

   public XMLNavigationReader(URL nav_url, String doc_base){
      this.doc_base = doc_base;
      this.code_base = doc_base.substring(0, doc_base.lastIndexOf("/")+1);
      this.nav_url = nav_url;
      filename_hash = new Hashtable();
      identifier_hash = new Hashtable();
      
      root_node = new NavigationNode("__root__");
      root_node.setIdentifier(id_factory.createIdentifier());
      root_node.setChildFile(nav_url);
      root_node.setURL(nav_url);

      DOMParser parser = new DOMParser(root_node, doc_base);
      parser.setIdentifierFactory(id_factory);
      parser.parseFile();
      // The parser's root is taken back rather than assuming it is the one passed in.
      root_node = parser.getRootNode();

      //filter non-installed children
      pareNavigationTree(root_node);

      // Only the root's descendants are indexed, never the synthetic root itself.
      Vector temp_v = root_node.getChildren();
      for(int j=0; j<temp_v.size(); j++)
         addToTables((NavigationNode)temp_v.elementAt(j));
   }

   private void addToTables(NavigationNode node){
      Vector v = null;
      String filename = null;
      if(node.getURL() == null)
         System.out.println("not adding " + node.getText() + ": null URL found");
      else {
         filename = node.getURL().toString();
         // Files under the code base are keyed by their relative path; any other URL stays
         // absolute.
         if(filename.startsWith(code_base))
            filename = filename.substring(code_base.length());
         // Lowercased keys make filename lookups case-insensitive, and nodes sharing a file
         // accumulate in one Vector; a repeated identifier replaces the earlier node.
         v = (Vector) filename_hash.get(filename.toLowerCase());
         if(v == null)
            v = new Vector();
         v.addElement(node);
         filename_hash.put(filename.toLowerCase(), v);

         identifier_hash.put(node.getIdentifier(), node);
      }

      // Recursion continues even for a node with a null URL, so its descendants are still indexed.
      Vector children = node.getChildren();
      for(int i=0; i<children.size(); i++)
         addToTables((NavigationNode)children.elementAt(i));
   }

   /*
    * sets the attribute 'installed' to 'yes' if there's at least one child
    *    installed, otherwise it removes the node
    * returns true if node is 'installed'
    */
   public boolean pareNavigationTree(NavigationNode node){
      Vector children = node.getChildren();
      NavigationNode child;
      Vector new_children = new Vector();

      //test the children
      for(int i=0; i<children.size(); i++){
         child = (NavigationNode)children.elementAt(i);
         if(pareNavigationTree(child))
            new_children.addElement(child);
      }

      if(children.size() != new_children.size())
         node.setChildren(new_children);

      String installed = (String)node.getAttribute("installed");
      // A node marked "no" survives only if some child survived; a missing or any other value
      // becomes "yes".
      if(installed != null && installed.equals("no")){
         if(!new_children.isEmpty())
            installed = "yes";
      } else
         installed = "yes";

      node.setAttribute("installed", installed);

      if(installed.equals("yes"))
         return true;
      else
         return false;
   }

   public Hashtable getFilenameHash(){
      return filename_hash;
   }

   public Hashtable getIdentifierHash(){
      return identifier_hash;
   }

   public NavigationNode getRootNode(){
      return root_node;
   }
}
