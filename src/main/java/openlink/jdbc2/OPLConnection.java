/*
 * Implements a JDBC connection and the DTXConnection XA calls over an agent session opened by
 * OPLClientConn.connectAgent, whose handles hConn and hMap and whose Api object server the other
 * methods use. The constructor works out the capability flags once, from a packed info string when
 * the agent supplies one and otherwise by one integer query each. It also applies the connection
 * options, and statements, metadata and holdability later read the resulting cn_ fields. Many
 * methods call check_conn, forward to server directly or through OPLUtility get/set info calls
 * keyed by integer attribute codes, and map driver failures to SQLException. close() ends every
 * statement handle registered through addHStmtToClose and zeroes hConn, after which check_conn
 * rejects guarded calls.
 */
package openlink.jdbc2;

import java.io.IOException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import openlink.sql.AppEventListener;
import openlink.sql.DTXConnection;
import openlink.sql.DTXException;
import openlink.util.BaseMessage;

public class OPLConnection implements DTXConnection {

    private Driver drv;
    /**
     * Built on the first getMetaData call and returned again on every later call.
     */
    private DatabaseMetaData meta;

    /**
     * server interface
     */
    private Api server;

    /**
     * handle to Hashmap
     */
    private int hMap;

    /**
     * database url
     */
    private String url;
    private String hostname;

    /**
     * Conection options
     */
    private Properties connOptions;

    /**
     * Last level passed to setTransactionIsolation, -1 before any call. getTransactionIsolation
     * answers TRANSACTION_NONE locally only when this holds it; otherwise it asks the agent.
     */
    private int txn_isolation = -1;

    /**
     * id of the last savepoint set
     */
    private int savepointId = 0;

// XA Stuff
// -----------------------------------------------
    private int rmId;
    /**
     * Set by a successful xa_open and cleared by a successful xa_close. xa_open throws while it is
     * true, and xa_close returns 0 without calling the agent while it is false.
     */
    private boolean inDTX = false;

    /**
     * Kept only locally: xa_SetTransactionTimeout stores it, xa_GetTransactionTimeout returns it,
     * and no agent call in this class passes it on.
     */
    private int dtxTimeout = 0;

    /**
     * handle to database connection
     */
    protected int hConn;
    /**
     * Read and written only by getTypeMap and setTypeMap; null until setTypeMap is called.
     */
    protected Map map = null;

    /**
     * Statement handles to end on close(), each Integer stored as both key and value so a handle
     * is held at most once. Created as the last step of the constructor.
     */
    private Hashtable stmtsToClose;

    /**
     * charset for this connection
     */
    protected String charSet = null;

    /**
     * STATEMENT ATTRIBUTES, can be overwritten
     */
    protected int fetchBufferSize;

    /**
     * System functionality
     */
    protected boolean cn_hasScrlCurs;
    /**
     * Set whenever the packed info string query returns without throwing, even if the string is
     * null or too short to parse.
     */
    protected boolean cn_hasJCalls;
    protected boolean cn_hasExecute2;
    protected boolean cn_hasDynMixCurs;
    /**
     * An int rather than a boolean; the constructor only ever sets it to 1 or leaves it at 0.
     */
    protected int cn_hasParamOp;
    protected boolean cn_hasUnicode;
    /**
     * Can only become true when server is an RPCApi, whatever the agent reports.
     */
    protected boolean cn_hasJBatchCall;
    /**
     * -1 until the constructor learns it from the info string or a direct query. getHoldability
     * treats 2 as holding cursors over commit and any other value as closing them.
     */
    protected int cn_crsCommitBehavior;
    protected boolean cn_hasSavepoints;
    protected boolean cn_spOutDeferFetch;
    protected boolean cn_hasNamedParams;
    protected boolean cn_hasXA;
    protected boolean cn_hasEvents;

    /**
     * Registers the listener with the Api object, then writes 1 to integer attribute 570623232.
     * removeAppEventListener writes the same attribute with the flag the Api returns after
     * removal.
     */
    public synchronized void addAppEventListener(AppEventListener l)
            throws SQLException {
        server.addAppEventListener(l);
        int flags = 1;

        OPLUtility.setIntegerInfo(
                server,
                hConn,
                570623232,
                flags);

    }

