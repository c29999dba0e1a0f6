package openlink.jdbc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 16: text outside ASCII round-trips with UNICODE=Y and with CHARSET=<name>. */
public class CharacterSetTest extends StandInFixture {

    static final String GREEK = "\u0395\u03bb\u03bb\u03ac\u03b4\u03b1";

    /** A single-byte charset that is no platform's default, so the driver has to use the one it is given. */
    @BeforeClass
    public static void standInCharset() {
        server.charSet = "ISO-8859-7";
    }

    static void roundTrip(String options, String table, String text) throws SQLException {
        try (Connection c = DriverManager.getConnection(url("chars7", options))) {
            c.createStatement().executeUpdate("CREATE TABLE " + table + " (S VARCHAR(40))");
            PreparedStatement ins = c.prepareStatement("INSERT INTO " + table + " VALUES (?)");
            ins.setString(1, text);
            assertEquals(1, ins.executeUpdate());
            PreparedStatement sel = c.prepareStatement("SELECT S, CHAR_LENGTH(S) FROM " + table + " WHERE S = ?");
            sel.setString(1, text);
            ResultSet rs = sel.executeQuery();
            assertTrue(rs.next());
            assertEquals(text, rs.getString(1));
            assertEquals(text.length(), rs.getInt(2));
            assertFalse(rs.next());
        }
    }

    @Test
    public void unicodeRoundTrip() throws SQLException {
        roundTrip("UNICODE=Y", "U7", "Gr\u00fc\u00dfe, " + GREEK + ", \u65e5\u672c");
    }

    /** The driver sizes a narrow parameter at one byte a character, so the charset is a single-byte one. */
    @Test
    public void charsetRoundTrip() throws SQLException {
        roundTrip("CHARSET=ISO-8859-7", "C7", GREEK);
    }
}
