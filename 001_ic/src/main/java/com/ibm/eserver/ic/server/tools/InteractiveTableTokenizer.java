/*
 * Splits Lucene input into lowercase tokens, treating each character of the delimiter string as a
 * separator; CharTokenizer calls isTokenChar and normalize per character.
 */
package com.ibm.eserver.ic.server.tools;

import java.io.Reader;

import org.apache.lucene.analysis.CharTokenizer;

public class InteractiveTableTokenizer extends CharTokenizer{
  public static String TOKEN_CHARS = 
    "~!@#$%^&()_-+="+"[]{}|:;<>,.?/ "+
    "\b\t\n\f\r\"\'\\";
  
  private String token_chars;
  
  public InteractiveTableTokenizer(Reader reader){
    super(reader);
    this.token_chars = TOKEN_CHARS;
  }
  
  public InteractiveTableTokenizer(Reader reader, String token_chars){
    super(reader);
    this.token_chars = token_chars;
  }
  
  protected boolean isTokenChar(char c){
    // Example: with the default set, "Foo-Bar 42" yields foo, bar and 42, since '-' and space are
    // listed but letters and digits are not.
    if (token_chars.indexOf(c) != -1){
      return false;
    }
    else{
      return true;
    }
  }
  
  protected char normalize(char c){
    return Character.toLowerCase(c);
  }
}
