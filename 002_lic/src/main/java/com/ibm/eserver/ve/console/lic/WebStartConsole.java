package com.ibm.eserver.ve.console.lic;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

/**
 * The WebStartConsole abstract class is used to launch a client side console via Java Web Start.
 * <p>This abstract class provides functionality and instance methods common to all WebStart consoles.
 * Subclasses supply the main jnlp name through getMainJnlpName() and the values substituted into
 * the jnlp file through getJnlpFormatObjects().  prepareToLaunch() writes the formatted jnlp file
 * to the temporary directory, and getLaunchDirective() builds the javaws command that launches it.
 */
public abstract class WebStartConsole extends ClientConsole {
	

   /** Instance reference to the active logger.*/
   private static Logger m_logger = 
      Logger.getLogger(WebStartConsole.class.getName());

   
   private static final String PROTECTED_BY_COPYRIGHT = "(C) Copyright Example Systems 2005";
	
   /** reference to the name of the constructed .jnlp passed to javaws. */
   private String m_jnlpFileName = null;
	
   
	
   /**
    * WebStartConsole constructor.
    *
    * @param command the 'ExternalTaskCommand' object.
    */
   public WebStartConsole(ExternalTaskCommand command) {
      super(command);
   }
   
   
	
   /**
    * Return the name of the main jnlp name for ths console.
    *
    * @return String containing the name of the main .jnlp file for the console.
    *                The extension ".jnlp" is appended when missing.
    */
   public abstract String getMainJnlpName();
	
   
	
   /**
    * Subclasses return an array of objects to pass to MessageFormat during jnlp formatting processing.
    * 
    * @return array of Objects to pass to MessageFormat.format(), corresponding to the indexes in the jnlp file.
    * @exception ClientConsoleException if an error was encountered retrieving any required information.
    */
   public abstract Object[] getJnlpFormatObjects() throws ClientConsoleException;
	

	
   /**
    * Get the code base URL from the local JWS.
    * @return return the codebase local URL as a String, or null if the Java Web Start
    *         BasicService cannot be retrieved.
    */
   public String getCodebase() {
      String codebase = null;
	   
      try {
         BasicService bs = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");		
         codebase = bs.getCodeBase().toString() + "/lib";
      }
      catch(UnavailableServiceException use) {
         // Outside Java Web Start the service lookup fails, and null is returned after logging.
         m_logger.log(Level.SEVERE, "UnavailableServiceException caught in " +
                   "Utilities.getService: " + use);
      }
	   
      return codebase;
   }
	

	
   /**
    * Formats the main jnlp file into the temporary directory, named after the
    * main jnlp name and the server name.
    * @exception ClientConsoleException if an error was encountered retrieving either 
    *            the main jnlp file contents or its format objects.
    */
   protected void prepareToLaunch() throws ClientConsoleException {
		
		// No separator is inserted, so the tmp dir must end with one: "/tmp/" + "hmc" + "_" +
		// "srv1" + ".jnlp" gives "/tmp/hmc_srv1.jnlp".
		StringBuffer nameBuf = new StringBuffer();
		nameBuf.append(LicUtils.getTmpDir());
		nameBuf.append(getMainJnlpName());
		nameBuf.append("_");
		nameBuf.append(taskCommand.getPropertyIfExists(ConsoleConstants.SERVER_NAME_KEY));
		nameBuf.append(".jnlp");
		m_jnlpFileName = nameBuf.toString();
		
		// The template is looked up by the main name alone, while the output file is per server.
		formatJnlpFile(getMainJnlpName(), m_jnlpFileName);
   }
	
		
		
   /**
    * Format the jnlp file passed in by substituting the format objects, and write the result.
    * @param jnlpName complete name of jnlp.
    * @param name name of the jnlp file to write.
    * @exception ClientConsoleException if an error was encountered reading the jnlp,
    *            retrieving the format objects or writing the file.
    */
   protected void formatJnlpFile(String jnlpName, String name) throws ClientConsoleException {
      // The template is the pattern and the subclass array the arguments, so "{0}" takes element
      // 0; braces and apostrophes meant literally must be quoted in the jnlp.
      String jnlpStr = MessageFormat.format(getJnlpContents(jnlpName), getJnlpFormatObjects());
		
      // The writer is closed on both paths; a write failure is logged, then rethrown as a
      // ClientConsoleException.
      try (FileWriter fw = new FileWriter(name)) {
         fw.write(jnlpStr);
      }
      catch(IOException ioe) {
         m_logger.log(Level.SEVERE, "IOException writing file: " + ioe.getMessage(), ioe);
         throw new ClientConsoleException(ioe);
      }			
   }
	
		
	
