package com.ibm.eserver.ic.server;

import com.ibm.eserver.ic.navigation.URI;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * FileServer locates data files in a look-up file.
 */
public class FileServer extends HttpServlet {
/**
 * FileServer locates data files based on the requested url.
 * Path names are formatted in one of the following ways:
 * - <machine address>/<codebase>/<language>/<one or multiple path/file names>
 * - <machine address>/<codebase>/cdlink/<one or multiple path/file names>
 * - <machine address>/<one or multiple path/file names>
 * The largest supported format for a file is:
 * - <machine address>/<codebase>/<language>/<path>/<.zip file>/<one or multiple path/file names>
 */

  private Hashtable lookup_tables = new Hashtable();

  private final int BUFFER_SIZE = 2048;
  private boolean verbose = false;

  //instance variables read in from web.xml ( see init method
  private String error_page; //optional ERROR_PAGE read in from init parameter
  private String welcome_page; //optional WELCOME_PAGE read in from init parameter
  private String lookup_file; //optional LOOKUP_FILE containing list of filename redirections
  private String backup_language; //optional BACKUP_LANGUAGE read in from init parameter
  private String internet_base; //optional INTERNET_BASE read in from init parameter
  private String code_base; //represents root location of HTML files.
  private String cd_base; //optional CD_DIR read in from init parameter
  private ServletContext server;

