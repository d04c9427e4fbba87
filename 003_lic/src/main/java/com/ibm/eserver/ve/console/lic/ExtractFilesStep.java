/*
 * Extracts from a jar in the temp directory only the entries that have a per-entry section in its
 * manifest. Each one is written under the same relative path in the temp directory and marked for
 * deletion when the JVM exits. The status text is updated for every entry visited. On success the
 * step is marked complete unless it is already failed; signature or I/O errors are logged and
 * become a failed status.
 */
package com.ibm.eserver.ve.console.lic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Step for extracting files from a jar file.
 */
public class ExtractFilesStep extends Step {

    /** copyright statement */
    private static final String PROTECTED_BY_COPYRIGHT = "(C) "
        + "Copyright Sample" + " Vendor" + " 2005";

    /** Filename of the jar to extract. */
    protected String m_jarfile;

    /** Logger */
    private static Logger m_logger = Logger.getLogger(ExtractFilesStep.class.getName());

    /**
     * Creates and tracks job to extract files.
     * @param jarfile The filename of the jarfile to extract.
     */
    public ExtractFilesStep(final String jarfile) {
        m_jarfile = jarfile;
        // The localized description doubles as the initial status until run starts reporting
        // entries.
        setStatus(getDescription());
    }

    /**
     * Extracts the manifest-listed entries of the jar into the temp directory.
     */
    public void run() {
        String tempDir = LicUtils.getTmpDir();
        JarFile jar = null;
        try {
            // The temp path and filename are joined with no separator added. Passing true asks
            // JarFile to verify signatures, so reading a signed entry that fails verification
            // raises SecurityException.
            jar = new JarFile(tempDir + m_jarfile, true);
            Enumeration jarEntries = jar.entries();
            // get a list of files to extract
            Map manifestEntries = jar.getManifest().getEntries();
            while (jarEntries.hasMoreElements()) {
                JarEntry entry = (JarEntry) jarEntries.nextElement();
                String filename = entry.getName();
                setStatus(MessageFormat.format(LicUtils.getString(LicResources.EXTRACT_STEP_STATUS),
                    new Object[] { filename }));
                // META-INF is skipped even when listed. For example, "lib/a.jar" with a manifest
                // section is written to tempDir + "lib/a.jar".
                if (!filename.startsWith("META-INF") && manifestEntries.containsKey(filename)) {
                    m_logger.info("Extracting file: " + filename);
                    InputStream is = jar.getInputStream(entry);
                    File outfile = new File(tempDir + filename);
                    // Registered before writing, so the file is removed at normal JVM exit.
                    outfile.deleteOnExit();
                    // Nested entry names need their directories created first.
                    if (!outfile.getParentFile().exists()) {
                        outfile.getParentFile().mkdirs();
                    }
                    ReadableByteChannel srcChannel = Channels.newChannel(is);
                    FileChannel destChannel = new FileOutputStream(outfile).getChannel();
                    // Copies up to the entry's declared size, starting at file position 0.
                    destChannel.transferFrom(srcChannel, 0, entry.getSize());
                    srcChannel.close();
                    destChannel.close();
                }
            }
            jar.close();

            if (!isFailed()) {
                setComplete();
            }
        } catch (SecurityException se) {
            m_logger.log(Level.SEVERE, "SecurityException in ExtractFilesStep.run: " + se.getMessage(), se);
            // The exception message fills the placeholder in the localized failure text.
            setFailed(MessageFormat.format(LicUtils.getString(LicResources.EXTRACT_STEP_FAILED),
                new Object[] { se.getMessage() }));
        } catch (IOException ioe) {
            m_logger.log(Level.SEVERE, "IOException in ExtractFilesStep.run: " + ioe.getMessage(), ioe);
            setFailed(MessageFormat.format(LicUtils.getString(LicResources.EXTRACT_STEP_FAILED),
                new Object[] { ioe.getMessage() }));
        }
    }

    protected String getDescription() {
        return LicUtils.getString(LicResources.EXTRACT_STEP_DESC);
    }
}
