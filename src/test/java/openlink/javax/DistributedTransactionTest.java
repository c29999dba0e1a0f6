/*
 * Runs distributed transaction branches against the "xa" database in two ways: the driver's own
 * DTXConnection calls, which return XA_OK codes and throw DTXException, and the standard
 * XAConnection with its XAResource. Each test takes one branch through end, prepare, recover and a
 * two-phase commit, another through rollback, and a third through a one-phase commit, counting
 * rows to see which changes remain. Committing a finished branch a second time must fail with a
 * negative error code. Each test writes only to its own table, T6 or T7.
 */
package openlink.javax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import openlink.jdbc2.StandInFixture;
import openlink.jdbc2.XID;
import openlink.sql.DTXConnection;
import openlink.sql.DTXException;

import org.junit.BeforeClass;
import org.junit.Test;

/** Distributed transactions through DTXConnection and through XAConnection/XAResource. */
public class DistributedTransactionTest extends StandInFixture {

    @BeforeClass
    public static void createTable() throws Exception {
        try (Connection c = connect("xa")) {
            // a table for each test: a branch left open by a failure holds its table's lock
            c.createStatement().executeUpdate("CREATE TABLE T6 (I INT)");
            c.createStatement().executeUpdate("CREATE TABLE T7 (I INT)");
        }
    }

    static int count(Connection c, String t, int i) throws Exception {
        ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + t + " WHERE I = " + i);
        rs.next();
        return rs.getInt(1);
    }

    static void insert(Connection c, String t, int i) throws Exception {
        Statement st = c.createStatement();
        st.executeUpdate("INSERT INTO " + t + " VALUES (" + i + ")");
        st.close();
    }

    /**
     * The second byte of gtrid and bqual comes from n, so each n gives a distinct branch, and
     * recover's results are matched to it through equals.
     */
    static XID xid(int n) {
        XID x = new XID();
        x.formatID = 6;
        x.gtrid = new byte[] { 'g', (byte) n };
        x.bqual = new byte[] { 'b', (byte) n };
        return x;
    }

    /**
     * The 30-second timeout turns a branch blocked on a lock into a failure instead of a hang.
     */
    @Test(timeout = 30000)
    public void dtxConnectionBranches() throws Exception {
        // Two sessions on the same database: a does the work and prepares it, and b recovers and
        // commits it, which shows a prepared branch can be finished from another connection.
        Connection a = connect("xa"), b = connect("xa");
        DTXConnection da = (DTXConnection) a, db = (DTXConnection) b;
        // Each connection is opened for XA before any xa_start on it.
        da.xa_open(DTXConnection.TMNOFLAGS);
        db.xa_open(DTXConnection.TMNOFLAGS);

        // two-phase: prepared on a, found by recover on b, committed from b
        XID x = xid(1);
        assertEquals(DTXConnection.XA_OK, da.xa_start(x, DTXConnection.TMNOFLAGS));
        insert(a, "T6", 1);
        assertEquals(DTXConnection.XA_OK, da.xa_end(x, DTXConnection.TMSUCCESS));
        assertEquals(DTXConnection.XA_OK, da.xa_prepare(x));
        XID found = null;
        // Passing both scan flags asks for the whole list of prepared branches in one call.
        for (XID f : db.xa_recover(DTXConnection.TMSTARTRSCAN | DTXConnection.TMENDRSCAN))
            if (f.equals(x))
                found = f;
        assertTrue("prepared branch recovered", found != null);
        // onePhase is false because the branch was already prepared.
        assertEquals(DTXConnection.XA_OK, db.xa_commit(found, false));
        assertEquals(1, count(b, "T6", 1));
        // An empty list after the commit means no prepared branch is left on the database.
        assertEquals(0, db.xa_recover(DTXConnection.TMSTARTRSCAN | DTXConnection.TMENDRSCAN).length);
        // The branch no longer exists, so a second commit must throw.
        try {
            db.xa_commit(x, false);
            fail("committed twice");
        } catch (DTXException e) {
            assertTrue(e.errorCode < 0);
        }

        // rolled back: the row is gone
        XID y = xid(2);
        // Rollback needs no prepare: ended work is discarded directly.
        da.xa_start(y, DTXConnection.TMNOFLAGS);
        insert(a, "T6", 2);
        da.xa_end(y, DTXConnection.TMSUCCESS);
        assertEquals(DTXConnection.XA_OK, da.xa_rollback(y));
        assertEquals(0, count(b, "T6", 2));

        // one-phase commit
        XID z = xid(3);
        // A one-phase commit skips prepare, so xa_commit is called with true straight after
        // xa_end.
        da.xa_start(z, DTXConnection.TMNOFLAGS);
        insert(a, "T6", 3);
        da.xa_end(z, DTXConnection.TMSUCCESS);
        assertEquals(DTXConnection.XA_OK, da.xa_commit(z, true));
        assertEquals(1, count(b, "T6", 3));

        // xa_close undoes xa_open on a. b stays open for XA until it is closed.
        assertEquals(DTXConnection.XA_OK, da.xa_close(DTXConnection.TMNOFLAGS));
        a.close();
        b.close();
    }

    /** A transaction manager's own Xid. */
    static Xid tmXid(final int n) {
        // An anonymous Xid rather than the driver's XID, so recover, commit and rollback must
        // handle a caller's own Xid implementation.
        return new Xid() {
            public int getFormatId() { return 7; }
            public byte[] getGlobalTransactionId() { return new byte[] { 't', (byte) n }; }
            public byte[] getBranchQualifier() { return new byte[] { 'q', (byte) n }; }
        };
    }

    @Test(timeout = 30000)
    public void xaResourceBranches() throws Exception {
        OPLXADataSource ds = DataSourceTest.at(new OPLXADataSource(), "xa");
        XAConnection xc = ds.getXAConnection();
        XAResource r = xc.getXAResource();
        // Work done on this logical connection between start and end belongs to the branch that r
        // has started.
        Connection c = xc.getConnection();
        r.setTransactionTimeout(30);
        assertEquals(30, r.getTransactionTimeout());

        Xid x = tmXid(1);
        r.start(x, XAResource.TMNOFLAGS);
        insert(c, "T7", 11);
        r.end(x, XAResource.TMSUCCESS);
        assertEquals(XAResource.XA_OK, r.prepare(x));
        boolean seen = false;
        // OR-ing keeps seen true once any recovered Xid equals x.
        for (Xid f : r.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN))
            seen |= f.equals(x);
        assertTrue("prepared branch recovered", seen);
        r.commit(x, false);
        assertEquals(1, count(c, "T7", 11));
        // After a finished branch, XAResource reports the failure as an XAException with a
        // negative errorCode.
        try {
            r.commit(x, false);
            fail("committed twice");
        } catch (XAException e) {
            assertTrue(e.errorCode < 0);
        }

        Xid y = tmXid(2);
        r.start(y, XAResource.TMNOFLAGS);
        insert(c, "T7", 12);
        r.end(y, XAResource.TMSUCCESS);
        r.rollback(y);
        assertEquals(0, count(c, "T7", 12));

        Xid z = tmXid(3);
        r.start(z, XAResource.TMNOFLAGS);
        insert(c, "T7", 13);
        r.end(z, XAResource.TMSUCCESS);
        r.commit(z, true);
        assertEquals(1, count(c, "T7", 13));
        xc.close();
    }
}
