package com.ibm.eserver.zos.racf.nls;

import com.ibm.eserver.zos.racf.util.IRRConstants;
import com.ibm.eserver.zos.racf.util.IRRUtil;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Class 'IRRNLS' provides simplified access to NLS messages for common
 * functions in the IRR classes.
 *
 * A simple way to use this function is to create an instance of this class
 * and use the <code>getText</code> methods. This will provide the
 * translated text of the specified NLS message key with the additional
 * arguments added at run time.
 *
 * <br />
 * <br />
 * To create and use the 'IRRNLS' class:
 * <br />
 *
 * <pre>
 * IRRNLS nls = new IRRNLS("com.ibm.racf.helper.messages");
 * String error_msg = nls.getText("nls.message_key");
 * </pre>
 *
 * <br />
 */

public class IRRNLS
{

	// Resource bundle containing translated text for messages
	private ResourceBundle bundle;

	// Name of the resource bundle in use
	private String bundleName;

	// ------------------------------------------------------------------------
	// CLASS CONSTANTS
	// ------------------------------------------------------------------------

	// Current build level
	private static final String SCCSID = "@(#)78  1.2 saf/src/com/ibm/eserver/zos/racf/nls/IRRNLS.java, saf, hbb7740 07/03/15 17:17:30";

	// Copyright information
	private static final String COPYRIGHT = "IBM Confidential\n"
			+ "Object Code Only Source Materials\n"
			+ "5694-A01\n"
			+ "(c) Copyright IBM Corp. 2005,2008\n"
			+ "The source code for this program is not published or otherwise divested\n"
			+ "of its trade secrets, irrespective of what has been deposited with the\n"
			+ "U.S. Copyright Office.\n";

	// Class name used for logging
	private static final String CNAME = IRRNLS.class.getName();
	private static final String APARNUM = "HBB7750";


	// Trace identifier
	private static Logger trc = Logger.getLogger(CNAME,
			IRRConstants.RACF_TRACE_BUNDLE_NAME);

	// Debug mode flag
	private static final boolean DEBUG = IRRUtil.getDebugMode(CNAME);

	// ------------------------------------------------------------------------
	// CONSTRUCTORS
	// ------------------------------------------------------------------------

	/**
	 *
	 * Simple 'IRRNLS' constructor.
	 *
	 */

	public IRRNLS()
	{

		// No resource bundle is loaded here, so the getText methods will
		// throw an IllegalStateException on an instance built this way.

	}

	/**
	 *
	 * Simple 'IRRNLS' constructor, takes the name of the NLS message
	 * resource bundle.
	 *
	 * @param bundleName
	 *            Name of the message resource bundle to use
	 *
	 */

	public IRRNLS(String bundleName) throws MissingResourceException
	{

		// The name is kept for the missing-key trace message in getText.
		this.bundleName = bundleName;

		// Attempt to load the bundle
		try
		{

			// getBundle uses the default locale. Any failure here, including a null name, reaches
			// the caller only as MissingResourceException.
			bundle = ResourceBundle.getBundle(bundleName);

		}
		catch (Exception e)
		{

			// Log (at debug) that the bundle load failed and bubble up the error
			// message.

			trc
					.logp(Level.FINER, CNAME, "constructor-1",
							"nls.i001_unable_to_load_bundle", bundleName);

			// Set bundle to null (so we can tell its busted) and throw a
			// new MissingResourceException back to the caller.
			bundle = null;
			// The empty key argument marks a failure of the whole bundle rather than of one key.
			MissingResourceException mre = new MissingResourceException(
					"Cannot load " + bundleName + " resource bundle",
					bundleName, "");
			trc.throwing(CNAME, "constructor-1", mre);
			throw mre;

		}

	}

	// ------------------------------------------------------------------------
	// INVOCATION OF THE NLS MESSAGE API
	// ------------------------------------------------------------------------

	/**
	 * Public API, provides the translated text value of the specified message
	 * key.
	 *
	 * @param key
	 *            NLS message key
	 * @return Translated message text
	 */

	public String getText(String key)
	{

		// Pass it on
		return getText(key, (Object[]) null);

	}

