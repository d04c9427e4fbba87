/*
 * Opens the Lucene index at a fixed local path, searches the show_all field for "true" using
 * InteractiveTableAnalyzer, and prints the number of hits.
 */
package com.ibm.eserver.ic.server.tools;

import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

public class Test{
  
  public static void main(String[] args) throws Exception{
    String query_string = "true";
    String field = "show_all";
    
    IndexSearcher searcher = new IndexSearcher("c:\\infocenter\\v5r3\\ic2924\\info\\pdf_table\\indexes");
    Query query = QueryParser.parse(query_string, field, new InteractiveTableAnalyzer());
    Hits hits = searcher.search(query);
    System.out.println("hits: " + hits.length());
  }
}
