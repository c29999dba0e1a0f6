/*
 * Registers a JDBC driver with DriverManager when the class loads and builds connections from a
 * URL plus a Properties set. connect checks the URL through OPLUtility and merges URL and
 * Properties into one set. It reads _HOST and _PORT from that set and hands everything to
 * OPLConnection. getPropertyInfo parses the URL itself to decide which connection properties to
 * advertise: the generic form, the ODBC form, or neither. Any failure inside connect is rethrown
 * as the SQLException that OPLMessage builds for code 50.
 */
package openlink.jdbc2;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
*	JDBC driver for Generic JDBC connectivity type.
*/
public class Driver implements java.sql.Driver {

	// Driver version info
	final static int majorVersion = 4;
	/**
	 * getMinorVersion returns this value; getMajorVersion returns majorVersion.
	 */
	final static int minorVersion = 36;
	final static String versionString = 
		new String("04.36 (Release 6.0)");
	final static String driverName = "openlink.jdbc2.Driver";
	
	// Default number of rows in an RPC Fetch Result Set
	final static int defaultFetchBufferSize = 100;
	// Default number of rows in a Cursor Fetch Result Set
	final static int defaultCursorFetchBufferSize = 10;
	
	// JDBC version number of this driver
	final static int jdbcVersion = 200;
	
	// Default number of rows the driver delays the fetch of
	final static int defaultDelayFetchSize = 100;
	
	static {
		// Registration runs once per class load; an exception is printed and not rethrown, so the
		// class still loads but may then be missing from DriverManager.
		try {
			DriverManager.registerDriver(new Driver());
		} catch(Exception e){ e.printStackTrace(); }
	}

	/**
	 * The static block creates its instance through this constructor; the class keeps no
	 * per-instance state, since all its settings are static.
	 */
	public Driver() { }

	/**
	 *	Check whether this is the right
	 *	type of URL for this driver.
	 */
	public boolean acceptsURL (String url) throws SQLException {
		return OPLUtility.acceptsURL(url);
	}

	/**
	 *	Create Connection and return.
	 */
	public Connection connect (String url, Properties info)
		 throws SQLException {

		// Returning null rather than throwing follows the JDBC contract, so DriverManager can go
		// on to try other drivers for this URL.
		if (!OPLUtility.acceptsURL(url))
			return null;
		Connection cc = null;

		try {
			Properties newprop = OPLUtility.urlToInfo(url, info);

			// see if the info contained a _PORT option
			int port = 5000;
			String host = newprop.getProperty("_HOST");
			
			try {
				// A missing _PORT gives parseInt a null, which throws NumberFormatException just
				// like a non-numeric value, so both cases keep the 5000 default; a missing _HOST
				// is passed on as null.
				port = Integer.parseInt(newprop.getProperty("_PORT"));
			}
			catch (NumberFormatException e) {
				// ignore and use default port
			}

			cc = new OPLConnection(host, port, newprop, url);
		}
		catch (Exception e) {
			// The catch also takes SQLExceptions thrown by OPLConnection, so every failure reaches
			// the caller wrapped under code 50.
			throw OPLMessage.makeException(OPLMessage.err_Connection_failed, e);
		}

		return cc;
	}

	/**
	 * Get the major version of this driver.
	 */
	public int getMajorVersion () {
		// DriverManager.println writes only when a log writer has been set, so this has no effect
		// otherwise.
		DriverManager.println ("Driver.getMajorVersion() returns "+
		majorVersion);
		return majorVersion;
	}

	/**
	 * Get the minor version of this driver.
	 */
	public int getMinorVersion () {
		return minorVersion;
	}