   /**
    * Get the contents of the jnlp resource supplied in jnlpName from the context class loader.
    * @param jnlpName the name of the jnlp to retrieve contents for.
    * @return a String containing the contents of the jnlp.
    * @exception ClientConsoleException if an error was encountered retrieving the contents.
    */
   protected String getJnlpContents(String jnlpName) throws ClientConsoleException {
      // "hmc" becomes "hmc.jnlp"; a name already ending in ".jnlp" is left unchanged.
      if(!jnlpName.endsWith(".jnlp"))
         jnlpName += ".jnlp";
		
      ReadableByteChannel rbc = Channels.newChannel(
                                   Thread.currentThread().getContextClassLoader().getResourceAsStream(jnlpName)); 
      StringBuffer contents = new StringBuffer();
		
      try (rbc) {
         while(true) {
            ByteBuffer buffer = ByteBuffer.allocate(1024);
            int read = rbc.read(buffer);
				
            if(read == -1)
               break;
            // Only the bytes actually read are decoded, so a final short chunk adds no trailing
            // zero bytes.
            String str = new String(buffer.array(), 0, read);
			
            contents.append(str);
            buffer.clear();
         }
      }
      catch(java.io.IOException ioe) {
         throw new ClientConsoleException(ioe);
      }
		
      return contents.toString();
   }


	
   /**
    * Return the directive used to launch the generated jnlp file.
    * The jnlp file name replaces '%1' in the javaws directive, or is appended after a space
    * when '%1' is absent.
    * @return the javaws string directive, to use as the 1st arg to Runtime.exec().
    */
   public String getLaunchDirective() {
      // prepareToLaunch() must run first; until then m_jnlpFileName is null and the text "null" is
      // appended.
      String baseStr = getJnlpDirective();
      StringBuffer command = new StringBuffer();
		
      // First check for the presence of the '%1' placeholder
      int index = baseStr.indexOf("%1");
      if(index < 0) {
         // Ok, didn't see it so append with spaces.
         m_logger.info("no %1 found in registry string");
         command.append(baseStr);
         command.append(" ");
         command.append(m_jnlpFileName);
      }
      else
         // Replace each "%1" occurrence with the jnlp file name.
         command.append(baseStr.replace("%1", m_jnlpFileName));
			
      return command.toString();				
   }
	
	
	
   /**
    * Return the javaws directive to use as 1st arg to Runtime.exec().
    * @return absolute path of the javaws executable under java.home, or its bare name, run from the PATH,
    *         if it is not found there.
    */
   private String getJnlpDirective() {
      final String javaHome = "java.home";		
      String javaHomeStr = System.getProperty(javaHome);
      // Searched in this order: java.home/javaws is tried before java.home/bin, and the first
      // existing executable wins.
      String[] opts = {"javaws", "bin"};
      String javawsExe = LicUtils.getOSType() == LicUtils.WINDOWS_OS
            ? "javaws.exe" : "javaws";
      String javaws = javawsExe;
      
      // Without the trailing separator, "/opt/jre" would run into "javaws" as "/opt/jrejavaws".
      if(!javaHomeStr.endsWith(File.separator))
         javaHomeStr += File.separator;
      
      for(int j = 0; j < opts.length; j++) {
         File jEx = new File(javaHomeStr + opts[j] + File.separator + javawsExe);
			
         if(jEx.exists()) {
            javaws = jEx.getAbsolutePath();
            break;
         }
      }
      
      // If neither location exists, the bare executable name is returned and resolved through the
      // PATH at launch.
      return javaws;
   }


	
   /**
    * WebStart consoles are launched indirectly.
    * @return true always.
    */
   public boolean isIndirectLaunch() {
      return true;
   }



   /**
    * Return the fully qualified connections file name and complete path. For WebStart consoles, we construct this
    * from the home directory, the main jnlp name and the server name.
    * @return the connections file name.
    */
   public String getConnectionFileName() {
      // This uses the same main-name and server-name pair as the jnlp file, but the home directory
      // and the connection extension; the home dir needs a trailing separator.
      StringBuffer retStr = new StringBuffer(LicUtils.getHomeDir());

      retStr.append(getMainJnlpName());
      retStr.append("_");
      retStr.append(taskCommand.getPropertyIfExists(ConsoleConstants.SERVER_NAME_KEY));
      retStr.append(ConsoleConstants.CONNECTION_FILE_EXTENSION);

      return retStr.toString();
   }


   
   /**
    * WebStart consoles are always treated as installed.
    * @return TRUE always.
    */
   public boolean isInstalled() {
      return true;
   }

}
