package com.ibm.eserver.ve.console.lic;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Properties;

/**
 * A class that represents a command being sent across the wire to server or console.
 * The command is meant to be used as an <i>object</i> (i.e. it must be seralizable).
 */
public final class ExternalTaskCommand implements Serializable {
    /** ExternalTaskCommand runs tasks (launches a taskLauncher). */
    protected final static int COMMAND_TYPE = 0;
    /** ExternalTaskCommand wants to initialize the Diffie-Hellman Key Agreement. */
    protected final static int KEY_AGREEMENT_TYPE = 1;
    /**
     * Both ends of the socket deserialize this class, so this value must stay the same in sender
     * and receiver, or reading fails with InvalidClassException.
     */
    private static final long serialVersionUID = 1590641998801234519L;
    private final Properties m_properties = new Properties();
    private int m_type;


    /**
     * Constructor.
     * @param props the properties that the user wants to pass along to the launcher
     * @param commandType this param can have one of two values:
     * 					- COMMAND_TYPE
     * 					- KEY_AGREEMENT_TYPE
     */
    public ExternalTaskCommand( String[] props, int commandType ) throws IOException {
        int i;
        m_type = commandType;
        StringBuffer buf = new StringBuffer();
        for( i = 0; i < props.length; i++ ) {
            // Each element becomes one line of properties text, e.g. "path=C:\dir".
            // Properties.load reads a backslash as an escape, so doubling it keeps it literal:
            // "C:\\dir" loads back as C:\dir. A trailing backslash also no longer joins the next
            // element. A null element throws NullPointerException, and an empty array gives no
            // properties.
            buf.append( props[i].trim().replace( "\\", "\\\\" ) ).append( "\n" );
        }
        // load also accepts ':' or a space as separator and skips lines starting with '#' or '!'.
        // A later duplicate key overwrites an earlier one.
        m_properties.load( new StringReader( buf.toString() ) );
    }


    /**
     * Constructor.
     * @param props the properties that the user wants to pass along to the launcher
     */
    public ExternalTaskCommand( String[] props ) throws IOException {
        this( props, COMMAND_TYPE );
    }


    /**
     * Constructor.
     * @param props the properties that the user wants to pass along to the launcher
     * @param commandType this param can have one of two values:
     * 					- COMMAND_TYPE
     * 					- KEY_AGREEMENT_TYPE
     */
    public ExternalTaskCommand( Properties props, int commandType ) {
        m_type = commandType;
        // Entries are copied, so later changes to the caller's Properties do not reach this
        // command. commandType is not checked against the two known values.
        copyProperties( props, m_properties );
    }


    /**
     * Constructor.
     * @param props the properties that the user wants to pass along to the launcher
     */
    public ExternalTaskCommand( Properties props ) {
        this( props, COMMAND_TYPE );
    }


    /**
     * Gets the type of the command. Two possible values:
     * 	- KEY_AGREEMENT_TYPE;
     * 	- COMMAND_TYPE.
     * @return   the type of the command
     */
    protected int getType() {
        return m_type;
    }


    /**
     * Gets the property with the specified key in this ExternalTaskCommand.
     * @param key the key of the property we want to retrieve
     * @return the value of the property, or null if the key could not found
     */
    public String getProperty( String key ) {
        return m_properties.getProperty( key );
    }


    /**
     * Gets the property with the specified key in this ExternalTaskCommand. If the key
     * isn't found, an empty string is returned.
     * @param key the key of the property we want to retrieve
     * @return the value of the property, or an empty string if the key has not been found
     */
    public String getPropertyIfExists( String key ) {
        return getPropertyIfExists( key, "" );
    }


    /**
     * Gets the property with the specified key in this ExternalTaskCommand. If the key
     * isn't found, the defaultValue is returned.
     * @param key the key of the property we want to retrieve
     * @param defaultValue the default value if the key is not found
     * @return the value of the property, or defaultValue if the key has not been found
     */
    public String getPropertyIfExists( String key, String defaultValue ) {
        return m_properties.getProperty( key, defaultValue );
    }


    /**
     * Looks in the property with the specified key to determine if the property is true.
     * @param key the key of the property we want to retrieve
     * @return <code>true</code> if the value of the property if "true", false otherwise
     */
    public boolean isPropertyTrue( String key ) {
        // Case-insensitive: "TRUE" gives true. A missing key or any other value gives false.
        return Boolean.valueOf( m_properties.getProperty( key ) ).booleanValue();
    }


    /**
     * Looks in the property with the specified key to determine if the property equals
     * the specified value.
     * @param key the key of the property we want to query
     * @param value the value to comapre the property's value to
     * @return <code>true</code> if the value of the property equals the specified value
     */
    public boolean isPropertyEquals( String key, String value ) {
        if( isPropertyExists( key ) == false ) 
            return false;
        // The comparison is case-sensitive, and a null value never matches.
        return getProperty( key ).equals( value );
    }


    /**
     * Determine if the property with the specified key exists
     * @param key the key of the property we want to query
     * @return <code>true</code> if the value of the property exists
     */
    public boolean isPropertyExists( String key ) {
        // An empty value still counts as existing.
        return !( m_properties.getProperty( key ) == null );
    }


    /**
     * Records in the "launchedForTask" property whether this ExternalTaskCommand
     * was launched for a task.
     */
    void setLaunchedForTask( boolean b ) {
        m_properties.setProperty( ConsoleConstants.LAUNCHED_FOR_TASK_KEY, String.valueOf( b ) );
    }


    /**
     * Return a formatted string of the ExternalTaskCommand's properties (Key/Values).
     * @return a formatted string of the ExternalTaskCommand's properties
     */
    public String toString() {
        String out = getClass().getName() + "\n";
        String key;
        for( Iterator i = m_properties.keySet().iterator(); i.hasNext(); ) {
            key = (String) i.next();
            // Keys come in the order of the underlying Hashtable, not the order they were added.
            out += "  " + key + "=" + m_properties.getProperty( key ) + "\n";
        }
        return out;
    }


    /**
     * Return a copy of the ExternalTaskCommand's properties.
     * @return a Properties object copy of the ExternalTaskCommand's
     * 			properties
     */
    public Properties toProperties() {
        // The caller gets a new object, so changing it does not change this command.
        return copyProperties( m_properties );
    }

    
    private static Properties copyProperties( Properties props ) {
        return copyProperties( props, new Properties() );
    }
    
    
    // Copies every key of orig into copy, which must be empty.
    private static Properties copyProperties( Properties orig, Properties copy ) {
        // Copying into a non-empty target would mix in old entries, so that is refused.
        if( copy.size() != 0 )
            throw new IllegalStateException();
        String key;
        // Only keys stored directly in orig are copied; defaults held by orig are not.
        for( Iterator i = orig.keySet().iterator(); i.hasNext(); ) {
            key = (String) i.next();
            copy.setProperty( key, orig.getProperty( key ) );
        }
        return copy;
    }
}
