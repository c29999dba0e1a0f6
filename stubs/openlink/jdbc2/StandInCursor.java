/*
 * STAND-IN: part of the database agent (see StandInServer and StandInMore): scrollable cursors,
 * positioned updates, deferred long data and procedure output. Procedures: 27 setpos, 28 and 49
 * getdata, 47 fetchprocj; 48 extendedfetch2j comes here from StandInAgent.
 */
package openlink.jdbc2;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StandInCursor {

    static final int ER_OUT_PARAMS = 80;

    /** What a statement keeps between calls for these procedures. */
    static class State {
        boolean returns;            // {? = call f(...)}: parameter 1 is the function's value
        boolean outPending;         // output values not yet announced with 80
        Coldesc[] outCols = new Coldesc[0];
        Object[] outRow = new Object[0];
        int rowSetStart;            // the first row of the last rowset of a scrollable cursor
        int current;                // the rowset's row that getdata serves (0-based), set by setpos
        Object[] dataRow;           // the row and column getdata has served from, and how far
        int dataCol, dataOffset;
    }

    static boolean call(StandInServer.Session s, int xid, int proc, int h) throws IOException {
        StandInAgent.Stmt st = StandInAgent.stmt(h);
        if (st == null)
            return false;
        switch (proc) {
        case 27:
            setPos(s, xid, st);
            return true;
        case 28:
        case 49:
            getData(s, xid, st);
            return true;
        case 47:
            fetchProc(s, xid, st);
            return true;
        default:
            return false;
        }
    }

    static final Pattern RETURNS = Pattern.compile("\\s*\\{\\s*\\?\\s*=\\s*(call\\s.*)\\}\\s*",
        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * The text HSQLDB prepares for a call: {? = call f(...)} becomes CALL f(...), whose one-row
     * result is the function's value (HSQLDB counts no parameter for the ?).
     */
    static String callText(StandInAgent.Stmt st, String sql) {
        Matcher m = RETURNS.matcher(sql);
        st.cur.returns = m.matches();
        return st.cur.returns ? m.group(1) : sql;
    }

    /** The described parameters, with the function's value first when the call returns one. */
    static Coldesc[] withReturn(StandInAgent.Stmt st, Coldesc[] d) throws SQLException {
        if (!st.cur.returns)
            return d;
        java.sql.ResultSetMetaData md = st.ps.getMetaData();
        Coldesc[] all = new Coldesc[d.length + 1];
        all[0] = StandInData.coldesc("", md.getColumnType(1), md.getPrecision(1), md.getScale(1),
            md.isNullable(1), st.conn);
        all[0].label = "*O";
        System.arraycopy(d, 0, all, 1, d.length);
        return all;
    }

    /** The number in HSQLDB's statement of the driver's parameter i (from 0); 0 for a function's value. */
    static int param(StandInAgent.Stmt st, int i) {
        return st.cur.returns ? i : i + 1;
    }

    /** Whether parameter i takes a value (dir 'I') or gives one back (dir 'O'): its label, else its usage. */
    static boolean is(StandInAgent.Stmt st, int i, int usage, char dir) {
        String l = st.params != null && i < st.params.length ? st.params[i].label : "*U";
        if (l.charAt(1) != 'U')
            return l.charAt(1) == 'B' || l.charAt(1) == dir;
        return usage == 2 || usage == (dir == 'I' ? 1 : 4);
    }

    /**
     * After a prepared call ran: its first result is its first result set, not its own count; its
     * output values are kept for fetchprocj. Answers 80 when they wait and no result set came.
     */
    static int executed(StandInAgent.Stmt st, int rc) throws SQLException {
        State c = st.cur;
        c.rowSetStart = 0;
        c.current = 0;
        c.dataRow = null;
        c.outCols = new Coldesc[0];
        c.outRow = new Object[0];
        c.outPending = false;
        if (!st.isCall || st.st != st.ps || !(st.ps instanceof CallableStatement))
            return rc;
        CallableStatement cs = (CallableStatement) st.ps;
        List<Coldesc> cols = new ArrayList<Coldesc>();
        List<Object> row = new ArrayList<Object>();
        if (c.returns && st.rs != null) {
            cols.add(st.params[0]);
            row.add(st.rs.next() ? StandInData.readRow(st.rs, new Coldesc[] { st.params[0] })[0] : null);
            StandInAgent.closeResults(st);
            st.updateCount = -1;
        }
        for (int i = c.returns ? 1 : 0; i < st.params.length; i++) {
            if (is(st, i, 0, 'O')) {
                cols.add(st.params[i]);
                row.add(outValue(cs, param(st, i), st.params[i]));
            }
        }
        if (st.rs == null && st.updateCount >= 0) {
            int count = st.updateCount;
            if (st.st.getMoreResults())
                StandInAgent.takeResult(st, true);
            else
                st.updateCount = count;
        }
        c.outCols = cols.toArray(new Coldesc[0]);
        c.outRow = row.toArray();
        c.outPending = !cols.isEmpty() && st.rs != null;
        return !cols.isEmpty() && st.rs == null ? ER_OUT_PARAMS : rc;
    }

    /** moreresults past the last result: 80 once when output values wait, else no more results. */
    static int noMore(StandInAgent.Stmt st) {
        if (!st.cur.outPending)
            return StandInAgent.ER_NO_MORE_RESULTS;
        st.cur.outPending = false;
        return ER_OUT_PARAMS;
    }

    /** An output parameter's value as the row writer takes it for the parameter's fetch type. */
    static Object outValue(CallableStatement cs, int p, Coldesc d) throws SQLException {
        Object v;
        switch (d.fetchType) {
        case Coldesc.CTYPE_BIT1:
            v = cs.getBoolean(p) ? 1 : 0;
            break;
        case Coldesc.CTYPE_SGN8:
        case Coldesc.CTYPE_SGN16:
        case Coldesc.CTYPE_SGN32:
            v = cs.getInt(p);
            break;
        case Coldesc.CTYPE_FLT32:
            v = cs.getFloat(p);
            break;
        case Coldesc.CTYPE_FLT64:
            v = cs.getDouble(p);
            break;
        case Coldesc.CTYPE_DATE:
            v = cs.getDate(p);
            break;
        case Coldesc.CTYPE_TIME:
            v = cs.getTime(p);
            break;
        case Coldesc.CTYPE_TIMESTAMP:
            v = cs.getTimestamp(p);
            break;
        case Coldesc.CTYPE_VBIN32:
        case Coldesc.CTYPE_LBIN:
            v = cs.getBytes(p);
            break;
        case Coldesc.CTYPE_VCHR32:
            java.math.BigDecimal bd = cs.getBigDecimal(p);
            v = bd != null ? bd.toPlainString() : null;
            break;
        default:
            v = cs.getString(p);
        }
        return cs.wasNull() ? null : v;
    }

    /** fetchprocj: the output parameters' descriptions, then their values as a one-row dataset. */
    static void fetchProc(StandInServer.Session s, int xid, StandInAgent.Stmt st) throws IOException {
        OPLRPCOutputStream out = s.out;
        List<Object[]> rows = new ArrayList<Object[]>();
        if (st.cur.outCols.length > 0)
            rows.add(st.cur.outRow);
        st.cur.outPending = false;
        s.reply(xid);
        out.putInt(0);
        StandInAgent.putColdescs(out, st.cur.outCols);
        StandInData.putRows(out, st.cur.outCols, rows, false);
        out.flush();
    }

    static boolean hasLong(Coldesc[] cols) {
        for (int i = 0; cols != null && i < cols.length; i++)
            if (StandInData.isLong(cols[i]))
                return true;
        return false;
    }

    /**
     * extendedfetch2j: the rowset that op asks for: next 1, first 2, last 3, prior 4, absolute 5
     * (counted from the end when negative), relative 6, bookmark 8 (a row number). Static and
     * keyset cursors send the rowset's first row in pos; dynamic and mixed ones send an offset
     * from the current rowset. Past either end it answers 85 or 86.
     */
    static void extendedFetch(StandInServer.Session s, int xid, StandInAgent.Stmt st, int pos, int op)
        throws IOException {
        OPLRPCOutputStream out = s.out;
        List<Object[]> rows = new ArrayList<Object[]>();
        List<Integer> status = new ArrayList<Integer>();
        int rc = 0, total = -1;
        try {
            ResultSet rs = st.rs;
            if (rs == null)
                throw new SQLException("Invalid cursor state", "24000");
            total = total(rs);
            int size = Math.max(st.rowSetSize, 1), cur = st.cur.rowSetStart;
            boolean offsets = st.cursorModel == openlink.sql.Statement.SQL_CURSOR_DYNAMIC
                || (st.cursorModel == openlink.sql.Statement.SQL_CURSOR_KEYSET_DRIVEN && st.keysetSize != 0);
            int start;
            switch (op) {
            case 1:
                start = !offsets ? pos : cur < 1 ? 1 : cur + size;
                break;
            case 2:
                start = 1;
                break;
            case 3:
                start = Math.max(total - size + 1, 1);
                break;
            case 4:
                start = !offsets ? pos : (cur > total ? total + 1 : cur) - size;
                break;
            case 6:
                start = offsets ? cur + pos : pos;
                break;
            default:
                start = pos < 0 ? total + pos + 1 : pos;
            }
            if (start < 1 && start + size > 1 && !(op == 5 && -pos > size))
                start = 1;          // a rowset partly before the first row starts at it
            if (start < 1) {
                rc = StandInAgent.ER_BEFORE_START;
                st.cur.rowSetStart = 0;
            } else if (start > total) {
                rc = StandInAgent.ER_AFTER_END;
                st.cur.rowSetStart = total + 1;
            } else {
                // relative 0 on a sensitive cursor refreshes the rowset
                boolean refresh = op == 6 && start == st.cur.rowSetStart
                    && (st.cursorModel == openlink.sql.Statement.SQL_CURSOR_KEYSET_DRIVEN
                        || st.cursorModel == openlink.sql.Statement.SQL_CURSOR_DYNAMIC);
                st.cur.rowSetStart = start;
                ResultSet now = refresh ? rerun(st) : null;
                for (int r = start; r < start + size && rs.absolute(r); r++) {
                    rows.add(refresh ? reread(st, now, r) : StandInData.readRow(rs, st.cols));
                    status.add(rs.rowDeleted() ? 1 : rs.rowUpdated() ? 2 : rs.rowInserted() ? 4 : 0);
                }
                if (refresh)
                    now.close();
            }
        } catch (SQLException e) {
            rc = StandInAgent.fail(st.handle, e);
        }
        st.lastRows = rows;
        st.cur.current = 0;
        s.reply(xid);
        out.putInt(rc);
        out.putInt(rows.isEmpty() ? 0 : 1);
        if (!rows.isEmpty()) {
            out.putInt(rows.size());
            StandInData.putRows(out, st.cols, rows, st.conn.deferLongFetch);
            for (int r : status)
                out.putInt(r);
        }
        out.putInt(rows.size());
        out.putInt(total);
        out.flush();
    }

    /**
     * setpos: pos (a row of the last rowset, from 1; 0 for all of them), the operation (0
     * position, 1 refresh, 2 update, 3 delete, 4 add), the lock (0 none), a one-row dataset of the
     * values to store and the numbers of the columns they go to. Answers each row's status.
     */
    static void setPos(StandInServer.Session s, int xid, StandInAgent.Stmt st) throws IOException {
        OPLRPCInputStream in = s.in;
        int pos = in.getInt();
        int op = in.getShort();
        int lock = in.getShort();
        List<Object> values = in.getInt() != 0 ? StandInData.getDataset(in) : null;
        short[] colNos = new short[in.getInt()];
        for (int i = 0; i < colNos.length; i++)
            colNos[i] = in.getShort();
        List<Short> status = new ArrayList<Short>();
        int rc = 0;
        if (lock != 0)
            rc = StandInAgent.notSupported(st.handle, "row locks");
        else if (op > 4)
            rc = StandInAgent.notSupported(st.handle, "setpos operation " + op);
        else {
            try {
                ResultSet rs = st.rs;
                int n = st.lastRows.size();
                if (rs == null || (op != 4 && (pos < 0 || pos > n || n == 0)))
                    throw new SQLException("Row value out of range", "HY107");
                int at = rs.isAfterLast() ? -1 : rs.getRow();
                // the rowset's first row: a forward cursor's rows end at HSQLDB's current row
                int first = st.cursorModel != openlink.sql.Statement.SQL_CURSOR_FORWARD_ONLY ? st.cur.rowSetStart
                    : (at < 0 ? total(rs) : at) - n + 1;
                int from = op == 4 ? 1 : pos == 0 ? 1 : pos, to = op == 4 ? 1 : pos == 0 ? n : pos;
                ResultSet now = op == 1 ? rerun(st) : null;
                for (int r = from; r <= to; r++) {
                    if (op == 0)
                        st.cur.current = r - 1;
                    else if (op == 4)
                        rs.moveToInsertRow();
                    else
                        rs.absolute(first + r - 1);
                    if (op == 1)
                        st.lastRows.set(r - 1, reread(st, now, first + r - 1));
                    else if (op == 3)
                        rs.deleteRow();
                    else if (op == 2 || op == 4) {
                        for (int k = 0, v = 0; values != null && k < colNos.length && colNos[k] > 0; k++)
                            update(rs, colNos[k], st.cols[colNos[k] - 1], values.get(v++));
                        if (op == 2)
                            rs.updateRow();
                        else {
                            rs.insertRow();
                            rs.moveToCurrentRow();
                        }
                    }
                    status.add((short) (op == 2 ? 2 : op == 3 ? 1 : op == 4 ? 4 : 0));
                }
                if (op == 1)
                    now.close();
                // the forward cursor goes on from where it was
                if (st.cursorModel == openlink.sql.Statement.SQL_CURSOR_FORWARD_ONLY) {
                    if (at < 0)
                        rs.afterLast();
                    else if (at == 0)
                        rs.beforeFirst();
                    else
                        rs.absolute(at);
                }
            } catch (SQLException e) {
                rc = StandInAgent.fail(st.handle, e);
            }
        }
        s.reply(xid);
        s.out.putInt(rc);
        s.out.putInt(status.size());
        for (short r : status)
            s.out.putShort(r);
        s.out.flush();
    }

    /**
     * The cursor's query run again, once for all the rows it refreshes: HSQLDB's cursor is
     * insensitive, so only a new run holds what the database stores now. Closing the result closes
     * its statement.
     */
    static ResultSet rerun(StandInAgent.Stmt st) throws SQLException {
        PreparedStatement p = st.conn.db.prepareStatement(st.query, ResultSet.TYPE_SCROLL_INSENSITIVE,
            ResultSet.CONCUR_READ_ONLY);
        try {
            p.closeOnCompletion();
            StandInData.bind(st, p, st.values, st.binds);
            return p.executeQuery();
        } catch (SQLException e) {
            p.close();
            throw e;
        }
    }

    /**
     * Row r of the cursor as the database holds it now: the row at r's place in the new run now,
     * less the rows the cursor deleted before it. A deleted row, or one past the end of the new
     * run, reads as the cursor holds it. Leaves the cursor on row r.
     */
    static Object[] reread(StandInAgent.Stmt st, ResultSet now, int r) throws SQLException {
        ResultSet rs = st.rs;
        int at = r;
        for (int k = 1; k < r; k++)
            if (rs.absolute(k) && rs.rowDeleted())
                at--;
        rs.absolute(r);
        return StandInData.readRow(!rs.rowDeleted() && now.absolute(at) ? now : rs, st.cols);
    }

    static int total(ResultSet rs) throws SQLException {
        return rs.last() ? rs.getRow() : 0;
    }

    /** Stores a value that came as its column's travel type into the current row. */
    static void update(ResultSet rs, int col, Coldesc d, Object v) throws SQLException {
        int type = StandInData.jdbcType(d.sqlType);
        if (v == null)
            rs.updateNull(col);
        else if ((type == Types.BIT || type == Types.BOOLEAN) && v instanceof Integer)
            rs.updateBoolean(col, (Integer) v != 0);
        else
            rs.updateObject(col, v);
    }

    /**
     * getdata: the next chunk, of at most count bytes, of a long value of the current row, in the
     * fetch type asked for (1 text in the agent's charset, 14 binary, 24 UTF-8). Text is cut at
     * character boundaries. The reply tells how many bytes remain; after the last chunk the value
     * can be read again from its start.
     */
    static void getData(StandInServer.Session s, int xid, StandInAgent.Stmt st) throws IOException {
        OPLRPCInputStream in = s.in;
        int col = in.getInt();
        int type = in.getInt();
        int count = in.getInt();
        State c = st.cur;
        byte[] chunk = new byte[0];
        int rc = 0, remaining = 0;
        if (c.current >= st.lastRows.size() || col < 1 || col > st.lastRows.get(c.current).length)
            rc = StandInAgent.fail(st.handle, "Invalid descriptor index[SQLSTATE:07009]", 0, StandInAgent.ER_GENERAL);
        else {
            Object[] row = st.lastRows.get(c.current);
            if (row != c.dataRow || col != c.dataCol) {
                c.dataRow = row;
                c.dataCol = col;
                c.dataOffset = 0;
            }
            Object v = row[col - 1];
            if (v instanceof byte[]) {
                byte[] b = (byte[]) v;
                int n = Math.min(count, b.length - c.dataOffset);
                chunk = java.util.Arrays.copyOfRange(b, c.dataOffset, c.dataOffset + n);
                c.dataOffset += n;
                remaining = b.length - c.dataOffset;
            } else if (v != null) {
                String t = v.toString();
                Charset cs = type == Coldesc.CTYPE_WCHR ? StandardCharsets.UTF_8
                    : s.out.charSet != null ? Charset.forName(s.out.charSet) : Charset.defaultCharset();
                int end = Math.min(c.dataOffset + count, t.length());
                while (true) {
                    if (end < t.length() && end > c.dataOffset && Character.isHighSurrogate(t.charAt(end - 1)))
                        end--;
                    chunk = t.substring(c.dataOffset, end).getBytes(cs);
                    if (chunk.length <= count)
                        break;
                    end -= Math.max((chunk.length - count) / 4, 1);     // a character takes at most 4 bytes
                }
                c.dataOffset = end;
                remaining = t.substring(end).getBytes(cs).length;
            }
            if (remaining == 0)
                c.dataOffset = 0;
        }
        s.reply(xid);
        s.out.putInt(rc);
        s.out.put_bytes(chunk, Integer.MAX_VALUE);
        s.out.putInt(type);
        s.out.putInt(remaining);
        s.out.flush();
    }
}
