/*
 * Exports chosen columns of a database table to an XML data file made of row and cell elements.
 * The constructor does the whole job in order: it connects over JDBC, reads the column list from a
 * table description file with fillColumns, opens the UTF-8 output, and calls writeXMLFile.
 * writeXMLFile builds a SELECT of those columns and writes one row element per result row,
 * rewriting some columns and escaping XML special characters with formatString. Any setup failure
 * prints a stack trace and ends the process with exit code -1.
 */
package com.ibm.eserver.ic.server.tools;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Runs on command line to pull data out of a database table and write
 * an XML data file that the configuration loader can read in
 *
 */
public class DB2XML implements org.xml.sax.ErrorHandler{
  private Connection con = null;
  private BufferedWriter out = null;
  private String driver= "COM.ibm.db2.jdbc.app.DB2Driver";
  private String url= "jdbc:db2:uttools";
  private String user= "dbuser";
  private String password= "<password>";
  private String table_file;
  private String table_name;
  private String output_file;
  /**
   * Column names in description order; this order sets both the SELECT list and the 1-based index
   * used to read each value.
   */
  private Vector columns;
  
  public DB2XML(String table_file, String table_name, String output_file){
    this.table_file  = table_file;
    this.table_name  = table_name;
    this.output_file = output_file;
    
    try{      
      Class.forName(driver);
      con = DriverManager.getConnection(url, user, password);
      System.out.println("Connection to database established.");
    }
    catch(Exception e){
      System.out.println("Not able to connect to database: ");
      e.printStackTrace();
      System.exit(-1);
    }
    
    try{
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // External general and parameter entities are turned off for parsing the description file.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      // With this instance as error handler, parse errors and fatal errors are rethrown and end
      // the run in the catch below, while warnings are ignored.
      builder.setErrorHandler(this);
      Document table_doc = builder.parse(table_file);
      fillColumns(table_doc);
      System.out.println("columns read correctly");
      for(int i = 0; i < columns.size(); i++){
        System.out.println((String)columns.elementAt(i));
      }
    }
    catch(Exception e){
      System.out.println("Not able to load table description: ");
      e.printStackTrace();
      System.exit(-1);
    }
    
    try{
      out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output_file), "UTF-8"));
    }
    catch(Exception e){
      System.out.println("Not able to open the output file: ");
      e.printStackTrace();
      System.exit(-1);
    }
    // Runs only once the connection, column list and output file are all ready, since any earlier
    // failure has already exited.
    writeXMLFile();
    
    try{
      // Every line was already flushed by write, so a failure while closing is ignored.
      con.close();
      out.close();
    }
    catch(Exception ignored){}
  }
  
  