    /**
     * Opens the agent session and then fills the flags in a fixed order: session handles, packed
     * info string or per-attribute queries, commit behaviour, option-driven attributes, the
     * Unicode check, fetch buffer size and MASE. Queries whose failure is fatal disconnect the
     * session through disconnectAgent before the SQLException propagates.
     */
    protected OPLConnection(
            String host,
            int port,
            Properties connOptions,
            String url)
            throws SQLException,
            IOException {
        // Stays 0 when the info string is missing or shorter than 12 characters. That later
        // triggers the write of attribute 570490892 and, with cn_crsCommitBehavior still -1, the
        // separate commit-behaviour query.
        int proto_version = 0;

        this.url = url;
        this.connOptions = connOptions;

        // UNICODE set to true overrides any CHARSET option with UTF8. Both the charset and the
        // flag go to connectAgent, and a Unicode request is checked against the agent further
        // down.
        charSet = connOptions.getProperty("CHARSET");
        boolean unicode =
                OPLUtility.convString2Boolean(connOptions.getProperty("UNICODE", ""));
        if (unicode) {
            charSet = "UTF8";
        }
        OPLClientConn oploc =
                OPLClientConn.connectAgent(host, port, connOptions, charSet, unicode);
        hConn = oploc.hConn;
        server = oploc.agent;
        hostname = host;
        hMap = oploc.hmap;

        cn_crsCommitBehavior = -1;
        String info = null;
        // A failing string query is not fatal: info stays null and the per-attribute branch below
        // probes the capabilities instead.
        try {
            info =
                    OPLUtility.getStringInfo(
                            server,
                            hConn,
                            553713680);
            cn_hasJCalls = true;
        } catch (SQLException se) {
        }

        // Characters 0-2 and 4-6 are parsed as two numbers and combined; characters 3 and 7 are
        // skipped. For example "001.002" gives 1000*1+2 = 1002. Characters 8 to 11 are flags that
        // count only when they are '1', and later positions are read only when both the version
        // and the string length reach the thresholds below.
        if (info != null && info.length() >= 12) {
            proto_version =
                    1000 * Integer.parseInt(info.substring(0, 3))
                    + Integer.parseInt(info.substring(4, 7));
            if (info.charAt(8) == '1') {
                cn_hasScrlCurs = true;
            }
            if (info.charAt(9) == '1') {
                cn_hasExecute2 = true;
            }
            if (info.charAt(10) == '1') {
                cn_hasParamOp = 1;
            }
            if (info.charAt(11) == '1') {
                cn_hasDynMixCurs = true;
            }
            // From version 1001 with a 13th character, deferred output-parameter fetch comes from
            // index 12. Older agents are asked through attribute 570490885 instead, and a failure
            // there leaves the flag off.
            if (proto_version >= 1001 && info.length() >= 13) {
                if (info.charAt(12) == '1') {
                    cn_spOutDeferFetch = true;
                }
            } else {
                try {
                    if (OPLUtility.getIntegerInfo(
                            server,
                            hConn,
                            570490885)
                            != 0) {
                        cn_spOutDeferFetch = true;
                    }
                } catch (Exception e) {
                }
            }
            // Version 1002 strings of at least 17 characters add batch calls at index 13, commit
            // behaviour as the single digit at 14, savepoints at 15 and named parameters at 16.
            // For example, a '2' at index 14 sets cn_crsCommitBehavior to 2, which getHoldability
            // maps to HOLD_CURSORS_OVER_COMMIT.
            if (proto_version >= 1002 && info.length() >= 17) {
                if (info.charAt(13) == '1') {
                    if (server instanceof RPCApi) {
                        cn_hasJBatchCall = true;
                    } else {
                        cn_hasJBatchCall = false;
                    }
                }
                cn_crsCommitBehavior = Integer.parseInt(info.substring(14, 15));
                if (info.charAt(15) == '1') {
                    cn_hasSavepoints = true;
                }
                if (info.charAt(16) == '1') {
                    cn_hasNamedParams = true;
                }
            }
            // Index 17 is not read. XA support is taken from index 18 only from version 1004, and
            // events from index 19 only from version 1005.
            if (proto_version >= 1004 && info.length() >= 19) {
                if (info.charAt(18) == '1') {
                    cn_hasXA = true;
                }
            }
            if (proto_version >= 1005 && info.length() >= 20) {
                if (info.charAt(19) == '1') {
                    cn_hasEvents = true;
                }
            }

        } else {
// query the capabilities one by one
            try {
                // Without a usable info string, each capability is its own integer query, and
                // non-zero means supported. A failure of the scrollable-cursor or mixed-cursor
                // query disconnects the session and rethrows, while execute2 and parameter-op
                // failures are swallowed by their own try blocks. Savepoints, named parameters, XA
                // and events stay false on this path.
                if (OPLUtility.getIntegerInfo(
                        server,
                        hConn,
                        570490886)
                        != 0) {
                    cn_hasScrlCurs = true;
                }
                try {
                    if (OPLUtility.getIntegerInfo(
                            server,
                            hConn,
                            570490894)
                            != 0) {
                        cn_hasExecute2 = true;
                    }
                } catch (Exception exe) {
                }
                // The mixed-cursor attribute is only queried once scrollable cursors were
                // reported; otherwise cn_hasDynMixCurs stays false without a call.
                if (cn_hasScrlCurs
                        && OPLUtility.getIntegerInfo(
                                server,
                                hConn,
                                570490888)
                        != 0) {
                    cn_hasDynMixCurs = true;
                }
                try {
                    if (OPLUtility.getIntegerInfo(
                            server,
                            hConn,
                            570490884)
                            != 0) {
                        cn_hasParamOp = 1;
                    }
                } catch (Exception pe) {
                }
            } catch (SQLException se) {
                OPLClientConn.disconnectAgent(server, hMap);
                throw se;
            }
        }
        // Runs for every version below 1001, including the case with no parseable info string. It
        // writes 3 to attribute 570490892 and ignores any failure.
        if (proto_version < 1001) {
            try {
                OPLUtility.setIntegerInfo(
                        server,
                        hConn,
                        570490892,
                        3);
            } catch (Exception e) {
            }
        }
        // Still -1 only when the version-1002 block did not run. The agent is then asked directly,
        // and a failure disconnects the session before rethrowing.
        if (cn_crsCommitBehavior < 0) {
            try {
                cn_crsCommitBehavior =
                        OPLUtility.getIntegerInfo(
                                server,
                                hConn,
                                570687511);
            } catch (SQLException se) {
                OPLClientConn.disconnectAgent(server, hMap);
                throw se;
            }
        }
        // DLF takes precedence over DEFERLONGFETCH. Only a value that convString2Boolean treats as
        // true writes 1 to attribute 570490895, and a failed write is ignored.
        String defLongFetch = connOptions.getProperty("DLF");
        if (defLongFetch == null) {
            defLongFetch = connOptions.getProperty("DEFERLONGFETCH");
        }
        if (OPLUtility.convString2Boolean(defLongFetch)) {
            try {
                OPLUtility.setIntegerInfo(
                        server,
                        hConn,
                        570490895,
                        1);
            } catch (Exception e) {
            }
        }
        // With UNICODE requested, the agent must answer exactly 1 for attribute 570490899. Any
        // other answer, or a failed query, disconnects the session and aborts construction, so
        // cn_hasUnicode ends up true only after that answer.
        if (unicode) {
// check if unicode capable system (using server interface)
            int drvtype;
            try {
                drvtype =
                    OPLUtility.getIntegerInfo(
                            server,
                            hConn,
                            570490899);
            } catch (SQLException se) {
                OPLClientConn.disconnectAgent(server, hMap);
                throw se;
            }
            if (drvtype != 1) {
                OPLClientConn.disconnectAgent(server, hMap);
                throw OPLMessage.makeException(OPLMessage.err_DBMS_agent_doesn_t_support_the_unicode_feature);
            }
            cn_hasUnicode = true;
        }
        // set fetch buffer size
        try {
            // FBS wins over FETCHBUFFERSIZE. If both are missing, parseInt(null) throws
            // NumberFormatException just as a non-numeric value does, and either way the field
            // becomes -1; FBS=50 gives 50.
            String fbsStr = connOptions.getProperty("FBS");
            if (fbsStr == null) {
                fbsStr = connOptions.getProperty("FETCHBUFFERSIZE");
            }
            fetchBufferSize = Integer.parseInt(fbsStr);
        } catch (NumberFormatException x) {
            fetchBufferSize = -1;
        }

        // MASE property
        String nstmtStr = connOptions.getProperty("MASE");
        // Same precedence as FBS and DLF: the short option name is checked first and the long one
        // only when it is absent.
        if (nstmtStr == null) {
            nstmtStr = connOptions.getProperty("MULTIPLEACTIVESTMTSEMUL");
        }

        // enable multiple active statement emulation if requested
        if (OPLUtility.convString2Boolean(nstmtStr)) {
            // A failure to enable the emulation attribute is ignored, and construction still
            // succeeds.
            try {
                // set the flags with the server interface
                OPLUtility.setIntegerInfo(
                        server,
                        hConn,
                        570490902,
                        1);
            } catch (Exception e) {
            }
        }

        // Hands this connection and the events flag to the Api object, then counts the connection
        // in BufferCache; finalize() performs the matching decConnection.
        server.setConnection(this, cn_hasEvents);
        BufferCache.incConnection();
        this.stmtsToClose = new Hashtable(100);
    }

