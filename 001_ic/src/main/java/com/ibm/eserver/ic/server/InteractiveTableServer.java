/*
 * Serves a searchable table for each release and language. The init method reads the table
 * description XML into column, link and display maps. doGet dispatches on the function parameter:
 * it forwards to an index or setup page, builds an index with XMLIndexer, or runs a Lucene search.
 * Search hits become HTML table rows, optionally sorted by one column with a recursive quicksort,
 * and are stored as the table_data request attribute for a JSP under /release/language/.
 * IndexSearcher instances are cached per lowercased index path, and search and the setup branch
 * lock the same servlet monitor so a rebuilt index's old searcher is closed and dropped first.
 */
package com.ibm.eserver.ic.server;

import com.ibm.eserver.ic.server.tools.InteractiveTableAnalyzer;
import com.ibm.eserver.ic.server.tools.XMLIndexer;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The servlet is its own SAX ErrorHandler, so parse errors in the table description abort the
 * parse in init.
 */
public class InteractiveTableServer extends HttpServlet implements ErrorHandler {
   /**
    * Column names in the document order of the column elements; fillColumns rebuilds it at each
    * table-desc element, and it sets the cell order of every rendered row.
    */
   private Vector columns;
   private File doc_base;
   /**
    * Index folder relative to each release/language folder; init guarantees a trailing separator
    * so "segments" or nothing can be appended directly.
    */
   private String index_dir = "";
   /**
    * Data file path relative to each release/language folder, handed to XMLIndexer during setup.
    */
   private String table_data_file = "";

   private String index_page = "";
   private String results_page = "";
   private String no_results_page = "";
   private String error_page = "";
   private String setup_page = "";
   private String doc_base_string = "";
   private String table_desc_file = "";
   private String cdlink_page = "";

   private ServletContext server = null;
   private File table_file;
   /**
    * Maps a column name to the name of another document field whose trimmed value becomes the
    * openLink argument for that column's cells.
    */
   private Hashtable link_table;
   /**
    * Maps each column name to true_b or false_b; only columns mapped to true_b are rendered.
    */
   private Hashtable display_types;
   /**
    * Maps a language parameter to the charset used to re-decode its query text; languages absent
    * here keep the container's decoding.
    */
   private Hashtable encodings;

   /**
    * Shared Boolean instances stored in display_types; the renderers test visibility with equals
    * against true_b.
    */
   private static Boolean true_b = new Boolean(true);
   private static Boolean false_b = new Boolean(false);

   /**
    * IndexSearcher cache keyed by the lowercased index path, so paths differing only in case share
    * one searcher; guarded by this servlet's monitor.
    */
   private Hashtable searchers;

