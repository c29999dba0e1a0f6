/*
 * STAND-IN: part of the database agent (see StandInServer and StandInMore).
 */
package openlink.jdbc2;

import java.io.IOException;

class StandInCatalog {

    static boolean call(StandInServer.Session s, int xid, int proc, int h) throws IOException {
        return false;
    }

    /** Info values 0x21040000 | type (strings) and 0x22040000 | type (integers). */
    static boolean getInfo(StandInAgent.Conn c, int what, Object[] val) throws java.sql.SQLException {
        return false;
    }
}
