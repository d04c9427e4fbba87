/*
 * Builds a redirect to /context/release/lang/index_file with the file name as the query string.
 * Defaults are release HW, lang the JVM's default locale, file info/icmain.htm and index file
 * index.htm.
 */
package com.ibm.eserver.ic.server;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Redirects to the Information Center index page for the requested release
 * and language, passing the requested file name as the query string.
 */
public class StartInfoCenter extends HttpServlet{
	private String default_locale;

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// Captured once at init, e.g. "en_US", and used whenever no lang parameter is given.
		default_locale = Locale.getDefault().toString();
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) 
			throws ServletException, IOException {
		String release = req.getParameter("release");
		if (release == null || release.length() == 0) 
			release = "HW";
		String lang = req.getParameter("lang");
		if (lang == null || lang.length() == 0) 
			lang = default_locale;
		// release and language are folders of this context, never another host
		if (!FileServer.isPlainSegment(release) || !FileServer.isPlainSegment(lang)) {
			// Invalid release or lang values end with 404 before they reach the redirect URL.
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String filename = req.getParameter("filename");
		if (filename == null || filename.length() == 0)
			filename = "info/icmain.htm";
		if (!filename.equals("")) {
   		// Names are made to start with info: "/info/a.htm" becomes "info/a.htm" and "a.htm"
   		// becomes "info/a.htm".
   		if (filename.startsWith("/info"))
      			filename = filename.substring(1);
   		else if (!filename.startsWith("info"))
      			filename = "info/" + filename;
		}
		String index_file = req.getParameter("index_file");
		if (index_file == null || index_file.length() == 0)
			index_file = "index.htm";

		String context = req.getContextPath();
		// With context /ic, the defaults and locale en_US, this gives
		// /ic/HW/en_US/index.htm?info/icmain.htm.
		String redirect = context + "/" + release + "/" + lang + "/" + index_file + "?" + filename;
		log("redirect: " + redirect);
		res.sendRedirect(redirect); 
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) 
			throws ServletException, IOException {
		// POST parameters take the same path as GET.
		doGet(req, res);
	}
}