   public void init(ServletConfig config) throws ServletException{
      super.init(config);
      server = config.getServletContext();
      searchers = new Hashtable();

      try {
         // This is a JVM-wide system property, so it reaches every Lucene user in the same JVM,
         // not just this servlet.
         System.setProperty("disableLuceneLocks", "true");
      } catch (Exception se){
         System.err.println(se);
      }

      String temp_string = config.getInitParameter("DOCUMENT_BASE");
      if(temp_string == null)
         temp_string = "../";
      // DOCUMENT_BASE is resolved through the servlet context's real path, defaulting to "../"
      // relative to the web application root.
      doc_base = new File(config.getServletContext().
                          getRealPath(temp_string));
      doc_base_string = doc_base.toString();
      // The trailing separator lets release and language names be concatenated onto
      // doc_base_string directly.
      if(!doc_base_string.endsWith(File.separator))
         doc_base_string += File.separator;
      log("doc_base_string: " + doc_base_string);

      try{

         //read the table template
         table_desc_file = config.getInitParameter("TABLE_DESC_FILE");
         if(table_desc_file == null)
            table_desc_file = "WEB-INF/pdf_table.xml";
         table_file = new File(config.getServletContext().
                               getRealPath(table_desc_file));
         log("table_file: " + table_file);

         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         DocumentBuilder builder = factory.newDocumentBuilder();
         // With this object as handler, error and fatalError rethrow, so a malformed description
         // lands in the catch below and the column collections keep their previous state.
         builder.setErrorHandler(this);
         Document table_doc = builder.parse(table_file);
         // Walks the whole DOM from the document node; a table-desc element resets the collections
         // before its column children are added.
         fillColumns(table_doc);
      } catch (Exception e){
         log("Unable to load table xml file: ", e);
      }
      
      table_data_file = config.getInitParameter("TABLE_DATA_FILE");
      if(table_data_file == null)
         table_data_file = "pdf_table_data.xml";
      // Converting '/' lets the parameter be written URL-style on any platform, e.g.
      // "data/table.xml" becomes "data\table.xml" on Windows.
      table_data_file = table_data_file.replace('/', File.separatorChar);
      
      index_dir = config.getInitParameter("INDEX_DIR");
      if(index_dir == null)
         index_dir = "indexes";
      index_dir = index_dir.replace('/', File.separatorChar);
      if(!index_dir.endsWith(File.separator))
         index_dir += File.separator;

      index_page = config.getInitParameter("INDEX_PAGE");
      if(index_page == null)
         index_page = "index.jsp";
      
      results_page = config.getInitParameter("RESULTS_PAGE");
      if(results_page == null)
         results_page = "results.jsp";

      no_results_page = config.getInitParameter("NO_RESULTS_PAGE");
      if(no_results_page == null)
         no_results_page = "no_results.jsp";

      error_page = config.getInitParameter("ERROR_PAGE");
      if(error_page == null)
         error_page = "error.jsp";

      setup_page = config.getInitParameter("SETUP_PAGE");
      if(setup_page == null)
         setup_page = "setup.jsp";

      //charsets used to decode query strings for each language
      encodings = new Hashtable();
      // Keys are language parameter values from requests; each charset name must be supported by
      // the JVM, or the String constructor in doGet throws UnsupportedEncodingException.
      encodings.put("ic2911", "iso-8859-2");
      encodings.put("ic2912", "iso-8859-2");
      encodings.put("ic2962", "shift_jis");
      encodings.put("ic2972", "tis-620");
      encodings.put("ic2975", "iso-8859-2");
      encodings.put("ic2976", "iso-8859-2");
      encodings.put("ic2978", "iso-8859-2");
      encodings.put("ic2979", "windows-1251");
      encodings.put("ic2986", "euc-kr");
      encodings.put("ic2987", "Big5");
      encodings.put("ic2989", "GB2312");
      encodings.put("ic2992", "iso-8859-2");
      encodings.put("ic2994", "iso-8859-2");

   }

   //collects the column names, links and display flags from the table description
   public void fillColumns(Node node){
      // getNodeName on the Document node returns "#document", which matches neither branch, so
      // only the recursion runs there.
      String name = node.getNodeName();
      if(name == null)
         name = "";
      // A table-desc element starts fresh collections, so a second table-desc replaces everything
      // gathered before it.
      if(name.equalsIgnoreCase("table-desc")){
         columns = new Vector();
         link_table = new Hashtable();
         display_types = new Hashtable();
      } else if(name.equalsIgnoreCase("column")){
         Element e = (Element)node;
         String column_name = e.getAttribute("name");
         if(column_name != null){
            columns.addElement(column_name);
            String temp_string = e.getAttribute("link");
            // An empty link attribute leaves the column unlinked, so its cells render as plain
            // text.
            if(temp_string != null && !temp_string.equals(""))
               link_table.put(column_name, temp_string);
            temp_string = e.getAttribute("display");
            // Only a display value of "true", in any case, makes the column visible; anything
            // else, including a missing attribute, maps to false_b.
            if(temp_string != null && temp_string.equalsIgnoreCase("true"))
               display_types.put(column_name, true_b);
            else
               display_types.put(column_name, false_b);
            
            log("adding " + temp_string + " to columns");

         }
      }

      NodeList kids = node.getChildNodes();
      int length = kids.getLength();
      // Recursion descends only into element children, skipping text and comment nodes, so column
      // elements are found at any depth.
      for(int i=0; i<length; i++){
         Node temp_node = kids.item(i);
         if(temp_node.getNodeType() == Node.ELEMENT_NODE)
            fillColumns(temp_node);
      }
   }

