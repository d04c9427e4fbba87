/*
 * Unpacks into the temporary directory every entry of the named jar that has its own section in
 * the jar's manifest, skipping anything under META-INF. Each extracted file is confined to that
 * directory, marked for deletion when the JVM exits, and reported through the step status as it is
 * processed. Signature and I/O errors are logged and turn the step into a failed one with a
 * localized message; otherwise the step is marked complete.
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
 * The ExtractFilesStep class extracts the contents of a jar file.
 */
public class ExtractFilesStep extends Step {

    ///////////////////////////////////////////////////////////////////////////////////////
    // Class variables
    private static Logger m_logger = Logger.getLogger(ExtractFilesStep.class.getName());

    private static final String PROTECTED_BY_COPYRIGHT = "(C) Copyright IBM Corp. 2005";

    ///////////////////////////////////////////////////////////////////////////////////////
    // Instance variables
    protected String m_jarfile;

    ///////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    public ExtractFilesStep(String jarfile) {
        m_jarfile = jarfile;
        // The initial status is the same localized description returned by getDescription, so the
        // step shows a label before run starts.
        this.setStatus(this.getDescription());
    }

    /**
     * Extracts a jar file.
     */
    public void run() {
        String tmpdir = LicUtils.getTmpDir(); //$codepro.audit.disable
        InputStream is = null; //$codepro.audit.disable.questionableAssignment

        try {
            // Opening with verification on makes signed entries get checked when their streams are
            // read, so a tampered entry raises SecurityException during the copy, which is caught
            // below.
            JarFile jar = new JarFile(tmpdir + m_jarfile, true);
            // An empty temporary directory means the current directory. The canonical form
            // resolves ".." and links, so it can be compared against each entry's canonical path.
            String baseDir = new File(tmpdir.length() == 0 ? "." : tmpdir).getCanonicalPath();
            // The trailing separator stops a sibling such as "/tmp/ab" from passing the prefix
            // check for base "/tmp/a/".
            if (!baseDir.endsWith(File.separator)) {
                baseDir = baseDir + File.separator;
            }

            Enumeration enume = jar.entries();

            // Entries named in the manifest's per-entry sections are the ones that carry signature
            // digests, so only those are extracted.
            Map sigEntries = jar.getManifest().getEntries();

            while (enume.hasMoreElements()) {
                JarEntry entry = (JarEntry) enume.nextElement();
                String jarEntry = entry.getName();
                this
                    .setStatus(java.text.MessageFormat.format(LicUtils
                        .getString(LicResources.EXTRACT_STEP_STATUS), jarEntry));
                // Only entries listed in the manifest are extracted
                if (!jarEntry.startsWith("META-INF") && sigEntries.containsKey(jarEntry)) {
                    m_logger.info("Extracting file: " + jarEntry);
                    File f = new File(tmpdir + jarEntry);
                    // An entry named "../x" under base "/tmp/a/" resolves to "/tmp/x", which fails
                    // this prefix test and aborts the whole extraction.
                    if (!f.getCanonicalPath().startsWith(baseDir)) {
                        jar.close();
                        throw new IOException("Jar entry is outside of the target directory: "
                            + jarEntry);
                    }
                    is = jar.getInputStream(entry);

                    // Mark the file as one to delete when we exit
                    f.deleteOnExit();

                    // Make sure the dir structure in the jar is also made on
                    // disk
                    File d = f.getParentFile();
                    if (d != null && !d.exists()) {
                        d.mkdirs();
                    }

                    // Write to file
                    ReadableByteChannel src = Channels.newChannel(is);
                    FileOutputStream fos = new FileOutputStream(f);
                    FileChannel dest = fos.getChannel();
                    // Copies the entry's recorded uncompressed size, starting at the beginning of
                    // the new file.
                    dest.transferFrom(src, 0, entry.getSize());

                    // Close the channels
                    src.close();
                    dest.close();
                }

            } // end while (entries)

            jar.close();

            // A failure set elsewhere during the run is kept rather than overwritten by
            // completion.
            if (!isFailed()) {
                setComplete();
            }

        } catch (java.lang.SecurityException se) {
            m_logger.log(Level.SEVERE, "SecurityException in ExtractFilesStep.run: "
                + se.getMessage(), se);
            // Both handlers leave the step failed with the exception message filled into the
            // localized failure text.
            setFailed(java.text.MessageFormat.format(LicUtils
                .getString(LicResources.EXTRACT_STEP_FAILED), se.getMessage()));
        } catch (IOException ioe) {
            m_logger.log(Level.SEVERE, "IOException in ExtractFilesStep.run: "
                + ioe.getMessage(), ioe);
            setFailed(java.text.MessageFormat.format(LicUtils
                .getString(LicResources.EXTRACT_STEP_FAILED), ioe.getMessage()));
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Other Methods

    /**
     * Returns a displayable description.
     * 
     * @return String
     */
    protected String getDescription() {
        return LicUtils.getString(LicResources.EXTRACT_STEP_DESC);
    }

}
