/*
 * Splits a URI into scheme, path, query and fragment, and rebuilds it with "." and ".." path
 * segments resolved. All parsing happens once in the constructor; the getters return the stored
 * parts.
 */
package com.ibm.eserver.ic.navigation;

import java.util.Stack;
import java.util.StringTokenizer;

public class URI
{
  private String original_uri = "";
  private String uri = "";
  private String scheme = "";
  private String host = "";
  private String path = "";
  private String query = "";
  private String hash = "";

  public URI(String uri) throws Exception
  {
    uri = uri.trim();
    original_uri = uri;
    int index;
    index = uri.indexOf("://");
    if (index != -1)
    {
      scheme = uri.substring(0, (index + 3));
      uri = uri.substring(index + 3);
    }
    else
    {
      if(index == -1)
      {
        index = uri.toLowerCase().indexOf("file:/");
      }
      if(index == -1)
      {
        throw new Exception("URI is missing a schema.");
      }
      else
      {
        scheme = uri.substring(0, 6);
        uri = uri.substring(6);
      }
    }
    index = uri.indexOf("#");
    // Only a "#" or "?" after the first character is split off.
    if(index > 0)
    {
      hash = uri.substring(index);
      uri = uri.substring(0, index);
    }
    index = uri.indexOf("?");
    if(index > 0)
    {
      query = uri.substring(index);
      uri = uri.substring(0, index);
    }
    if(uri.startsWith("/"))
    {
      scheme += "/";
    }
    int back_dirs = 0;
    StringTokenizer st = new StringTokenizer(uri, "/");
    Stack stack = new Stack();
    String temp_string;
    while(st.hasMoreTokens())
    {
      temp_string = st.nextToken();
      // A ".." with nothing to cancel is pushed and kept as a segment.
      if(temp_string.equals("..") && !stack.isEmpty())
      {
        stack.pop();
      }
      else if(!temp_string.equals("."))
      {
        stack.push(temp_string);
      }
    }
    while(!stack.isEmpty())
    {
      path = ((String) stack.pop()) + "/" + path;
    }
    path = path.substring(0,(path.length() - 1));
    this.uri = scheme + path + query + hash;
  }

  public String toString()
  {
    return uri;
  }

  public String getHash()
  {
    return hash;
  }

  public String getURINoHash()
  {
    return scheme + path + query;
  }
}
