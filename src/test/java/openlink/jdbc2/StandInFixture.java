package openlink.jdbc2;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts the stand-in broker and agent in-process on a free loopback port for a test class, and
 * connects to it through DriverManager as an application does.
 */
public abstract class StandInFixture {

    protected static StandInServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        Class.forName("openlink.jdbc2.Driver");
        server = new StandInServer(0).start();
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
    }

    /** The URL of database db on the stand-in, with further /KEY=value options appended. */
    protected static String url(String db, String options) {
        return "jdbc:openlink://127.0.0.1:" + server.getPort() + "/SVT=HSQLDB/DATABASE=" + db + "/UID=SA/PWD="
            + (options.isEmpty() ? "" : "/" + options);
    }

    protected static Connection connect(String db) throws SQLException {
        return DriverManager.getConnection(url(db, ""));
    }
}
