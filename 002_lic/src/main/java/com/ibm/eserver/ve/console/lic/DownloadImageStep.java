/*
 * Copies a named file from a codebase URL into the temporary directory, reporting progress through
 * the inherited Step status. The constructor builds the source URL and initial status; run streams
 * the content in 10 KB chunks and ends by marking the step complete or failed.
 */
package com.ibm.eserver.ve.console.lic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DownloadImageStep extends Step 
{
	/** Source from which to download. */
	private String m_source;
	
	/** Name of file being loaded. */
	private String m_filename;
	
	/** Logger instance for steps stored in this package */
	private Logger m_logger = Logger.getLogger(DownloadImageStep.class.getName());
	
	public DownloadImageStep(String sourceCodebase, String filename)
	{
		if (sourceCodebase.endsWith("/"))
		{
			m_source = sourceCodebase + filename;
		}
		else
		{
			m_source = sourceCodebase + "/" + filename;
		}
		m_filename = filename;
		setStatus(getDescription());
	}
	
	public void run()
	{
		m_logger.info("Starting to download " + m_filename + " from " + m_source);
		byte[] buffer = new byte[10240];
		try
		{
			URL url = new URL(m_source);
			long totalLength;
			InputStream is;
			// For file URLs the size comes from the file itself; otherwise it is the reported
			// content length, which is -1 when unknown.
			if (url.getProtocol().equals("file"))
			{
				File file = new File(url.getFile());
				totalLength = file.length();
				is = new FileInputStream(file);
			}
			else
			{
				URLConnection connection = url.openConnection();
				totalLength = connection.getContentLength();
				is = connection.getInputStream();
			}
			File tempFile = new File(LicUtils.getTmpDir() + m_filename);
			// The copy is removed when the JVM exits.
			tempFile.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(tempFile);
			long loadedLen = 0;
			int count = 0;
			// Checking isFailed before each read lets a failure set elsewhere stop the copy early.
			while ((!isFailed()) && ((count = is.read(buffer)) >= 0))
			{
				loadedLen += count;
				fos.write(buffer, 0, count);
				// For example, 5120 of 20480 bytes gives 25 percent.
				setPercentDone((int)(loadedLen * 100 / totalLength));
				setStatus(MessageFormat.format(
					LicUtils.getString(LicResources.DOWNLOAD_STEP_STATUS),
					LicUtils.getStorageUnit(loadedLen),
					LicUtils.getStorageUnit(totalLength)));
			}
			if (!isFailed())
			{
				setComplete();
			}
			is.close();
			fos.close();
			m_logger.info("Finished downloading " + tempFile.getAbsolutePath());
		}
		catch (IOException e)
		{
			m_logger.log(
				Level.SEVERE,
				"IOException caught in DownloadImageStep.run(): " + e.getMessage(),
				e);
			setFailed(MessageFormat.format(
				LicUtils.getString(LicResources.DOWNLOAD_STEP_FAILED),
				e.getMessage()));
		}
		
	}

	protected String getDescription() 
	{
		return MessageFormat.format(
			LicUtils.getString(LicResources.DOWNLOAD_STEP_DESC), m_filename);
	}
}
