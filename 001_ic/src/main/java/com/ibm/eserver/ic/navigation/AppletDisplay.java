/*
 * An AWT scroll pane that lists the visible nodes of a NavigationLoader in one inner panel and
 * turns mouse, keyboard and popup-menu input into calls on that loader. After the loader changes,
 * updateDisplay rebuilds the panel from the loader's visible nodes, and setSelectedNode highlights
 * the loader's selection and scrolls it into view. The IcClient parent supplies the colours, the
 * font and the size, and it opens either a node's URL or one of the local help, search, feedback
 * and preferences pages. The key and menu handlers call nav_loader directly, so
 * setNavigationLoader must run before the user can interact. updateDisplay(true) also calls
 * appletUpdated on the page's top window through JSObject.
 */
package com.ibm.eserver.ic.navigation;

import java.awt.Adjustable;
import java.awt.Dimension;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import netscape.javascript.JSObject;

public class AppletDisplay extends ScrollPane implements MouseListener,
                                                         KeyListener,
                                                         ActionListener,
                                                         NavigationDisplay {
    /**
     * Where the last press happened. mouseReleased compares the release point with it, and counts
     * a click only when the pointer moved at most sensitivity_val pixels on each axis.
     */
    private int                mouse_down_point_x = 0;
    private int                mouse_down_point_y = 0;
    private int                sensitivity_val    = 4;
    /**
     * Begins as an empty node, so resetNode in mouseExited has a non-null target.
     */
    private NavigationNode     mouse_over_node    = new NavigationNode();
    /**
     * The node painted with the selection colours. setSelectedNode resets the previous one, so
     * only one node carries the highlight at a time.
     */
    private NavigationNode     selected_node;
    private Panel              main_panel;
    private NavigationLoader   nav_loader;
    private IcClient        parent;
    private MenuItem           open_menu_item, close_menu_item, search_menu_item,
                               feedback_menu_item, preferences_menu_item,
                               help_menu_item;
    private String             help_url, search_url, feedback_url, preferences_url;
    private PopupMenu          popup              = new PopupMenu("Menu");
    private JSObject           top;
    /**
     * When false, visited nodes are drawn in the normal foreground instead of the visited colour.
     */
    private boolean            show_visited       = true;
    private Adjustable         vert_scroll_bar;
    private Adjustable         horiz_scroll_bar;

   AppletDisplay(IcClient parent) {
      // Scrollbars are always shown, so the viewport width does not change as the list grows or
      // shrinks.
      super(ScrollPane.SCROLLBARS_ALWAYS);

      vert_scroll_bar  = this.getVAdjustable();
      horiz_scroll_bar = this.getHAdjustable();

      // Each arrow click on the vertical bar moves 40 units. A click in the track moves 25.
      vert_scroll_bar.setUnitIncrement(40);
      vert_scroll_bar.setBlockIncrement(25);

      this.addKeyListener(this);
      this.parent = parent;

      main_panel = new Panel();
      this.add(main_panel);

      String open        = "Open";
      String close       = "Close";
      String feedback    = "Feedback";
      String preferences = "Preferences";
      // These built-in labels remain when the properties file is missing, when a key is absent or
      // empty, or when loading throws.
      String help        = "Help";
      
      // Get the menu labels.
      try {
    
         Properties props            = new Properties();
         String     controllerFilename  = "com/ibm/eserver/ic/navigation/Controller.properties";
         
         // Looked up on the classpath through the class loader. A null stream means the file was
         // not found.
         InputStream stream = this.getClass().getClassLoader().getResourceAsStream(controllerFilename);

         /* If no properties file is found, just use built-in defaults */
         if (stream != null) {

            props.load(stream);
            stream.close();

            String temp_string = props.getProperty("OPEN");
            if ((temp_string != null) && (temp_string.length() > 0)) {
               open = temp_string;
            }

            temp_string = props.getProperty("CLOSE");
            if ((temp_string != null) && (temp_string.length() > 0)) {
               close = temp_string;
            }

            temp_string = props.getProperty("FEEDBACK");
            if ((temp_string != null) && (temp_string.length() > 0)) {
               feedback = temp_string;
            }

            temp_string = props.getProperty("PREFERENCES");
            if ((temp_string != null) && (temp_string.length() > 0)) {
               preferences = temp_string;
            }

            temp_string = props.getProperty("HELP");
            if ((temp_string != null) && (temp_string.length() > 0)) {
               help = temp_string;
            }
            
         }
         
      }
      
      catch(Exception e) {
         System.out.println("Couldn't load the properties resource bundle: "+e);
      }

      open_menu_item = new MenuItem(open);
      open_menu_item.addActionListener(this);
      // Menu shortcuts for the popup items. keyPressed handles the Ctrl+letter keys separately.
      open_menu_item.setShortcut(new MenuShortcut(KeyEvent.VK_E));
      popup.add(open_menu_item);

      close_menu_item = new MenuItem(close);
      close_menu_item.addActionListener(this);
      close_menu_item.setShortcut(new MenuShortcut(KeyEvent.VK_C));
      popup.add(close_menu_item);

      popup.addSeparator();
      
      feedback_menu_item = new MenuItem(feedback);
      feedback_menu_item.addActionListener(this);
      feedback_menu_item.setShortcut(new MenuShortcut(KeyEvent.VK_F));
      popup.add(feedback_menu_item);

      preferences_menu_item = new MenuItem(preferences);
      preferences_menu_item.addActionListener(this);
      preferences_menu_item.setShortcut(new MenuShortcut(KeyEvent.VK_P));
      popup.add(preferences_menu_item);

      popup.addSeparator();
      
      help_menu_item = new MenuItem(help);
      help_menu_item.addActionListener(this);
      help_menu_item.setShortcut(new MenuShortcut(KeyEvent.VK_H));
      popup.add(help_menu_item);

      // A PopupMenu has to be attached to a component before it can be shown. mouseReleased shows
      // it over the clicked node.
      main_panel.add(popup);

      // Only a missing applet parameter gets the default. An empty string is kept as given.
      help_url = parent.getParameter("HELP_URL");
      if (help_url == null) {
         help_url = "info/ichelp.htm";
      }
      
      feedback_url = parent.getParameter("FEEDBACK_URL");
      if (feedback_url == null) {
         feedback_url = "info/icfeedback.htm";
      }
      
      search_url = parent.getParameter("SEARCH_URL");
      if (search_url == null) {
         search_url = "info/icsearch.htm";
      }
      
      preferences_url = parent.getParameter("PREFERENCES_URL");
      if (preferences_url == null) {
         preferences_url = "info/iccustomize.htm";
      }
   }

   /**
    * Restores a node to its unselected colours. The visited colour is used only when the node is
    * visited and show_visited is true.
    */
   private void resetNode (NavigationNode node) {

      if (node.getVisited() && show_visited) {
         node.setForeground(parent.getVisitedColor());
      }

      else {
         node.setForeground(parent.getForeground());
      }

      node.setBackground(parent.getBackground());
      node.repaint();
   }

   /**
    * The selected node keeps its selection foreground while hovered. Other nodes take the parent's
    * mouse-over colour.
    */
   private void setMouseOverNode (NavigationNode node) {

      mouse_over_node = node;

      if (node != selected_node) {
         node.setForeground(parent.getMouseOverColor());
      }
   }

   public void setNavigationLoader(NavigationLoader nav_loader){
      this.nav_loader = nav_loader;
      updateDisplay(true);
   }

   /**
    * The panel takes the viewport's width, which excludes the scrollbars, but takes the full
    * requested height. The null check covers calls that arrive before the constructor has created
    * main_panel.
    */
   public void setSize(Dimension size){
      super.setSize(size);
      if (main_panel != null){
         Dimension viewport_size = getViewportSize();
         this.main_panel.setSize(viewport_size.width, size.height);
      }
      this.validate();
   }

   public void setSize(int width, int height){
      super.setSize(width,height);
      if (main_panel != null){
         Dimension viewport_size = getViewportSize();
         this.main_panel.setSize(viewport_size.width, height);
      }
      this.validate();
   }

   /**
    * Does nothing until a loader is set. The node is marked visited, so resetNode later paints it
    * in the visited colour.
    */
   private void setSelectedNode (NavigationNode node) {

      if (nav_loader != null) {
         if (selected_node != null) {
            resetNode(selected_node);
         }

         selected_node = node;
         node.setForeground(parent.getSelectColor());
         node.setBackground(parent.getSelectBgColor());
         node.setVisited(true);
         node.repaint();

         // If the node's top edge lies outside the visible range, it is scrolled to the middle.
         // With value 100, visible 200 and y 350, 350 ≥ 300 is out of view, so the new position is
         // max(0, 350 − 100) = 250.
         int y = node.getBounds().y;
         int value = vert_scroll_bar.getValue();
         int visible = vert_scroll_bar.getVisibleAmount();

         //Is the selectedNode out of view?
         if( y < value || y >= value + visible ) {
            //Yes, center selectedNode
            y = Math.max( 0, y - visible/2 );
            this.setScrollPosition(horiz_scroll_bar.getValue(),y);
            this.validate();
         }
      }
   }

   public void setShowVisited (boolean show) {
      show_visited = show;
   }

   /**
    * Reapplies the parent's colours, font and size, then rebuilds the panel from scratch from the
    * loader's current visible nodes.
    */
   public void updateDisplay (boolean update_js) {

      this.setBackground(parent.getBackground());
      this.setForeground(parent.getForeground());
      this.setFont (parent.getFont());
      this.setSize(parent.getSize());
      this.main_panel.setSize(this.getViewportSize());

      if (nav_loader != null) {

         main_panel.removeAll();
         main_panel.setLayout(new Layout());
         Vector visible_nodes = nav_loader.getVisibleNodes();
         for (int i=0; i<visible_nodes.size(); i++) {
            NavigationNode node = (NavigationNode)visible_nodes.elementAt(i);
            // Removing the listener before adding it stops a node that is reused across rebuilds
            // from ending up with duplicate listeners and firing each event more than once.
            node.removeMouseListener(this);
            node.addMouseListener(this);
            main_panel.add(node);
         }

         this.repaint();
         this.validate();
         // Restores the highlight and scroll position on the freshly added nodes, because
         // removeAll discarded the old layout.
         NavigationNode selected_node = nav_loader.getSelectedNode();
         setSelectedNode(selected_node);
         if (update_js) {

            // Any failure in the JavaScript call is printed and otherwise ignored, so the rebuilt
            // display still stands.
            try {
               JSObject win = WindowContext.getWindow(parent);

               /* Send an update message to the top window to notify it that the
                  layout has changed. */
               JSObject top = (JSObject) win.getMember("top");
               String[] args = {};
               top.call("appletUpdated", args);
            }
            catch (Exception e) {
               System.out.println("'appletUpdated()' call failed: "+e);
            }
         }
      }
   }

   /**
    * Open and Close first change the loader's expansion state, then open the URL of the loader's
    * selected node. The other items open local pages.
    */
   public void actionPerformed(ActionEvent e)
   {  
      if(e.getSource() == open_menu_item)
      {
         nav_loader.openNode();
         parent.openInternalURL(nav_loader.getSelectedNode().getURL());
      }
      else if(e.getSource() == close_menu_item)
      {
         nav_loader.closeNode();
         parent.openInternalURL(nav_loader.getSelectedNode().getURL());
      }
      else if(e.getSource() == search_menu_item)
      {
         parent.openLocalURL(search_url);
      }
      else if(e.getSource() == feedback_menu_item)
      {
         parent.openLocalURL(feedback_url);
      }
      else if(e.getSource() == preferences_menu_item)
      {
         parent.openLocalURL(preferences_url);
      }
      else if(e.getSource() == help_menu_item)
      {
         parent.openLocalURL(help_url);
      }

      // Focus goes back to the pane, which is its own key listener, so keyboard navigation keeps
      // working after menu use.
      this.requestFocus();
   }

   /**
    * Ctrl+P, S, F and H open the local pages. The mask test requires the Ctrl bit but allows other
    * modifiers. The arrow keys and Enter are checked only when none of those combinations matched.
    */
   public void keyPressed(KeyEvent e)
   {  

      if ( (e.getKeyCode() == KeyEvent.VK_P) && 
           ((e.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK) ) {
         parent.openLocalURL(preferences_url);
      }

      else if ( (e.getKeyCode() == KeyEvent.VK_S) && 
                ((e.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK) ) {
         parent.openLocalURL(search_url);
      }

      else if ( (e.getKeyCode() == KeyEvent.VK_F) && 
                ((e.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK) ) {
         parent.openLocalURL(feedback_url);
      }

      else if ( (e.getKeyCode() == KeyEvent.VK_H) && 
                ((e.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK) ) {
         parent.openLocalURL(help_url);
      }

      else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
         // Up and down move the selection without rebuilding the list. Right and left change which
         // nodes are visible, so they call updateDisplay.
         NavigationNode temp_node = nav_loader.nextNode();
         setSelectedNode(temp_node);
      }

      else if (e.getKeyCode() == KeyEvent.VK_UP) {
         NavigationNode temp_node = nav_loader.previousNode();
         setSelectedNode(temp_node);
      }

      else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
         nav_loader.openNode();
         updateDisplay(true);
      }

      else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
         nav_loader.closeNode();
         updateDisplay(true);
      }

      else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
         parent.openInternalURL(nav_loader.getSelectedNode().getURL());
      }

      this.requestFocus();
   }

   public void keyReleased(KeyEvent e)
   {
      this.requestFocus();
   }

   public void keyTyped(KeyEvent e)
   {
      this.requestFocus();
   }

   public void mouseClicked(MouseEvent e){  
   }  

   /**
    * The cast relies on this listener being added only to NavigationNodes, which updateDisplay
    * does. The hovered node's URL is shown in the status bar.
    */
   public void mouseEntered(MouseEvent e){  
      this.requestFocus();
      setMouseOverNode((NavigationNode)e.getComponent());
      parent.showStatus(mouse_over_node.getURL().toString());
   }

   public void mouseExited(MouseEvent e){  

      this.requestFocus();
      // A selected node keeps its highlight when the pointer leaves it.
      if (e.getComponent() != selected_node) {
         resetNode(mouse_over_node);
      }
   }  

   public void mousePressed(MouseEvent e){  

      mouse_down_point_x = e.getX();
      mouse_down_point_y = e.getY();
   }

   public void mouseReleased(MouseEvent e){  

      // Press at (10,10) and release at (13,14): both differences are within 4, so this is a
      // click. Release at (15,10): dx is 5, so nothing happens.
      if ( (Math.abs(e.getX() - mouse_down_point_x) <= sensitivity_val) &&
           (Math.abs(e.getY() - mouse_down_point_y) <= sensitivity_val)) 
      {  
         // AWT reports the right mouse button with the meta modifier. In that case the node is
         // selected and the popup menu opens at the pointer.
         if ( ((e.getModifiers()) & java.awt.Event.META_MASK) == java.awt.Event.META_MASK) {
            NavigationNode node = (NavigationNode)e.getComponent();
            nav_loader.setSelectedNode(node);
            setSelectedNode(node);
            popup.show(node, e.getX(), e.getY());
         }

         else {
            // For a plain click the node is selected in the loader, its open or closed state is
            // toggled, and its URL is opened.
            NavigationNode node = (NavigationNode)e.getComponent();
            nav_loader.setSelectedNode(node);
            nav_loader.toggleNode();
            parent.openInternalURL(node.getURL());
         }
      }
   }
}