	/**
	 * Public API, provides the translated text value of the specified message
	 * key with the additional integer argument.
	 *
	 * @param key
	 *            NLS message key
	 * @param arg0
	 *            Integer argument to template
	 * @return Translated message text
	 */

	public String getText(String key, int arg0)
	{

		// Add the integer value to the message substitution array if present
		// and dispatch the request
		return getText(key, new Integer(arg0));

	}

	/**
	 * Public API, provides the translated text value of the specified message
	 * key with the additional boolean argument.
	 *
	 * @param key
	 *            NLS message key
	 * @param arg0
	 *            Boolean argument to template
	 * @return Translated message text
	 */

	public String getText(String key, boolean arg0)
	{

		// Add the boolean value to the message substitution array if present
		// and dispatch the request
		return getText(key, Boolean.valueOf(arg0));

	}

	/**
	 * Public API, provides the translated text value of the specified message
	 * key with the additional byte argument.
	 *
	 * @param key
	 *            NLS message key
	 * @param arg0
	 *            Byte argument to template
	 * @return Translated message text
	 */

	public String getText(String key, byte arg0)
	{

		// Add the byte value to the message substitution array if present
		// and dispatch the request
		return getText(key, new Byte(arg0));

	}

	/**
	 * Public API, provides the translated text value of the specified message
	 * key with the additional object argument.
	 *
	 * @param key
	 *            NLS message key
	 * @param arg0
	 *            Object argument to template
	 * @return Translated message text
	 */

	public String getText(String key, Object arg0)
	{

		// Wrap the single argument in a substitution array
		Object[] args = { arg0 };

		// Pass it on
		return getText(key, args);

	}

	/**
	 * Public API, provides the translated text value of the specified message
	 * key with the additional argument list.
	 *
	 * @param key
	 *            NLS message key
	 * @param args
	 *            Arguments to the message template (can be null)
	 * @return Translated message text
	 */

	public String getText(String key, Object[] args) throws IllegalStateException
	{

		// Non static working variables
		String txt;
		StringBuffer sbuf = new StringBuffer();

		// Log we are here
		if (DEBUG)
		{
			trc.entering(CNAME, "getText", key);
		} // if

		// If no resource bundle has been loaded then there is nothing to
		// look the key up in.
		if (bundle == null)
		{

			// Only an instance built with the no-argument constructor gets here, since the other
			// constructor throws instead of leaving bundle null.
			IllegalStateException iae = new IllegalStateException(
					"Resource bundle not provided");
			trc.throwing(CNAME, "getText", iae);
			throw iae;

		} // if

		// Pull up the message key from the specified message resource bundle.
		//
		// If the key cannot be found, the key itself is used as the message
		// text, followed by a placeholder for each argument present.
		try
		{

			sbuf.append(bundle.getString(key));

		}

		catch (MissingResourceException e)
		{

			// The guard avoids building the parameter array when FINER tracing is off.
			if (trc.isLoggable(Level.FINER))
			{
				trc.logp(Level.FINER, CNAME, "getText",
						"nls.i002_unable_to_find_key",
						new String[] { key, bundleName });
			}

			// A missing key still yields readable text, e.g. key "a.b" with two arguments becomes
			// "a.b {0} {1}" and then "a.b x y".
			sbuf.append(key);
			if (args != null)

			{

				for (int argidx = 0; argidx < args.length; argidx++)
				{

					sbuf.append(" {").append(argidx).append("}");

				} // for

			} // if

		} // catch

		// Now that we have the key message, apply the variables as needed
		//
		// Don't apply the variables if the argument list is provided as a null
		// Just return the key contents without any further substitution.
		if (args != null)
		{

			// MessageFormat treats braces as placeholders, and a single apostrophe opens a quoted
			// section. Bundle text meant for arguments must double its apostrophes, e.g. "can't
			// {0}" formats as "cant {0}". A single null argument is rendered as "null".
			txt = MessageFormat.format(sbuf.toString(), args);

		}
		else
		{

			// With a null argument array the text is returned as is, so braces and apostrophes
			// stay literal.
			txt = sbuf.toString();

		} // else

		// Return the generated message
		if (DEBUG)
		{
			trc.exiting(CNAME, "getText", txt);
		}
		return txt;

	}
}
// IRRNLS
