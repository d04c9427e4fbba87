/*
 * Builds a navigation tree from a text outline and keeps track of the selected node and the nodes
 * currently shown. loadNavigation reads the outline from the class path or from code_base, nests
 * each line under a stack of ancestors by its level, and indexes the nodes by URL and identifier.
 * It then opens the root and flattens the open part of the tree into visible_nodes. Selection
 * moves through visible_nodes with nextNode and previousNode, or jumps through findNode, which
 * opens the path to the found node and rebuilds the list. Most methods do nothing until
 * visible_nodes has been built.
 */
package com.ibm.eserver.ic.navigation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * TextNavigationLoader
 * <p>
 * This class provides an implementation of NavigationLoader for
 * loading navigation information from a plain text file.
 * Each line holds a numeric level, a title and an optional file name,
 * separated by '&lt;' or '&gt;' characters.
 *
 */

public class TextNavigationLoader implements NavigationLoader
{
  /**
   * Maps each URL to a Vector of every node carrying it, because one file may appear at several
   * places in the outline.
   */
  private Hashtable filename_hash = new Hashtable();
  /**
   * Maps identifier to node; addToTables only enters nodes that have a URL, so findNode(Integer)
   * cannot reach nodes without one.
   */
  private Hashtable identifier_hash = new Hashtable();
  private boolean word_wrap = true;
  private boolean trim_tree = false; //whether or not to show all paths or only current path
  /**
   * Number of links in the breadcrumb trail, counting the selected node itself.
   */
  private int breadcrumb_depth = 3;
  private int identifier_count = -1;
  private NavigationNode selected_node;
  private NavigationNode root_node;
  /**
   * Preorder list of the nodes that are currently shown, excluding the root; it is null until
   * first compiled.
   */
  private Vector visible_nodes;
  private NavigationImages images = null;
  private IdentifierFactory id_factory = new IdentifierFactory();
  private String code_base;
  private String text_file;
  private String directory_base;

  /**
   * Constructor for TextNavigationLoader.
   */
  public TextNavigationLoader(String code_base, String nav_file)
  {
    if(!code_base.endsWith("/"))
    {
      code_base += "/";
    }
    this.code_base = code_base;
    this.text_file = nav_file;
    if(nav_file.startsWith(code_base))
    {
      text_file = nav_file.substring(code_base.length());
    }
    directory_base = nav_file.substring(0, nav_file.lastIndexOf("/") + 1);
  }

  /**
   * Walks the subtree in preorder; nodes without a URL are left out of both tables, but their
   * children are still visited.
   */
  private void addToTables(NavigationNode node)
  {
    URL url = node.getURL();
    if(url != null)
    {
      Vector v = (Vector)filename_hash.get(url);
      if(v == null)
      {
        v = new Vector();
      }
      v.addElement(node);
      filename_hash.put(url, v);
      identifier_hash.put(node.getIdentifier(), node);
    }

    Vector kids = node.getChildren();
    for(int i = 0; i < kids.size(); i++)
    {
      addToTables((NavigationNode)kids.elementAt(i));
    }
  }