    /**
     * Records a handle so close() can end it; removeHStmtFromClose undoes this. Adding the same
     * handle twice leaves one entry.
     */
    protected void addHStmtToClose(int hStmt) {
        // Add a statement to close
        try {
            Integer ihstmt = new Integer(hStmt);
            stmtsToClose.put(ihstmt, ihstmt);
        } catch (Exception e) {
        }
    }

    /**
     * close() sets hConn to 0, so every method that calls this throws err_noConn after close
     * instead of reaching the agent with that handle.
     */
    private void check_conn() throws SQLException {
        if (hConn == 0) {
            throw OPLMessage.makeException(OPLMessage.err_noConn);
        }
    }

    /**
     * Nothing is kept to clear: getWarnings returns null in every case.
     */
    public void clearWarnings() throws SQLException {
    }

    /**
     * A second call returns at once because hConn is already 0. Each registered handle is ended
     * first, and per-handle errors are ignored so the loop still reaches the rest. The session is
     * then disconnected and hConn zeroed, which makes isClosed true.
     */
    public synchronized void close() throws SQLException {
        if (hConn == 0) {
            return;
        }

        // close all statements
        Enumeration enum_stmt = stmtsToClose.elements();
        while (enum_stmt.hasMoreElements()) {
            int stmt = ((Integer) enum_stmt.nextElement()).intValue();

            // ExceptionHandling, errors are ignored here
            try {
                server.dbsv_endcursor(stmt);
            } catch (Exception e) {
            }
        }
        stmtsToClose.clear();
        if (server != null) {
            OPLClientConn.disconnectAgent(server, hMap);
        }
        hConn = 0;
    }