	/**
	 * Report on the properties required to
	 * connect to this driver.
	 */
	public DriverPropertyInfo[] getPropertyInfo(java.lang.String url, java.util.Properties info) throws java.sql.SQLException {
		// Both url and info must be non-null, since startsWith and getProperty are called on them
		// without checks.
		Vector dpi = new Vector();

		boolean genericUrl = url.startsWith("jdbc:openlink://");
		boolean odbcUrl = false;

		if (genericUrl) {
			String subprotocol = "";
			String rest = url.substring("jdbc:openlink://".length());
			StringTokenizer st = null;

			st = new StringTokenizer(rest, "/");

			if (st.hasMoreTokens()) {
				String hostAndPort = st.nextToken();

				st = new StringTokenizer(hostAndPort, ":");

				if (st.hasMoreTokens()) {
					subprotocol = st.nextToken();
				}
			}

			if (subprotocol.equalsIgnoreCase("ODBC") || subprotocol.equalsIgnoreCase("UDBC"))
				odbcUrl = true;
		}
		else
			odbcUrl = url.startsWith("jdbc:odbc:");

		DriverPropertyInfo dpix = null;
		// Generic URLs list _HOST, _PORT and SVT as required, with the same localhost and 5000
		// defaults that connect falls back to.
		if (genericUrl) {
			dpix = new DriverPropertyInfo("_HOST",
				info.getProperty("_HOST", "localhost"));
			dpix.required = true;
			dpix.description = OPLMessage.getResourceString("url.prop.host");
			dpi.add(dpix);
			// No choices
			dpix = new DriverPropertyInfo("_PORT",
				info.getProperty("_PORT", "5000"));
			dpix.required = true;
			dpix.description = OPLMessage.getResourceString("url.prop.port");
			dpi.add(dpix);
			// No choices
			dpix = new DriverPropertyInfo("SVT",
				info.getProperty("SVT"));
			dpix.required = true;
			dpix.description = OPLMessage.getResourceString("url.prop.svt");
			dpi.add(dpix);
			// No choices
			dpix = new DriverPropertyInfo("DSN",
				info.getProperty("DSN"));
			dpix.required = false;
			dpix.description = OPLMessage.getResourceString("url.prop.dsn");
			dpi.add(dpix);
			// No choices
			dpix = new DriverPropertyInfo("DATABASE",
				info.getProperty("DATABASE"));
			dpix.required = false;
			dpix.description = OPLMessage.getResourceString("url.prop.database");
			dpi.add(dpix);
			// No choices
		} else if (odbcUrl) {
			dpix = new DriverPropertyInfo("DSN",
				info.getProperty("DSN"));
			dpix.required = true;
			dpix.description = OPLMessage.getResourceString("url.prop.dsn");
			dpi.add(dpix);
			// No choices
		} else {
			// A URL of neither form gets an empty array, and the shared UID to OPTIONS entries
			// below are skipped.
			return (DriverPropertyInfo[]) dpi.toArray(new DriverPropertyInfo[0]);
		}

		// These entries are added after either branch, so generic and ODBC URLs both end with the
		// same optional settings.
		dpix = new DriverPropertyInfo("UID",
			info.getProperty("UID"));
		dpix.required = false;
		dpix.description = OPLMessage.getResourceString("url.prop.uid");
		dpi.add(dpix);

		dpix = new DriverPropertyInfo("PWD",
			info.getProperty("PWD"));
		dpix.required = false;
		dpix.description = OPLMessage.getResourceString("url.prop.pwd");
		dpi.add(dpix);

		dpix = new DriverPropertyInfo("READONLY",
			info.getProperty("READONLY", "N"));
		dpix.required = false;
		dpix.description = OPLMessage.getResourceString("url.prop.readonly");
		// READONLY is the only entry that offers choices; it defaults to "N" when info lacks it.
		dpix.choices = new String[] {"Y", "N"};
		dpi.add(dpix);

		dpix = new DriverPropertyInfo("FBS",
			info.getProperty("FBS", Integer.toString(defaultFetchBufferSize)));
		dpix.required = false;
		dpix.description = OPLMessage.getResourceString("url.prop.fbs");
		dpi.add(dpix);

		dpix = new DriverPropertyInfo("OPTIONS",
			info.getProperty("OPTIONS"));
		dpix.required = false;
		dpix.description = OPLMessage.getResourceString("url.prop.options");
		dpi.add(dpix);

		// The Vector is copied into an array sized to exactly the entries added: eight for an ODBC
		// URL, ten for a generic one.
		DriverPropertyInfo[] rc = new DriverPropertyInfo[dpi.size()];
		dpi.copyInto(rc);
		return rc;
	}


	/**
	 * Always reports compliance; nothing here checks it.
	 */
	public boolean jdbcCompliant() {
		return true;
	}

	/**
	 *	Prints the driver version.
	 */
	public static void main(String args[]) {
		// Prints versionString to standard output when the class is run directly.
		System.out.println("OpenLink Generic Driver for JDBC(TM) 3.0 Version "+
		versionString);
	}

	// JDBC 4 methods ----------------------------------------------------
	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException { throw new java.sql.SQLFeatureNotSupportedException("getParentLogger()"); }

}
