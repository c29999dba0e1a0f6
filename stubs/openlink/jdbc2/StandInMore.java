/*
 * STAND-IN: the database agent's further procedures (see StandInServer), each group in a class of
 * its own: catalog calls and info values (StandInCatalog), cursors, long data and procedure output
 * (StandInCursor), distributed transactions (StandInXA), secure transport, character sets and
 * events (StandInSecure). Each answers the calls it knows and returns false for the rest.
 */
package openlink.jdbc2;

import java.io.IOException;

class StandInMore {

    static boolean call(StandInServer.Session s, int xid, int proc, int h) throws IOException {
        return StandInCatalog.call(s, xid, proc, h) || StandInCursor.call(s, xid, proc, h)
            || StandInXA.call(s, xid, proc, h);
    }

    static boolean getParameter(StandInAgent.Conn c, int what, Object[] val) throws java.sql.SQLException {
        return StandInCatalog.getInfo(c, what, val) || StandInSecure.getParameter(c, what, val);
    }

    static boolean setParameter(StandInServer.Session s, StandInAgent.Conn c, int what, Object val)
        throws java.sql.SQLException {
        return StandInSecure.setParameter(s, c, what, val);
    }

    static boolean unicode(StandInAgent.Conn c) {
        return StandInSecure.unicode(c);
    }
}
