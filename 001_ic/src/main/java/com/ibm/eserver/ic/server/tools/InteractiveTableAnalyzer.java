/*
 * Builds a Lucene analyzer whose token streams come from InteractiveTableTokenizer, passing along
 * a custom delimiter set when one was supplied.
 */
package com.ibm.eserver.ic.server.tools;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;

public class InteractiveTableAnalyzer extends Analyzer{
  private String token_chars;
  
  public InteractiveTableAnalyzer(){
    
  }
  
  public InteractiveTableAnalyzer(String token_chars){
    this.token_chars = token_chars;
  }
  
  public TokenStream tokenStream(String fieldName, Reader reader){
    // A null set, as left by the no-argument constructor, falls back to the tokenizer's default
    // delimiters; the field name is ignored.
    if (token_chars != null){
      return new InteractiveTableTokenizer(reader, token_chars);
    }
    else{
      return new InteractiveTableTokenizer(reader);
    }
  }
}
