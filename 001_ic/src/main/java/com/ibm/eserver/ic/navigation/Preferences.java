package com.ibm.eserver.ic.navigation;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Holds string preferences and writes them as a cookie that expires two years after construction,
 * in GMT.
 */
public class Preferences {
	private Hashtable preferences;
	private IcClient parent;
	private String expiration_date = "";
	
	/**
	* Constructor that sets the preferences Hashtable and sets the expiration date and time to 2 years from now
	*/
	public Preferences(IcClient parent) {
		this.parent = parent;
		preferences = new Hashtable();
		String [] days = {"Saturday", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday"};
		String [] months = {"January", "Febuary", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.add(Calendar.YEAR, 2);
		StringBuffer buf = new StringBuffer();
		//DAY_OF_WEEK runs from Sunday (1) to Saturday (7), so Saturday wraps to index 0
		buf.append(days[c.get(Calendar.DAY_OF_WEEK) % 7]);
		buf.append(", ");
		buf.append(c.get(Calendar.DAY_OF_MONTH));
		buf.append("-");
		buf.append(months[c.get(Calendar.MONTH)]);
		buf.append("-");
		buf.append(c.get(Calendar.YEAR));
		buf.append(" ");
		// Hour, minute and second are not zero-padded, so 9:05:07 is written as 9:5:7.
		buf.append(c.get(Calendar.HOUR_OF_DAY));
		buf.append(":");
		buf.append(c.get(Calendar.MINUTE));
		buf.append(":");
		buf.append(c.get(Calendar.SECOND));
		buf.append(" GMT");
		expiration_date = buf.toString();
	}
	
	/**
	* Public method that returns the preference associated with the string given.
	*/
	public String getPreference(String name) {
		return (String) preferences.get(name);
	}

	/**
	* Public method that returns the preferences formatted for a cookie.
	*/
	public String getPreferences() {
		String cookie_string = "preferences=";
		Enumeration keys = preferences.keys();
		// Keys and values are walked in two enumerations of the same table and paired by position.
		Enumeration values = preferences.elements();
		while(keys.hasMoreElements()) {
			// Nothing is escaped, so a key or value containing '&', ':' or ';' will not read back
			// the same way.
			cookie_string += "" + keys.nextElement().toString() + ":" + "" + values.nextElement().toString() + "&";
		}
		if(cookie_string.endsWith("&")) {
			cookie_string = cookie_string.substring(0, cookie_string.length() - 1);
		}
		cookie_string += ";";
		cookie_string += "expires=" + expiration_date + ";path=/";
		return cookie_string;
	}
	
	/**
	* Public method that sets a veriable associated with the key given.
	*/
	public void setPreference(String key, String new_preference) {
		// Null keys or values are ignored without error.
		if(preferences != null && key != null && new_preference != null) {
			preferences.remove(key);
			preferences.put(key, new_preference);
		}
	}
	
	/**
	* Public method that replaces the preferences with the key:value pairs parsed from the given cookie string
	*/
	public void setPreferences(String cookie_string) {
		preferences = new Hashtable();
		if(cookie_string != null) {
			// Keeps only what follows the first '='. A string without '=' is used whole. Anything
			// after the last '&' stays in the last value, so a trailing ";expires=..." would end
			// up inside it.
			cookie_string = cookie_string.substring(cookie_string.indexOf("=") + 1);
			StringTokenizer st = new StringTokenizer(cookie_string, "&");
			String [] params_array = new String[st.countTokens()];
			int temp_int = 0;
			while(st.hasMoreTokens()) {
				params_array[temp_int] = st.nextToken();
				temp_int++;
			}
			for(int i = 0; i < params_array.length; i++) {
				// Splits on the first ':', so values may contain ':' but keys may not. Pieces
				// without ':' are dropped, and a later duplicate key overwrites an earlier one.
				temp_int = params_array[i].indexOf(":");
				if(temp_int != -1) {
					preferences.put(params_array[i].substring(0, temp_int), params_array[i].substring(temp_int + 1));
				}
			}
		}
	}
}
