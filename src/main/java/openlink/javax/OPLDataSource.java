/*
 * Holds the connection settings for a data source of this driver, opens connections from them, and
 * lets them be stored in and restored from a JNDI naming service. Setters fill the protected
 * fields. getConnection turns them into a Properties set through createConnProperties and hands
 * that, the URL and the login timeout to RunConnect.connect. getReference writes the same fields
 * into a javax.naming.Reference under the n_ names, and OPLDataSourceFactory reads those names
 * back into a new instance, so both sides must use the same names.
 */
package openlink.javax;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Enumeration;
import java.util.Properties;

import openlink.jdbc2.RunConnect;

public
class OPLDataSource
    implements javax.sql.DataSource,
	       java.io.Serializable,
	       javax.naming.Referenceable	       
{
    /**
     * Transient, so a deserialized instance starts with no log writer; the code here only stores
     * and returns it and never writes to it.
     */
    transient private PrintWriter printWriter;
    protected String dataSourceName = "OPLDataSourceName";
    protected String description = null;
    protected String serverName = "localhost";
    /**
     * Kept as text: setPortNumber stores String.valueOf of its int and getPortNumber parses it
     * back, so the default yields 5000.
     */
    protected String portNumber = "5000";
    protected String databaseName = null;
    protected String user = null;
    protected String password;
    protected String svt = null;
    protected boolean readOnly = false;
    protected String dbOptions = null;
    protected String fbs = null;
    protected String charSet = null;
    protected String cursorModel = null;
    protected String concurrencyType = null;
    protected boolean encrypted = false;
    protected boolean unicode = false;
    protected String application = null;
    protected boolean dlf = false;
    protected boolean mase = false;
    protected boolean usessl = false;
    protected String url = null;
    /**
     * Passed to RunConnect.connect unchanged, and always written to references, unlike the string
     * fields, which are skipped when null.
     */
    protected int loginTimeout = 0;

    /**
     * Address names shared by addProperties and OPLDataSourceFactory; a reference that is already
     * stored keeps the names it was written with, so renaming one here leaves that value unread
     * when the reference is restored.
     */
    static final String n_dataSourceName    = "dataSourceName";
    static final String n_description	    = "description";
    static final String n_serverName	    = "serverName";
    static final String n_portNumber	    = "portNumber";
    static final String n_databaseName	    = "databaseName";
    static final String n_user		    = "user";
    static final String n_password	    = "password";
    static final String n_svt		    = "svt";
    static final String n_readOnly	    = "readOnly";
    static final String n_dbOptions	    = "dbOptions";
    static final String n_fbs		    = "fbs";
    static final String n_charSet	    = "charSet";
    static final String n_cursorModel	    = "cursorModel";
    static final String n_concurrencyType   = "concurrencyType";
    static final String n_encrypted	    = "encrypted";
    static final String n_url 		    = "url";
    static final String n_loginTimeout	    = "loginTimeout";
    static final String n_unicode	    = "unicode";
    static final String n_application	    = "application";
    /**
     * The reference key differs from the field: dlf travels as deferLongFetch.
     */
    static final String n_dlf		    = "deferLongFetch";
    static final String n_mase		    = "mase";
    static final String n_usessl	    = "usessl";

    /**
     * String fields are added only when non-null, so the factory leaves absent ones at their
     * defaults; booleans and loginTimeout are always added as text such as "false" or "0". A null
     * description therefore restores as null, while a serverName set to null restores as
     * "localhost".
     */
    protected void
    addProperties (javax.naming.Reference ref)
    {
	if (dataSourceName != null)
            ref.add(new javax.naming.StringRefAddr (n_dataSourceName, dataSourceName));
	if (description != null)
	    ref.add(new javax.naming.StringRefAddr (n_description, description));
	if (serverName != null)
	    ref.add(new javax.naming.StringRefAddr (n_serverName, serverName));
	if (portNumber != null)
	    ref.add(new javax.naming.StringRefAddr (n_portNumber, portNumber));
	if (databaseName != null)
	    ref.add(new javax.naming.StringRefAddr (n_databaseName, databaseName));
	if (user != null)
	    ref.add(new javax.naming.StringRefAddr (n_user, user));
	if (password != null)
	    ref.add(new javax.naming.StringRefAddr (n_password, password));
	ref.add(new javax.naming.StringRefAddr (n_loginTimeout, String.valueOf (loginTimeout)));
	if (svt != null)
	    ref.add(new javax.naming.StringRefAddr (n_svt, svt));
	ref.add(new javax.naming.StringRefAddr (n_readOnly, String.valueOf (readOnly)));
	if (dbOptions != null)
	    ref.add(new javax.naming.StringRefAddr (n_dbOptions, dbOptions));
	if (fbs != null)
	    ref.add(new javax.naming.StringRefAddr (n_fbs, fbs));
	if (charSet != null)
	    ref.add(new javax.naming.StringRefAddr (n_charSet, charSet));
	if (cursorModel != null)
	    ref.add(new javax.naming.StringRefAddr (n_cursorModel, cursorModel));
	if (concurrencyType != null)
	    ref.add(new javax.naming.StringRefAddr (n_concurrencyType, concurrencyType));
	ref.add(new javax.naming.StringRefAddr (n_encrypted, String.valueOf (encrypted)));
	ref.add(new javax.naming.StringRefAddr (n_unicode, String.valueOf (unicode)));
	if (application != null)
	    ref.add(new javax.naming.StringRefAddr (n_application, application));
	ref.add(new javax.naming.StringRefAddr (n_dlf, String.valueOf (dlf)));
	ref.add(new javax.naming.StringRefAddr (n_mase, String.valueOf (mase)));
	ref.add(new javax.naming.StringRefAddr (n_usessl, String.valueOf (usessl)));
	if (url != null)
	    ref.add(new javax.naming.StringRefAddr (n_url, url));
    }

    /**
     * Maps the settings to the driver's keys; booleans appear only when true, as "Y", so a false
     * flag is absent rather than "N". The lowercase user and password keys are the ones
     * getConnection overrides, and description, dataSourceName, url and loginTimeout are not
     * included.
     */
    protected Properties
    createConnProperties ()
    {
	Properties props = new Properties();

	if (portNumber != null)
	    props.setProperty("_PORT", portNumber);
	if (serverName != null)
	    props.setProperty("_HOST", serverName);
	if (databaseName != null)
	    props.setProperty("DATABASE", databaseName);
	if (user != null)
	    props.setProperty("user", user);
	if (password != null)
	    props.setProperty("password", password);
	if (svt != null)
	    props.setProperty("SVT", svt);
	if (readOnly)
	    props.setProperty("READONLY", "Y");
	if (dbOptions != null)
	    props.setProperty("OPTIONS", dbOptions);
	if (fbs != null)
	    props.setProperty("FBS", fbs);
	if (charSet != null)
	    props.setProperty("CHARSET", charSet);
	if (cursorModel != null)
	    props.setProperty("CURSORMODEL", cursorModel);
	if (concurrencyType != null)
	    props.setProperty("CONCURRENCYTYPE", concurrencyType);
	if (encrypted)
	    props.setProperty("ENCRYPTED", "Y");
	if (unicode)
	    props.setProperty("UNICODE", "Y");
	if (application != null)
	    props.setProperty("APPLICATION", application);
	if (dlf)
	    props.setProperty("DLF", "Y");
	if (mase)
	    props.setProperty("MASE", "Y");
	if (usessl)
	    props.setProperty("USESSL", "Y");

	return props;
    }

    protected String
    create_url (String prefix, Properties properties)
    {
	StringBuffer urlBufer = new StringBuffer (128);
	Enumeration URLProperties;
	String propname;

	urlBufer.append (prefix);
	URLProperties = properties.propertyNames();
	while (URLProperties.hasMoreElements())
	{
	    propname = (String)URLProperties.nextElement();
	    urlBufer.append (propname);
	    urlBufer.append ('=');
	    urlBufer.append (properties.getProperty (propname));
	    urlBufer.append (';');
	}
	return urlBufer.toString();
    }

    public OPLDataSource ()
    {
	super();
    }

    public String
    getApplication()
    {
	return this.application;
    }

    public String getCharSet () { return charSet; }

    public String getConcurrencyType () { return concurrencyType; }

    public java.sql.Connection
    getConnection ()
        throws SQLException
    {
        // Null arguments keep the stored user and password.
        return getConnection (null, null);
    }

    public java.sql.Connection
    getConnection (String user, String password)
        throws SQLException
    {
        // Without a configured URL the bare scheme prefix is used, and every other setting travels
        // in props.
        String infoUrl = url != null ? url : "jdbc:openlink://";
	Properties props = createConnProperties ();

	// Arguments replace the stored credentials for this call only; the fields themselves are left
	// unchanged.
	if (user != null)
	    props.setProperty("user", user);
	if (password != null)
	    props.setProperty("password", password);

	return RunConnect.connect (infoUrl, props, loginTimeout);
    }
		    
    public String getCursorModel () { return cursorModel; }

    public String getDataSourceName () { return dataSourceName; }

    public String getDatabaseName () { return databaseName; }

    public String getDbOptions () { return dbOptions; }

    public boolean getDeferLongFetch () { return dlf; }
    
    public String getDescription () { return description; }

    public boolean getEncrypted () { return encrypted; }

    public String getFBS () { return fbs; }

    public PrintWriter
    getLogWriter ()
	throws SQLException
    {
	return printWriter;
    }
		    
    public int
    getLoginTimeout ()
	throws SQLException
    {
	return loginTimeout;
    }

    public boolean getMultipleActiveStmtsEmul () { return mase; }

    public String getPassword () { return password; }

    public int
    getPortNumber ()
    {
	// Throws NumberFormatException if portNumber holds non-numeric text or null, which can only
	// come from writing the protected field directly, since setPortNumber always stores digits.
	return Integer.parseInt (portNumber);
    }

    public boolean getReadOnly () { return readOnly; }

    public javax.naming.Reference getReference ()
	throws javax.naming.NamingException
    {
	// Uses the runtime class name so a subclass records its own name, which the factory switches
	// on; no factory location is given.
	javax.naming.Reference ref =
	    new javax.naming.Reference (this.getClass().getName(),
					"openlink.javax.OPLDataSourceFactory",
					null);
	addProperties(ref);
	return ref;
    }

    public String getSVT () { return svt; }

    public String getServerName () { return serverName; }			    

    public String getURL () { return url; }

    public boolean getUnicode () { return unicode; }

    public boolean getUseSSL () { return usessl; }

    public String getUser () { return user; }

    public void
    setApplication (String app)
    {
	this.application = app;
    }

    public void setCharSet (String charset)
    {
	this.charSet = charset;
    }

    public void setConcurrencyType (String concur) { concurrencyType = concur; }
		    
    public void setCursorModel (String cursor_model)
    {
	this.cursorModel = cursor_model;
    }

    public void setDataSourceName (String dsn) { dataSourceName = dsn; }

    public void setDatabaseName (String dbname) { databaseName = dbname; }

    public void setDbOptions (String options) { dbOptions = options; }

    public void setDeferLongFetch (boolean dlf) { this.dlf = dlf; }

    public void setDescription (String desc) { description = desc; }

    public void setEncrypted (boolean enc) { encrypted = enc; }

    public void setFBS (String fbs) { this.fbs = fbs; }

    public void
    setLogWriter (PrintWriter out)
	throws SQLException
    {
	printWriter = out;
    }

    public void
    setLoginTimeout (int seconds)
	throws SQLException
    {
	loginTimeout = seconds;
    }

    public void setMultipleActiveStmtsEmul (boolean mase) { this.mase = mase; }

    public void setPassword (String passwd) { password = passwd; }

    public void
    setPortNumber (int port)
    {
	portNumber = String.valueOf (port);
    }

    public void setReadOnly (boolean ro) { readOnly = ro; }

    public void setSVT (String svt) { this.svt = svt; }
		    
    public void setServerName (String name) { serverName = name; }

    public void setURL (String url) { this.url = url; }

    public void setUnicode (boolean flag) { this.unicode = flag; }

    public void setUseSSL (boolean ssl) { usessl = ssl; }
    
    public void setUser (String user) { this.user = user; }

    /**
     * The logger and wrapper methods are not supported: this one throws
     * SQLFeatureNotSupportedException, and isWrapperFor and unwrap throw the HY000 error built by
     * notImplemented.
     */
    public java.util.logging.Logger getParentLogger () throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException (); }

    public boolean isWrapperFor (Class<?> iface) throws SQLException { throw notImplemented ("isWrapperFor()"); }

    public <T> T unwrap (Class<T> iface) throws SQLException { throw notImplemented ("unwrap()"); }

    /* the driver's own not-implemented error (OPLMessage code 40), which openlink.javax can't reach */
    static SQLException notImplemented (String name) { return new SQLException ("[OpenLink][OPLJDBC2]Method '" + name + "' not yet implemented", "HY000"); }
}
