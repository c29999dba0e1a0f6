/*
 * STAND-IN: part of the database agent (see StandInServer and StandInMore): secure transport,
 * character sets and application events.
 *
 * TLS: the broker's SSL call (7) and the agent's driver parameter 268632066 are answered, and once
 * the reply is out the socket turns to TLS on the server side with the server's key store; a
 * server without a key store refuses. Character sets: a Map whose client API string asks for the
 * wide API ("W...") makes a Unicode connection, whose strings are UTF-8 and whose character data
 * travels in the wide types; any other connection uses the server's charSet. Events: when HSQLDB
 * says the connection is gone (SQLSTATE class 08, e.g. after SHUTDOWN), it is opened again and,
 * when the driver asked for events, the call reports "Failover completed." (or "Failover aborted.").
 */
package openlink.jdbc2;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

class StandInSecure {

    /** Sessions that turn to TLS once the current reply is out. */
    static final Set<StandInServer.Session> toTls = ConcurrentHashMap.newKeySet();

    /** Broker calls other than Map and Unmap, such as SSL (7). */
    static boolean broker(StandInServer.Session s, int xid, int proc) throws IOException {
        if (proc != 7)
            return false;
        s.reply(xid);
        s.out.putInt(s.server.keyStore != null ? 0 : 1);
        s.out.flush();
        if (s.server.keyStore != null)
            startTls(s);
        return true;
    }

    static boolean getParameter(StandInAgent.Conn c, int what, Object[] val) {
        return false;
    }

    static boolean setParameter(StandInServer.Session s, StandInAgent.Conn c, int what, Object val) {
        if (what != 268632066 || s.server.keyStore == null)
            return false;
        toTls.add(s);
        return true;
    }

    /** True when the connection's character data travels in the wide types. */
    static boolean unicode(StandInAgent.Conn c) {
        return c.unicode;
    }

    /** After Map: the new connection's character set, from the client API string. */
    static void mapped(StandInServer.Session s, int hdbc, String capi) {
        StandInAgent.Conn c = StandInAgent.conn(hdbc);
        c.unicode = capi != null && capi.startsWith("W");
        c.charSet = c.unicode ? "UTF8" : s.server.charSet;
    }

    /** Before an agent call: the session's strings in the charset of the handle's connection. */
    static void streams(StandInServer.Session s, int h) {
        StandInAgent.Conn c = StandInAgent.conn(h);
        if (c != null)
            s.in.charSet = s.out.charSet = c.charSet;
    }

    static void afterCall(StandInServer.Session s) throws IOException {
        if (toTls.remove(s))
            startTls(s);
    }

    /** Turns the session's socket to TLS, this side being the server, and rebuilds its streams. */
    static void startTls(StandInServer.Session s) throws IOException {
        try {
            char[] pwd = s.server.keyStorePassword != null ? s.server.keyStorePassword.toCharArray() : new char[0];
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(KeyStore.getInstance(new File(s.server.keyStore), pwd), pwd);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            Socket plain = s.sock;
            SSLSocket tls = (SSLSocket) ctx.getSocketFactory().createSocket(plain,
                plain.getInetAddress().getHostAddress(), plain.getPort(), true);
            tls.setUseClientMode(false);
            s.sock = tls;
            s.in = new OPLRPCInputStream(tls.getInputStream(), 16384, s.in.charSet);
            s.out = new OPLRPCOutputStream(tls.getOutputStream(), 16384, false, s.out.charSet);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * When e says the database connection is gone, opens it again and prepares the connection's
     * statements anew; answers the message the call reports instead of e's when the driver asked
     * for events, else null.
     */
    static String failover(int h, SQLException e) {
        StandInAgent.Conn c = StandInAgent.conn(h);
        if (c == null || e.getSQLState() == null || !e.getSQLState().startsWith("08"))
            return null;
        String msg = "Failover completed.";
        try {
            c.db.close();
        } catch (SQLException x) {
        }
        try {
            c.xa = StandInXA.open(c.url, DriverManager.getConnection(c.url, c.uid, c.pwd));
            c.db = c.xa.getConnection();
            c.savepoints.clear();
            for (Object o : StandInAgent.handles.values())
                if (o instanceof StandInAgent.Stmt && ((StandInAgent.Stmt) o).conn == c)
                    reprepare((StandInAgent.Stmt) o);
        } catch (SQLException x) {
            msg = "Failover aborted.";
        }
        return c.events ? msg : null;
    }

    static void reprepare(StandInAgent.Stmt st) {
        StandInAgent.closeStatement(st);
        try {
            if (st.sql != null)
                StandInAgent.prepare(st, st.sql);
        } catch (SQLException e) {
        }
    }
}
