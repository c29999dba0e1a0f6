/*
 * Keeps the Clob's characters in a StringBuilder, with positions from 1 to length + 1 accepted so
 * that writes can append. Reads copy the characters out as a String, a Reader or bytes. Writes go
 * through setString, which overwrites in place and lengthens the value past its end. The Writer
 * and OutputStream handed out both feed setString. After free, check makes every method except
 * free throw.
 */
package openlink.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * A Clob held in memory: the characters of the String it was built from (or all the characters
 * read from a Reader). Positions are counted from 1, as java.sql.Clob counts them.
 */
public class OPLHeapClob implements Clob {
    private StringBuilder data;

    public OPLHeapClob(String s) {
        this.data = new StringBuilder(s);
    }

    public OPLHeapClob(Reader reader) throws SQLException {
        this.data = new StringBuilder();
        char[] buf = new char[1024];
        try {
            int n;
            while ((n = reader.read(buf)) != -1)
                data.append(buf, 0, n);
            reader.close();
        } catch (IOException e) {
            throw new SQLException(e.toString(), "HY000", e);
        }
    }

    private void check() throws SQLException {
        if (data == null)
            throw new SQLException("The Clob has been freed", "HY000");
    }

    /**
     * With 6 characters, position 7 gives index 6 for an append, and position 8 throws.
     */
    private int start(long pos) throws SQLException {
        check();
        if (pos < 1 || pos > (long) data.length() + 1)
            throw new SQLException("Invalid position " + pos + " in the Clob", "HY000");
        return (int) (pos - 1);
    }

    public long length() throws SQLException {
        check();
        return data.length();
    }

    /**
     * Asking past the end returns fewer characters: in "abcdef", getSubString(5, 9) gives "ef".
     */
    public String getSubString(long pos, int len) throws SQLException {
        int from = start(pos);
        if (len < 0)
            throw new SQLException("Invalid length " + len, "HY000");
        return data.substring(from, from + Math.min(len, data.length() - from));
    }

    public Reader getCharacterStream() throws SQLException {
        check();
        return new StringReader(data.toString());
    }

    public Reader getCharacterStream(long pos, long len) throws SQLException {
        int from = start(pos);
        if (len < 0 || from + len > data.length())
            throw new SQLException("Invalid length " + len, "HY000");
        return new StringReader(data.substring(from, from + (int) len));
    }

    /**
     * String.getBytes() with no argument encodes in the platform default charset.
     */
    public InputStream getAsciiStream() throws SQLException {
        check();
        return new ByteArrayInputStream(data.toString().getBytes());
    }

    /**
     * indexOf takes and returns 0-based indexes: in "abcabc", searching "c" from position 4 starts
     * at index 3, finds 5 and answers 6.
     */
    public long position(String searchstr, long start) throws SQLException {
        int at = data.indexOf(searchstr, start(start));
        return at < 0 ? -1 : at + 1;
    }

    public long position(Clob searchstr, long start) throws SQLException {
        return position(searchstr.getSubString(1, (int) searchstr.length()), start);
    }

    public int setString(long pos, String str) throws SQLException {
        return setString(pos, str, 0, str.length());
    }

    /**
     * Replaces up to len characters, capped at the end of the value, so the value can grow. For
     * "abcdef", setString(5, "XYZ") replaces indexes 4 to 6 and gives "abcdXYZ".
     */
    public int setString(long pos, String str, int offset, int len) throws SQLException {
        int from = start(pos);
        data.replace(from, Math.min(from + len, data.length()), str.substring(offset, offset + len));
        return len;
    }

    /**
     * Each byte is masked to 0 to 255 and written as that character through the Writer, so every
     * write lands at the Writer's cursor.
     */
    public OutputStream setAsciiStream(long pos) throws SQLException {
        final Writer w = setCharacterStream(pos);
        return new OutputStream() {
            public void write(int b) throws IOException {
                w.write(b & 0xff);
            }
        };
    }

    /**
     * flush and close have nothing to do because every write goes straight into data.
     */
    public Writer setCharacterStream(long pos) throws SQLException {
        final int from = start(pos);
        return new Writer() {
            private int at = from;

            public void write(char[] cbuf, int off, int len) throws IOException {
                try {
                    setString(at + 1, new String(cbuf, off, len));
                } catch (SQLException e) {
                    throw new IOException(e.getMessage(), e);
                }
                at += len;
            }

            public void flush() {
            }

            public void close() {
            }
        };
    }

    /**
     * setLength drops every character at or past len.
     */
    public void truncate(long len) throws SQLException {
        check();
        if (len < 0 || len > data.length())
            throw new SQLException("Invalid length " + len, "HY000");
        data.setLength((int) len);
    }

    public void free() throws SQLException {
        data = null;
    }
}