  public void init(ServletConfig config) throws ServletException {
    if (config == null) log("config is null");
    super.init(config);

    //ServletContext is used to get a content type
    server = config.getServletContext();

    URI uri = null;

    //read in DOCUMENT_BASE (defaults to "./")
    String temp_string = config.getInitParameter("DOCUMENT_BASE");
    if (temp_string == null) temp_string = "./";

    // If DOCUMENT_BASE is not a URI, it is resolved as a path inside the web application and
    // turned into a file URL.
    try { uri = new URI(temp_string); }
    catch (Exception e) {
      try {
        File temp_file = new File(config.getServletContext().getRealPath(temp_string));
        if (verbose) log(new StringBuffer("doc_base and location: ").append(temp_string).append("|").append(config.getServletContext().getRealPath(temp_string)).toString());
        temp_string = temp_file.toURL().toString();
        uri = new URI(temp_string);
      }
      catch (Exception e2) { log("Unable to read in DOCUMENT_BASE: ", e2); }
    }

    //append '/' to code_base if necessary
    code_base = uri.toString();
    // Builders append path parts with no leading separator, so the base must end in '/'.
    if (!code_base.endsWith("/")) code_base += "/";
    log(new StringBuffer("code_base: ").append(code_base).toString());

    //read in CD_DIR (optional)
    temp_string = config.getInitParameter("CD_DIR");  //optional init parameter
    if (temp_string == null) temp_string = "E:\\"; //default to 'E:\'
    // The separator is added before converting so the resulting URL names a directory.
    if (!temp_string.endsWith(File.separator)) temp_string += File.separator;

    //convert temp_string to file: or url: string

    try {
      File temp_file = new File(temp_string);
      temp_string = temp_file.toURL().toString();
      uri = new URI(temp_string);
    }
    catch (Exception e) { log("Unable to read in CD_DIR: ", e); }

    //append '/' to cd_base if necessary
    cd_base = uri.toString();
    // File.toURL adds a trailing '/' only for an existing directory, so it is added here
    // otherwise.
    if (!cd_base.endsWith("/")) cd_base += "/";
    log(new StringBuffer("cd_dir: ").append(cd_base).toString());

    //read in LOOKUP_FILE (optional)
    lookup_file = config.getInitParameter("LOOKUP_FILE"); //optional init parameter
    if (lookup_file != null) log(new StringBuffer("lookup_file: ").append(lookup_file).toString());

	//read in BACKUP_LANGUAGE (optional)
    backup_language = config.getInitParameter("BACKUP_LANGUAGE"); //optional init parameter
	if (backup_language != null) log(new StringBuffer("backup_language: ").append(backup_language).toString());

    //read in INTERNET_BASE (optional)
    internet_base = config.getInitParameter("INTERNET_BASE"); //optional init parameter
    if (internet_base != null) {
	  // arrayToInternetFile appends parts directly, so a trailing '/' is required.
	  if (!internet_base.endsWith("/")) internet_base += "/";
      log(new StringBuffer("internet_base: ").append(internet_base).toString());
    }

    //read in ERROR_PAGE (optional)
    error_page = config.getInitParameter("ERROR_PAGE"); //optional init parameter
    if (error_page != null) log(new StringBuffer("error_page: ").append(error_page).toString());

    //read in WELCOME_PAGE (optional)
    welcome_page = config.getInitParameter("WELCOME_PAGE"); //optional init parameter
    if (welcome_page == null) welcome_page = "index.htm";

    //read in VERBOSE (optional)
    temp_string = config.getInitParameter("VERBOSE");  //optional init parameter
    // Any value other than "true", in any case, leaves verbose off.
    if (temp_string != null && temp_string.equalsIgnoreCase("true")) verbose = true;
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {

    String filename = req.getRequestURI();

    if (verbose) log(new StringBuffer("filename: ").append(filename).toString());

    // Rejected before tokenizing, so no lookup, backup language or error page is tried for a path
    // with a parent segment, and the client gets a plain 404.
    if (containsParentSegment(filename)) {
      res.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }

    String[] path = tokenizePath(filename);

	URL url = findFile(path); //calls check function if name is redirected in xref file

    //if the file was not found, check to see if a backup language for the file exists
    if (url == null && path.length > 3 && backup_language != null && !backup_language.equalsIgnoreCase(path[2])) {

	  if (verbose) log(new StringBuffer(filename).append(" not found. Checking backup languge...").toString());

      String orig_lang = path[2];
      path[2] = backup_language;
      url = findFile(path);

	  // path[2] is restored so the error page below is looked for under the requested language,
	  // not the backup.
	  if (url == null) path[2] = orig_lang;
	}

    //if the file was not found,
    //load the error page
    if (url == null) {
      if (verbose) log(new StringBuffer(filename).append(" not found. Loading error page...").toString());

      //Ensure that the error page is in the translation/windowHTML directory of the library requested
      if (error_page != null && !error_page.equals("") && path.length > 3) {

        // The error page is taken from the same document base, release and language as the
        // request.
        url = findFile(tokenizePath(new StringBuffer("/").append(path[0]).append("/").append(path[1]).append("/").append(path[2])
	              .append("/").append(error_page).toString()));
        String content_type = server.getMimeType(filename);

        // Try to open the error page and send it to the user.
        if (url != null && (content_type == null || !content_type.toLowerCase().equals("text/xml"))) {

          BufferedInputStream in = new BufferedInputStream(url.openStream());

          if (in.available()>0) {

            // write the HTML file to the output stream so that it is
            // displayed on the web page.
            res.setContentType("text/html;");
            BufferedOutputStream out = new BufferedOutputStream(res.getOutputStream());

            byte[] bytes = new byte[BUFFER_SIZE];
            int bytes_read;

            // Each chunk is flushed as it is copied in blocks of BUFFER_SIZE bytes.
            while ((bytes_read = in.read(bytes)) > 0) {
                out.write(bytes, 0, bytes_read);
                out.flush();
            }

            out.close();
          }

          in.close();
        }

        // if error page not found or xml request, return error 404.
        else res.sendError(HttpServletResponse.SC_NOT_FOUND);
      }

      // else return error 404.
      else res.sendError(HttpServletResponse.SC_NOT_FOUND);
    }

    // if InternetRedirect required, forward to redirect URL.
    else if (!url.toString().startsWith(code_base) && !url.toString().startsWith(cd_base) &&
              !url.toString().startsWith("jar:")) {

      if (verbose) log(new StringBuffer("forwarding to redirect URL: ").append(url).toString());

      // A URL under neither code_base nor cd_base and not a jar: entry can only come from a lookup
      // redirect or INTERNET_BASE, so the client is sent there instead of being served the bytes.
      res.sendRedirect(url.toString());
    }

    // else send file to user.
    else {
      if (verbose) log(new StringBuffer("checkURL returns: ").append(url).toString());

      BufferedInputStream in = new BufferedInputStream(url.openStream());

      if (in.available()>0) {
        // For a jar: URL the file part ends with the zip entry name, so the entry's extension
        // picks the type.
        String content_type = server.getMimeType(url.getFile());

        if(content_type == null)
          content_type = "text/html;";

        if (verbose) log(new StringBuffer("content-type: ").append(content_type).toString());

        res.setContentType(content_type);
        BufferedOutputStream out = new BufferedOutputStream(res.getOutputStream());

        byte[] bytes = new byte[BUFFER_SIZE];
        int bytes_read;

        while ((bytes_read = in.read(bytes)) > 0) {
          out.write(bytes, 0, bytes_read);
          out.flush();
        }

        out.close();
      }

      in.close();
    }
  }

  /**
   * Handle POST requests
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {
    doGet(req, res);
  }

  /**
   * Get lookup table from Hashtable.
   */
  private synchronized Hashtable getLookupTable(String release, String language) {
    // Tables are cached per release and language. The method is synchronized because all request
    // threads share lookup_tables.
    Hashtable lookup_table = (Hashtable)lookup_tables.get(release+"/"+language);

    if (lookup_table == null && lookup_file != null) {
      lookup_table = new Hashtable();

      try {
        InputStream lookup_stream = null;

        //if language is CDLink, then look for the lookup file under CD_DIR
        //if language is different, look for the lookup file under the release/lang directory.
        if (language.equalsIgnoreCase("cdlink")) {
          // cdlink tables live directly under CD_DIR, not under a release and language folder.
          URL temp_url = new URL(cd_base+lookup_file);
          lookup_stream = temp_url.openStream();
        }
        else {
          URL temp_url = new URL(code_base+release+"/"+language+"/"+lookup_file);
          lookup_stream = temp_url.openStream();
        }

        //load the hashtable with the lookup table.
        BufferedReader br = new BufferedReader(new InputStreamReader(lookup_stream, "iso-8859-1"));
        String line="";
        while ((line = br.readLine()) != null) {
          // Lines are split at the first '|'; lines without one are skipped. Keys are lowercased
          // to match the lowercased request parts, and a later duplicate key replaces an earlier
          // one.
          int index = line.indexOf("|");
          if(index!=-1) {
            String original_file = line.substring(0,index).toLowerCase().trim();
            String redirect_file = line.substring(index+1).trim();
            lookup_table.put(original_file, redirect_file);
          }
        }

        br.close();

        log(new StringBuffer("Lookup file loaded: ").append(release).append("/").append(language).append("/").append(lookup_file).toString());
      }
      catch (Exception e) {
        log(new StringBuffer("Unable to load lookup_file: ").append(release).append("/").append(language).append("/").append(lookup_file).append(": ").append(e).toString());
      }

      // Cached even when loading failed, so a missing or unreadable lookup file is tried only once
      // and then acts as an empty table.
      lookup_tables.put(release+"/"+language, lookup_table);
    }

    return lookup_table;
  }

  /**
   * Destroy the servlet.
   */
  public void destroy() { }

  /**
   * Check to see if file exists.
   * If lookup file is present, check to see if the name is redirected
   */
  private URL findFile(String[] path) {
    URL return_url = null;
    // path may be replaced by the tokenized redirect below, so the request as given is kept for
    // the fallback at the end.
    String[] old_path = path;

    //if lookup_file specified and VRMF and lang are present then check in xref file for new file name
    if (path.length > 3 && lookup_file != null) {
      Hashtable lookup_table = getLookupTable(path[1], path[2]);

      //length of path == 4 --- /<document base>/<vrmf>/<language>/<one path/file>
      //length of path == 5 --- /<document base>/<vrmf>/<language>/<two paths/file>/
      //length of path >= 6 --- /<document base>/<vrmf>/<language>/<three paths/file>/
      String new_filename = "";
      // For six or more parts path[5] already holds the rest of the path, so the key covers the
      // whole remainder after the language.
      if(path.length == 4) //one path/filename
        new_filename = (String)lookup_table.get(path[3].toLowerCase());
      else if(path.length == 5) //two paths/filename
        new_filename = (String)lookup_table.get((path[3]+"/"+path[4]).toLowerCase());
      else //three paths/filename
        new_filename = (String)lookup_table.get((path[3]+"/"+path[4]+"/"+path[5]).toLowerCase());

      if(new_filename != null && !new_filename.equals("")) {
		//Sometimes a "filename" is actually a URL.  Need to check for that.
		if (verbose) log(new StringBuffer("Redirect file found. Trying: ").append(new_filename).toString());

		try {
			// Only used to tell an absolute URL from a relative name; a relative name throws here
			// and is handled in the catch block as a path under the same release and language.
			new URL(new_filename); //if no exception, then new_filename is an absolute URL

			return_url = checkInternetURL(new_filename);

			// If an absolute redirect cannot be reached, the relative branch is not tried; control
			// falls through to the original filename.
			if(return_url != null) {
				if (verbose) log(new StringBuffer("filename changed to :").append(return_url.toString()).toString());
				return return_url;
			}
		}
		catch (Exception e) { //For relative URL exception is thrown by the URL constructor so we want to drop out and look for relative path.
		  	//Prepend document base, release and language to redirect_file
		  	new_filename=path[0]+"/"+path[1]+"/"+path[2]+"/"+new_filename;

		  	//Tokenize new path
		  	path = tokenizePath(new_filename);

		  	//Convert new filename back to array of parts
		  	//to be passed to check functions.
		  	return_url = checkURL(arrayToFilename(path));

		  	// Lookup order for a name: plain file, then an entry in a zip named after its folder,
		  	// then INTERNET_BASE if it is set.
		  	if (return_url == null) {
		    	return_url = checkURL(arrayToZipFile(path));
				if (return_url == null && internet_base != null)
			  		return_url = checkInternetURL(arrayToInternetFile(path));
		  	}

          	if (verbose && return_url != null) log(new StringBuffer("redirect file found: ").append(new_filename).toString());
          	else if (verbose) log(new StringBuffer("redirect file not found: ").append(new_filename).append(". Using original filename.").toString());
		}
      }
    }

    if (return_url == null) {

      //read the original path and filename back into path[].
      path = old_path;

	  return_url = checkURL(arrayToFilename(path));

      if (return_url == null) {
	    return_url = checkURL(arrayToZipFile(path));
		if (return_url == null && internet_base != null)
	      return_url = checkInternetURL(arrayToInternetFile(path));
      }
    }

	return return_url;
  }

  /**
   * Check to see if file exists on local machine.
   */
  private URL checkURL(String url_string) {
    //try opening URL. If it fails, return null.
    if (url_string != null && !url_string.equals("")) {
      try {
        URL url = new URL(url_string);
        // Existence is tested by opening and closing a stream; any failure means not found.
        InputStream stream = url.openStream();
        stream.close();
        return url;
      }
      catch (Exception e) {
        if (verbose) log(new StringBuffer("check_url failure: ").append(e).toString());
      }
    }

    return null;
  }

  /**
   * Check to see if file exists on Internet.
   * Returns the URL if the HTTP response code is 200, 202 or 302, otherwise null.
   */
  private URL checkInternetURL(String url_string) {
    //try opening URL. If it fails, return null.
    if (url_string != null && !url_string.equals("")) {
      try {

        URL url = new URL(url_string);
        // A non-HTTP URL fails this cast, and the exception is caught and gives null.
        HttpURLConnection con = (HttpURLConnection)url.openConnection();

        int response_code = con.getResponseCode();

        // Only 200, 202 and 302 count as found.
        if (response_code == HttpURLConnection.HTTP_ACCEPTED ||
            response_code == HttpURLConnection.HTTP_OK ||
            response_code == HttpURLConnection.HTTP_MOVED_TEMP)
          return url;
        else if (verbose) log(new StringBuffer("checkInternetURL failed. rc=").append(response_code).toString());
      }
      catch (Exception e) {
        if (verbose) log(new StringBuffer("checkInternetURL failure: ").append(e).toString());
      }
    }

    return null;
  }

  /**
   * Check whether any (decoded) segment of the requested path refers to a parent directory.
   */
  static boolean containsParentSegment(String filename) {
    StringTokenizer st = new StringTokenizer(filename, "/");
    while (st.hasMoreTokens()) {
      String segment;
      // Each segment is decoded first, so an encoded form such as %2e%2e is caught too; a segment
      // whose escapes cannot be decoded counts as unsafe and rejects the request.
      try { segment = URLDecoder.decode(st.nextToken(), "UTF-8"); }
      catch (Exception e) { return true; }
      // A decoded segment may itself hold '/' or '\', so it is split again on both before each
      // part is compared with "..".
      StringTokenizer parts = new StringTokenizer(segment, "/\\");
      while (parts.hasMoreTokens()) {
        if (parts.nextToken().trim().equals("..")) return true;
      }
    }
    return false;
  }

  /**
   * Check whether a request parameter names one folder: no separator, not the parent directory.
   */
  static boolean isPlainSegment(String name) {
    // Rejects any '/' or '\' and a name that is ".." after trimming.
    return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.trim().equals("..");
  }

  /**
   * Tokenize the incoming request from the client
   */
  private String[] tokenizePath(String filename) {
    StringTokenizer st = new StringTokenizer(filename, "/");

    //filename is in format http://server/<document base>/<release>/<language>/<files>
    int path_count = st.countTokens();
    String[] path;

    //if path_count==1, then only root (WELCOME_PAGE) was requested.
    //path[0] = <document base>
    //path[1] = WELCOME_PAGE (index.htm by default)
    if (path_count == 1) {
      path = new String[2];
      path[0] = st.nextToken();
      path[1] = welcome_page;
    }

    //if path_count > 5, then there are six elements in the path
    //path[0] = <document base>
    //path[1] = <vrmf>
    //path[2] = <language>
    //path[3] = <path>
    //path[4] = <path>
    //path[5] = <path>/<path>/<path>...
    else {

      // A request of "/" gives zero tokens and so an empty array, which every later builder turns
      // into "".
      if (path_count <= 5) path = new String[path_count];
      else {
        path = new String[6];
        path[5] = "";
      }

      // The first six tokens go straight into the array, overwriting the "" at path[5]; later
      // tokens are joined onto path[5]. Example: "/doc/v1/en/a/b/c/d.htm" gives [doc, v1, en, a,
      // b, "c/d.htm"].
      for (int i=0;i<(path_count);i++) {
        if (i<6) path[i] = st.nextToken();
        else path[5] += "/" + st.nextToken();
      }
    }

    return path;
  }

  /**
   * Convert the path array back into a filename to pass to the check function.
   */
  private String arrayToFilename(String[] path) {
    String filename = "";

    //create filename based on the file path requested. If language is cdlink, then filename
    //should point to the CD_DIR variable

    //<machinename>/<docbase>/<vrmf>/<language>/<paths>/<file>
    if (path.length > 3 && path[2].equalsIgnoreCase("cdlink")) {
      // cdlink drops the document base, release and language and resolves the rest under cd_base.
      for (int i=3;i<path.length;i++) filename += path[i] + "/";
      if (!filename.equals("")) filename = cd_base + filename.substring(0,filename.length()-1);
    }
    else {
      // path[0] is dropped. Example: [doc, v1, en, a.htm] gives code_base + "v1/en/a.htm".
      for (int i=1;i<path.length;i++) filename += path[i] + "/";
      if (!filename.equals("")) filename = code_base + filename.substring(0,filename.length()-1);
    }

    if (verbose) log(new StringBuffer("file: ").append(filename).toString());

    return filename;
  }

  /**
   * Convert the path array into a URL of an entry in a zip file.
   */
  public String arrayToZipFile(String[] path) {
    String filename = "";

    if (path.length == 5) {

      if (path[2].equalsIgnoreCase("cdlink")) {
        // Example: [doc, v1, en, dir, page.htm] gives jar:<code_base>v1/en/dir/dir.zip!/page.htm.
        // For fewer than five parts the result is "", which checkURL treats as not found.
        filename = "jar:"+cd_base+path[3]+"/"+path[3]+".zip!/"+path[4];
      }
      else {
        filename = "jar:"+code_base+path[1]+"/"+path[2]+"/"+path[3]+"/"+path[3]+".zip!/"+path[4];
      }
    }
    else if (path.length > 5) {

      if (path[2].equalsIgnoreCase("cdlink")) {
        // With six or more parts the zip is named after path[4] and path[5] is the entry inside
        // it.
        filename = "jar:"+cd_base+path[3]+"/"+path[4]+"/"+path[4]+".zip!/"+path[5];
      }
      else {
        filename = "jar:"+code_base+path[1]+"/"+path[2]+"/"+path[3]+"/"+path[4]+"/"+path[4]+".zip!/"+path[5];
      }
    }

    if (verbose) log(new StringBuffer("zip_file: ").append(filename).toString());

    return filename;
  }

  /**
   * Convert incoming client request back into an Internet URL.
   */
  public String arrayToInternetFile(String[] path) {
    String filename = "";

    // Same layout as arrayToFilename, but under INTERNET_BASE; only called when that parameter is
    // set.
    for (int i=1;i<path.length;i++) filename += path[i] + "/";
    if (!filename.equals("")) filename = internet_base + filename.substring(0,filename.length()-1);

    if (verbose) log(new StringBuffer("internet file: ").append(filename).toString());

    return filename;
  }
}