/**
 * reads the table definition file and fills list of which columns to use
 */
  public void fillColumns(Node node){
    String name = node.getNodeName();
    // A table-desc element starts a new, empty list, and each column element below it appends its
    // name attribute, so names keep document order; the walk starts at the Document node and
    // recurses through element children only.
    if( name.equalsIgnoreCase("table-desc") ){
      columns = new Vector();
    }
    else if( name.equalsIgnoreCase("column")){
      Element e = (Element)node;
      String temp_string = e.getAttribute("name");
      if(temp_string != null){
        columns.addElement(temp_string);
      }
    }
    
    NodeList kids = node.getChildNodes();
    int length = kids.getLength();
    for(int i = 0; i < length ; i++){
      Node temp_node = kids.item(i);
      if(temp_node.getNodeType() == Node.ELEMENT_NODE){
        fillColumns(temp_node);
      }
    }
  }
  
  
  /**
   * writes one line to the output file
   */
  private void write(String line) throws Exception{
    // Each line is flushed at once, so a run that fails midway leaves every line written up to
    // that point in the file.
    out.write(line, 0, line.length());
    out.newLine();
    out.flush();
  }
  
  
  /**
   * reads the table and creates an XML file
   * with the columns listed in the table definition file
   */
  private void writeXMLFile(){
    String column;
    String value;
    int counter = 0;
    
    try{
      write("<?xml version='1.0' encoding='utf-8'?>");
      write("<table-data>");
      Statement stmt = con.createStatement();
      String query = "SELECT ";
      // Columns a and b give "SELECT a, b FROM t"; with no columns, lastElement throws and the
      // catch below reports it after the two header lines.
      for(int i = 0; i < columns.size() - 1; i++){
        query = query + (String)columns.elementAt(i) + ", ";
      }
      query = query + (String)columns.lastElement() + " FROM " + table_name;
      System.out.println("query: "  +query);
      ResultSet rs = stmt.executeQuery(query);
      while (rs.next()){
        write(" <row>");
        for(int i = 0; i < columns.size(); i++){
          column = (String)columns.elementAt(i);
          // Null values become empty strings and other values are trimmed before the special
          // cases.
          value = rs.getString(i + 1);
          if(value == null){
            value = "";
          }
          else{
            value = value.trim();
          }

          //    ***** SOME SPECIAL CASES HERE *****
          //   handle dashlev -- change 7 to 07
          //            01 -- 000004-01
          if(column.equalsIgnoreCase("ordernum")){
            // The by-name reads of dashlev here and dir below need those columns in the
            // description, since only described columns are selected. A one-character dashlev is
            // zero-padded and joined with a dash, so ordernum "000004" with dashlev "1" gives
            // "000004-01"; a blank or OBS dashlev leaves ordernum unchanged.
            String temp_string = rs.getString("dashlev");
            if(temp_string != null){
              temp_string = temp_string.trim();
            }
            if( temp_string != null && temp_string.length() != 0 && ! temp_string.equalsIgnoreCase("OBS")){
              if(temp_string.length() == 1){
                temp_string = "0" + temp_string;
              }
              value = value + "-" + temp_string;
            }
          }
          
          //  htmlfile -- prepended with the directory name when there is one
          if(column.equalsIgnoreCase("htmlfile")){
            String temp_string = rs.getString("dir");
            if(temp_string != null){
              temp_string = temp_string.trim();
            }
            if( temp_string != null && temp_string.length() != 0 && ! temp_string.equalsIgnoreCase("OBS")){
              // For example, htmlfile "a.htm" with dir "docs" becomes "info/docs/a.htm"; a blank
              // or OBS dir leaves it unchanged.
              value = "info/" + temp_string + "/" + value;
              System.out.println("new htmlfile: " + value);
            }
          }
          
          
          // placeholder values are emptied (state defaults to CURRENT)
          if(column.equalsIgnoreCase("rznum") && (value.equals("--") || value.equals("null") || value.equals("none"))){
            value = "";
          }
          if(column.equalsIgnoreCase("filename") && (value.equals("OBSOLETE") || value.equals("null") || value.equals("none"))){
            value = "";
          }
          if(column.equalsIgnoreCase("state") && (value.equals("") || value.equals("null") || value.equals("none"))){
            value = "CURRENT";
          }
          
          
          //      &amp  ->  &amp;amp;
          value = formatString(value);
          
          // dashlev and dir only feed ordernum and htmlfile and are never written as cells of
          // their own.
          if (! (column.equalsIgnoreCase("dashlev") || column.equalsIgnoreCase("dir"))){
            write("  <cell column=" + "\"" + column + "\"" + 
                  " value=" + "\"" + value + "\" />");
          }
        }

        // add some columns
        write("  <cell column=\"package\" value=\"\" />");
          
        // empty category and pdftype columns
        write("  <cell column=\"category\" value=\"\" />");
        // Like the package and category cells above, this empty cell is added to every row whether
        // or not the description lists the column.
        write("  <cell column=\"pdftype\" value=\"\" />");
        
        
        // counter counts completed rows and is printed even when the loop stops on an error.
        counter++;
        write(" </row>");
      } //while end
      write("</table-data>");
    }
    catch(Exception e){
      System.out.println("problem writing the output_file");
      e.printStackTrace();
    }
    System.out.println("count: " + counter);
  }
  
  
  //  &  ->  &amp;,  "  ->  &quot;,  <  ->  &lt;
  private String formatString(String s){
    // Ampersands are replaced first so the entities added for quotes and less-than signs are not
    // escaped again; searching from index + 1 skips the '&' just inserted. For example, a&"b
    // becomes a&amp;&quot;b.
    int index = s.indexOf('&');
    while(index != -1){
      s = s.substring(0, index) + "&amp;" + s.substring(index + 1);
      index = s.indexOf('&', index + 1);
    }
    return s.replace("\"", "&quot;").replace("<", "&lt;");
  }
  
  public void error(SAXParseException e) throws SAXParseException{
    throw e;
  }
  
  public void fatalError(SAXParseException e) throws SAXException{
    throw e;
  }
  
  public void warning(SAXParseException e) throws SAXParseException{
  }
  
  public static void main(String[] args){
    // Needs at least three arguments; any beyond the third are ignored.
    if(args.length > 2){
      new DB2XML(args[0], args[1], args[2]);
    }
    else{
      System.out.println("usage: java com.ibm.eserver.ic.tools.DB2XML <table_description_file> <table_name> <output_file>");
    }
  }
  
}
