/*
 * Builds a tree of NavigationNode objects from a table-of-contents XML file whose URL is the root
 * node's child file. parseFile first checks that the URL can be opened. It then parses the file
 * with a DOM builder that uses this object as its error handler, hands the document to
 * organizeNode and runs checkCombineNodes over the result. organizeNode walks the elements
 * recursively: package and article elements become new nodes, and other elements copy their
 * attributes and text onto the node they sit in. A tocinfo element starts a nested parser on
 * another file, which fills that same node, and relative file names resolve against directory_base
 * plus the node's package name.
 */
package com.ibm.eserver.ic.navigation;

import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * One instance handles one TOC file; nested files get their own instance that is handed the same
 * images and identifier factory, so identifiers across the whole tree come from one factory.
 */
public class DOMParser implements ErrorHandler {

    /**
     * Node whose child file is parsed; nodes built from the file go beneath it, and parseFile
     * reassigns it from organizeNode and checkCombineNodes, which both hand back this same node.
     */
    private NavigationNode root_node;
    private NavigationImages images;
    private IdentifierFactory id_factory;
    /**
     * Always ends with a slash, added by the constructor, so file names can be appended directly.
     */
    private String directory_base;
    /**
     * True until the first merge happens or an icview element is seen; while true,
     * checkCombineNodes merges a first child into its parent even when their titles differ.
     */
    private boolean combine_first_node;

    public DOMParser(NavigationNode root_node, String directory_base) {
        this.root_node = root_node;
        this.combine_first_node = true;
        if(!directory_base.endsWith("/")) {
            directory_base = directory_base + "/";
        }
        this.directory_base = directory_base;
    }

    /**
     * Returns an absolute URL for a file name taken from the TOC, or null if none can be built. A
     * leading slash is dropped first, then the name is tried as a complete URL; a relative name
     * without a scheme fails that step and falls through to being resolved against base.
     */
    private URL createURL(String base, NavigationNode node, String filename) {
        URI uri = null;
        URL url = null;
        if(filename.startsWith("/")) {
            filename = filename.substring(1);
        }
        try {
            uri = new URI(filename);
            url = new URL(uri.toString());
        } catch (Exception e) {
            try {
                // Names that climb four levels lose those four steps and the next two path
                // segments, then resolve one level above base: "../../../../a/b/c.htm" finds the
                // slash at index 13, leaves "b/c.htm", then "c.htm", and becomes base +
                // "../c.htm".
                if (filename.startsWith("../../../../")) {
                    filename = filename.substring(filename.indexOf("/", 12) + 1);
                    filename = filename.substring(filename.indexOf("/") + 1);
                    filename = "../" + filename;
                    uri = new URI(base + filename);
                } else {
                    // Other relative names go under the node's package folder when it has one, for
                    // example base + "rzaaa/" + "x.htm".
                    if(node.getPackageName() != null) {
                        uri = new URI(base + node.getPackageName() + "/" + filename);
                    } else {
                        uri = new URI(base + filename);
                    }
                }
                url = new URL(uri.toString());
            } catch (Exception e2) {
                // Failures are only logged; callers test for null and leave the node's URL unset.
                System.out.println("createURL failed: " + e2);
            }
        }
        return url;
    }

    /**
     * Merges a node's first child into the node when the child's title matches the node's ignoring
     * case, or for the first merge while combine_first_node is set. The node takes the first
     * child's children, then its own remaining children in order, and the first child's URL if it
     * has one. For example "Networking" with children [Networking(A, B), C] ends with [A, B, C].
     * It then recurses into each resulting child and returns the node.
     */
    private NavigationNode checkCombineNodes(NavigationNode node) {
        Vector node_children = node.getChildren();

        if(!node_children.isEmpty()) {

            NavigationNode first_node = (NavigationNode)node_children.firstElement();
            if(first_node.getText().equalsIgnoreCase(node.getText()) || combine_first_node) {
                // Cleared on the first merge, so the title-independent merge happens at most once
                // per parser.
                combine_first_node = false;
                Vector first_children = first_node.getChildren();
                node.setChildren(first_children);
                if(first_node.getURL() != null) {
                    node.setURL(first_node.getURL());
                }
                // Starts at 1 to skip the first child, whose place is taken by its own children;
                // node_children still holds the list read before setChildren.
                for(int j = 1; j < node_children.size(); j++) {
                    node.addToChildren((NavigationNode)node_children.elementAt(j));
                }
            }
        }

        node_children = node.getChildren();
        for(int i = 0; i < node_children.size(); i++) {
            checkCombineNodes((NavigationNode)node_children.elementAt(i));
        }

        return node;
    }

