package com.ibm.eserver.ve.console.lic;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Properties;

/**
 * Object for serializing a command.
 */
public final class ExternalTaskCommand implements Serializable {

    /** copyright statement */
    private static final String PROTECTED_BY_COPYRIGHT = "(C) "
        + "Copyright Sample" + " Vendor" + " 2005";

    /** Command type */
    protected static final int COMMAND_TYPE = 0;

    /** Begin initial public key agreement. */
    protected static final int KEY_AGREEMENT_TYPE = 1;

    /** Type of command */
    private int m_type;

    /** Command parameters */
    private final Properties m_properties = new Properties();

    /**
     * Create a command from command line arguments
     * @param args
     * @param type
     * @throws IOException
     */
    public ExternalTaskCommand(final String[] args, final int type) throws IOException {
        m_type = type;
        StringBuffer argsStringBuffer = new StringBuffer();
        for (int i = 0; i < args.length; i++) {
            // Each argument becomes one line of Properties text, such as "serverName=host".
            // Backslashes are doubled because Properties.load reads a backslash as an escape, so
            // "C:\dir" would otherwise load as "C:dir". Trimming drops whitespace around each
            // argument.
            argsStringBuffer.append(args[i].trim().replace("\\", "\\\\"));
            argsStringBuffer.append("\n");
        }
        // When a key repeats, the later argument wins. An argument with no '=' or ':' loads as a
        // key with an empty value. An empty args array gives a command with no properties.
        m_properties.load(new StringReader(argsStringBuffer.toString()));
    }

    /**
     * Create a command from command line arguments
     * @param args
     * @throws IOException
     */
    public ExternalTaskCommand(final String[] args) throws IOException {
        this(args, COMMAND_TYPE);
    }

    /**
     * Create a command with properties
     * @param p Properties of command.
     * @param type
     */
    public ExternalTaskCommand(Properties p, int type) {
        m_type = type;
        // Entries are copied, so later changes to p do not reach this command.
        copyProperties(p, m_properties);
    }

    /**
     * Create a command with properties
     * @param p Properties of command.
     */
    public ExternalTaskCommand(Properties p) {
        this(p, COMMAND_TYPE);
    }

    /**
     * Get the type of command.
     */
    protected int getType() {
        return m_type;
    }

    /**
     * Get a properties value.
     * @param key Properties key.
     * @return Properties value.
     */
    public String getProperty(final String key) {
        return m_properties.getProperty(key);
    }

    /**
     * Get property if it exists.
     * @param key Properties key.
     * @return Properties value, or "" if it doesn't exist.
     */
    public String getPropertyIfExists(final String key) {
        return getPropertyIfExists(key, "");
    }

    /**
     * Get property if it exists.
     * @param key Properties key.
     * @param defaultValue
     * @return Properties value, or defaultValue if it doesn't exist.
     */
    public String getPropertyIfExists(final String key, final String defaultValue) {
        return m_properties.getProperty(key, defaultValue);
    }

    /**
     * Return true if the property keyed by key is "true".
     *
     * @param key
     */
    public boolean isPropertyTrue(final String key) {
        // This is true only for "true" in any letter case. A missing key gives false, since
        // Boolean.valueOf(null) is false.
        return Boolean.valueOf(m_properties.getProperty(key)).booleanValue();
    }

    /**
     * Check if property key's value is value.
     * @param key
     * @param value
     */
    public boolean isPropertyEquals(final String key, final String value) {
        // The existence check keeps a missing key from calling equals on null.
        if (!isPropertyExists(key)) {
            return false;
        }

        return getProperty(key).equals(value);
    }

    /**
     * Check if a properties is defined in this command.
     * @param key
     */
    public boolean isPropertyExists(final String key) {
        return m_properties.getProperty(key) != null;
    }

    /**
     * Set the launchedForTask command property.
     * @param launchedForTask
     */
    void setLaunchedForTask(final boolean launchedForTask) {
        m_properties.setProperty(ConsoleConstants.LAUNCHED_FOR_TASK_KEY, String.valueOf(launchedForTask));
    }

    public String toString() {
        String s = getClass().getName() + "\n";
        for (Iterator it = m_properties.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            // Keys appear in hash table order, not the order of the arguments.
            s += "  " + key + "=" + m_properties.getProperty(key) + "\n";
        }
        return s;
    }

    /**
     * Get a copy of the properties.
     */
    public Properties toProperties() {
        return copyProperties(m_properties);
    }

    /**
     * Get a clone of a properties object.
     * @param fromProperties
     */
    private static Properties copyProperties(final Properties fromProperties) {
        Properties toProperties = new Properties();
        return copyProperties(fromProperties, toProperties);
    }

    /**
     * Copy fromProperties into toProperties and return toProperties.
     * @param fromProperties
     * @param toProperties
     */
    private static Properties copyProperties(final Properties fromProperties,
            final Properties toProperties) {
        // The copy never merges into existing entries. Both callers pass a new, empty Properties.
        if (toProperties.size() != 0) {
            throw new IllegalStateException();
        }
        // keySet leaves out any defaults of fromProperties, so defaults are not copied. A
        // non-String key fails the cast below.
        Iterator iter = fromProperties.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            toProperties.setProperty(key, fromProperties.getProperty(key));
        }
        return toProperties;
    }
}
