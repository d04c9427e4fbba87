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

/**
 * This step downloads an image into the temporary directory and reports
 * its progress and status messages.
 * 
 *
 */
public class DownloadImageStep extends Step 
{

   private static final String PROTECTED_BY_COPYRIGHT = "(C) Copyright IBM Corp. 2005"; //$NON-NLS-1$
   
   /** 
     * @see Logger
     */
    private Logger m_logger = Logger.getLogger(DownloadImageStep.class.getName());

    
   /**
     * the URL of the file to download
     * 
     */
   private String m_source;

   /**
     * the name of the file to download
     * 
     */
   private String m_filename;



    /** Creates the step for downloading the given file from the given source location. */
   public DownloadImageStep(String taskPath, String file) 
   {      
      if (taskPath.endsWith("/"))
      {
         m_source = taskPath+file;
      }
      else
      {
         m_source = taskPath+"/"+file;
      }

      m_filename = file;
      setStatus(getDescription());
   }


    
    /**
	 * This method reads an image from the source URL and writes it
	 * to the local disk then notifies the caller that the download is
	 * complete.
	 * 
	 * @see java.lang.Runnable#run()
	 */
   public void run() 
   {
      m_logger.info("Starting to download " + m_filename + " from " + m_source);

      try 
      {
         int nRead = 0;
         long nTotal = 0;
         File outfile;
         FileOutputStream fos = null;
         InputStream is = null;
         long fileSize = 0;
         
         URL url = new URL(m_source);
         
         if (url.getProtocol().equals("file"))
         {
            File infile = new File(url.getFile());
            fileSize = infile.length();
            is = new FileInputStream(infile);
         }
         else
         {
            URLConnection connection = url.openConnection();
            fileSize = connection.getContentLength();
            is = connection.getInputStream();         
         }
        
         byte[] buf = new byte[10000];
         
         outfile = new File(LicUtils.getTmpDir()+m_filename);
         outfile.deleteOnExit();
         fos = new FileOutputStream(outfile);
         
         while (!isFailed() && (nRead = is.read(buf)) >= 0) 
         {
            nTotal += nRead;
            fos.write(buf, 0, nRead);
            int ratio = (int) ((nTotal*100)/fileSize);
            setPercentDone(ratio);
            setStatus(MessageFormat.format(LicUtils.getString(LicResources.DOWNLOAD_STEP_STATUS), new Object[] {LicUtils.getStorageUnit(nTotal), LicUtils.getStorageUnit(fileSize)}));
         }

         if  (!isFailed())
         {
            setComplete();
         }
         
        is.close();
        fos.close();
        m_logger.info("Finished downloading "+ outfile.getAbsolutePath());
         

      } catch (IOException ioe) 
      {
         m_logger.log(Level.SEVERE, "IOException caught in DownloadImageStep.run(): " + ioe.getMessage(), ioe);
         setFailed(MessageFormat.format(LicUtils.getString(LicResources.DOWNLOAD_STEP_FAILED), new Object[] { ioe.getMessage() }));
   	 }        
  }
  
   /**
    * Returns the description associated with this DownloadImageStep suitable
    * for displaying to the user.
    * 
    * @return The description of this DownloadImageStep.
    */
	 protected String getDescription() 
	 {
	 	return MessageFormat.format(LicUtils.getString(LicResources.DOWNLOAD_STEP_DESC), new Object[] { m_filename });
	 }
}
