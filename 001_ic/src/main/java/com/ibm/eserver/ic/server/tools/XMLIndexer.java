package com.ibm.eserver.ic.server.tools;

import java.io.File;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * An indexer for interactive table data.
 */

public class XMLIndexer implements org.xml.sax.ErrorHandler {

	// The index writer.
	private IndexWriter index_writer;
	
	// The list of column names
	private Hashtable columns;
	
	// The table description and table data XML document files.
	private String table_file;
	private String data_file;
	
	private String index_dir;
		
/**
 * Index the table data XML document.
 * 
 * @param table_file The table description XML document.
 * @param data_file The table data XML document to index.
 * @param index_dir The directory to write the index to.
 */	
	public XMLIndexer( String table_file, String data_file, String index_dir ) throws Exception {

		this.table_file = table_file;
		this.data_file = data_file;
		this.index_dir = index_dir;
				
		// create the XML parser
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();	
	
	    // Parse the file
    	DocumentBuilder builder = factory.newDocumentBuilder();
    	
    	// Errors and fatal errors are rethrown so a parse stops at the first one; warnings are
    	// dropped.
    	builder.setErrorHandler( this );

		File f = new File( table_file );
		Document table_doc = builder.parse( f );
		// This must run before indexData, which reads the column map. Without a table-desc element
		// the map stays null and indexing a cell throws.
		fillColumns( table_doc );
		
		/* create a new index in the given directory, replacing
		 * any existing one. 
		 */ 
    	Analyzer analyzer = new InteractiveTableAnalyzer();
		boolean createFlag = true;
    	index_writer = new IndexWriter( index_dir, analyzer, createFlag );
		
		File f2 = new File( data_file );
		// The table file is parsed before the writer opens, so a bad table file leaves any
		// existing index in place. The writer is closed even if the data parse fails.
		try {
			Document data_doc = builder.parse( f2 );
			indexData( data_doc );
		} finally {
    		index_writer.close();
		}
    	
	} // XMLIndexer
	
	
// column name methods
	
/**
 * A recursive function that walks the XML node and
 * collects the column names of the table description.
 * 
 * @param node the XML document node to process.
 */
	public void fillColumns( Node node ) {
		
		String name = node.getNodeName();
		
    	if ( name.equalsIgnoreCase( "table-desc" ) ) {
    		
    		// Parents are visited before children, so the map exists before its column elements
    		// are read. A second table-desc starts an empty map.
    		columns = new Hashtable();
    		
    	} else if ( name.equalsIgnoreCase( "column" ) ) {
    		
    		Element e = (Element) node;
    		String column_name = e.getAttribute( "name" );
    		
    		if ( column_name != null ) {
    			
    			// The key is lower-cased so the lookup in indexData ignores case. The value keeps
    			// the original spelling.
    			columns.put( column_name.toLowerCase(), column_name );
    			
    		} // if
    		
    	} // if else 
    		

		// Get all nodes from current node
		NodeList kids = node.getChildNodes();
		int length = kids.getLength();
		for ( int i = 0; i < length; i++ ) {

	    	Node temp_node = kids.item( i );
	    	if ( temp_node.getNodeType() == Node.ELEMENT_NODE ) {

	    		fillColumns( temp_node );
	    		
	    	} // if
	    	
		} // for		
    	
	} // fillColumns
	
/**
 * Index the data from a row into a Document object and
 * add the document to the index.
 * 
 * @param node the XML document node to process.
 */
	public void indexData( Node node ) throws Exception {
		
		String name = node.getNodeName();
		String all_data = ""; 
		
    	// Only direct cell children of a row are indexed. Nothing below a row is searched for
    	// nested rows.
    	if ( name.equalsIgnoreCase( "row" ) ) {
    	
    		org.apache.lucene.document.Document document = new org.apache.lucene.document.Document();
    		// Every row gets this constant field, so a query on it matches all rows.
    		document.add( Field.Text( "show_all", "true" ) );
    		
			NodeList kids = node.getChildNodes();
			int length = kids.getLength();
			for ( int i = 0; i < length; i++ ) {

		    	Node temp_node = kids.item( i );
		    	if ( temp_node.getNodeName().equalsIgnoreCase( "cell" ) ) {
		    	
		    		Element e = (Element) temp_node;
		    		String column = e.getAttribute( "column" );
		    		
		    		// The cell value is its first non-blank text child, trimmed. Otherwise it is
		    		// the value attribute, which is empty if absent.
		    		String data = "";
		    		NodeList kids_2 = temp_node.getChildNodes();
		    		int length_2 = kids_2.getLength();
		    		for ( int j = 0; j < length_2; j++ ) {
		    			
		    			temp_node = kids_2.item( j );
		    			if ( temp_node.getNodeType() == Node.TEXT_NODE ) {
		    				
		    				Text text_node = (Text) temp_node;
		    				if ( text_node.getData() != null && text_node.getData().trim().equals( "" ) == false ) {
		    				
		    					data = text_node.getData();
		    					data = data.trim();
		    					break;
		    					
		    				} // if
		    				
		    			} // if
		    			
		    		} // for
		    		if ( data.equals( "" ) ) {
		    			data = e.getAttribute( "value" );
		    		} // if
		    		
		    		// add this column to the data index
		    		document.add( Field.Text( column, data ) );
		    		
		    		// if the data is in one of the columns we are interested in 
		    		// add this data to the _all field
		    		if ( columns.get( column.toLowerCase() ) != null ) {
		    			
		    			// Each value is prefixed with a space. For example, cells "x" and "y" in
		    			// listed columns give " x y".
		    			all_data = new StringBuffer( all_data ).append( " " ).append( data ).toString();
		    			
		    		} // if
		    		
		    	} // if
				
			} // for

			// add all the data from the columns we are interested in
    		document.add( Field.Text( "_all", all_data ) );
			
    		index_writer.addDocument( document );
			
    	} else {
    		
    		NodeList kids = node.getChildNodes();
			int length = kids.getLength();
			for ( int i = 0; i < length; i++ ) {

		    	Node temp_node = kids.item( i );
		    	if ( temp_node.getNodeType() == Node.ELEMENT_NODE ) {
		    	
		    		indexData( temp_node );
					
				} // if
				
			} // for
    		
    	} // if else
		
	} // indexData
	
/**
 *  Error handler reports validation errors
 */
     
    public void error( SAXParseException e )
	throws SAXParseException
	{
	    throw e;
	} //error

/**
 *  fatal error, rethrow the error 
 */
 
    public void fatalError( SAXParseException e )
	throws SAXException
	{
	    throw e;
    } // fatalError
     

/**
 * warning message, ignored 
 */
     
    public void warning( SAXParseException e )
	throws SAXParseException
    {
    } // warning

/**
 * Main method.
 */	
	public static void main( String[] args) throws Exception {
							
		// At least three arguments are needed, and extra ones are ignored.
		if ( args.length > 2 ) {
			
			XMLIndexer indexer = new XMLIndexer( args[ 0 ], args[ 1 ], args[ 2 ] );
			
		} else {
			
			System.out.println( "Usage java com.ibm.eserver.ic.server.tools.XMLIndexer <table_description_file> <table_data_file> <index_location>" );
			
		} // if else
				
	} // main

} // XMLIndexer