   /**
    * Rethrowing turns recoverable parse errors into failures of builder.parse in init.
    */
   public void error(SAXParseException e) throws SAXParseException{
      throw e;
   }

   public void fatalError(SAXParseException e) throws SAXException{
      throw e;
   }

   /**
    * Warnings are ignored and parsing continues.
    */
   public void warning(SAXParseException e) throws SAXParseException{
   }

   public void doPost(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {
      // POST is handled exactly like GET, so form parameters from either method take the same
      // path.
      doGet(req, res);
   }

   public void doGet(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {

      //check the function
      String function = req.getParameter("function");
      // An empty parameter counts the same as a missing one here and for language and release
      // below.
      if(function == null || function.length() == 0)
         function = "forward";

      //get the language
      String language = req.getParameter("language");
      if(language == null || language.length() == 0)
         language = "ic2924";

      //get the release
      String release = req.getParameter("release");
      if(release == null || release.length() == 0)
         release = "v5r3";

      //release and language name one folder each under the document base
      if(!FileServer.isPlainSegment(release) || !FileServer.isPlainSegment(language)){
         // If either value fails the check, the request ends with 404 before any path or
         // dispatcher is built from it.
         res.sendError(HttpServletResponse.SC_NOT_FOUND);
         return;
      }

      // Function names are compared ignoring case; a name matching none of the three branches
      // leaves the response untouched.
      if(function.equalsIgnoreCase("forward")){
         //check for segments file
         log("forward called");
         // The index counts as built when its segments file exists, e.g.
         // <doc_base>/v5r3/ic2924/indexes/segments with the defaults; otherwise the user is sent
         // to the setup page.
         File segments = new File(doc_base_string + release + File.separator + 
            language + File.separator + index_dir + "segments");
         log("segments: " + segments.toString());
         if(segments.exists()){
            RequestDispatcher rq = server.getRequestDispatcher("/" + release + 
               "/" + language + "/" + index_page);
            rq.forward(req, res);
         } else {
            RequestDispatcher rq = server.getRequestDispatcher("/" + release + 
               "/" + language + "/" + setup_page);
            rq.forward(req, res);
         }
      } else if(function.equalsIgnoreCase("setup")){
         log("setup called");
         try {
            // The data file is resolved through the context's real path rather than
            // doc_base_string, so it is found relative to the web application root, not
            // DOCUMENT_BASE.
            String data_file = server.getRealPath(release + "/" + language +
                                   "/" + table_data_file);
            String index_loc = doc_base_string + release + 
                           File.separator + language +
                           File.separator + index_dir;
            // The new object is not kept; it is given the description file, data file and index
            // folder, and any exception it throws leads to the error page.
            new XMLIndexer(table_file.toString(),
                           data_file,
                           index_loc);
            //the next search opens the new index
            synchronized(this){
               // Locking this matches the synchronized search method, so no search can use the
               // cached searcher while it is removed and closed; the next search for this path
               // opens a fresh one.
               IndexSearcher old = (IndexSearcher)searchers.remove(index_loc.toLowerCase());
               if(old != null)
                  old.close();
            }
      
            RequestDispatcher rq = server.getRequestDispatcher("/" + release + 
               "/" + language + "/" + index_page);
            rq.forward(req, res);

         } catch (Exception e){
            log("unable to handle request: ", e);
            // The error page receives the failure as the "exception" request attribute.
            req.setAttribute("exception", e);
            RequestDispatcher rq = server.getRequestDispatcher("/" + release + 
               "/" + language + "/" + error_page);
            rq.forward(req, res);
         }
      } else if(function.equalsIgnoreCase("search")){
         // field is the query parser's default field; sort_column falls back to it, and sort_type
         // "none" keeps Lucene's hit order.
         String field = req.getParameter("field");
         if(field == null)
            field = "";
         
         String sort_type = req.getParameter("sort_type");
         if(sort_type == null || sort_type.length() == 0)
            sort_type = "none";

         String sort_column = req.getParameter("sort_column");
         if(sort_column == null || sort_column.length() == 0)
            sort_column = field;

         String query_string = req.getParameter("query");
         if(query_string != null){
            // convert text from the browser to the language preferred by the server
            String encoding = (String )encodings.get(language);
            if (encoding != null) {
               // This assumes the container decoded the parameter as ISO-8859-1, one char per
               // byte; recovering those bytes and decoding them with the language's charset
               // restores the browser's text, e.g. Shift_JIS for ic2962.
               query_string = new String(query_string.getBytes("ISO-8859-1"), encoding);
               query_string = query_string.trim();

               req.setAttribute("query", query_string);	// save the language-specific query string so we can display it on the result page
            } else {
               query_string = query_string.trim();
            }
         }
         // A missing or blank query becomes show_all:true, the form used to list every row.
         if(query_string == null || query_string.length() == 0){
            field = "show_all";
            query_string = "true";
         } else {
            // Spaces, '-', '+' and '*' only separate terms, so user operators are dropped; e.g.
            // "disk -drive" becomes "disk* AND drive*".
            StringTokenizer tokenizer = new StringTokenizer(query_string, " -+*");
            query_string = "";
            
            // every term gets a wildcard and all terms are required
            int parts = tokenizer.countTokens();
            // Input made only of separators, such as "+-", yields no tokens and is treated like a
            // blank query.
            if (parts == 0) {
               field = "show_all";
               query_string = "true";
            } else {
               // The first parts-1 terms are each followed by AND and the last stands alone, so
               // the single term "tape" gives just "tape*".
               for (int q=0; q<parts-1; ++q) {
		   query_string += tokenizer.nextToken() + "* AND ";
               }
               query_string += tokenizer.nextToken() + "*";
            }
         }
         
         String query_filter = req.getParameter("query_filter");
         // The filter is appended after a space within the same query text, so it is parsed with
         // the same default field.
         if(query_filter != null)
            query_string += " " + query_filter.trim();
         
         log(query_string + "|" + language + "|" + release + "|" + field);
         
         String index_loc = doc_base_string + release + File.separator +
            language + File.separator + index_dir;
         // This local shadows the index_dir field inside this branch.
         File index_dir = new File(index_loc);
         // A missing index folder sends the user to setup instead of searching.
         if(!index_dir.exists()){
            RequestDispatcher rq = server.getRequestDispatcher("/" + release + 
               "/" + language + "/" + setup_page);
            rq.forward(req, res);
         } else {
            try {
               Hits hits = search(index_loc.toString(), query_string, field);
               log("hits: " + hits.length());

               // Only a non-empty result reaches the table builders, which lets sortDocumentArray
               // read element 0 without a check.
               if(hits.length() > 0){
                  String table_data = "";
                  // Any sort_type other than "none" sorts; hitsToSortedTable treats every value
                  // except "ascending" as descending.
                  if(sort_type.equalsIgnoreCase("none"))
                     table_data = hitsToTable(hits, release, language);
                  else
                     table_data = hitsToSortedTable(hits, release, language, 
                                                    sort_column, sort_type);
                  req.setAttribute("table_data", table_data);
          
                  RequestDispatcher rq = server.getRequestDispatcher("/" + 
                     release + "/" + language + "/" + results_page);
                  rq.forward(req, res);
               } else {
                  RequestDispatcher rq = server.getRequestDispatcher("/" + 
                     release + "/" + language + "/" + no_results_page);
                  rq.forward(req, res);
               }
            } catch (Exception e){
               log("unable to handle request: ", e);
               req.setAttribute("exception", e);
               RequestDispatcher rq = server.getRequestDispatcher("/" + 
                  release + "/" + language + "/" + error_page);
               rq.forward(req, res);
            }
         }            
      }
   }

   /**
    * Copies every hit's document into an array and sorts it ascending by column, then emits rows
    * forward for "ascending" and backward otherwise, so descending reuses the same sort; needs at
    * least one hit.
    */
   private String hitsToSortedTable(Hits hits, String release, 
                                    String language, String column, 
                                    String sort_type) throws Exception {
      org.apache.lucene.document.Document[] docs =
         new org.apache.lucene.document.Document[hits.length()];
      for(int i=0; i<hits.length(); i++)
         docs[i] = hits.doc(i);
      docs = sortDocumentArray(docs, 0, hits.length()-1, column);
      StringBuffer return_page = new StringBuffer();
      // Rows alternate class even and odd, starting with even, in both directions.
      boolean even = true;
      if(sort_type.equalsIgnoreCase("ascending")){
         for(int i=0; i<docs.length; i++){
            if(even){
               return_page.append("<TR class=\"even\">");
               even = false;
            } else {
               return_page.append("<TR class=\"odd\">");
               even = true;
            }

            for(int j=0; j<columns.size(); j++){
               String column_name = (String)columns.elementAt(j);
               Boolean temp_b = (Boolean)display_types.get(column_name);
               if(temp_b != null && temp_b.equals(true_b)){
                  String column_link = (String)link_table.get(column_name);
                  // A linked column whose link field has a non-blank value is wrapped in an
                  // openLink anchor using that trimmed value; a blank or missing value renders
                  // plain text.
                  if(column_link != null){
                     String column_value = docs[i].get(column_link);
                     if(column_value != null)
                        column_value = column_value.trim();
                     if(column_value != null && !column_value.equals("")){
                        return_page.append("<TD><A HREF=\"javascript:openLink('" +
                                           column_value);
                        return_page.append("')\">");
                        // The visible text comes from the column's own field, while the link
                        // target comes from the field named in link_table.
                        return_page.append(docs[i].get(column_name))
                                       .append("</A></TD>");
                     } else {
                        return_page.append("<TD>");
                        return_page.append(docs[i].get(column_name))
                                       .append("</TD>");
                     }
                  } else {
                     return_page.append("<TD>");
                     return_page.append(docs[i].get(column_name))
                                    .append("</TD>");
                  }
               }
            }
            return_page.append("</TR>\n");
         }
      } else {
         // Descending output walks the ascending array from the last element to the first.
         for(int i=docs.length-1; i>=0; i--){
            if(even){
               return_page.append("<TR class=\"even\">");
               even = false;
            } else {
               return_page.append("<TR class=\"odd\">");
               even = true;
            }

            for(int j=0; j<columns.size(); j++){
               String column_name = (String)columns.elementAt(j);
               Boolean temp_b = (Boolean)display_types.get(column_name);
               if(temp_b != null && temp_b.equals(true_b)){
                  String column_link = (String)link_table.get(column_name);
                  if(column_link != null){
                     String column_value = docs[i].get(column_link);
                     if(column_value != null)
                        column_value = column_value.trim();
                     if(column_value != null && !column_value.equals("")){
                        return_page.append("<TD><A HREF=\"javascript:openLink('" +
                                           column_value);
                        return_page.append("')\">");
                        return_page.append(docs[i].get(column_name))
                                       .append("</A></TD>");
                     } else {
                        return_page.append("<TD>");
                        return_page.append(docs[i].get(column_name))
                                       .append("</TD>");
                     }
                  } else {
                     return_page.append("<TD>");
                     return_page.append(docs[i].get(column_name))
                                    .append("</TD>");
                  }
               }
            }
            return_page.append("</TR>\n");
         }
      }
      return return_page.toString();
   }

   //quicksort on the given column, ignoring case
   private org.apache.lucene.document.Document[] sortDocumentArray(
                                        org.apache.lucene.document.Document [] hits, int left,
                                        int right, String column){
      // Hole-filling partition: the first element is lifted out as pivot, elements from the right
      // that compare below it fill the left hole, elements from the left that compare above it
      // fill the right hole, and the pivot drops where left meets right.
      int l_hold = left;
      int r_hold = right;
      org.apache.lucene.document.Document pivot_value = hits[left];
      String pivot_string = columnValue(pivot_value, column);
      int pivot_index;

      // Example with values b, a, c: the right scan skips c and moves a into slot 0, making left
      // 1; left now equals right, so b goes into slot 1, giving a, b, c.
      while(left < right){
         // Values equal to the pivot are passed over by both scans, so they can end up on either
         // side of it.
         while(columnValue(hits[right], column).compareToIgnoreCase(pivot_string) >= 0
               && left < right){
            right--;
         }
         if(left != right){
            hits[left] = hits[right];
            left++;
         }

         while(columnValue(hits[left], column).compareToIgnoreCase(pivot_string) <= 0
               && left < right){
            left++;
         }  
         if(left != right){
            hits[right] = hits[left];
            right--;
         }
      }

      hits[left] = pivot_value;
      pivot_index = left;
      // Restoring the bounds makes the recursive ranges exactly the parts on each side of
      // pivot_index; a side with no elements is not recursed.
      left = l_hold;
      right = r_hold;
      if( left < pivot_index ){
         hits = sortDocumentArray(hits, left, pivot_index-1, column);
      }
      if(right > pivot_index){
         hits = sortDocumentArray(hits, pivot_index+1, right, column);
      }

      // The array is sorted in place, and the same reference is returned.
      return hits;
   }

   //a column that a document lacks sorts as empty
   private static String columnValue(org.apache.lucene.document.Document doc, String column){
      // doc.get returns null for a missing field; mapping it to "" makes such documents sort first
      // in ascending order instead of failing in compareToIgnoreCase.
      String value = doc.get(column);
      return value == null ? "" : value;
   }

   /**
    * Renders hits in Lucene's order with the same even/odd rows and cell rules as
    * hitsToSortedTable, fetching the document from hits for every cell.
    */
   private String hitsToTable(Hits hits, String release,
                              String language) throws Exception {
      StringBuffer return_page = new StringBuffer();
      boolean even = true;
      for(int i=0; i<hits.length(); i++){
         if(even){
            return_page.append("<TR class=\"even\">");
            even = false;
         } else {
            return_page.append("<TR class=\"odd\">");
            even = true;
         }

         for(int j=0; j<columns.size(); j++){
            String column_name = (String)columns.elementAt(j);
            Boolean temp_b = (Boolean)display_types.get(column_name);
            if(temp_b != null && temp_b.equals(true_b)){
               String column_link = (String)link_table.get(column_name);
               if(column_link != null){
                  String column_value = hits.doc(i).get(column_link);
                  if(column_value != null)
                     column_value = column_value.trim();
                  if(column_value != null && !column_value.equals("")){
                     return_page.append("<TD><A HREF=\"javascript:openLink('" +
                                        column_value);
                     return_page.append("')\">");
                     return_page.append(hits.doc(i).get(column_name))
                                    .append("</A></TD>");
                  } else {
                     return_page.append("<TD>");
                     return_page.append(hits.doc(i).get(column_name))
                                    .append("</TD>");
                  }
               } else {
                  return_page.append("<TD>");
                  return_page.append(hits.doc(i).get(column_name))
                                 .append("</TD>");
               }
            }
         }
         return_page.append("</TR>\n");
      }
      return return_page.toString();
   }

   /**
    * Synchronized on the servlet, so cache lookups, inserts and the close in doGet's setup branch
    * never overlap.
    */
   private synchronized Hits search(String index_loc, String query_string, 
                                    String field) 
      throws Exception {
      //check for a searcher for this index
      IndexSearcher searcher = (IndexSearcher)
                               searchers.get(index_loc.toLowerCase());
      if(searcher == null){
         // The first search of an index path opens a searcher that stays open and is reused until
         // setup replaces that index.
         searcher = new IndexSearcher(index_loc);
         searchers.put(index_loc.toLowerCase(), searcher);
      }

      // Each call parses with a new InteractiveTableAnalyzer; unqualified terms search field, e.g.
      // show_all for the query "true".
      Query query = QueryParser.parse(query_string, field, 
                                      new InteractiveTableAnalyzer());
         
      Hits hits = searcher.search(query);
      return hits;
   }

}
