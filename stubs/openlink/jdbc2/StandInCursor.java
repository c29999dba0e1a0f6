/*
 * STAND-IN: part of the database agent (see StandInServer and StandInMore): scrollable cursors,
 * positioned updates, deferred long data and procedure output.
 */
package openlink.jdbc2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class StandInCursor {

    static boolean call(StandInServer.Session s, int xid, int proc, int h) throws IOException {
        return false;
    }

    /**
     * extendedfetch2j: the rowset that starts at row pos (counted from 1; from the end when
     * negative) or, for first (2) and last (3), at either end.
     */
    static void extendedFetch(StandInServer.Session s, int xid, StandInAgent.Stmt st, int pos, int op)
        throws IOException {
        OPLRPCOutputStream out = s.out;
        List<Object[]> rows = new ArrayList<Object[]>();
        int rc = 0, total = -1;
        try {
            ResultSet rs = st.rs;
            rs.last();
            total = rs.getRow();
            int start = op == 2 ? 1 : op == 3 ? Math.max(total - st.rowSetSize + 1, 1) : pos < 0 ? total + pos + 1 : pos;
            if (start < 1)
                rc = StandInAgent.ER_BEFORE_START;
            else if (start > total)
                rc = StandInAgent.ER_AFTER_END;
            else if (rs.absolute(start)) {
                do
                    rows.add(StandInData.readRow(rs, st.cols));
                while (rows.size() < st.rowSetSize && rs.next());
            }
        } catch (SQLException e) {
            rc = StandInAgent.fail(st.handle, e);
        }
        st.lastRows = rows;
        s.reply(xid);
        out.putInt(rc);
        out.putInt(rows.isEmpty() ? 0 : 1);
        if (!rows.isEmpty()) {
            out.putInt(rows.size());
            StandInData.putRows(out, st.cols, rows, st.conn.deferLongFetch);
            for (int i = 0; i < rows.size(); i++)
                out.putInt(0);      // SQL_ROW_SUCCESS
        }
        out.putInt(rows.size());
        out.putInt(total);
        out.flush();
    }
}