    /**
     * A DRVException becomes an SQLException built from the session's diagnostics, and any other
     * failure is wrapped by BaseMessage. rollback, nativeSQL, savepointj and the XA calls map
     * errors the same two ways.
     */
    public synchronized void commit() throws SQLException {
        check_conn();
        try {
            server.dbsv_commit(hConn);
        } catch (DRVException d) {
            throw OPLMessage.makeException(server, hConn, 0, d);
        } catch (Exception e) {
            throw BaseMessage.makeException(e);
        }
    }

    /**
     * Defaults to forward-only and read-only, with holdability taken from the agent's commit
     * behaviour via getHoldability. The trailing true is passed the same way by all three
     * overloads.
     */
    public synchronized Statement createStatement() throws SQLException {
        check_conn();
        return new OPLStatement(
                server,
                this,
                connOptions,
                ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY,
                getHoldability(),
                true);
    }

    public synchronized Statement createStatement(
            int resultSetType,
            int resultSetConcurrency)
            throws SQLException {
        check_conn();
        return new OPLStatement(
                server,
                this,
                connOptions,
                resultSetType,
                resultSetConcurrency,
                getHoldability(),
                true);
    }

    /**
     * Unlike the two shorter overloads, passes the caller's holdability through instead of asking
     * getHoldability.
     */
    public synchronized Statement createStatement(
            int resultSetType,
            int resultSetConcurrency,
            int resultSetHoldability)
            throws SQLException {
        check_conn();
        return new OPLStatement(
                server,
                this,
                connOptions,
                resultSetType,
                resultSetConcurrency,
                resultSetHoldability,
                true);
    }

    /**
     * Closes the session if it is still open, then undoes the BufferCache.incConnection done by
     * the constructor.
     */
    public synchronized void finalize() throws Throwable {
        close();

        BufferCache.decConnection();
    }

    /**
     * A non-zero value for attribute 570621952 means auto-commit is on; setAutoCommit writes 1 or
     * 0 to the same attribute.
     */
    public synchronized boolean getAutoCommit() throws SQLException {
        check_conn();
        return OPLUtility.getIntegerInfo(
                server,
                hConn,
                570621952) != 0;
    }

    /**
     * An empty string from the agent and a failed query both come back as null.
     */
    public synchronized String getCatalog() throws SQLException {

        check_conn();

        String rc = null;
        try {
            rc =
                    OPLUtility.getStringInfo(server, hConn, 553713677);
            if (rc != null && rc.length() == 0) {
                rc = null;
            }
        } catch (SQLException sqle) {
        }
        return rc;
    }

    /**
     * Depends only on cn_crsCommitBehavior as learned at connect time; setHoldability throws, so
     * nothing changes this afterwards.
     */
    public synchronized int getHoldability() throws SQLException {
        check_conn();

        // 2 = SQL_CB_PRESERVE
        if (cn_crsCommitBehavior == 2) {
            return ResultSet.HOLD_CURSORS_OVER_COMMIT;
        } else {
            return ResultSet.CLOSE_CURSORS_AT_COMMIT;
        }
    }

    public synchronized DatabaseMetaData getMetaData() throws SQLException {
        check_conn();
        if (meta == null) {
            meta = new OPLDatabaseMetaData(server, this, url, connOptions);
        }
        return meta;
    }

