package com.ibm.eserver.ic.navigation;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the NavigationNode components of a panel top to bottom at the
 * panel's width; the preferred height is their total, so a ScrollPane scrolls.
 */
public class Layout implements LayoutManager {

   public void addLayoutComponent(String name, Component comp) {
   }

   public void removeLayoutComponent(Component comp) {
   }

   public Dimension preferredLayoutSize(Container parent) {
      return stack(parent, false);
   }

   public Dimension minimumLayoutSize(Container parent) {
      return stack(parent, false);
   }

   public void layoutContainer(Container parent) {
      stack(parent, true);
   }

   // sizes each node to the panel's width (the node wraps its text), and places it if asked
   private Dimension stack(Container parent, boolean place) {
      Insets insets = parent.getInsets();
      int width = Math.max(0, parent.getWidth() - insets.left - insets.right);
      int max_width = width;
      int y = insets.top;
      for (int i = 0; i < parent.getComponentCount(); i++) {
         Component c = parent.getComponent(i);
         c.setSize(width, 0);
         Dimension d = c.getPreferredSize();
         if (place) {
            c.setBounds(insets.left, y, Math.max(width, d.width), d.height);
         }
         max_width = Math.max(max_width, d.width);
         y += d.height;
      }
      return new Dimension(max_width + insets.left + insets.right, y + insets.bottom);
   }
}
