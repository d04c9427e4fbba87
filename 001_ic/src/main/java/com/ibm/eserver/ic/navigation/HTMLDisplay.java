/*
 * Renders the navigation tree as HTML inside the browser page that hosts the applet. Each update
 * reads the visible nodes and the selected node from the NavigationLoader, builds one DIV per node
 * and writes the result as the innerHTML of element "navinfo" in top.navFrame.htmlFrame. It can
 * then call the page's appletUpdated function. Links call openURLByID on the IcClient applet with
 * the node's identifier, and icon paths come from applet parameters with built-in defaults.
 */
package com.ibm.eserver.ic.navigation;

import java.util.Vector;

import netscape.javascript.JSObject;

public class HTMLDisplay implements NavigationDisplay
{

    private NavigationLoader nav_loader;
    private IcClient parent;
    private JSObject top;
    /**
     * When false, visited nodes are drawn like unvisited ones; the selected node keeps its class
     * either way.
     */
    private boolean show_visited = true;
    private String open_image;
    private String closed_image;
    private String pdf_image;
    private String redbook_image;
    private String doc_image;

    /**
     * Each icon path falls back to a default when its applet parameter is missing; the paths are
     * later prefixed with "../".
     */
    HTMLDisplay(IcClient parent) {
        this.parent = parent;

        open_image = parent.getParameter("OPEN_IMG");
        if(open_image == null) {
            open_image = "info/images/twistminus.gif";
        }
        closed_image = parent.getParameter("CLOSED_IMG");
        if(closed_image == null) {
            closed_image = "info/images/twistplus.gif";
        }
        pdf_image = parent.getParameter("PDF_IMG");
        if(pdf_image == null) {
            pdf_image = "info/images/pdf.gif";
        }
        doc_image = parent.getParameter("DOC_IMG");
        if(doc_image == null) {
            doc_image = "info/images/tocdoc.gif";
        }
        redbook_image = parent.getParameter("REDBOOK_IMG");
        if(redbook_image == null) {
            redbook_image = "info/images/redb.gif";
        }
    }

    public void setNavigationLoader(NavigationLoader nav_loader) {
        this.nav_loader = nav_loader;
        // Assigning a loader renders the tree at once and notifies the page.
        updateDisplay(true);
        return;
    }

    public void setShowVisited(boolean bool) {
        show_visited = bool;
    }

    /**
     * Does nothing until a loader is set; update_js decides whether appletUpdated is called after
     * the HTML is written.
     */
    public void updateDisplay(boolean update_js) {
        NavigationNode node;
        StringBuffer buf;
        NavigationNode selected_node;

        if(nav_loader != null) {
            buf = new StringBuffer();
            Vector visible_nodes = nav_loader.getVisibleNodes();
            selected_node = nav_loader.getSelectedNode();
System.out.println("selected: " + selected_node);
            for(int i = 0; i < visible_nodes.size(); i++) {
                node = (NavigationNode)visible_nodes.elementAt(i);
                // Indentation class comes from depth: level 1 gives "head0", level 3 gives
                // "head2".
                buf.append("<DIV class=\"head").append(node.getLevel()-1).append("\">");
                // Class priority is selected, then visited (only with show_visited), then plain.
                if(node.equals(selected_node)) {
                    buf.append("<a class=selected href=\"#").append(node.getIdentifier()).append("\" onclick=\"top.navFrame.appletFrame.document.IcClient.openURLByID('");
                } else if(node.getVisited() && show_visited) {
                    buf.append("<a class=visited href=\"#").append(node.getIdentifier()).append("\" onclick=\"top.navFrame.appletFrame.document.IcClient.openURLByID('");
                } else {
                    buf.append("<a href=\"#").append(node.getIdentifier()).append("\" onclick=\"top.navFrame.appletFrame.document.IcClient.openURLByID('");
                }
                buf.append(node.getIdentifier()).append("', 'true');\" >");
              
                buf.append("<img border=0 src=\"../");
                // Icon priority is the open or closed twist for nodes with children, then PDF,
                // redbook, and the plain document icon.
                if(node.getHasChildren() && node.isOpen()) {
                    buf.append(open_image);
                } else if(node.getHasChildren() && !node.isOpen()) {
                    buf.append(closed_image);
                } else if(node.isPDF()) {
                    buf.append(pdf_image);
                } else if(node.isRedbook()) {
                    buf.append(redbook_image);
                } else {
                    buf.append(doc_image);
                }
                // The node's outline string becomes the icon's alt text.
                buf.append("\" alt=\"").append(escapeHTML(node.getOutlineString())).append("\">");

                buf.append(escapeHTML(node.getText())).append("</a></DIV>\n");
            }
            String path[] = {"top", "navFrame", "htmlFrame"};
            updateHTMLFrame(path, "navinfo", buf.toString());
            System.out.println("updating HTML navigation.");

            if(update_js) {
                try {
                    JSObject win = WindowContext.getWindow(parent);
                    JSObject top = (JSObject)win.getMember("top");

                    String[] array = new String[0];
                    // Called with no arguments; a failure is only logged.
                    top.call("appletUpdated", array);
                } catch (Exception e) {
                    System.out.println("'appletUpdated()' call failed: " + e);
                }
            }
        }
    }

    // escapes markup characters so node text is shown as plain text
    private static String escapeHTML(Object value) {
        // A null value yields the string "null".
        if(value == null) {
            return String.valueOf(value);
        }
        String text = value.toString();
        StringBuffer out = new StringBuffer(text.length());
        for(int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if(c == '<') {
                out.append("&lt;");
            } else if(c == '>') {
                out.append("&gt;");
            } else if(c == '&') {
                out.append("&amp;");
            } else if(c == '"') {
                out.append("&quot;");
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Walks the named members starting from the applet's window, then sets innerHTML of the
     * element with element_id in that frame's document. Any failure along the way, such as a
     * missing frame or element, is caught and printed, and the page is left unchanged.
     */
    private void updateHTMLFrame(String[] path, String element_id, String text) {
        JSObject js_object;
        JSObject html_element;

        try {
            String[] array = new String[1];

            js_object = WindowContext.getWindow(parent);
            for(int i = 0; i < path.length; i++) {
                System.out.println("getting: " + path[i]);
                js_object = (JSObject)js_object.getMember(path[i]);
            }
            js_object = (JSObject)js_object.getMember("document");
            array[0] = element_id;
            html_element = (JSObject)js_object.call("getElementById", array);

            html_element.setMember("innerHTML", text);

        } catch (Exception e) {
            System.out.println(e);
        }
    }
}
