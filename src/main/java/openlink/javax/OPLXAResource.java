package openlink.javax;

import java.sql.SQLException;
import java.util.Arrays;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import openlink.jdbc2.XID;
import openlink.sql.DTXConnection;
import openlink.sql.DTXException;

/*
 * The XA resource of an OPLXAConnection: each call goes to the matching xa_ call of the physical
 * connection, after an xa_open (with the connection's XAINFO) on the first one. The flag and
 * return code values of DTXConnection are those of XAResource and XAException. A return code
 * other than XA_OK or XA_RDONLY (a negative one comes as DTXException) is thrown as
 * XAException(code); an SQLException as XAException(XAER_RMERR) with it as the cause.
 */
class OPLXAResource
    implements XAResource
{
    private DTXConnection conn;
    private boolean opened = false;

    OPLXAResource (DTXConnection conn)
    {
	this.conn = conn;
    }

    synchronized boolean
    isOpened ()
    {
	return opened;
    }

    private interface Call<T>
    {
	T run () throws DTXException, SQLException, XAException;
    }

    private <T> T
    call (Call<T> c)
	throws XAException
    {
	try
	{
	    synchronized (this)
	    {
		if (!opened)
		{
		    check (conn.xa_open (DTXConnection.TMNOFLAGS));
		    opened = true;
		}
	    }
	    return c.run ();
	}
	catch (DTXException e)
	{
	    throw new XAException (e.errorCode);
	}
	catch (SQLException e)
	{
	    XAException x = new XAException (XAException.XAER_RMERR);
	    x.initCause (e);
	    throw x;
	}
    }

    private static int
    check (int rc)
	throws XAException
    {
	if (rc != XA_OK && rc != XA_RDONLY)
	    throw new XAException (rc);
	return rc;
    }

    static XID
    toXID (Xid xid)
    {
	XID x = new XID ();

	x.formatID = xid.getFormatId ();
	x.gtrid = xid.getGlobalTransactionId ();
	x.bqual = xid.getBranchQualifier ();
	return x;
    }

    public void
    commit (Xid xid, boolean onePhase)
	throws XAException
    {
	call (() -> check (conn.xa_commit (toXID (xid), onePhase)));
    }

    public void
    end (Xid xid, int flags)
	throws XAException
    {
	call (() -> check (conn.xa_end (toXID (xid), flags)));
    }

    public void
    forget (Xid xid)
	throws XAException
    {
	call (() -> check (conn.xa_forget (toXID (xid))));
    }

    public int
    getTransactionTimeout ()
	throws XAException
    {
	return call (() -> conn.xa_GetTransactionTimeout ());
    }

    public boolean
    isSameRM (XAResource xares)
	throws XAException
    {
	return xares == this;
    }

    public int
    prepare (Xid xid)
	throws XAException
    {
	return call (() -> check (conn.xa_prepare (toXID (xid))));
    }

    public Xid[]
    recover (int flag)
	throws XAException
    {
	XID[] found = call (() -> conn.xa_recover (flag));
	Xid[] xids = new Xid[found == null ? 0 : found.length];

	for (int i = 0; i < xids.length; i++)
	    xids[i] = new RecoveredXid (found[i]);
	return xids;
    }

    public void
    rollback (Xid xid)
	throws XAException
    {
	call (() -> check (conn.xa_rollback (toXID (xid))));
    }

    public boolean
    setTransactionTimeout (int seconds)
	throws XAException
    {
	return call (() -> conn.xa_SetTransactionTimeout (seconds));
    }

    public void
    start (Xid xid, int flags)
	throws XAException
    {
	call (() -> check (conn.xa_start (toXID (xid), flags)));
    }

    /* an XID from xa_recover as a javax Xid, equal to any Xid with the same three values */
    private static class RecoveredXid
	implements Xid
    {
	private final int formatId;
	private final byte[] gtrid;
	private final byte[] bqual;

	RecoveredXid (XID xid)
	{
	    formatId = xid.formatID;
	    gtrid = xid.gtrid != null ? xid.gtrid : new byte[0];
	    bqual = xid.bqual != null ? xid.bqual : new byte[0];
	}

	public int getFormatId () { return formatId; }

	public byte[] getGlobalTransactionId () { return gtrid; }

	public byte[] getBranchQualifier () { return bqual; }

	public boolean
	equals (Object o)
	{
	    if (!(o instanceof Xid))
		return false;
	    Xid x = (Xid) o;
	    return formatId == x.getFormatId ()
		&& Arrays.equals (gtrid, x.getGlobalTransactionId ())
		&& Arrays.equals (bqual, x.getBranchQualifier ());
	}

	public int
	hashCode ()
	{
	    return formatId ^ Arrays.hashCode (gtrid) ^ Arrays.hashCode (bqual);
	}
    }
}
