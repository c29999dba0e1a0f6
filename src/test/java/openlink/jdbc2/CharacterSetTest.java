package openlink.jdbc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

/** Text outside ASCII round-trips with UNICODE=Y and with CHARSET=<name>. */
public class CharacterSetTest extends StandInFixture {

    static final String GREEK = "\u0395\u03bb\u03bb\u03ac\u03b4\u03b1";

    static void roundTrip(String options, String table, String text) throws SQLException {
        try (Connection c = DriverManager.getConnection(url("chars", options))) {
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
    public void unicodeRoundTrip() throws Exception {
        roundTrip("UNICODE=Y", "U7", "Gr\u00fc\u00dfe, " + GREEK + ", \u65e5\u672c");
        // a character beyond 16 bits travels as four bytes of UTF-8 and reads as a surrogate pair
        try (Connection c = DriverManager.getConnection(url("chars", "UNICODE=Y"))) {
            ResultSet rs = c.createStatement().executeQuery("SELECT CAST('x\uD83D\uDE00y' AS VARCHAR(9)) FROM U7");
            assertTrue(rs.next());
            @SuppressWarnings("deprecation")
            byte[] wide = rs.getUnicodeStream(1).readAllBytes();
            assertEquals("x\uD83D\uDE00y", new String(wide, "UTF-16BE"));
        }
    }

    /**
     * A single-byte charset that is no platform's default, so the driver has to use the one it is given,
     * and a multi-byte one, in which a narrow parameter is as long as its bytes.
     */
    @Test
    public void charsetRoundTrip() throws SQLException {
        server.charSet = "ISO-8859-7";
        roundTrip("CHARSET=ISO-8859-7", "C7", GREEK);
        server.charSet = "UTF-8";
        roundTrip("CHARSET=UTF-8", "C8", "Gr\u00fc\u00dfe \u00c4\u00d6\u00dc, \u65e5\u672c\u8a9e");
    }
}
