package openlink.javax;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;

import openlink.sql.DTXConnection;

/*
 * A pooled connection over one physical connection. getConnection hands out a handle (a proxy
 * over java.sql.Connection) that passes every call on to the physical connection; closing the
 * handle does not close the physical connection: the listeners hear connectionClosed and the
 * pool (if any) takes the pooled connection back. Only one handle is open at a time: a new
 * getConnection closes the one before. close() closes the physical connection.
 */
public
class OPLPooledConnection
    implements javax.sql.PooledConnection
{
    protected DTXConnection conn;		// the physical connection, null once closed
    private OPLConnectionPoolDataSource pool;	// takes it back on a logical close
    final String user;				// as given to getPooledConnection
    final String password;
    long idleSince;				// kept by the pool
    private Vector listeners = new Vector ();
    private Handle handle = null;		// the open handle

    protected
    OPLPooledConnection (DTXConnection conn, OPLConnectionPoolDataSource pool,
			 String user, String password)
    {
	this.conn = conn;
	this.pool = pool;
	this.user = user;
	this.password = password;
    }

    synchronized boolean
    isOpen ()
    {
	return conn != null;
    }

    /* the error a closed OPLConnection gives (OPLMessage code 3) */
    static SQLException
    closedError ()
    {
	return new SQLException ("[OpenLink][OPLJDBC2]No connection", "HY000");
    }

    public Connection
    getConnection ()
	throws SQLException
    {
	Handle h = new Handle ();

	synchronized (this)
	{
	    if (conn == null)
		throw closedError ();
	    if (handle != null)
		handle.closed = true;
	    handle = h;
	}
	if (pool != null)
	    pool.taken (this);
	return (Connection) Proxy.newProxyInstance (OPLPooledConnection.class.getClassLoader (),
						    new Class[] { Connection.class }, h);
    }

    public void
    close ()
	throws SQLException
    {
	DTXConnection c;

	synchronized (this)
	{
	    c = conn;
	    conn = null;
	    if (handle != null)
		handle.closed = true;
	    handle = null;
	}
	if (c == null)
	    return;
	if (pool != null)
	    pool.closed (this);
	c.close ();
    }

    public void
    addConnectionEventListener (ConnectionEventListener listener)
    {
	listeners.addElement (listener);
    }

    public void
    removeConnectionEventListener (ConnectionEventListener listener)
    {
	listeners.removeElement (listener);
    }

    /* the logical close of handle h */
    private void
    closeHandle (Handle h)
    {
	synchronized (this)
	{
	    if (h.closed)
		return;
	    h.closed = true;
	    handle = null;
	}
	ConnectionEvent event = new ConnectionEvent (this);
	Object[] list = listeners.toArray ();
	for (int i = 0; i < list.length; i++)
	    ((ConnectionEventListener) list[i]).connectionClosed (event);
	if (pool != null)
	    pool.release (this);
    }

    private class Handle
	implements InvocationHandler
    {
	boolean closed = false;

	public Object
	invoke (Object proxy, Method method, Object[] args)
	    throws Throwable
	{
	    String name = method.getName ();
	    DTXConnection c;

	    if (method.getDeclaringClass () == Object.class)
	    {
		if (name.equals ("equals"))
		    return Boolean.valueOf (proxy == args[0]);
		if (name.equals ("hashCode"))
		    return Integer.valueOf (System.identityHashCode (proxy));
		return "OPLPooledConnection handle@" + Integer.toHexString (System.identityHashCode (proxy));
	    }
	    if (name.equals ("close") && method.getParameterCount () == 0)
	    {
		closeHandle (this);
		return null;
	    }
	    synchronized (OPLPooledConnection.this)
	    {
		c = closed ? null : conn;
	    }
	    if (name.equals ("isClosed") && method.getParameterCount () == 0)
		return Boolean.valueOf (c == null || c.isClosed ());
	    if (c == null)
		throw closedError ();
	    try
	    {
		return method.invoke (c, args);
	    }
	    catch (InvocationTargetException e)
	    {
		throw e.getTargetException ();
	    }
	}
    }

    /* there is no statement pool, so there are no statement events to tell */
    public void addStatementEventListener (StatementEventListener listener) { }

    public void removeStatementEventListener (StatementEventListener listener) { }
}
