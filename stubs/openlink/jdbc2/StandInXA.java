/*
 * STAND-IN: part of the database agent (see StandInServer and StandInMore).
 */
package openlink.jdbc2;

import java.io.IOException;

class StandInXA {

    static boolean call(StandInServer.Session s, int xid, int proc, int h) throws IOException {
        return false;
    }
}
