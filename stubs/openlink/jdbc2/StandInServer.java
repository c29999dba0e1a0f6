/*
 * STAND-IN: the request broker and its database agent. The real ones are a server that can't be
 * had here; this small replacement serves both on one loopback TCP port and answers the driver's
 * calls from an embedded in-memory HSQLDB database (jdbc:hsqldb:mem:<DATABASE>). It is test code
 * (compiled from stubs/ as test sources) and never goes into the driver jar.
 *
 * Broker and agent share the program number 300272 (0x494F0); the call header's version tells
 * them apart: version 1 is the broker (Map 1, Unmap 2, SSL 7), version 2 the agent, whose
 * procedures StandInAgent answers. Map opens one HSQLDB connection and answers with
 * this server's own port, so the driver's agent connection comes back to the same port.
 *
 * Start: java -cp <test classpath> openlink.jdbc2.StandInServer [port]   (5000 by default)
 */
package openlink.jdbc2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.DriverManager;
import java.sql.SQLException;

public class StandInServer implements Runnable {

    static final int BROKER_VERSION = 1;

    private final ServerSocket listener;
    private volatile boolean stopped;

    /** Settings: the key store TLS is served with (none refuses TLS), its password, the strings' charset. */
    public String keyStore = System.getProperty("standin.keystore"),
        keyStorePassword = System.getProperty("standin.keystore.password"), charSet = StandInAgent.charSet;

    public StandInServer(int port) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    /** Starts accepting in a daemon thread and returns. */
    public StandInServer start() {
        Thread t = new Thread(this, "stand-in " + getPort());
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() {
        stopped = true;
        try {
            listener.close();
        } catch (IOException e) {
        }
    }

    public void run() {
        while (!stopped) {
            try {
                final Socket s = listener.accept();
                Thread t = new Thread(() -> serve(s), "stand-in session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (stopped)
                    return;
            }
        }
    }

    /** One driver socket: read each call, answer it, until the driver closes the socket. */
    void serve(Socket s) {
        Session session = new Session(s);
        try {
            while (true)
                session.handleCall();
        } catch (Exception e) {
            // the driver went away
            if (Boolean.getBoolean("standin.debug"))
                e.printStackTrace();
        } finally {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    /** The state of one socket: its streams, and the broker map it opened, if any. */
    class Session {
        final StandInServer server = StandInServer.this;
        Socket sock;
        OPLRPCInputStream in;
        OPLRPCOutputStream out;

        Session(Socket s) {
            try {
                sock = s;
                s.setTcpNoDelay(true);     // a reply of several fragments goes out without waiting for acks
                in = new OPLRPCInputStream(s.getInputStream(), 16384, charSet);
                out = new OPLRPCOutputStream(s.getOutputStream(), 16384, false, charSet);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        void handleCall() throws IOException {
            in.skipRecord();
            int xid = in.getInt();
            in.getInt();            // call
            in.getInt();            // RPC version
            in.getInt();            // program
            int version = in.getInt();
            int proc = in.getInt();
            for (int i = 0; i < 4; i++)
                in.getInt();        // credentials and verifier

            if (version == BROKER_VERSION)
                broker(xid, proc);
            else
                StandInAgent.call(this, xid, proc);
            StandInSecure.afterCall(this);
        }

        /** Writes the accepted-reply header; the procedure's results follow. */
        void reply(int xid) throws IOException {
            out.putInt(xid);
            out.putInt(1);
            out.putInt(0);
            out.putInt(0);
            out.putInt(0);
            out.putInt(0);
        }

        void broker(int xid, int proc) throws IOException {
            switch (proc) {
            case 1: { // Map
                String svt = in.getString(null);
                String database = in.getString();
                String options = in.getString();
                String capi = in.getString(null);   // client API string
                String uid = in.getString();
                String pwd = in.getString();
                boolean readOnly = in.getBoolean();
                in.getInt();
                in.getString(null);                 // "jdbc"
                String application = in.getString(null);
                in.getString(null);
                in.getInt();
                int sts = 0;
                String msg = null;
                int hdbc = 0;
                try {
                    hdbc = StandInAgent.connect(database, uid, pwd, readOnly);
                    StandInSecure.mapped(this, hdbc, capi);
                } catch (SQLException e) {
                    // a refused login is "invalid user name or password", anything else "refused"
                    sts = "28".equals(e.getSQLState() == null ? null : e.getSQLState().substring(0, 2)) ? 8 : 5;
                    msg = e.getMessage();
                }
                reply(xid);
                out.putInt(sts);
                out.putString(msg, null);
                out.putInt(getPort());
                out.putInt(hdbc);
                out.putInt(hdbc);                   // the map handle is the connection handle
                out.putBoolean(false);
                break;
            }
            case 2: { // Unmap
                int hmap = in.getInt();
                StandInAgent.disconnect(hmap);
                reply(xid);
                out.putInt(0);
                break;
            }
            default: // anything else is refused
                if (StandInSecure.broker(this, xid, proc))
                    return;
                reply(xid);
                out.putInt(1);
            }
            out.flush();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5000;
        StandInServer server = new StandInServer(port);
        System.out.println("stand-in broker and agent listening on 127.0.0.1:" + server.getPort());
        server.run();
    }
}
