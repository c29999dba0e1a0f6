/*
 * Stores two rows of large character and binary values in database "long" once per class. readBack
 * then reads both rows back through every getter. The two tests differ only in the options passed
 * to readBack: none, or DLF=Y. The static text, bin and nib are the expected values shared by
 * store and readBack.
 */
package openlink.jdbc2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A CLOB and a BLOB larger than one chunk, stored through the stream setters, come back
 * through every getter, inline and with deferred long fetch (DLF=Y, chunks through getdataj);
 * so do LONGVARCHAR and LONGVARBINARY values.
 */
public class LongDataTest extends StandInFixture {

    static String text;
    static byte[] bin, nib;

    @BeforeClass
    public static void store() throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; b.length() < 100000; i++)
            b.append("line ").append(i).append('\n');
        text = b.toString();
        // Each 70000-byte array holds a different pattern, so values read from the wrong row fail.
        bin = new byte[70000];
        nib = new byte[70000];
        for (int i = 0; i < bin.length; i++) {
            bin[i] = (byte) i;
            // Truncated to a byte: i=0 gives 3, i=1 gives 10, and i=37 gives 262, which truncates
            // to 6.
            nib[i] = (byte) (i * 7 + 3);
        }
        try (Connection c = connect("long")) {
            c.createStatement().execute("CREATE TABLE l(id INT PRIMARY KEY, c CLOB, b BLOB, lc LONGVARCHAR, lb LONGVARBINARY)");
            PreparedStatement ps = c.prepareStatement("INSERT INTO l VALUES (?, ?, ?, ?, ?)");
            ps.setInt(1, 1);
            // The length in bytes equals text.length() because every character is ASCII.
            ps.setAsciiStream(2, new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII)), text.length());
            ps.setBinaryStream(3, new ByteArrayInputStream(bin), bin.length);
            ps.setString(4, text);
            ps.setBytes(5, bin);
            ps.executeUpdate();
            ps.setInt(1, 2);
            // Row 2 stores the CLOB through a character stream, so both stream setters are
            // exercised.
            ps.setCharacterStream(2, new StringReader(text), text.length());
            ps.setBinaryStream(3, new ByteArrayInputStream(nib), nib.length);
            ps.setString(4, text);
            ps.setBytes(5, nib);
            ps.executeUpdate();
        }
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[5000];
        // The 5000-size buffer forces many reads for these values; the loop stops at -1, or at a
        // read of 0.
        for (int n; (n = in.read(buf)) > 0;)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String read(Reader in) throws Exception {
        StringBuilder b = new StringBuilder();
        char[] buf = new char[5000];
        for (int n; (n = in.read(buf)) > 0;)
            b.append(buf, 0, n);
        return b.toString();
    }

    /**
     * Masking to 0..255 gives exactly two upper-case digits per byte; for example, (byte)-1 gives
     * "FF".
     */
    static String hex(byte[] b) {
        StringBuilder h = new StringBuilder();
        for (byte x : b)
            h.append(String.format("%02X", x & 0xff));
        return h.toString();
    }

    void readBack(String options) throws Exception {
        try (Connection c = DriverManager.getConnection(url("long", options))) {
            ResultSet rs = c.createStatement().executeQuery("SELECT id, c, b, lc, lb FROM l ORDER BY id");
            // One pass per row in id order, with the binary value expected for that row.
            for (byte[] b : new byte[][] { bin, nib }) {
                assertTrue(rs.next());
                byte[] ascii = text.getBytes(StandardCharsets.US_ASCII);
                assertEquals(text, rs.getString(2));
                assertEquals(text, rs.getString(2));            // the value can be read again
                assertArrayEquals(ascii, rs.getBytes(2));
                assertArrayEquals(ascii, read(rs.getAsciiStream(2)));
                assertEquals(text, read(rs.getCharacterStream(2)));
                // The unicode stream delivers the CLOB as UTF-16BE bytes.
                assertArrayEquals(text.getBytes(StandardCharsets.UTF_16BE), read(rs.getUnicodeStream(2)));
                // getSubString counts from position 1, so this reads the whole value.
                assertEquals(text, rs.getClob(2).getSubString(1, text.length()));
                assertEquals(text.length(), rs.getClob(2).length());

                String h = hex(b);
                assertArrayEquals(b, rs.getBytes(3));
                assertArrayEquals(b, read(rs.getBinaryStream(3)));
                assertArrayEquals(b, rs.getBlob(3).getBytes(1, b.length));
                // A BLOB read as text comes back as upper-case hex, and its ASCII and unicode
                // streams carry the same digits.
                assertEquals(h, rs.getString(3));
                assertArrayEquals(h.getBytes(StandardCharsets.US_ASCII), read(rs.getAsciiStream(3)));
                assertArrayEquals(h.getBytes(StandardCharsets.UTF_16BE), read(rs.getUnicodeStream(3)));
                assertEquals(text, rs.getString(4));
                assertArrayEquals(b, rs.getBytes(5));
            }
            // Exactly the two stored rows.
            assertFalse(rs.next());
        }
    }

    @Test
    public void inline() throws Exception {
        // An empty options string reads every value inline.
        readBack("");
    }

    @Test
    public void deferredLongFetch() throws Exception {
        // DLF=Y makes the long values come in chunks, so every getter must give the same results
        // as inline.
        readBack("DLF=Y");
    }
}