    /**
     * Before any setTransactionIsolation call txn_isolation is -1, not TRANSACTION_NONE, so the
     * level is read from attribute 570622060.
     */
    public synchronized int getTransactionIsolation() throws SQLException {
        check_conn();
        if (txn_isolation == Connection.TRANSACTION_NONE) {
            return Connection.TRANSACTION_NONE;
        }
        return OPLUtility.getIntegerInfo(
                        server,
                        hConn,
                        570622060);
    }

    /**
     * Returns whatever setTypeMap stored last, or null.
     */
    public Map getTypeMap() throws SQLException {
        return map;
    }

    public SQLWarning getWarnings() throws SQLException {
        return null;
    }

    /**
     * Needs no check_conn because it only reports the state that close() leaves in hConn.
     */
    public synchronized boolean isClosed() throws SQLException {
        return (hConn == 0);
    }

    /**
     * Reads back the attribute that setReadOnly writes as 1 or 0.
     */
    public synchronized boolean isReadOnly() throws SQLException {
        check_conn();
        return OPLUtility.getIntegerInfo(
                server,
                hConn,
                570621953) != 0;
    }

    /**
     * A null translation from the agent is turned into err_Could_not_translate_statement instead
     * of being returned.
     */
    public synchronized String nativeSQL(String sql) throws SQLException {
        check_conn();
        String result = null;
        try {
            result = server.dbsv_nativesql(hConn, sql);
        } catch (DRVException d) {
            throw OPLMessage.makeException(server, hConn, 0, d);
        } catch (Exception e) {
            throw BaseMessage.makeException(e);
        }
        if (result == null) {
            throw OPLMessage.makeException(server, hConn, OPLMessage.err_Could_not_translate_statement);
        }
        return result;
    }

    /**
     * Forward-only and read-only defaults, with holdability from getHoldability, as in
     * prepareStatement(String).
     */
    public synchronized CallableStatement prepareCall(String sql)
            throws SQLException {
        check_conn();
        return new OPLCallableStatement(
                server,
                this,
                sql,
                connOptions,
                ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY,
                getHoldability());
    }

    public synchronized CallableStatement prepareCall(
            String sql,
            int resultSetType,
            int resultSetConcurrency)
            throws SQLException {
        check_conn();
        return new OPLCallableStatement(
                server,
                this,
                sql,
                connOptions,
                resultSetType,
                resultSetConcurrency,
                getHoldability());
    }

    /**
     * The only prepareCall overload that uses the caller's holdability rather than getHoldability.
     */
    public synchronized CallableStatement prepareCall(
            String sql,
            int resultSetType,
            int resultSetConcurrency,
            int resultSetHoldability)
            throws SQLException {
        check_conn();
        return new OPLCallableStatement(
                server,
                this,
                sql,
                connOptions,
                resultSetType,
                resultSetConcurrency,
                resultSetHoldability);
    }

    /**
     * Same defaults as createStatement(), with the SQL handed to OPLPreparedStatement.
     */
    public synchronized PreparedStatement prepareStatement(String sql)
            throws SQLException {
        check_conn();
        return new OPLPreparedStatement(
                server,
                this,
                sql,
                connOptions,
                ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY,
                getHoldability());
    }

    public synchronized PreparedStatement prepareStatement(
            String sql,
            int resultSetType,
            int resultSetConcurrency)
            throws SQLException {
        check_conn();
        return new OPLPreparedStatement(
                server,
                this,
                sql,
                connOptions,
                resultSetType,
                resultSetConcurrency,
                getHoldability());
    }

    /**
     * The caller's holdability is passed through unchanged.
     */
    public synchronized PreparedStatement prepareStatement(
            String sql,
            int resultSetType,
            int resultSetConcurrency,
            int resultSetHoldability)
            throws SQLException {
        check_conn();
        return new OPLPreparedStatement(
                server,
                this,
                sql,
                connOptions,
                resultSetType,
                resultSetConcurrency,
                resultSetHoldability);
    }

    // openlink.sql.DTXConnection interface Methods --------------------
    public synchronized void removeAppEventListener(AppEventListener l)
            throws SQLException {
        // The Api object computes the new flag after removing the listener, and that value is
        // written to attribute 570623232, the one addAppEventListener sets to 1.
        int sql_flag = server.removeAppEventListener(l);
        OPLUtility.setIntegerInfo(
                server,
                hConn,
                570623232,
                sql_flag);
    }

    /**
     * Removing a handle that was never added leaves the table as it was.
     */
    protected void removeHStmtFromClose(int hStmt) {
        try {
            Integer ihstmt = new Integer(hStmt);
            stmtsToClose.remove(ihstmt);
        } catch (Exception e) {
        }
    }

    public synchronized void rollback() throws SQLException {
        check_conn();
        try {
            server.dbsv_rollback(hConn);
        } catch (DRVException d) {
            throw OPLMessage.makeException(server, hConn, 0, d);
        } catch (Exception e) {
            throw BaseMessage.makeException(e);
        }
    }

