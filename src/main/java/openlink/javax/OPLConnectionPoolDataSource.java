package openlink.javax;

import java.sql.SQLException;
import java.util.Objects;
import java.util.Vector;

import openlink.sql.DTXConnection;

/*
 * A data source that hands out pooled connections over real connections made from its own
 * settings, and keeps a simple pool of them: a logical close (the close of the Connection a
 * PooledConnection gave out) puts the PooledConnection back among the idle ones, and
 * getPooledConnection hands out an idle one with the same user and password before it opens a
 * new one. fill() opens initialPoolSize of them ahead. maxPoolSize bounds the physical
 * connections the pool holds (idle and handed out; 0 means no bound), maxIdleTime (seconds, 0
 * means none) closes idle ones left longer, but never below minPoolSize. maxStatements and
 * propertyCycle are kept (and carried through JNDI) only: there is no statement pool and no
 * background cycle.
 */
public
class OPLConnectionPoolDataSource
    extends OPLDataSource
    implements javax.sql.ConnectionPoolDataSource
{
    protected int maxStatements = 0;
    protected int initialPoolSize = 0;
    protected int minPoolSize = 0;
    protected int maxPoolSize = 0;
    protected int maxIdleTime = 0;
    protected int propertyCycle = 0;

    transient private Vector idle;	// idle OPLPooledConnections, oldest first
    transient private int count;	// physical connections the pool holds

    static final String n_maxStatements	    = "maxStatements";
    static final String n_initialPoolSize   = "initialPoolSize";
    static final String n_minPoolSize	    = "minPoolSize";
    static final String n_maxPoolSize	    = "maxPoolSize";
    static final String n_maxIdleTime	    = "maxIdleTime";
    static final String n_propertyCycle	    = "propertyCycle";

    public OPLConnectionPoolDataSource ()
    {
	super();
    }

    protected void
    addProperties (javax.naming.Reference ref)
    {
	super.addProperties (ref);
	ref.add(new javax.naming.StringRefAddr (n_maxStatements, String.valueOf (maxStatements)));
	ref.add(new javax.naming.StringRefAddr (n_initialPoolSize, String.valueOf (initialPoolSize)));
	ref.add(new javax.naming.StringRefAddr (n_minPoolSize, String.valueOf (minPoolSize)));
	ref.add(new javax.naming.StringRefAddr (n_maxPoolSize, String.valueOf (maxPoolSize)));
	ref.add(new javax.naming.StringRefAddr (n_maxIdleTime, String.valueOf (maxIdleTime)));
	ref.add(new javax.naming.StringRefAddr (n_propertyCycle, String.valueOf (propertyCycle)));
    }

    private Vector
    idle ()
    {
	if (idle == null)	// null too after deserialization
	    idle = new Vector ();
	return idle;
    }

    /* opens a new pooled connection over a real connection from this data source's settings */
    protected OPLPooledConnection
    newPooledConnection (String user, String password)
	throws SQLException
    {
	return new OPLPooledConnection ((DTXConnection) getConnection (user, password),
					this, user, password);
    }

    /* opens the initial pool: initialPoolSize pooled connections, idle */
    public void
    fill ()
	throws SQLException
    {
	while (true)
	{
	    synchronized (this)
	    {
		if (count >= initialPoolSize)
		    return;
		count++;
	    }
	    OPLPooledConnection pc;
	    try
	    {
		pc = newPooledConnection (null, null);
	    }
	    catch (SQLException e)
	    {
		synchronized (this) { count--; }
		throw e;
	    }
	    synchronized (this)
	    {
		pc.idleSince = System.currentTimeMillis ();
		idle ().addElement (pc);
	    }
	}
    }

    public javax.sql.PooledConnection
    getPooledConnection ()
	throws SQLException
    {
	return getPooledConnection (null, null);
    }

    public javax.sql.PooledConnection
    getPooledConnection (String user, String password)
	throws SQLException
    {
	Vector closing = new Vector ();
	OPLPooledConnection pc = null;

	synchronized (this)
	{
	    Vector idle = idle ();
	    long now = System.currentTimeMillis ();

	    for (int i = 0; i < idle.size (); )
	    {
		OPLPooledConnection p = (OPLPooledConnection) idle.elementAt (i);

		if (pc == null && Objects.equals (user, p.user) && Objects.equals (password, p.password))
		    pc = p;
		else if (maxIdleTime > 0 && count - closing.size () > minPoolSize
			 && now - p.idleSince > maxIdleTime * 1000L)
		    closing.addElement (p);
		else
		{
		    i++;
		    continue;
		}
		idle.removeElementAt (i);
	    }
	    if (pc == null)
	    {
		// make room by closing the oldest idle one (another user's)
		if (maxPoolSize > 0 && count - closing.size () >= maxPoolSize && idle.size () > 0)
		    closing.addElement (idle.remove (0));
		if (maxPoolSize > 0 && count - closing.size () >= maxPoolSize)
		    throw new SQLException ("[OpenLink][OPLJDBC2]Connection pool is exhausted (maxPoolSize "
					    + maxPoolSize + ")", "HY000");
		count++;
	    }
	}
	for (int i = 0; i < closing.size (); i++)
	{
	    try
	    {
		((OPLPooledConnection) closing.elementAt (i)).close ();
	    }
	    catch (SQLException e)
	    {
	    }
	}
	if (pc != null)
	    return pc;
	try
	{
	    return newPooledConnection (user, password);
	}
	catch (SQLException e)
	{
	    synchronized (this) { count--; }
	    throw e;
	}
    }

    /* a logical close: the pooled connection goes back among the idle ones */
    synchronized void
    release (OPLPooledConnection pc)
    {
	if (pc.isOpen ())
	{
	    pc.idleSince = System.currentTimeMillis ();
	    idle.addElement (pc);
	}
    }

    /* its holder called getConnection again: it is no longer idle */
    synchronized void
    taken (OPLPooledConnection pc)
    {
	idle ().removeElement (pc);
    }

    /* the pooled connection was closed for real */
    synchronized void
    closed (OPLPooledConnection pc)
    {
	idle ().removeElement (pc);
	count--;
    }

    public int getInitialPoolSize () { return initialPoolSize; }

    public int getMaxIdleTime () { return maxIdleTime; }

    public int getMaxPoolSize () { return maxPoolSize; }

    public int getMaxStatements () { return maxStatements; }

    public int getMinPoolSize () { return minPoolSize; }

    public int getPropertyCycle () { return propertyCycle; }

    public void setInitialPoolSize (int size) { initialPoolSize = size; }

    public void setMaxIdleTime (int seconds) { maxIdleTime = seconds; }

    public void setMaxPoolSize (int size) { maxPoolSize = size; }

    public void setMaxStatements (int max) { maxStatements = max; }

    public void setMinPoolSize (int size) { minPoolSize = size; }

    public void setPropertyCycle (int seconds) { propertyCycle = seconds; }
}
