/*
 * Launches a console through Java Web Start: a subclass names a JNLP template resource and
 * supplies the values that fill it. prepareToLaunch reads the template through the context class
 * loader and fills its MessageFormat placeholders. It then writes the result to a per-server file
 * in the temp directory. getLaunchDirective builds a javaws command on that file, so it must run
 * after prepareToLaunch has set the path.
 */
package com.ibm.eserver.ve.console.lic;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

public abstract class WebStartConsole extends ClientConsole
{
    private static Logger m_logger = Logger.getLogger(WebStartConsole.class.getName());

    private static final String PROTECTED_BY_COPYRIGHT =
        "(C) Copyright Example Vendor 2005";

    // Path of the formatted JNLP file, set by prepareToLaunch()
    private String m_jnlpFileName = null;

//-----------------------------------------------------------------------
//-------------------------- Constructors -------------------------------
//-----------------------------------------------------------------------
    public WebStartConsole(ExternalTaskCommand taskCommand)
    {
        super(taskCommand);
    }

//-----------------------------------------------------------------------
//--------------------------- Methods -----------------------------------
//-----------------------------------------------------------------------
    public abstract String getMainJnlpName();

    /**
     * These values replace the template's numbered placeholders in order, so the first element
     * fills {0} and the second fills {1}.
     */
    public abstract Object[] getJnlpFormatObjects() throws ClientConsoleException;

    public String getCodebase()
    {
        String codebase = null;

        try
        {
            // If the BasicService is unavailable, the exception is logged and the method returns
            // null rather than a codebase.
            BasicService service = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
            codebase = service.getCodeBase().toString();
            codebase = codebase + "/lib";
        }
        catch (UnavailableServiceException use)
        {
            m_logger.log(Level.SEVERE, "UnavailableServiceException caught in Utilities.getService: " + use);
        }
        return codebase;
    }

    protected void prepareToLaunch() throws ClientConsoleException
    {
        // Putting the server name in the file name keeps consoles for different servers from
        // overwriting each other's JNLP file.
        m_jnlpFileName = LicUtils.getTmpDir() +
                getMainJnlpName() + "_" + taskCommand.getPropertyIfExists(ConsoleConstants.SERVER_NAME_KEY) + ".jnlp";
        formatJnlpFile(getMainJnlpName(), m_jnlpFileName);
    }

    protected void formatJnlpFile(String jnlpFileName, String outJnlpFilePath) throws ClientConsoleException
    {
        // MessageFormat reads braces as placeholders and single quotes as quoting, so the
        // template's literal text must follow those rules.
        String jnlpText = MessageFormat
            .format(getJnlpContents(jnlpFileName), getJnlpFormatObjects());
        try (FileWriter fw = new FileWriter(outJnlpFilePath))
        {
            fw.write(jnlpText);
        }
        catch (IOException ioe)
        {
            m_logger.log(Level.SEVERE, "IOException writing file: " + ioe.getMessage(), ioe);
            throw new ClientConsoleException(ioe);
        }
    }

    protected String getJnlpContents(String jnlpName) throws ClientConsoleException
    {
        // Names with or without the extension load the same resource, so "main" and "main.jnlp"
        // both resolve to "main.jnlp".
        String jnlpIn = jnlpName.endsWith(".jnlp") ? jnlpName : jnlpName + ".jnlp";
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        InputStream is = cl.getResourceAsStream(jnlpIn);
        ReadableByteChannel channel = Channels.newChannel(is);

        StringBuffer contents = new StringBuffer();

        try (channel)
        {
            int bytesRead = 0;
            ByteBuffer buf = ByteBuffer.allocate(1024);

            // The buffer is read in chunks of up to 1024 bytes. clear() resets it after each pass,
            // so each append decodes only the bytes just read.
            while ((bytesRead = channel.read(buf)) != -1)
            {
                contents.append(new String(buf.array(), 0, bytesRead));
                buf.clear();
            }
        }
        catch(IOException e)
        {
            throw new ClientConsoleException(e);
        }
        return contents.toString();
    }

    public String getLaunchDirective()
    {
        String directive = this.getJnlpDirective();

        // If the directive contains %1, the JNLP path replaces it. Otherwise the path is appended
        // after a space, so "javaws" becomes "javaws /tmp/x_s1.jnlp".
        if(directive.indexOf("%1") < 0)
        {
            m_logger.info("no %1 found in registry string");
            directive = directive + " " + m_jnlpFileName;
        }
        else
        {
            directive = directive.replace("%1", m_jnlpFileName);
        }
        return directive;
    }

    private String getJnlpDirective()
    {
        String javahome = System.getProperty("java.home");
        String[] jwsSubDirs = new String[] { "javaws", "bin" };

        String jwsExeName = LicUtils.getOSType() == LicUtils.WINDOWS_OS ?
            "javaws.exe" : "javaws";
        // not under java.home: run it from the PATH
        String jwsDirective = jwsExeName;

        // The trailing separator is needed because the subdirectory names are joined straight onto
        // java.home.
        if(!javahome.endsWith(File.separator))
        {
            javahome += File.separator;
        }

        // Tries java.home/javaws and then java.home/bin, and the first existing executable wins.
        // With java.home "/opt/jre" on a non-Windows system, the first candidate is
        // "/opt/jre/javaws/javaws". If neither exists, the bare name is kept.
        for(int i=0; i < jwsSubDirs.length; i++)
        {
            File jwsExe = new File(
                javahome + jwsSubDirs[i] + File.separator + jwsExeName);

            if(jwsExe.exists())
            {
                jwsDirective = jwsExe.getAbsolutePath();
                break;
            }
        }
        return jwsDirective;
    }

    public boolean isIndirectLaunch()
    {
        return true;
    }

    /**
     * The name joins the home directory, template name, "_", server name and connection extension,
     * the same pattern prepareToLaunch uses for the temp JNLP file.
     */
    public String getConnectionFileName()
    {
        StringBuffer sb = new StringBuffer(LicUtils.getHomeDir());
        sb.append(getMainJnlpName());
        sb.append("_");
        sb.append(taskCommand.getPropertyIfExists(ConsoleConstants.SERVER_NAME_KEY));
        sb.append(ConsoleConstants.CONNECTION_FILE_EXTENSION);

        return sb.toString();
     }

    public boolean isInstalled()
    {
        return true;
    }
}
