package openlink.jdbc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.util.Properties;

import org.junit.Test;

public class DriverTest {

    /** The driver run as a program prints its version line. */
    @Test
    public void mainPrintsVersionLine() throws Exception {
        // System.out is swapped for a buffer and restored in finally, even if main throws.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            Driver.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("OpenLink Generic Driver for JDBC(TM) 3.0 Version 04.36 (Release 6.0)",
                buf.toString("UTF-8").trim());
    }

    /** The driver that DriverManager finds takes its two URL forms and refuses others. */
    @Test
    public void acceptsOwnUrlsOnly() throws Exception {
        // getDriver only looks up a driver that accepts the URL; no connection is made.
        java.sql.Driver d = DriverManager.getDriver("jdbc:openlink://localhost:5000/SVT=HSQLDB/DATABASE=demo");
        assertTrue(d instanceof Driver);
        assertTrue(d.acceptsURL("jdbc:odbc:Demo"));
        assertFalse(d.acceptsURL("jdbc:other://localhost/demo"));
        // For a foreign URL connect returns null instead of throwing, so DriverManager can try
        // other drivers.
        assertEquals(null, d.connect("jdbc:other://localhost/demo", new Properties()));
    }

    /** getPropertyInfo lists the properties of each URL form with the bundle's texts. */
    @Test
    public void propertyInfoPerUrlForm() throws Exception {
        Driver d = new Driver();
        Properties info = new Properties();
        info.setProperty("SVT", "HSQLDB");

        DriverPropertyInfo[] generic = d.getPropertyInfo("jdbc:openlink://localhost:5000/SVT=HSQLDB", info);
        // Order matters: _HOST and _PORT come from the URL and SVT from the properties, and the
        // indexes below rely on this order.
        assertEquals("_HOST _PORT SVT DSN DATABASE UID PWD READONLY FBS OPTIONS", names(generic));
        assertEquals("localhost", generic[0].value);
        assertEquals("5000", generic[1].value);
        assertEquals("HSQLDB", generic[2].value);
        // Index 8 is FBS, whose default is 100.
        assertEquals("100", generic[8].value);

        DriverPropertyInfo[] odbc = d.getPropertyInfo("jdbc:odbc:Demo", info);
        assertEquals("DSN UID PWD READONLY FBS OPTIONS", names(odbc));
        // In the ODBC form the DSN is the only required property.
        assertTrue(odbc[0].required);

        // A foreign URL gets an empty array rather than null.
        assertEquals(0, d.getPropertyInfo("jdbc:other://localhost/demo", info).length);
    }

    /**
     * Joins the names with spaces while asserting that each description is present and does not
     * start with "url.prop.", the bundle key prefix.
     */
    private static String names(DriverPropertyInfo[] props) {
        StringBuilder sb = new StringBuilder();
        for (DriverPropertyInfo p : props) {
            assertNotNull(p.name, p.description);
            assertFalse(p.description, p.description.startsWith("url.prop."));
            sb.append(sb.length() > 0 ? " " : "").append(p.name);
        }
        return sb.toString();
    }
}
