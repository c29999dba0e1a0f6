package openlink.javax;

import java.sql.SQLException;

import javax.transaction.xa.XAResource;

import openlink.sql.DTXConnection;
import openlink.sql.DTXException;

/*
 * A pooled connection whose physical connection also takes part in distributed transactions
 * through its XA resource. close() ends the resource manager session (xa_close) if the resource
 * opened one, then closes the physical connection.
 */
public
class OPLXAConnection
    extends OPLPooledConnection
    implements javax.sql.XAConnection
{
    private OPLXAResource resource = null;

    protected
    OPLXAConnection (DTXConnection conn, OPLConnectionPoolDataSource pool,
		     String user, String password)
    {
	super (conn, pool, user, password);
    }

    public synchronized XAResource
    getXAResource ()
	throws SQLException
    {
	if (conn == null)
	    throw closedError ();
	if (resource == null)
	    resource = new OPLXAResource (conn);
	return resource;
    }

    public void
    close ()
	throws SQLException
    {
	DTXConnection c;
	OPLXAResource r;

	synchronized (this)
	{
	    c = conn;
	    r = resource;
	}
	try
	{
	    if (c != null && r != null && r.isOpened ())
		c.xa_close (DTXConnection.TMNOFLAGS);
	}
	catch (DTXException e)
	{
	    // the physical close below ends the session anyway
	}
	finally
	{
	    super.close ();
	}
    }
}
