/*
 * STAND-IN: the database agent behind the request broker (see StandInServer). Every procedure
 * that the driver calls on program 300272 is answered here from an embedded HSQLDB connection:
 * its results, its metadata and its errors. Handles for connections and statements come from one
 * counter, so a handle names either a Conn or a Stmt.
 */
package openlink.jdbc2;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class StandInAgent {

    /** The default of StandInServer.charSet for the agent's strings; null is the platform's, as the driver's. */
    static String charSet = System.getProperty("standin.charset");

    static final int ER_GENERAL = 15;
    static final int ER_NOT_SUPPORTED = 75;
    static final int ER_NO_MORE_RESULTS = 73;
    static final int ER_BEFORE_START = 85;
    static final int ER_AFTER_END = 86;

    static final Map<Integer, Object> handles = new ConcurrentHashMap<Integer, Object>();
    static final AtomicInteger nextHandle = new AtomicInteger(1);

    /** The last error on a handle, as dbsv_errinfo reports it. */
    static class Err {
        String message;
        int code;
    }

    static class Conn {
        int handle;
        Connection db;
        String url, uid, pwd;
        boolean deferLongFetch, multipleActiveStmts, events;
        Map<String, Savepoint> savepoints = new HashMap<String, Savepoint>();
        Err err;
        boolean unicode;            // wide character data and UTF-8 strings (see StandInSecure)
        String charSet;
        javax.sql.XAConnection xa;  // db is its connection (StandInXA)
        boolean xaOpen;             // between xaopen and xaclose
    }

    static class Stmt {
        Conn conn;
        int handle;
        int concurrency = openlink.sql.Statement.SQL_CONCUR_READ_ONLY,
            cursorModel = openlink.sql.Statement.SQL_CURSOR_FORWARD_ONLY, rowSetSize = 1, keysetSize, maxRows, maxFieldSize,
            queryTimeout, noScan, bookmarks;
        String cursorName, sql;
        String query;               // the last query run, with its values, for StandInCursor.reread
        List<Object> values;
        Bindesc[] binds;
        Statement st;               // the statement that produced the current results
        PreparedStatement ps;       // the prepared one, if any
        boolean isCall;
        ResultSet rs;
        Coldesc[] cols;
        Coldesc[] params;
        int updateCount = -1;
        List<Object[]> lastRows = new ArrayList<Object[]>();   // the rows of the last fetch
        Err err;
        StandInCursor.State cur = new StandInCursor.State();
    }

    static int connect(String database, String uid, String pwd, boolean readOnly) throws SQLException {
        Conn c = new Conn();
        // Every database name opens an in-memory HSQLDB database of that name, where a real agent
        // would reach its own data source; the uid and pwd go to HSQLDB unchanged.
        c.url = "jdbc:hsqldb:mem:" + database;
        c.uid = uid;
        c.pwd = pwd;
        c.xa = StandInXA.open(c.url, DriverManager.getConnection(c.url, uid, pwd));
        c.db = c.xa.getConnection();
        if (readOnly)
            c.db.setReadOnly(true);
        c.handle = nextHandle.getAndIncrement();
        handles.put(c.handle, c);
        return c.handle;
    }

    static void disconnect(int h) {
        Object o = handles.remove(h);
        if (o instanceof Conn) {
            handles.values().removeIf(s -> s instanceof Stmt && ((Stmt) s).conn == o);
            try {
                ((Conn) o).db.close();
                ((Conn) o).xa.close();
            } catch (SQLException e) {
            }
        }
    }

    static Conn conn(int h) {
        Object o = handles.get(h);
        if (o instanceof Stmt)
            return ((Stmt) o).conn;
        return (Conn) o;
    }

    static Stmt stmt(int h) {
        Object o = handles.get(h);
        return o instanceof Stmt ? (Stmt) o : null;
    }

    /** Records e on the handle and its connection, and answers the general error code. */
    static int fail(int h, SQLException e) {
        String failover = StandInSecure.failover(h, e);
        if (failover != null)
            return fail(h, failover + "[SQLSTATE:08S01]", 0, ER_GENERAL);
        String state = e.getSQLState() != null ? e.getSQLState() : "HY000";
        return fail(h, e.getMessage() + "[SQLSTATE:" + state + "]", e.getErrorCode(), ER_GENERAL);
    }

    static int fail(int h, String message, int nativeCode, int code) {
        Err err = new Err();
        err.message = message;
        err.code = nativeCode;
        Object o = handles.get(h);
        if (o instanceof Stmt) {
            ((Stmt) o).err = err;
            ((Stmt) o).conn.err = err;
        } else if (o instanceof Conn)
            ((Conn) o).err = err;
        return code;
    }

    static int notSupported(int h, String what) {
        return fail(h, "Optional feature not implemented: " + what + "[SQLSTATE:HYC00]", 0, ER_NOT_SUPPORTED);
    }

    /** Answers one agent call; the header has been read. */
    static void call(StandInServer.Session s, int xid, int proc) throws IOException {
        OPLRPCInputStream in = s.in;
        OPLRPCOutputStream out = s.out;
        int h = in.getInt();
        StandInSecure.streams(s, h);
        switch (proc) {
        case 1: { // get driver parameter
            int what = in.getInt();
            Object[] val = new Object[2];
            int rc = getParameter(h, what, val);
            s.reply(xid);
            out.putInt(rc);
            putParamval(out, val);
            break;
        }
        case 2: { // set driver parameter
            int what = in.getInt();
            Object val = getParamval(in);
            int rc = setParameter(s, h, what, val);
            s.reply(xid);
            out.putInt(rc);
            break;
        }
        case 3: { // errinfo
            Object o = handles.get(h);
            Err err = o instanceof Stmt ? ((Stmt) o).err : o instanceof Conn ? ((Conn) o).err : null;
            s.reply(xid);
            out.putInt(0);
            out.putInt(err != null ? err.code : 0);
            if (err != null) {
                out.putInt(1);
                out.putString(err.message);
            } else
                out.putInt(0);
            break;
        }
        case 8: { // cursor
            Stmt st = newStmt(conn(h), 1, 0);
            s.reply(xid);
            out.putInt(0);
            out.putInt(st.handle);
            break;
        }
        case 9: { // endcursor
            Stmt st = stmt(h);
            if (st != null) {
                closeStatement(st);
                handles.remove(h);
            }
            s.reply(xid);
            out.putInt(0);
            break;
        }
        case 10: { // get cursor name
            Stmt st = stmt(h);
            s.reply(xid);
            out.putInt(0);
            out.put_string(st.cursorName != null ? st.cursorName : "SQL_CUR" + st.handle, Integer.MAX_VALUE);
            break;
        }
        case 11: { // set cursor name
            String name = in.get_string(Integer.MAX_VALUE);
            Stmt st = stmt(h);
            int rc = 0;
            try {
                st.cursorName = name;
                if (st.st != null)
                    st.st.setCursorName(name);
            } catch (SQLException e) {
                rc = fail(h, e);
            }
            s.reply(xid);
            out.putInt(rc);
            break;
        }
        case 16:   // describe columns
        case 17: { // describe parameters
            Stmt st = stmt(h);
            Coldesc[] d = new Coldesc[0];
            int rc = 0;
            try {
                d = proc == 16 ? describeColumns(st) : describeParams(st);
            } catch (SQLException e) {
                rc = fail(h, e);
            }
            s.reply(xid);
            out.putInt(rc);
            putColdescs(out, d);
            break;
        }
        case 18: { // native SQL
            String sql = in.get_string(Integer.MAX_VALUE);
            String nat = null;
            int rc = 0;
            try {
                nat = conn(h).db.nativeSQL(sql);
            } catch (SQLException e) {
                rc = fail(h, e);
            }
            s.reply(xid);
            out.putInt(rc);
            out.put_string(nat, Integer.MAX_VALUE);
            break;
        }
        case 20: { // fetch: the next rows of a forward cursor
            int n = in.getShort();
            Stmt st = stmt(h);
            if (st.conn.deferLongFetch && StandInCursor.hasLong(st.cols))
                n = 1;      // getdata serves the one row fetched last
            int rc = 0;
            List<Object[]> rows = new ArrayList<Object[]>();
            try {
                if (st.rs != null)
                    while (rows.size() < Math.max(n, 1) && st.rs.next())
                        rows.add(StandInData.readRow(st.rs, st.cols));
            } catch (SQLException e) {
                rc = fail(h, e);
            }
            st.lastRows = rows;
            s.reply(xid);
            out.putInt(rc);
            StandInData.putRows(out, st.cols, rows, st.conn.deferLongFetch);
            break;
        }
        case 21: { // close the cursor's results
            Stmt st = stmt(h);
            closeResults(st);
            s.reply(xid);
            out.putInt(0);
            break;
        }
        case 22:   // commit
        case 23: { // rollback
            int rc = 0;
            try {
                if (proc == 22)
                    conn(h).db.commit();
                else
                    conn(h).db.rollback();
            } catch (SQLException e) {
                rc = fail(h, e);
            }
            s.reply(xid);
            out.putInt(rc);
            break;
        }
        case 25: { // more results
            Stmt st = stmt(h);
            int rc = moreResults(st);
            s.reply(xid);
            out.putInt(rc);
            break;
        }
        case 45: { // executej
            String sql = in.getString();
            List<Object> values = in.getInt() != 0 ? StandInData.getDataset(in) : null;
            Bindesc[] binds = StandInData.getBindescs(in);
            int rowSet = in.getInt();
            Stmt st = stmt(h);
            int rc = execute(st, sql, values, binds);
            if (rowSet > 0)
                st.rowSetSize = rowSet;
            if (st.conn.deferLongFetch && StandInCursor.hasLong(st.cols))
                st.rowSetSize = 1;      // one row a rowset: getdata serves the current row
            s.reply(xid);
            out.putInt(rc);
            out.putInt(st.rowSetSize);
            putColdescs(out, st.cols != null ? st.cols : new Coldesc[0]);
            putColdescs(out, st.params != null ? st.params : new Coldesc[0]);
            out.putInt(st.updateCount);
            break;
        }
        case 46: { // preparej: on a connection handle it opens a new statement
            String sql = in.getString();
            int concurrency = in.getInt();
            int cursorModel = in.getInt();
            Stmt st = stmt(h);
            if (st == null)
                st = newStmt(conn(h), concurrency, cursorModel);
            int rc = 0;
            if (sql != null) {
                try {
                    prepare(st, sql);
                } catch (SQLException e) {
                    rc = fail(st.handle, e);
                }
            }
            s.reply(xid);
            out.putInt(rc);
            out.putInt(st.handle);
            break;
        }
        case 48: { // extendedfetch2j: a rowset of a scrollable cursor
            int pos = in.getInt();
            int op = in.getInt();
            StandInCursor.extendedFetch(s, xid, stmt(h), pos, op);
            return;
        }
        case 50: { // executebatchj
            int n = in.getInt();
            String[] sql = new String[n];
            Bindesc[][] binds = new Bindesc[n][];
            List<List<Object>> values = new ArrayList<List<Object>>();
            for (int i = 0; i < n; i++) {
                sql[i] = in.getString();
                binds[i] = StandInData.getBindescs(in);
                values.add(in.getInt() != 0 ? StandInData.getDataset(in) : null);
            }
            Stmt st = stmt(h);
            List<Integer> counts = new ArrayList<Integer>();
            int rc = 0;
            for (int i = 0; i < n && rc == 0; i++) {
                rc = execute(st, sql[i], values.get(i), binds[i]);
                if (rc == 0 && st.rs != null)
                    rc = fail(h, "A batch entry returned a result set[SQLSTATE:07000]", 0, ER_GENERAL);
                if (rc == 0)
                    counts.add(st.updateCount);
            }
            s.reply(xid);
            out.putInt(rc);
            out.putInt(counts.size());
            for (int c : counts)
                out.putInt(c);
            break;
        }
        case 51: { // savepointj
            int what = in.getInt();
            String name = in.getString();
            int rc = savepoint(h, what, name);
            s.reply(xid);
            out.putInt(rc);
            break;
        }
        default:
            if (!StandInMore.call(s, xid, proc, h)) {
                s.reply(xid);
                out.putInt(notSupported(h, "procedure " + proc));
            }
        }
        out.flush();
    }

    static Stmt newStmt(Conn c, int concurrency, int cursorModel) {
        Stmt st = new Stmt();
        st.conn = c;
        st.concurrency = concurrency;
        st.cursorModel = cursorModel;
        st.handle = nextHandle.getAndIncrement();
        handles.put(st.handle, st);
        return st;
    }

    static int resultSetType(Stmt st) {
        // an updatable forward cursor is scrollable in HSQLDB, so setpos can reach its fetched rows
        return st.cursorModel == openlink.sql.Statement.SQL_CURSOR_FORWARD_ONLY
            && st.concurrency == openlink.sql.Statement.SQL_CONCUR_READ_ONLY ? ResultSet.TYPE_FORWARD_ONLY
            : ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    static int resultSetConcurrency(Stmt st) {
        return st.concurrency == openlink.sql.Statement.SQL_CONCUR_READ_ONLY ? ResultSet.CONCUR_READ_ONLY
            : ResultSet.CONCUR_UPDATABLE;
    }

    static boolean isCall(String sql) {
        String t = sql.trim();
        if (t.startsWith("{"))
            t = t.substring(1).trim();
        if (t.startsWith("?"))
            return true;
        return t.length() >= 4 && t.substring(0, 4).equalsIgnoreCase("call");
    }

    static void prepare(Stmt st, String sql) throws SQLException {
        closeStatement(st);
        st.sql = sql;
        st.isCall = isCall(sql);
        Connection db = st.conn.db;
        if (st.isCall)
            st.ps = db.prepareCall(StandInCursor.callText(st, sql), resultSetType(st), resultSetConcurrency(st));
        else
            st.ps = db.prepareStatement(sql, resultSetType(st), resultSetConcurrency(st));
        st.params = st.isCall ? describeParams(st) : null;
    }

    static void closeResults(Stmt st) {
        try {
            if (st.rs != null)
                st.rs.close();
        } catch (SQLException e) {
        }
        st.rs = null;
        st.cols = null;
        st.lastRows.clear();
    }

    static void closeStatement(Stmt st) {
        closeResults(st);
        try {
            if (st.st != null)
                st.st.close();
            if (st.ps != null && st.ps != st.st)
                st.ps.close();
        } catch (SQLException e) {
        }
        st.st = null;
        st.ps = null;
        st.params = null;
    }

    /**
     * Runs sql (with the bound values, if any) or, when sql is null, the prepared statement, and
     * leaves its first result on the statement.
     */
    static int execute(Stmt st, String sql, List<Object> values, Bindesc[] binds) {
        closeResults(st);
        st.updateCount = -1;
        st.query = sql != null ? sql : st.sql;
        st.values = values;
        st.binds = binds;
        try {
            boolean hasResults;
            if (sql != null && (binds == null || binds.length == 0)) {
                if (st.st != null && st.st != st.ps)
                    st.st.close();
                st.st = st.conn.db.createStatement(resultSetType(st), resultSetConcurrency(st));
                applyLimits(st, st.st);
                hasResults = st.st.execute(sql);
            } else {
                if (sql != null)
                    prepare(st, sql);
                if (st.ps == null)
                    return fail(st.handle, "Function sequence error[SQLSTATE:HY010]", 0, ER_GENERAL);
                st.st = st.ps;
                applyLimits(st, st.ps);
                StandInData.bind(st, st.ps, values, binds);
                hasResults = st.ps.execute();
            }
            return StandInCursor.executed(st, takeResult(st, hasResults));
        } catch (SQLException e) {
            return fail(st.handle, e);
        }
    }

    static void applyLimits(Stmt st, Statement s) throws SQLException {
        s.setMaxRows(st.maxRows);
        s.setQueryTimeout(st.queryTimeout);
        s.setMaxFieldSize(st.maxFieldSize);
        if (st.cursorName != null)
            s.setCursorName(st.cursorName);
    }

    static int takeResult(Stmt st, boolean hasResults) throws SQLException {
        if (hasResults) {
            st.rs = st.st.getResultSet();
            st.cols = StandInData.describe(st.rs.getMetaData(), st.conn);
            st.updateCount = -1;
        } else {
            st.cols = null;
            st.updateCount = st.st.getUpdateCount();
        }
        return 0;
    }

    static int moreResults(Stmt st) {
        if (st.st == null)
            return ER_NO_MORE_RESULTS;
        try {
            closeResults(st);
            boolean more = st.st.getMoreResults();
            takeResult(st, more);
            if (!more && st.updateCount == -1)
                return StandInCursor.noMore(st);
            return 0;
        } catch (SQLException e) {
            return fail(st.handle, e);
        }
    }

    static Coldesc[] describeColumns(Stmt st) throws SQLException {
        if (st.cols != null)
            return st.cols;
        if (st.ps != null && st.ps.getMetaData() != null)
            return StandInData.describe(st.ps.getMetaData(), st.conn);
        return new Coldesc[0];
    }

    /** Parameters of a call, labelled with their direction: *I, *O or *B. */
    static Coldesc[] describeParams(Stmt st) throws SQLException {
        if (st.ps == null)
            return new Coldesc[0];
        ParameterMetaData md = st.ps.getParameterMetaData();
        Coldesc[] d = new Coldesc[md.getParameterCount()];
        for (int i = 1; i <= d.length; i++) {
            d[i - 1] = StandInData.coldesc("", md.getParameterType(i), md.getPrecision(i), md.getScale(i),
                md.isNullable(i), st.conn);
            switch (md.getParameterMode(i)) {
            case ParameterMetaData.parameterModeIn:
                d[i - 1].label = "*I";
                break;
            case ParameterMetaData.parameterModeOut:
                d[i - 1].label = "*O";
                break;
            case ParameterMetaData.parameterModeInOut:
                d[i - 1].label = "*B";
                break;
            default:
                d[i - 1].label = "*U";
            }
        }
        return StandInCursor.withReturn(st, d);
    }

    static void putColdescs(OPLRPCOutputStream out, Coldesc[] d) throws IOException {
        out.putInt(d.length);
        for (Coldesc c : d)
            Coldesc._put(c, out);
    }

    /** savepointj operations: 0 sets, 1 releases, 2 rolls back to the named savepoint. */
    static int savepoint(int h, int what, String name) {
        Conn c = conn(h);
        try {
            switch (what) {
            case 0:
                c.savepoints.put(name, c.db.setSavepoint(name));
                return 0;
            case 1:
                c.db.releaseSavepoint(c.savepoints.remove(name));
                return 0;
            case 2:
                c.db.rollback(c.savepoints.get(name));
                return 0;
            default:
                return notSupported(h, "savepoint operation " + what);
            }
        } catch (SQLException e) {
            return fail(h, e);
        }
    }

    static Object getParamval(OPLRPCInputStream in) throws IOException {
        switch (in.getShort()) {
        case 1:
            return in.getString();
        case 2:
            return Integer.valueOf(in.getInt());
        default:
            return null;
        }
    }

    static void putParamval(OPLRPCOutputStream out, Object[] val) throws IOException {
        if (val[0] instanceof String) {
            out.putShort((short) 1);
            out.putString((String) val[0]);
        } else if (val[0] instanceof Integer) {
            out.putShort((short) 2);
            out.putInt((Integer) val[0]);
        } else
            out.putShort((short) 0);
    }

    /** The capability string that OPLConnection's constructor reads, from HSQLDB's metadata. */
    static String capabilities(Conn c) throws SQLException {
        java.sql.DatabaseMetaData md = c.db.getMetaData();
        StringBuilder b = new StringBuilder("001.005 ");
        b.append(md.supportsResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE) ? '1' : '0'); // scrollable cursors
        b.append('0');                          // execute2
        b.append('0');                          // parameter operations
        b.append('0');                          // dynamic and mixed cursors
        b.append('0');                          // output parameters fetched when asked
        b.append(md.supportsBatchUpdates() ? '1' : '0');
        b.append(commitBehavior(c));
        b.append(md.supportsSavepoints() ? '1' : '0');
        b.append(md.supportsNamedParameters() ? '1' : '0');
        b.append('0');
        b.append('1');                          // XA
        b.append('1');                          // events
        return b.toString();
    }

    /** SQL_CB_PRESERVE (2) when cursors stay open over commit, else SQL_CB_CLOSE (1). */
    static int commitBehavior(Conn c) throws SQLException {
        return c.db.getMetaData().getResultSetHoldability() == ResultSet.HOLD_CURSORS_OVER_COMMIT ? 2 : 1;
    }

    static int getParameter(int h, int what, Object[] val) {
        Conn c = conn(h);
        Stmt st = stmt(h);
        try {
            switch (what) {
            case 553713680:     // capabilities
                val[0] = capabilities(c);
                return 0;
            case 570687511:     // cursor commit behaviour
                val[0] = commitBehavior(c);
                return 0;
            case 570490899:     // a Unicode agent
                val[0] = 1;
                return 0;
            case 570621952:     // auto-commit
                val[0] = c.db.getAutoCommit() ? 1 : 0;
                return 0;
            case 570621953:     // read-only
                val[0] = c.db.isReadOnly() ? 1 : 0;
                return 0;
            case 570622060:     // transaction isolation
                val[0] = c.db.getTransactionIsolation();
                return 0;
            case 553713677:     // current catalog
                val[0] = c.db.getCatalog() != null ? c.db.getCatalog() : "";
                return 0;
            case 838926336:     // rows processed
                val[0] = st.updateCount;
                return 0;
            case 839057408:
                val[0] = st.queryTimeout;
                return 0;
            case 839057409:
                val[0] = st.maxRows;
                return 0;
            case 839057410:
                val[0] = st.noScan;
                return 0;
            case 839057411:
                val[0] = st.maxFieldSize;
                return 0;
            case 839057414:
                val[0] = st.cursorModel;
                return 0;
            case 839057415:
                val[0] = st.concurrency;
                return 0;
            case 839057416:
                val[0] = st.keysetSize;
                return 0;
            case 839057417:
                val[0] = st.rowSetSize;
                return 0;
            case 839057420:
                val[0] = st.bookmarks;
                return 0;
            default:
                if (StandInMore.getParameter(c, what, val))
                    return 0;
                return notSupported(h, "parameter " + what);
            }
        } catch (SQLException e) {
            return fail(h, e);
        }
    }

    static int setParameter(StandInServer.Session s, int h, int what, Object val) {
        Conn c = conn(h);
        Stmt st = stmt(h);
        int v = val instanceof Integer ? (Integer) val : 0;
        try {
            switch (what) {
            case 570490895:     // deferred long fetch
                c.deferLongFetch = v != 0;
                return 0;
            case 570490902:     // multiple active statements emulation
                c.multipleActiveStmts = v != 0;
                return 0;
            case 570623232:     // report application events
                c.events = v != 0;
                return 0;
            case 570621952:
                c.db.setAutoCommit(v != 0);
                return 0;
            case 570621953:
                c.db.setReadOnly(v != 0);
                return 0;
            case 570622060:
                c.db.setTransactionIsolation(v);
                return 0;
            case 553844845:
                c.db.setCatalog((String) val);
                return 0;
            case 839057408:
                st.queryTimeout = v;
                return 0;
            case 839057409:
                st.maxRows = v;
                return 0;
            case 839057410:
                st.noScan = v;
                return 0;
            case 839057411:
                st.maxFieldSize = v;
                return 0;
            case 839057414:
                st.cursorModel = v;
                return 0;
            case 839057415:
                st.concurrency = v;
                return 0;
            case 839057416:
                st.keysetSize = v;
                return 0;
            case 839057417:
                st.rowSetSize = v;
                return 0;
            case 839057420:
                st.bookmarks = v;
                return 0;
            default:
                if (StandInMore.setParameter(s, c, what, val))
                    return 0;
                return notSupported(h, "parameter " + what);
            }
        } catch (SQLException e) {
            return fail(h, e);
        }
    }
}