  public void closeNode()
  {
    if(selected_node != null && selected_node.isOpen())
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

  /**
   * Children are added only when their parent is open, so closed subtrees drop out of the list.
   */
  private void compileVisibleNodes(NavigationNode node)
  {
    if(!node.equals(root_node))
    {
      visible_nodes.addElement(node);
    }
    if(node.isOpen() && node.getHasChildren())
    {
      Vector children = node.getChildren();
      for(int i = 0; i < children.size(); i++)
      {
        compileVisibleNodes((NavigationNode)children.elementAt(i));
      }
    }
    return;
  }

  /**
   * Builds an HTML trail from the selected node upward, prepending each ancestor with a " > "
   * separator; with depth 3 and path A, B, C selected at C, the result reads A > B > C. It returns
   * an empty string before loading or when the depth is zero or less.
   */
  public String getBreadcrumbs()
  {
    String breadcrumbs = "";
    if(visible_nodes != null && breadcrumb_depth > 0)
    {
      NavigationNode node = selected_node;
      breadcrumbs = "<a href=\"#\" onclick=\"openBreadcrumb('"
                  + node.getIdentifier()
                  + "');\">"
                  + node.getText()
                  + "</a>&nbsp;";

      for(int i = 1; i < breadcrumb_depth; i++)
      {
        node = node.getParentNode();
        // The trail stops at the root even if fewer than breadcrumb_depth links were produced.
        if(node == null || node.getText().equals("__root__"))
        {
          break;
        }
        breadcrumbs = "<a href=\"#\" onclick=\"openBreadcrumb('"
                    + node.getIdentifier()
                    + "');\">"
                    + node.getText()
                    + "</a>&nbsp;>&nbsp;"
                    + breadcrumbs;
      }
    }
    return breadcrumbs;
  }

  public NavigationNode getRootNode()
  {
    return root_node;
  }

  public NavigationNode getSelectedNode()
  {
    return selected_node;
  }

  public Vector getVisibleNodes()
  {
    if(visible_nodes == null)
    {
      // Compiling lazily here also resets the selection to the first visible node.
      compileVisibleNodes();
      selected_node = (NavigationNode) visible_nodes.firstElement();
    }
    return visible_nodes;
  }

  public NavigationNode findNode(URL url)
  {
    // Shortcut that leaves the selection and the tree state untouched when the URL is already
    // selected.
    if(url.equals(selected_node.getURL()))
    {
      return selected_node;
    }

    NavigationNode found_node = null;
    if(visible_nodes != null)
    {
      found_node = findNodeInTree(url);
    }
    if(found_node == null && url.getRef() != null)
    {
      String url_string = url.toString();
      url_string = url_string.substring(0, url_string.indexOf("#"));
      System.out.println("url_string: " + url_string);
      try
      {
        url = new URL(url_string);
        found_node = findNodeInTree(url);
      }
      catch (Exception e)
      {
        System.out.println("url_string failed: " + e);
      }
    }

    if(found_node != null)
    {
      System.out.println("node found: " + found_node);
      // Selecting also opens every ancestor so the node becomes visible.
      setSelectedNode(found_node);
    }
    else
    {
      System.out.println("node not found: " + url);
    }
    return found_node;
  }

  public NavigationNode findNode(Integer id)
  {
    if(id.equals(selected_node.getIdentifier()))
    {
      return selected_node;
    }

    NavigationNode found_node = (NavigationNode)identifier_hash.get(id);

    if(found_node != null)
    {
      System.out.println("node found: " + found_node);
      setSelectedNode(found_node);
    }
    else
    {
      System.out.println("node not found: " + id);
    }
    return found_node;
  }

  /**
   * Find the node for the given URL, preferring the one closest to the selected node.
   * @param url target node URL
   * @return NavigationNode the desired node or null if not found
   */
  protected NavigationNode findNodeInTree(URL url)
  {
    NavigationNode found_node = null;
    if(visible_nodes != null)
    {
      Vector v = (Vector)filename_hash.get(url);
      if(v != null && !v.isEmpty())
      {
        NavigationNode temp_node;
        // Distance is tried from the candidate up to the selected node and, failing that, from the
        // selected node up to the candidate.
        int temp_dist = -1;
        int min_dist_index = 0;
        int min_dist_value = 1000;
        for(int i = 0; i < v.size(); i++)
        {
          temp_node = (NavigationNode) v.elementAt(i);
          temp_dist = distance(temp_node, selected_node);
          if(temp_dist == -1)
          {
            temp_dist = distance(selected_node, temp_node);
          }
          // Only positive distances compete, so a candidate equal to the selected node or on an
          // unrelated branch is skipped. If none qualifies, index 0 remains and the first node
          // stored for the URL is returned; with candidates at distances 2 and 1, the second wins.
          if(temp_dist > 0)
          {
            if(temp_dist < min_dist_value)
            {
              min_dist_index = i;
              min_dist_value = temp_dist;
            }
          }
          found_node = (NavigationNode) v.elementAt(min_dist_index);
        }
      }
    }
    return found_node;
  }

  /**
   * Counts parent steps from node_one up to node_two, e.g. 2 when node_two is node_one's
   * grandparent. It returns -1 when the root is reached first, and so also whenever node_two is
   * the root.
   */
  private int distance(NavigationNode node_one, NavigationNode node_two)
  {
    if(node_one.equals(root_node))
    {
      return -1;
    }
    if(node_one.equals(node_two))
    {
      return 0;
    }
    int result = distance(node_one.getParentNode(), node_two);
    if(result == -1)
    {
      return result;
    }
    else
    {
      return ++result;
    }
  }

  public void loadNavigation()
  {
    Stack node_stack = new Stack();
    String title= "";
    String filename = null;
    int level = 0;

    try
    {
      boolean found;
      root_node = new NavigationNode("__root__");
      root_node.setIdentifier(id_factory.createIdentifier());
      URL temp_url = null;

      //first get the stream to read from; from the jar file or from the net
      InputStream stream = null;
      try
      {
        // A missing resource is turned into an exception so the same fallback path handles it.
        stream = getClass().getClassLoader().getResourceAsStream(text_file);
        if(stream == null)
        {
          throw new Exception("resource not found: " + text_file);
        }
        System.out.println("got stream from jar");
        // The root gets the outline's URL even when the text came from the class path.
        temp_url = new URL(code_base + text_file);
      }
      catch (Exception e)
      {
        try
        {
          temp_url = new URL(code_base + text_file);
          stream = temp_url.openStream();
          System.out.println("got stream from url");
        }
        catch (Exception e2)
        {
          //give up - no luck
          System.out.println("unable to open the navigation file: " + e2);
        }
      }

      if(temp_url != null)
      {
        root_node.setURL(temp_url);
      }
      NavigationNode temp_node, current_node = root_node;
      // If neither source opened, stream is null and the reader constructor throws, which the
      // outer catch handles.
      BufferedReader br = new BufferedReader(new InputStreamReader(stream,"UTF8"));

      String line;
      while((line = br.readLine()) != null)
      {
        // Splits on both '<' and '>'; for example "2<Intro<intro.html" gives level 2, title
        // "Intro" and file "intro.html". Lines with fewer than two tokens are skipped, and a level
        // that is not a plain integer aborts the whole load.
        StringTokenizer st = new StringTokenizer(line,"<>");
        if(st.countTokens() >= 2)
        {
          level = new Integer(st.nextToken()).intValue();
          title = st.nextToken();
          // a line without a file name has no URL
          filename = null;
          temp_url = null;
          if(st.hasMoreTokens())
          {
            filename = st.nextToken();
            filename = filename.trim();
          }

          temp_node = new NavigationNode(title);
          temp_node.setWordWrap(word_wrap);
          temp_node.setIdentifier(id_factory.createIdentifier());

          try
          {
            temp_url = new URL(filename);
          }
          catch (Exception e2)
          {
            try
            {
              temp_url = filename == null ? null : new URL(directory_base + filename);
            }
            catch (Exception e3)
            {
              //give up -- the name isn't a fully qualified URL
              //and there's no directory info in the root_file
            }
          }
          if(temp_url != null)
          {
            temp_node.setURL(temp_url);
          }
          if(images != null)
          {
            temp_node.setNavigationImages(images);
          }

          found = false;
          // Pops ancestors until one is shallow enough to take the new node as its child, then
          // pushes that parent and descends into the new node.
          while(!found)
          {
            // a level deeper than the next one is taken as the next one; nothing goes above the root
            if(current_node.getLevel() + 1 <= level || node_stack.isEmpty())
            {
              current_node.addToChildren(temp_node);
              node_stack.push(current_node);
              current_node = temp_node;
              found = true;
            }
            else
            {
              //check to see if the node really has children or if we were
              //too optimistic when we created it
              if(current_node.getChildren().isEmpty())
              {
                current_node.setHasChildren(false);
              }

              if (!node_stack.isEmpty())
              {
                current_node = (NavigationNode) node_stack.pop();
              }
            }
          }
        }
      }

      br.close();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      // Any failure discards the nodes parsed so far and leaves an empty root.
      root_node = new NavigationNode("__root__");
    }
    // These steps run after success and after failure alike, so the tables and the visible list
    // always match the current root.
    addToTables(root_node);
    root_node.open();
    compileVisibleNodes();
    // Selection starts at the first top-level entry.
    selected_node = (NavigationNode) visible_nodes.firstElement();
  }

  public void openNode()
  {
    if(selected_node != null && !selected_node.isOpen())
    {
      selected_node.open();
      compileVisibleNodes();
    }
  }

  /**
   * Has no effect before the tree has been loaded.
   */
  public void openTreeToNode(NavigationNode node)
  {
    if(visible_nodes != null)
    {
      selected_node = node;
      openTree(selected_node);
      compileVisibleNodes();
    }
  }

  private void openTree(NavigationNode node)
  {
    // Opens each ancestor in turn up to the root, so the node's whole path is expanded.
    NavigationNode parent_node = node.getParentNode();
    if(parent_node != null && !node.equals(root_node))
    {
      parent_node.open();
      openTree(parent_node);
    }
  }

  public NavigationNode nextNode()
  {
    if(visible_nodes != null)
    {
      int index = visible_nodes.indexOf(selected_node);
      // At the last visible node the selection stays where it is; the current node is still
      // returned.
      if(index < visible_nodes.size() - 1)
      {
        selected_node = (NavigationNode)visible_nodes.elementAt(index + 1);
      }
      return selected_node;
    }
    return null;
  }

  public NavigationNode previousNode()
  {
    if(visible_nodes != null)
    {
      int index = visible_nodes.indexOf(selected_node);
      // At the first visible node the selection stays where it is.
      if(index > 0)
      {
        selected_node = (NavigationNode)visible_nodes.elementAt(index - 1);
      }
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
    images = new_images;
  }

  public void setSelectedNode(NavigationNode node)
  {
    selected_node = node;
    // In trim mode the other children of the parent are closed first, so only the path to the
    // selection stays expanded.
    if(trim_tree)
    {
      Vector siblings = selected_node.getParentNode().getChildren();
      for(int i = 0; i < siblings.size(); i++)
      {
        NavigationNode temp_node = (NavigationNode)siblings.elementAt(i);
        if(temp_node.getIdentifier() != selected_node.getIdentifier())
        {
          temp_node.close();
        }
      }
    }
    openTreeToNode(selected_node);
  }

  public void setTrimTree(boolean b)
  {
    // Before the tree is loaded the new value is not stored; once loaded, switching on trims the
    // tree around the current selection.
    if(trim_tree != b && root_node != null)
    {
      trim_tree = b;
      if(trim_tree && selected_node != null)
      {
        setSelectedNode(selected_node);
      }
    }
  }

  public void setWordWrap(boolean b)
  {
    // The flag is always stored for nodes created later; once loaded, it is also pushed through
    // the existing tree from the root.
    if(word_wrap != b && root_node != null)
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
    if(selected_node != null)
    {
      if(selected_node.isOpen())
      {
        closeNode();
      }
      else if(selected_node.getHasChildren())
      {
        openNode();
      }
    }
  }

}