    /**
     * Operation 2 of savepointj, keyed by the savepoint's name. A null savepoint throws
     * NullPointerException before any agent call.
     */
    public synchronized void rollback(Savepoint savepoint) throws SQLException {
        savepointj(2, savepoint.getSavepointName(), "'rollback()'");
    }

    /**
     * Operation 1 of savepointj, keyed by the savepoint's name like rollback(Savepoint).
     */
    public synchronized void releaseSavepoint(Savepoint savepoint)
            throws SQLException {
        savepointj(1, savepoint.getSavepointName(), "'releaseSavepoint()'");
    }

    /**
     * Delegates with a null name, so OPLSavepoint alone decides the name sent to the agent.
     */
    public synchronized Savepoint setSavepoint() throws SQLException {
        return setSavepoint(null);
    }

    public synchronized Savepoint setSavepoint(String name) throws SQLException {
        // The counter is incremented before the agent call, so a failed call still uses up an id.
        // After two earlier calls, the third savepoint gets id 3 whether or not they succeeded.
        OPLSavepoint savepoint = new OPLSavepoint(++savepointId, name);
        savepointj(0, savepoint.getSavepointName(), "'setSavepoint()'");
        return savepoint;
    }

// @param operation - 0 sets, 1 releases, 2 rolls back to the savepoint name
    private void savepointj(int operation, String name, String method)
            throws SQLException {
        check_conn();
        // Savepoint support only comes from index 15 of a version-1002 info string. Without it,
        // all three savepoint operations report the caller's method name as not implemented.
        if (!cn_hasSavepoints) {
            throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, method);
        }
        try {
            server.dbsv_savepointj(hConn, operation, name);
        } catch (DRVException d) {
            throw OPLMessage.makeException(server, hConn, 0, d);
        } catch (Exception e) {
            throw BaseMessage.makeException(e);
        }
    }

