/*
 * A Swing button labelled ">" that, when pressed, builds a help page URL from its topic and hands
 * it to HMCUtil.launchBrowser. The host comes from the CurrentHMCHost system property, falling
 * back to localhost, and the locale captured at construction becomes a path segment. The colour,
 * font and viewer-activator accessors keep no state, so only the text and the topic affect
 * behaviour.
 */
package com.ibm.eserver.ic;

import com.ibm.websm.hsc.HMCUtil;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JButton;

public class JHShowICPage extends JButton implements ActionListener 
{
	/**
	 * Starts empty, so a press before setTopic yields a URL that ends in a bare "?".
	 */
	private String topic = "";
	public Locale loc;
	// Constructor
	public JHShowICPage() 
	{
		// Read once here, so a later change to the default locale does not change the URL path.
		loc = Locale.getDefault();
		this.setText(">");
        this.setMargin(new Insets(0,0,0,0));
		addActionListener(this);
	}
	
	// methods
	public String getText() 
	{
		return super.getText();
	}
	
	public String getTextColor() 
	{
		return "";
	}
	
	public String getTextFontFamily() 
	{
		return "";
	}
	
	public String getTextFontSize() 
	{
		return "";
	}
	
	public String getTextFontStyle() 
	{
		return "";
	}
	
	public String getTextFontWeight() 
	{
		return "";
	}
	
	public String getTopic() 
	{
		return topic;
	}
	
	public String getViewerActivator() 
	{
		return "";
	}
	
	public void setText(String text)
	{
		super.setText(text);
	}
	
	public void setTextColor(String c) {}
	
	public void setTextFontFamily(String s) {}
	
	public void setTextFontSize(String s) {}
	
	public void setTextFontStyle(String s) {}
	
	public void setTextFontWeight(String s) {}
	
	public void setTopic(String t)
	{
		topic = t;
	}
	
	public void setViewerActivator(String v) {}
	
	public void actionPerformed(ActionEvent ev)
	{
		String server_name = "localhost";
		String current_hostname = System.getProperty("CurrentHMCHost");
		System.out.println("CurrentHMCHost: "+current_hostname);
		if( current_hostname != null && current_hostname.length() != 0 )
        {
            server_name = current_hostname;
        }
		String urlStr = "";
		Component component = (Component)ev.getSource(); 
		if(component instanceof JHShowICPage)
		{
			JHShowICPage selectedButton = (JHShowICPage)component;
			System.out.println(selectedButton.getText()+" selected");
			urlStr = selectedButton.getTopic();
		}
		if (!urlStr.equals(""))
		{
		    // Topic becomes a path starting with "info": "/info/a.htm" becomes "info/a.htm",
		    // "a.htm" becomes "info/a.htm", and "info/a.htm" is left as it is.
		    if( urlStr.startsWith("/info") )
		    {
		        urlStr = urlStr.substring(1);
		    }
		    else
		    {
		        if( !urlStr.startsWith("info") )
		        {
		            urlStr = "info/"+urlStr;
		        }
		    }
		}
	    try
	    {  
	        String helplibNode ="http://"+server_name+":4411/eserver/HW/";
	        String historyURL = helplibNode + loc.toString() + "/index.htm?" + urlStr;
	       
	        System.out.println("launching browser with URL: "+historyURL);
	        HMCUtil.launchBrowser(historyURL);        
	        
	    }
	    catch(Exception e)
	    {
	        // A failure to launch is only printed, and the press otherwise has no effect.
	        e.printStackTrace();
	    }
	}	
}
