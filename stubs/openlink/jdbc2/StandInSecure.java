/*
 * STAND-IN: part of the database agent (see StandInServer and StandInMore): secure transport,
 * character sets and application events.
 */
package openlink.jdbc2;

import java.io.IOException;

class StandInSecure {

    /** Broker calls other than Map and Unmap, such as SSL (7). */
    static boolean broker(StandInServer.Session s, int xid, int proc) throws IOException {
        return false;
    }

    static boolean getParameter(StandInAgent.Conn c, int what, Object[] val) {
        return false;
    }

    static boolean setParameter(StandInServer.Session s, StandInAgent.Conn c, int what, Object val) {
        return false;
    }

    /** True when the connection's character data travels in the wide types. */
    static boolean unicode(StandInAgent.Conn c) {
        return false;
    }
}
