/*
 * STAND-IN: part of the database agent (see StandInServer and StandInMore): the XA calls 56 to 65
 * (no call uses 58), answered from HSQLDB's XA resource. Every agent connection is an XA
 * connection of the one JDBCXADataSource of its database (open()), so the work done on the
 * connection is the work its branch covers, and a branch prepared on one connection can be found
 * (recover) and finished from another. The replies are the XA return codes, which DTXConnection's
 * XA_ and XAER_ constants and javax.transaction.xa.XAException's error codes share.
 */
package openlink.jdbc2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.hsqldb.jdbc.JDBCConnection;
import org.hsqldb.jdbc.pool.JDBCXAConnection;
import org.hsqldb.jdbc.pool.JDBCXADataSource;
import org.hsqldb.jdbc.pool.JDBCXID;

class StandInXA {

    static final Map<String, JDBCXADataSource> sources = new ConcurrentHashMap<String, JDBCXADataSource>();

    /**
     * The agent connection db as an XA connection of its database's data source: what
     * JDBCXADataSource.getXAConnection() does, with the user and password of this login.
     */
    static XAConnection open(String url, Connection db) throws SQLException {
        JDBCXADataSource ds = sources.get(url);
        if (ds == null) {
            ds = new JDBCXADataSource();
            ds.setUrl(url);
            JDBCXADataSource had = sources.putIfAbsent(url, ds);
            ds = had != null ? had : ds;
        }
        return new JDBCXAConnection(ds, (JDBCConnection) db);
    }

    static boolean call(StandInServer.Session s, int xid, int proc, int h) throws IOException {
        if (proc < 56 || proc > 65 || proc == 58)
            return false;
        OPLRPCInputStream in = s.in;
        OPLRPCOutputStream out = s.out;
        StandInAgent.Conn c = StandInAgent.conn(h);
        int rc = XAResource.XA_OK;
        if (proc == 61 || proc == 56) {         // xaopen: mode, xainfo, rmid, flags; xaclose: xainfo, rmid, flags
            if (proc == 61)
                in.getInt();
            in.getString();
            in.getInt();
            in.getInt();
            c.xaOpen = proc == 61;
            s.reply(xid);
            out.putInt(rc);
            return true;
        }
        if (proc == 63) {                       // xarecover: count, rmid, flags
            int max = in.getInt();
            in.getInt();
            int flags = in.getInt();
            Xid[] found = new Xid[0];
            try {
                if (!c.xaOpen)
                    rc = XAException.XAER_PROTO;
                else
                    found = c.xa.getXAResource().recover(flags);
            } catch (XAException | SQLException e) {
                rc = code(e);
            }
            int n = Math.min(found.length, max);
            s.reply(xid);
            out.putInt(rc < 0 ? rc : n);
            out.putInt(rc < 0 ? 0 : n);
            for (int i = 0; i < n && rc >= 0; i++) {
                XID x = new XID();
                x.formatID = found[i].getFormatId();
                x.gtrid = found[i].getGlobalTransactionId();
                x.bqual = found[i].getBranchQualifier();
                XID._put(x, out);
            }
            return true;
        }
        XID id = in.getInt() != 0 ? XID._get(in) : null;   // the XID, then rmid and flags
        in.getInt();
        int flags = in.getInt();
        try {
            XAResource r = c.xa.getXAResource();
            Xid x = id == null ? null
                : new JDBCXID(id.formatID, bytes(id.gtrid), bytes(id.bqual));
            if (!c.xaOpen)
                rc = XAException.XAER_PROTO;
            else if (x == null)
                rc = XAException.XAER_INVAL;
            else
                switch (proc) {
                case 57:
                    r.commit(x, (flags & XAResource.TMONEPHASE) != 0);
                    break;
                case 59:
                    r.end(x, flags);
                    break;
                case 60:
                    r.forget(x);
                    break;
                case 62:
                    rc = r.prepare(x);
                    break;
                case 64:
                    r.rollback(x);
                    break;
                default:    // 65
                    r.start(x, flags);
                }
        } catch (XAException | SQLException e) {
            rc = code(e);
        }
        s.reply(xid);
        out.putInt(rc);
        return true;
    }

    static byte[] bytes(byte[] b) {
        return b != null ? b : new byte[0];
    }

    /** HSQLDB's XAException's code; one with a message only (code 0) is a resource manager error. */
    static int code(Exception e) {
        int code = e instanceof XAException ? ((XAException) e).errorCode : 0;
        if (Boolean.getBoolean("standin.debug"))
            e.printStackTrace();
        return code != 0 ? code : XAException.XAER_RMERR;
    }
}