    /**
     * Rethrowing makes builder.parse fail, so parseFile's catch marks the root as having no
     * children.
     */
    public void error(SAXParseException e)
        throws SAXParseException
    {
        throw e;
    }

    /**
     * As with error, a fatal parse problem aborts the whole file.
     */
    public void fatalError(SAXParseException exception) throws SAXException {
        throw exception;
    }

    /**
     * Handles one DOM node and its subtree, dispatching on the element name ignoring case, and
     * returns the node later siblings attach to. Every branch returns parent_node, which is only
     * reassigned from recursive calls or a nested parser's root, so the caller gets back the node
     * it passed in. Elements whose names are not listed are skipped together with their subtree.
     */
    public NavigationNode organizeNode(Node node, NavigationNode parent_node) {
        Node temp_node;
        Text text_node;
        Element e;
        NavigationNode current_node;
        NodeList kids;
        int i;
        int j;
        int length;
        // Set when a package or article is hidden; the node is still built with its subtree but
        // not attached.
        boolean do_not_add = false;

        String name = node.getNodeName();
        // The document and the icview wrapper only pass their element children through to the same
        // parent.
        if(name.equalsIgnoreCase("icview") || name.equalsIgnoreCase("#document")) {
            if(name.equalsIgnoreCase("icview")) {
                // A file with an icview element gets no title-independent merge of its first node.
                combine_first_node = false;
            }
            kids = node.getChildNodes();
            length = kids.getLength();
            for(j = 0; j < length; j++) {
                temp_node = kids.item(j);
                if(temp_node.getNodeType() == Node.ELEMENT_NODE) {
                    parent_node = organizeNode(temp_node, parent_node);
                }
            }
        } else if(name.equalsIgnoreCase("package") || name.equalsIgnoreCase("article")) {

            e = (Element)node;
            current_node = new NavigationNode();
            // New nodes start with the parent's package name, so articles resolve their files
            // under the enclosing package folder; a package's objlist replaces it below.
            if(parent_node.getPackageName() != null) {
                current_node.setPackageName(parent_node.getPackageName());
            }

            if(images != null) {
                current_node.setNavigationImages(images);
            }

            if(id_factory != null) {
                // Each package or article draws the next identifier from the factory before its
                // children are visited, so identifiers follow the order in which elements start.
                current_node.setIdentifier(id_factory.createIdentifier());
            }

            if(name.equalsIgnoreCase("package")) {

                String objlist = e.getAttribute("objlist");
                if(objlist != null && !objlist.equals("")) {
                    // Only the last path segment is kept: "a/b/rzaaa" gives "rzaaa". This must
                    // happen before descfile is resolved, because createURL uses the package name.
                    String package_name = objlist.substring(objlist.lastIndexOf("/")+1);
                    current_node.setPackageName(package_name);
                }

                String descfile = e.getAttribute("descfile");
		        if(descfile != null && !descfile.equals("")) {
                    URL temp_url = createURL(this.directory_base, current_node, descfile.trim());
                    if (temp_url != null) {
                        current_node.setURL(temp_url);
                    }
                }

                String temp_string = e.getAttribute("idxid");
                if(temp_string != null) {
                    current_node.setAttribute("idxid", temp_string);
                }

                temp_string = e.getAttribute("packagetype");
                current_node.setAttribute("packagetype", temp_string);

                temp_string = e.getAttribute("infolevel");
                if(temp_string != null) {
                    current_node.setAttribute("infolevel", temp_string);
                }

                temp_string = e.getAttribute("installed");
                // An empty installed attribute counts as "yes"; articles later copy this value
                // from their package.
                if(temp_string != null && temp_string.length() > 0) {
                    current_node.setAttribute("installed", temp_string);
                } else {
                    current_node.setAttribute("installed", "yes");
                }

                temp_string = e.getAttribute("display");
                if(temp_string != null) {
                    current_node.setAttribute("display", temp_string);
                    // Matching ignores case; any other value, including an empty one, leaves the
                    // node visible.
                    if(temp_string.equalsIgnoreCase("no") || temp_string.equalsIgnoreCase("nodisplay")) {
                        do_not_add = true;
                    }
                }

            } else if(name.equalsIgnoreCase("article")) {

                // Articles inherit installed from the node they sit in, defaulting to "yes" when
                // the parent has none.
                String temp_string = (String)parent_node.getAttribute("installed");
                if(temp_string != null) {
                    current_node.setAttribute("installed", temp_string);
                } else {
                    current_node.setAttribute("installed", "yes");
                }

                // Resolved with the package name already inherited from the parent.
                String filename = e.getAttribute("filename");
                if(filename != null && filename.length() != 0) {
                    URL temp_url = createURL(this.directory_base, current_node, filename.trim());
                    if (temp_url != null) {
                        current_node.setURL(temp_url);
                    }
                }

                temp_string = e.getAttribute("search");
                if(temp_string != null) {
                    current_node.setAttribute("search", temp_string);
                }

                temp_string = e.getAttribute("print");
                if(temp_string != null) {
                    current_node.setAttribute("print", temp_string);
                }

                temp_string = e.getAttribute("display");
                if(temp_string != null) {
                    current_node.setAttribute("display", temp_string);
                    if(temp_string.equalsIgnoreCase("no") || temp_string.equalsIgnoreCase("nodisplay")) {
                        do_not_add = true;
                    }
                }
            }

            kids = node.getChildNodes();
            length = kids.getLength();
            // Children are built against current_node, so nested packages and articles attach
            // under it and meta, title and similar elements set its fields.
            for(i = 0; i < length; i++) {
                temp_node = kids.item(i);
                if(temp_node.getNodeType() == Node.ELEMENT_NODE) {
                    current_node = organizeNode(temp_node, current_node);
                }
            }
            // Attached only after its subtree is complete, so the parent receives the finished
            // node.
            if(!do_not_add) {
                parent_node.addToChildren(current_node);
            }

        } else if(name.equalsIgnoreCase("tocinfo")) {

            e = (Element)node;

            String tocfile = e.getAttribute("tocfile");
            if(tocfile != null) {
                // A file name containing "notoc.xml" means no child file: nothing is loaded and
                // hasChildren is left as it was.
                if(tocfile.indexOf("notoc.xml") == -1) {
                    URL temp_url = createURL(this.directory_base, parent_node, tocfile);
                    if(temp_url != null) {
                        parent_node.setChildFile(temp_url);
                        parent_node.setHasChildren(true);

                        // The child file is parsed at once by a new parser that fills parent_node
                        // itself and shares this parser's base, images and identifier factory. Its
                        // parseFile also marks parent_node expanded. Being a new instance, its
                        // combine flag starts true, so the first node of that file may be merged
                        // into parent_node.
                        DOMParser parser = new DOMParser(parent_node, this.directory_base);
                        if(this.images != null) {
                            parser.setNavigationImages(this.images);
                        }
                        if(this.id_factory != null) {
                            parser.setIdentifierFactory(this.id_factory);
                        }
                        parser.parseFile();
                        parent_node = parser.getRootNode();

                    } else {
                        // With no usable URL the node is shown as a leaf.
                        parent_node.setHasChildren(false);
                    }
                }
            }

            String temp_string = e.getAttribute("tocformat");
            if(temp_string != null) {
                parent_node.setAttribute("tocformat", temp_string);
            }


        } else if(name.equalsIgnoreCase("content")) {

            e = (Element)node;

            // Attributes here and in meta are copied onto the enclosing node rather than onto a
            // new one.
            String temp_string = e.getAttribute("language");
            if(temp_string != null) {
                parent_node.setAttribute("language", temp_string);
            }

            kids = node.getChildNodes();
            length = kids.getLength();
            for(i = 0; i < length; i++) {
                temp_node = kids.item(i);
                if(temp_node.getNodeType() == Node.ELEMENT_NODE) {
                    parent_node = organizeNode(temp_node, parent_node);
                }
            }

        } else if(name.equalsIgnoreCase("meta")) {

            // Each attribute is copied under its own name; DOM getAttribute returns an empty
            // string for an absent attribute, so these keys are then set to "".
            e = (Element)node;
            String temp_string = e.getAttribute("type");
            if(temp_string != null) {
                parent_node.setAttribute("type", temp_string);
            }

            temp_string = e.getAttribute("task");
            if(temp_string != null) {
                parent_node.setAttribute("task", temp_string);
            }

            temp_string = e.getAttribute("format");
            if(temp_string != null) {
                parent_node.setAttribute("format", temp_string);
            }

            temp_string = e.getAttribute("audience");
            if(temp_string != null) {
                parent_node.setAttribute("audience", temp_string);
            }

            temp_string = e.getAttribute("platform");
            if(temp_string != null) {
                parent_node.setAttribute("platform", temp_string);
            }

            temp_string = e.getAttribute("os");
            if(temp_string != null) {
                parent_node.setAttribute("os", temp_string);
            }

            temp_string = e.getAttribute("vrmoriginated");
            if(temp_string != null) {
                parent_node.setAttribute("vrmoriginated", temp_string);
            }

            temp_string = e.getAttribute("vrmlastchanged");
            if(temp_string != null) {
                parent_node.setAttribute("vrmlastchanged", temp_string);
            }

            kids = node.getChildNodes();
            length = kids.getLength();
            for(i = 0; i < length; i++) {
                temp_node = kids.item(i);
                if(temp_node.getNodeType() == Node.ELEMENT_NODE) {

                    parent_node = organizeNode(temp_node, parent_node);
                }
            }

        } else if(name.equalsIgnoreCase("product")) {
            e = (Element)node;
            String temp_string = e.getAttribute("productlist");
            // Without a productlist attribute, the first non-blank text child becomes "product",
            // stored untrimmed, or "" if there is none; otherwise the list is stored under
            // "productlist".
            if(temp_string == null || temp_string.length() == 0) {
                kids = node.getChildNodes();
                temp_string = "";
                length = kids.getLength();
                for(i = 0; i < length; i++) {
                    node = kids.item(i);
                    if(node.getNodeType() == Node.TEXT_NODE) {
                        text_node = (Text)node;
                        if(text_node.getData() != null && !text_node.getData().trim().equals("")) {
                            temp_string = text_node.getData();
                            break;
                        }
                    }
                }
                parent_node.setAttribute("product", temp_string);
            } else {
                parent_node.setAttribute("productlist", temp_string);
            }

        } else if(name.equalsIgnoreCase("search")) {

            // search and searchindexgroup hold no data of their own and only pass their children
            // through.
            kids = node.getChildNodes();
            length = kids.getLength();
            for(i = 0; i < length; i++) {
                temp_node = kids.item(i);

                if(temp_node.getNodeType() == Node.ELEMENT_NODE) {
                    parent_node = organizeNode(temp_node, parent_node);
                }
            }

        } else if(name.equalsIgnoreCase("searchindexgroup")) {

            kids = node.getChildNodes();
            length = kids.getLength();
            for(i = 0; i < length; i++) {
                temp_node = kids.item(i);

                if(temp_node.getNodeType() == Node.ELEMENT_NODE) {
                    parent_node = organizeNode(temp_node, parent_node);
                }
            }

        } else if(name.equalsIgnoreCase("searchindex")) {

            e = (Element)node;

            // path and refidxid are set on the enclosing package or article, not on a node of
            // their own.
            String temp_string = e.getAttribute("path");
            if(temp_string != null) {
                parent_node.setAttribute("path", temp_string);
            }

            temp_string = e.getAttribute("refidxid");
            if(temp_string != null) {
                parent_node.setAttribute("refidxid", temp_string);
            }

            kids = node.getChildNodes();
            length = kids.getLength();
            for(i = 0; i < length; i++) {
                temp_node = kids.item(i);

                if(temp_node.getNodeType() == Node.ELEMENT_NODE) {
                    parent_node = organizeNode(temp_node, parent_node);
                }
            }

        } else if(name.equalsIgnoreCase("indexname")) {

            e = (Element)node;

            String temp_string = e.getAttribute("nameofindex");
            if(temp_string != null) {
                parent_node.setAttribute("nameofindex", temp_string);
            }

        } else if(name.equalsIgnoreCase("filename")) {

            // Every non-empty text child is resolved, and each URL that can be built replaces the
            // node's URL, so the last one wins.
            kids = node.getChildNodes();
            String temp_string = "";
            length = kids.getLength();
            for(i = 0; i < length; i++) {
                node = kids.item(i);
                if(node.getNodeType() == Node.TEXT_NODE) {
                    text_node = (Text)node;
                    temp_string = text_node.getData();
                    if(temp_string != null && !temp_string.equals("")) {
                        URL temp_url = createURL(this.directory_base, parent_node, temp_string);
                        if (temp_url != null) {
                            parent_node.setURL(temp_url);
                        }
                    }
                }
            }

        } else if(name.equalsIgnoreCase("title")) {

            // The first non-blank text child becomes the title as it stands; with none, the title
            // is set to "".
            kids = node.getChildNodes();
            String temp_string = "";
            length = kids.getLength();
            for(i = 0; i < length; i++) {
                node = kids.item(i);
                if(node.getNodeType() == Node.TEXT_NODE) {
                    text_node = (Text)node;
                    if(text_node.getData() != null && !text_node.getData().trim().equals("")) {
                        temp_string = text_node.getData();
                        break;
                    }
                }
            }
            parent_node.setText(temp_string);

        } else if(name.equalsIgnoreCase("shorttitle")) {

            kids = node.getChildNodes();
            String temp_string = "";
            length = kids.getLength();
            for(i = 0; i < length; i++) {
                node = kids.item(i);
                if(node.getNodeType() == Node.TEXT_NODE) {
                    text_node = (Text)node;
                    if(text_node.getData() != null && !text_node.getData().trim().equals("")) {
                        temp_string = text_node.getData();
                        break;
                    }
                }
            }
            // Unlike title, an empty shorttitle leaves the text alone; when both are present,
            // whichever comes later in the document sets the text.
            if(temp_string != null && !temp_string.equals("")) {
                parent_node.setText(temp_string);
            }
        }

        return parent_node;
    }

