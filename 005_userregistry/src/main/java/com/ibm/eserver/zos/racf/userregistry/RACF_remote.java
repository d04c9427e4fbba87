package com.ibm.eserver.zos.racf.userregistry;

public class RACF_remote {
	
	private String connect_url, connect_mode, connect_principal, connect_credentials, connect_suffix;
	
	
	public static final String      sccsid = "@(#)77    1.2  JSec/src/com/ibm/eserver/zos/racf/userregistry/RACF_remote.java, racf.jsec, hrf7740  1/22/07  13:19:02";
	public static final String     COPYRIGHT = " Licensed Materials - Property of IBM, 5694-A01 (C) COPYRIGHT 2007 All Rights "
		    + "Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure "
		    + "restricted by GSA ADP Schedule Contract with IBM Corp.";

	public RACF_remote(String connect_url, String connect_mode, String connect_principal, String connect_credentials,
			          String connect_suffix) {
		super();
		this.connect_url = connect_url;
		this.connect_mode = connect_mode;
		this.connect_principal = connect_principal;
		this.connect_credentials = connect_credentials;
		this.connect_suffix = connect_suffix;
	}

	/**
	 * @return the connect_credentials
	 */
	public String getConnect_credentials() {
		return connect_credentials;
	}

	/**
	 * @param connect_credentials the connect_credentials to set
	 */
	public void setConnect_credentials(String connect_credentials) {
		this.connect_credentials = connect_credentials;
	}

	/**
	 * @return the connect_mode
	 */
	public String getConnect_mode() {
		return connect_mode;
	}

	/**
	 * @param connect_mode the connect_mode to set
	 */
	public void setConnect_mode(String connect_mode) {
		this.connect_mode = connect_mode;
	}

	/**
	 * @return the connect_principal
	 */
	public String getConnect_principal() {
		return connect_principal;
	}

	/**
	 * @param connect_principal the connect_principal to set
	 */
	public void setConnect_principal(String connect_principal) {
		this.connect_principal = connect_principal;
	}

	/**
	 * @return the connect_suffix
	 */
	public String getConnect_suffix() {
		return connect_suffix;
	}

	/**
	 * @param connect_suffix the connect_suffix to set
	 */
	public void setConnect_suffix(String connect_suffix) {
		this.connect_suffix = connect_suffix;
	}

	/**
	 * @return the connect_url
	 */
	public String getConnect_url() {
		return connect_url;
	}

	/**
	 * @param connect_url the connect_url to set
	 */
	public void setConnect_url(String connect_url) {
		this.connect_url = connect_url;
	}

}
