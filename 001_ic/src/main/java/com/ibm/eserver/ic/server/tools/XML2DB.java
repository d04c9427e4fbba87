/*
 * Loads an XML data file of row and cell elements into a database table; this is the same format
 * that DB2XML writes. The constructor runs its steps in a fixed order. fillColumns reads the
 * column list first, because the INSERT statement is prepared from it; then the connection is
 * opened and the statement prepared; then the data file is parsed and writeDB inserts one row per
 * row element. Setup failures print a stack trace and exit with code -1.
 */
package com.ibm.eserver.ic.server.tools;

import java.io.BufferedReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Hashtable;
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
 * Runs on command line to read an XML data file and insert its rows
 * into a database table
 *
 */
public class XML2DB implements org.xml.sax.ErrorHandler{
  private Connection con = null;
  private BufferedReader in = null;
  private String driver = "COM.ibm.db2.jdbc.app.DB2Driver";
  private String url = "jdbc:db2:uttools";
  private String user = "dbuser";
  private String password = "<password>";  
  private String table_file;
  private String table_name;
  private String input_file;
  private Vector columns;
  /**
   * Prepared once in the constructor with one placeholder per described column, and reused for
   * every row.
   */
  private PreparedStatement insert_stmt;
  
  public XML2DB(String table_file, String table_name, String input_file){
    this.table_file  = table_file;
    this.table_name  = table_name;
    this.input_file = input_file;

    try{
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setErrorHandler(this);
      Document table_doc = builder.parse(table_file);
      fillColumns(table_doc); //columns[column name]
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
      Class.forName(driver);
      con = DriverManager.getConnection(url, user, password);
      System.out.println("Connection to database established.");
      //  create prepared statement for writing into table
      String insert_string = "INSERT INTO " + table_name + " ("; 
      String values_string = "VALUES (";
      // Columns a and b yield "INSERT INTO t (a, b) VALUES (?, ?)".
      for(int i = 0; i < columns.size() - 1; i++){
        insert_string = insert_string + (String)columns.elementAt(i) + ", ";
        values_string = values_string + "?, ";
      }
      insert_string = insert_string + (String)columns.lastElement() +") ";
      values_string = values_string + "?)";
      System.out.println("insert_string: " + insert_string + values_string);
      insert_stmt = con.prepareStatement(insert_string + values_string);
      System.out.println("prepared statement created");
    }
    catch(Exception e){
      System.out.println("Not able to connect to database: ");
      e.printStackTrace();
      System.exit(-1);
    }
    
    try{
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setErrorHandler(this);
      // The whole file is parsed before writeDB runs, so a parse error exits before any row is
      // inserted.
      Document data_doc = builder.parse(input_file);
      writeDB(data_doc);
      System.out.println("data read correctly");
    }
    catch(Exception e){
      System.out.println("Not able to open the data file: ");
      e.printStackTrace();
      System.exit(-1);
    }
    
    try{
      con.close();
    }
    catch(Exception ignored){}
  }
  
  
/**
 * reads the table definition file and fills list of which columns to use
 */
  public void fillColumns(Node node){
    String name = node.getNodeName();
    // Same walk as in DB2XML: a table-desc element resets the list, and each column element below
    // it appends its name in document order.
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
    int length=kids.getLength();
    for(int i = 0; i < length ; i++){
      Node temp_node = kids.item(i);
      if(temp_node.getNodeType() == Node.ELEMENT_NODE){
        fillColumns(temp_node);
      }
    }
  }
  
  
  private void writeDB(Node node) throws Exception{
    String name = node.getNodeName();
    // A row element is handled whole and its children are not searched for nested rows; any other
    // element is searched recursively.
    if(name.equalsIgnoreCase("row")){
      Element e = (Element)node;
    
      NodeList kids = node.getChildNodes();
      int length = kids.getLength();
      Hashtable values = new Hashtable(); // h[column full] = value from data file
      String column;
      String value;
      for(int i = 0; i < length ; i++){
        if(kids.item(i).getNodeType() == Node.ELEMENT_NODE){
          Element temp_e = (Element)kids.item(i);
          // Cells map column to value; a later cell for the same column overwrites an earlier one,
          // and cells with an empty column name are dropped.
          column = temp_e.getAttribute("column");
          value = temp_e.getAttribute("value");
          if(value == null){
            value = "";
          }
          if(column != null && column.length() != 0){
            values.put(column, value);
          }
        }
      }
      try{
        // Values are bound in description order. A described column with no cell gets "", and
        // cells for columns outside the description, such as the package, category and pdftype
        // cells DB2XML adds, are not inserted.
        for(int i = 0; i < columns.size(); i++){
          value = (String)values.get((String)columns.elementAt(i));
          if(value == null){
            value = "";
          }
          else{
            value = formatString(value.trim());
          }
          insert_stmt.setString(i + 1, value);
        }
        insert_stmt.execute();
      }
      catch (Exception ee){
        // A failed row is reported with its cell map and skipped; return only leaves this row's
        // call, so the walk goes on with the next row.
        System.out.println("failure writing row: " + ee);
        System.out.println(values);
        return;
      }
    }
    else{
      NodeList kids = node.getChildNodes();
      int length = kids.getLength();
      for(int i = 0; i < length ; i++){
        Node temp_node = kids.item(i);
        if(temp_node.getNodeType() == Node.ELEMENT_NODE){
          writeDB(temp_node);
        }
      }
    }
  }
  

  //  &amp;  ->  &
  private String formatString(String s){
    // The parser has already turned &amp; in the file into &, so this removes one more level, and
    // a value read as "a&amp;b" is stored as "a&b". The search resumes at index + 1, so
    // "&amp;amp;" becomes "&amp;" and stops there.
    int index = s.indexOf("&amp;");
    while(index != -1){
      s = s.substring(0, index) + "&" + s.substring(index + 5);
      index = s.indexOf("&amp;", index + 1);
      System.out.println("changed string: " + s);
    }
    return s;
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
    if( args.length > 2 ){
      new XML2DB(args[0], args[1], args[2]);
    }
    else{
      System.out.println("usage: java com.ibm.eserver.ic.tools.XML2DB" +
                         " <table_description_file> <table_name> <input_file>");
    }
  }
  
}