    public NavigationNode getRootNode() {
        return this.root_node;
    }

    /**
     * Loads the root's child file into the tree. The root is marked expanded first, even if
     * loading then fails. A URL that cannot be opened leads to no parse and no change to the
     * children. Any exception while parsing or building marks the root as childless and closes it.
     */
    public void parseFile() {
        Document document;

        root_node.setExpanded(true);
        try {
            // checkURL opens and closes a stream only to confirm the file is reachable before
            // parsing.
            URL child_file = checkURL(root_node.getChildFile().toString());
            if(child_file != null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // external entities in the TOC files are not resolved
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                // Routes parse problems to error and fatalError above, which rethrow them.
                builder.setErrorHandler(this);
                document = builder.parse(child_file.toString());
                root_node = organizeNode(document, root_node);
                // Runs after the whole tree is built, including subtrees that nested parsers
                // already combined; title matches inside them are checked again here.
                root_node = checkCombineNodes(root_node);

            }
        } catch (Exception e) {
            System.out.println("parseFile failed: " + root_node.getChildFile().toString() + ": " + e);
            // indicates no children
            root_node.setHasChildren(false);
            root_node.close();
        }
    }

    /**
     * Prints the node and then its descendants depth-first, one toString line each.
     */
    public void printNode(NavigationNode node) {
        System.out.println(node.toString());
        Vector kids = node.getChildren();
        int length = kids.size();
        for(int i = 0; i < length; i++) {
            printNode((NavigationNode)kids.elementAt(i));
        }
    }

    public void setIdentifierFactory(IdentifierFactory id_factory) {
        this.id_factory = id_factory;
    }

    public void setNavigationImages(NavigationImages new_images) {
        images = new_images;
    }

    public void warning(SAXParseException err) throws SAXParseException {
        return;
    }

    /**
     * Returns the URL only if a stream to it could be opened; null or empty input and any failure
     * give null. The log message reuses the parseFile prefix.
     */
    private URL checkURL(String url_string) {
        URL temp_url;
        InputStream temp_stream;

        if(url_string != null && !url_string.equals("")) {
            try {
                temp_url = new URL(url_string);
                temp_stream = temp_url.openStream();
                temp_stream.close();
                return temp_url;
            } catch (Exception e) {
                System.out.println("parseFile failed: " + e);
                return null;
            }
        } else {
            return null;
        }
    }
}
