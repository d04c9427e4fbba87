package com.ibm.eserver.ic.server;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A navigation node as XMLNavigationServer sends it to the applet's
 * ServletNavigationLoader: its String attributes (filename, title,
 * identifier, index, package_name, has_kids).
 */
public class TransferNode implements Serializable {

  private Hashtable attributes = new Hashtable();

  public void setAttribute(String name, String value){
    attributes.put(name, value);
  }

  public String getAttribute(String name){
    return (String)attributes.get(name);
  }
}
