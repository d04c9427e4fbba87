/*
 * Turns a navigation tree stored as XML into a UTF-8 text file with one line per node. The
 * constructor converts the base directory into a file URL and derives two prefixes from it:
 * code_base, the directory itself, and ic_base, its parent. It then reads the tree with
 * XMLNavigationReader and walks it depth-first with writeTree, which calls getRelativeURL to
 * shorten each node's link. main passes three arguments straight through, or more when the
 * directory name holds spaces.
 */
package com.ibm.eserver.ic.server.tools;

import com.ibm.eserver.ic.navigation.NavigationNode;
import com.ibm.eserver.ic.navigation.URI;
import com.ibm.eserver.ic.server.XMLNavigationReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Vector;

public class XML2Text {
	
	private String code_base;
	private String ic_base;
	
/**
 * Create a text file from an XML file that can be deployed for a search engine.
 * 
 * @param xml_file the XML file containing the navigation tree.
 */	
	public XML2Text(String base_dir, String xml_file, String text_file) throws Exception {

		File f = new File(base_dir);
		base_dir = new StringBuffer(f.getAbsolutePath()).append(File.separator).toString();
		System.out.println(new StringBuffer("base_dir: ").append(base_dir).toString());
		
		String base_url;
		// A Unix absolute path already starts with "/", so "file:" is enough. A Windows path such
		// as "C:\docs\" needs the extra slash to become "file:/C:/docs/" once separators are
		// replaced.
		if (base_dir.startsWith("/")) {
			base_url = new StringBuffer("file:").append(base_dir).toString();
		} else {
			base_url = new StringBuffer("file:/").append(base_dir).toString();
		} // if
		base_url = base_url.replace(File.separatorChar, '/');
		URI uri = new URI(base_url);
		base_url = new StringBuffer(uri.toString()).append("/").toString();
		System.out.println(new StringBuffer("base_url: ").append(base_url).toString());
		
		code_base = base_url.toString().substring(0, base_url.toString().lastIndexOf("/") + 1);
		// The search starts at length-2 to skip the trailing slash. For code_base "file:/a/b/" it
		// finds the slash before "b", so ic_base becomes "file:/a/".
		int split_index = code_base.lastIndexOf("/", code_base.length() - 2);
		ic_base = code_base.substring(0, split_index + 1);
		System.out.println(new StringBuffer("code_base: ").append(code_base).toString());
		System.out.println(new StringBuffer("ic_base: ").append(ic_base).toString());
		
		// The XML file is resolved against code_base, while the output file below is resolved
		// against the plain base_dir path.
		URL xml_url = new URL(new StringBuffer(code_base).append(xml_file).toString());
		System.out.println(new StringBuffer("xml_file: ").append(xml_url.toString()).toString());
		XMLNavigationReader reader = new XMLNavigationReader(xml_url, code_base);
		
		NavigationNode root_node = reader.getRootNode();
		
		File output_file = new File(new StringBuffer(base_dir).append(text_file).toString());
		System.out.println(new StringBuffer("output_file: ").append(output_file.getAbsolutePath()).toString());
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output_file), "UTF-8"));
		writeTree(root_node, out);
		out.close();
		
	} // XML2Text
	
	/**
	 * code_base must be tested before ic_base, because code_base starts with ic_base. In the other
	 * order, "file:/a/b/x.htm" would become "../b/x.htm" instead of "x.htm". A URL under neither
	 * prefix is returned whole.
	 */
	private String getRelativeURL(URL url) {
		if (url == null)
			return null;
		
		String url_string = url.toString();
		String new_string = url.toString();
		if (url_string.startsWith(code_base)) {
			new_string = url_string.substring(code_base.length());
		} else if (url_string.startsWith(ic_base)) {
			new_string = new StringBuffer("../").append(url_string.substring(ic_base.length())).toString();
		} // if
		
		return new_string;
	} // getRelativeURL

	
	/**
	 * Pre-order walk that skips the level-0 root and writes "<level><text><url>" for every other
	 * node. A null URL is written as "null". A failed write is printed and the walk goes on.
	 */
	private void writeTree(NavigationNode node, BufferedWriter out) {
		
		if ( node.getLevel() != 0 ) {
			try {
				out.write( new StringBuffer("<").append(node.getLevel()).append("><")
					.append(node.getText()).append("><").append(getRelativeURL(node.getURL())).append(">\n").toString() );
			} catch (Exception e) {
				e.printStackTrace();
			} // try catch
		} // if
		
		Vector children = node.getChildren();
		for ( int i = 0; i < children.size(); i ++ ) {
			
			writeTree( (NavigationNode) children.elementAt(i), out );
			
		} // for
	} // writeTree
	

	public static void main( String[] args ) {
		
		if ( args.length == 3 ) {
			
			try {
				
				XML2Text parser = new XML2Text( args[0], args[1], args[2] );
				
			} catch (Exception e) {
				
				e.printStackTrace();
				
			} // try catch
			
		} else if ( args.length > 3) {
		
			// concatenate directory name
			String directory = "";
			// A directory name with spaces arrives split into several arguments. Everything before
			// the last two is rejoined with single spaces, so "My" "Docs" "nav.xml" "out.txt"
			// gives "My Docs".
			for (int i = 0; i < args.length - 3; i++) {
				directory = new StringBuffer(directory).append(args[i]).append(" ").toString();		
			} // for
			directory = new StringBuffer(directory).append(args[args.length - 3]).toString();
			
			try {
				
				XML2Text parser = new XML2Text( directory, args[args.length - 2], args[args.length - 1] );
				
			} catch (Exception e) {
				
				e.printStackTrace();
				
			} // try catch
			
		} else {
			
			System.out.println( "usage: java com.ibm.eserver.ic.server.tools.XML2Text <base_directory> <xml_file> <text_file>" );
			
		} // if else
		
		
	} // main

} // XML2Text