// @param autoCommit - true enables auto-commit; false disables auto-commit.
    public synchronized void setAutoCommit(boolean autoCommit)
            throws SQLException {
        check_conn();
        // Writes 1 or 0 to the attribute that getAutoCommit reads back.
        OPLUtility.setIntegerInfo(
                server,
                hConn,
                570621952,
                (autoCommit) ? 1 : 0);
    }

    public synchronized void setCatalog(String catalog) throws SQLException {
        check_conn();
        // Failures from the agent are caught here, so the caller sees no exception when setting
        // the catalog fails.
        try {
            OPLUtility.setStringInfo(
                    server,
                    hConn,
                    553844845,
                    catalog);
        } catch (SQLException sqle) {
        }
    }

    public synchronized void setReadOnly(boolean readOnly) throws SQLException {
        check_conn();
        // Writes 1 or 0 to the attribute that isReadOnly reads back.
        OPLUtility.setIntegerInfo(
                server,
                hConn,
                570621953,
                (readOnly) ? 1 : 0);
    }

    public synchronized void setTransactionIsolation(int isolation)
            throws SQLException {
        check_conn();
        // Leaving TRANSACTION_NONE first turns auto-commit off. For example, NONE then
        // READ_COMMITTED: the first call turns auto-commit on and stores NONE, and the second
        // turns it off, writes READ_COMMITTED to 570622060 and stores it. From the initial -1,
        // auto-commit is not changed.
        if (isolation != Connection.TRANSACTION_NONE
                && txn_isolation == Connection.TRANSACTION_NONE) {
            setAutoCommit(false);
        }
        switch (isolation) {
            // TRANSACTION_NONE is carried out as auto-commit on, without writing the isolation
            // attribute.
            case Connection.TRANSACTION_NONE:
                setAutoCommit(true);
                break;
            default:
                OPLUtility.setIntegerInfo(
                        server,
                        hConn,
                        570622060,
                        isolation);
        }
        // Reached only after the agent calls succeed, so a failed call leaves the previous value
        // in place.
        txn_isolation = isolation;
    }

    public void setTypeMap(Map map) throws SQLException {
        // Stored as given; nothing in this class reads the map besides getTypeMap.
        this.map = map;
    }

    /**
     * Returns the stored value, 0 until xa_SetTransactionTimeout is called, without asking the
     * agent.
     */
    public int xa_GetTransactionTimeout() throws DTXException, SQLException {
        if (!cn_hasXA) {
            throw OPLMessage.makeException(OPLMessage.err_DBMS_agent_doesn_t_support_the_XA_calls);
        }
        return dtxTimeout;
    }

    /**
     * Stores the timeout locally and returns false on every call that passes the XA check.
     */
    public boolean xa_SetTransactionTimeout(int _timeout) throws DTXException, SQLException {
        if (!cn_hasXA) {
            throw OPLMessage.makeException(OPLMessage.err_DBMS_agent_doesn_t_support_the_XA_calls);
        }
        this.dtxTimeout = _timeout;
        return false;
    }

    public int xa_close(int flags) throws DTXException, SQLException {
        if (!cn_hasXA) {
            throw OPLMessage.makeException(OPLMessage.err_DBMS_agent_doesn_t_support_the_XA_calls);
        }
        int rc = 0;
        check_conn();
        // Returns 0 without contacting the agent unless a prior xa_open succeeded.
        if (inDTX == false) {
            return rc;
        }

        // XAINFO defaults to an empty string and, with the rmId chosen by xa_open, is passed to
        // the agent just as xa_open passes it.
        String xaInfo = connOptions.getProperty("XAINFO", "");
        try {
            rc = server.dbsv_xaclose(hConn, xaInfo, rmId, flags);
        } catch (DRVException d) {
            throw OPLMessage.makeException(server, hConn, 0, d);
        } catch (Exception e) {
            throw BaseMessage.makeException(e);
        }

        // A negative result becomes a DTXException carrying that code, and inDTX stays set, so
        // xa_close can be called again.
        if (rc < 0) {
            throw new DTXException(rc);
        }
        inDTX = false;
        return rc;

    }

    public int xa_commit(XID xid, boolean onePhase) throws DTXException, SQLException {
        if (!cn_hasXA) {
            throw OPLMessage.makeException(OPLMessage.err_DBMS_agent_doesn_t_support_the_XA_calls);
        }
        int rc = 0;

        check_conn();
        int flags = 0;

        // one-phase commit flag
        if (onePhase) {
            // onePhase picks TMONEPHASE; otherwise the agent gets flags 0.
            flags = TMONEPHASE;
        } else {
            flags = 0;
        }
        try {
            rc = server.dbsv_xacommit(hConn, xid, rmId, flags);
        } catch (DRVException d) {
            throw OPLMessage.makeException(server, hConn, 0, d);
        } catch (Exception e) {
            throw BaseMessage.makeException(e);
        }

        if (rc < 0) {
            throw new DTXException(rc);
        }

        return rc;
    }

    public int xa_end(XID xid, int flags) throws DTXException, SQLException {
        if (!cn_hasXA) {
            throw OPLMessage.makeException(OPLMessage.err_DBMS_agent_doesn_t_support_the_XA_calls);
        }
        int rc = 0;
        check_conn();
        try {
            // The caller's flags go to the agent unchanged, along with the rmId fixed by xa_open.
            rc = server.dbsv_xaend(hConn, xid, rmId, flags);
        } catch (DRVException d) {
            throw OPLMessage.makeException(server, hConn, 0, d);
        } catch (Exception e) {
            throw BaseMessage.makeException(e);
        }
        // Negative codes become a DTXException, and non-negative codes are returned as they are,
        // the rule every XA call here follows.
        if (rc < 0) {
            throw new DTXException(rc);
        }
        return rc;
    }

    public int xa_forget(XID xid) throws DTXException, SQLException {
        if (!cn_hasXA) {
            throw OPLMessage.makeException(OPLMessage.err_DBMS_agent_doesn_t_support_the_XA_calls);
        }
        int rc = 0;

        check_conn();
        try {
            // Flags are fixed at 0, as in xa_prepare and xa_rollback.
            rc = server.dbsv_xaforget(hConn, xid, rmId, 0);
        } catch (DRVException d) {
            throw OPLMessage.makeException(server, hConn, 0, d);
        } catch (Exception e) {
            throw BaseMessage.makeException(e);
        }
        if (rc < 0) {
            throw new DTXException(rc);
        }
        return rc;
    }

    public int xa_open(int flags) throws DTXException, SQLException {
        if (!cn_hasXA) {
            throw OPLMessage.makeException(OPLMessage.err_DBMS_agent_doesn_t_support_the_XA_calls);
        }
        int rc = 0;
        check_conn();
        // A second open while inDTX is set fails with XAER_INVAL before any agent call.
        if (inDTX == true) {
            throw new DTXException(XAER_INVAL);
        }
        // The cast keeps the low 32 bits of the current time in milliseconds. The value is set
        // before the agent call, and every later XA call on this connection passes it.
        rmId = (int) System.currentTimeMillis();
        String xaInfo = connOptions.getProperty("XAINFO", "");
        try {
            rc = server.dbsv_xaopen(hConn, 1, xaInfo, rmId, flags);
        } catch (DRVException d) {
            throw OPLMessage.makeException(server, hConn, 0, d);
        } catch (Exception e) {
            throw BaseMessage.makeException(e);
        }

        if (rc < 0) {
            throw new DTXException(rc);
        }
        // Set only after a non-negative result, so a failed open leaves xa_close with nothing to
        // close.
        inDTX = true;
        return rc;
    }

    public int xa_prepare(XID xid) throws DTXException, SQLException {
        if (!cn_hasXA) {
            throw OPLMessage.makeException(OPLMessage.err_DBMS_agent_doesn_t_support_the_XA_calls);
        }
        int rc = 0;

        check_conn();
        try {
            // Flags are fixed at 0; the result code is checked the same way as in the other XA
            // calls.
            rc = server.dbsv_xaprepare(hConn, xid, rmId, 0);
        } catch (DRVException d) {
            throw OPLMessage.makeException(server, hConn, 0, d);
        } catch (Exception e) {
            throw BaseMessage.makeException(e);
        }
        if (rc < 0) {
            throw new DTXException(rc);
        }
        return rc;
    }

    public XID[] xa_recover(int flags) throws DTXException, SQLException {
        if (!cn_hasXA) {
            throw OPLMessage.makeException(OPLMessage.err_DBMS_agent_doesn_t_support_the_XA_calls);
        }
        check_conn();

        Xarcvrres xarcvrres;
        try {
            // Passes 256 and the caller's flags. A negative xarc becomes a DTXException; otherwise
            // the xIds array from the result is returned as given.
            xarcvrres = server.dbsv_xarecover(hConn, 256, rmId, flags);
        } catch (DRVException d) {
            throw OPLMessage.makeException(server, hConn, 0, d);
        } catch (Exception e) {
            throw BaseMessage.makeException(e);
        }

        if (xarcvrres.xarc < 0) {
            throw new DTXException(xarcvrres.xarc);
        }
        return xarcvrres.xIds;
    }

    public int xa_rollback(XID xid) throws DTXException, SQLException {
        if (!cn_hasXA) {
            throw OPLMessage.makeException(OPLMessage.err_DBMS_agent_doesn_t_support_the_XA_calls);
        }
        int rc = 0;
        check_conn();
        try {
            // Flags are fixed at 0; only the xid and the rmId from xa_open vary between calls.
            rc = server.dbsv_xarollback(hConn, xid, rmId, 0);
        } catch (DRVException d) {
            throw OPLMessage.makeException(server, hConn, 0, d);
        } catch (Exception e) {
            throw BaseMessage.makeException(e);
        }

        if (rc < 0) {
            throw new DTXException(rc);
        }
        return rc;
    }

    public int xa_start(XID xid, int flags) throws DTXException, SQLException {
        if (!cn_hasXA) {
            throw OPLMessage.makeException(OPLMessage.err_DBMS_agent_doesn_t_support_the_XA_calls);
        }
        int rc = 0;

        check_conn();
        try {
            // The caller's flags go to the agent unchanged, along with the rmId chosen by xa_open.
            rc = server.dbsv_xastart(hConn, xid, rmId, flags);
        } catch (DRVException d) {
            throw OPLMessage.makeException(server, hConn, 0, d);
        } catch (Exception e) {
            throw BaseMessage.makeException(e);
        }
        if (rc < 0) {
            throw new DTXException(rc);
        }
        return rc;
    }

    // JDBC 3/4 methods this driver has no logic for
    public void setHoldability(int holdability) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setHoldability()'"); }
    /**
     * Each of these ignores its arguments and throws the driver's not-implemented error, naming
     * the method in quotes.
     */
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'prepareStatement()'"); }
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'prepareStatement()'"); }
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'prepareStatement()'"); }
    public Clob createClob() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'createClob()'"); }
    public Blob createBlob() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'createBlob()'"); }
    public NClob createNClob() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'createNClob()'"); }
    public SQLXML createSQLXML() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'createSQLXML()'"); }
    public boolean isValid(int timeout) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'isValid()'"); }
    public String getClientInfo(String name) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getClientInfo()'"); }
    public Properties getClientInfo() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getClientInfo()'"); }
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'createArrayOf()'"); }
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'createStruct()'"); }
    public void setSchema(String schema) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setSchema()'"); }
    public String getSchema() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getSchema()'"); }
    public void abort(Executor executor) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'abort()'"); }
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setNetworkTimeout()'"); }
    public int getNetworkTimeout() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getNetworkTimeout()'"); }
    /**
     * The signature permits only SQLClientInfoException, so the not-implemented message and
     * SQLState are copied into one with a null failed-property map.
     */
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        SQLException e = OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setClientInfo()'"); throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), null); }
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        SQLException e = OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setClientInfo()'"); throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), null); }
    /**
     * Throws for every interface, including those this class implements.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'unwrap()'"); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'isWrapperFor()'"); }
}
