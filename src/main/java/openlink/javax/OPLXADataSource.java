/*
 * Overrides newPooledConnection, so every pooled connection the inherited pool opens, fill()
 * included, is an OPLXAConnection. getXAConnection goes through getPooledConnection, so XA
 * connections share the parent's idle list, its user and password matching and its maxPoolSize
 * bound.
 */
package openlink.javax;

import java.sql.SQLException;
import java.util.Properties;

import openlink.sql.DTXConnection;

/*
 * A connection pool data source whose pooled connections are XA connections. xaInfo reaches the
 * connection as its XAINFO option, which OPLConnection.xa_open and xa_close hand to the agent.
 */
public
class OPLXADataSource
    extends OPLConnectionPoolDataSource
    implements javax.sql.XADataSource
{
    protected String xaInfo = null;

    static final String n_xaInfo	    = "xainfo";

    public OPLXADataSource ()
    {
	super();
    }

    protected void
    addProperties (javax.naming.Reference ref)
    {
	super.addProperties (ref);
	// A null xaInfo adds no address, so the Reference carries xainfo only once it has been set.
	if (xaInfo != null)
	    ref.add(new javax.naming.StringRefAddr (n_xaInfo, xaInfo));
    }

    protected Properties
    createConnProperties ()
    {
	Properties props = super.createConnProperties ();

	if (xaInfo != null)
	    props.setProperty("XAINFO", xaInfo);
	return props;
    }

    protected OPLPooledConnection
    newPooledConnection (String user, String password)
	throws SQLException
    {
	return new OPLXAConnection ((DTXConnection) getConnection (user, password),
				    this, user, password);
    }

    public javax.sql.XAConnection
    getXAConnection ()
	throws SQLException
    {
	return getXAConnection (null, null);
    }

    public javax.sql.XAConnection
    getXAConnection (String user, String password)
	throws SQLException
    {
	// The cast holds because newPooledConnection above makes every pooled connection of this pool
	// an OPLXAConnection.
	return (javax.sql.XAConnection) getPooledConnection (user, password);
    }

    public String getXaInfo () { return xaInfo; }

    public void setXaInfo (String info) { xaInfo = info; }
}
