/*
 * Keeps the Blob's bytes in one array whose first length bytes are the value; the array can be
 * longer than the value. Reads return copies or streams over that array. Writes go through
 * setBytes, which grows the array with ensure and can extend the value past its end. truncate only
 * lowers length. After free, check makes every method except free throw.
 */
package openlink.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * A Blob held in memory: a copy of the bytes it was built from (or all the bytes read from a
 * stream). Positions are counted from 1, as java.sql.Blob counts them.
 */
public class OPLHeapBlob implements Blob {
    private byte[] data;
    private int length;

    public OPLHeapBlob(byte[] data) {
        this(data, 0, data.length);
    }

    /**
     * Arrays.copyOfRange pads with zeros when offset + length runs past the source, and it
     * detaches the Blob from the caller's array.
     */
    public OPLHeapBlob(byte[] data, int offset, int length) {
        this.data = Arrays.copyOfRange(data, offset, offset + length);
        this.length = length;
    }

    public OPLHeapBlob(InputStream is) throws SQLException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
        byte[] buf = new byte[1024];
        try {
            int n;
            while ((n = is.read(buf)) != -1)
                bos.write(buf, 0, n);
            is.close();
        } catch (IOException e) {
            throw new SQLException(e.toString(), "HY000", e);
        }
        this.data = bos.toByteArray();
        this.length = this.data.length;
    }

    private void check() throws SQLException {
        if (data == null)
            throw new SQLException("The Blob has been freed", "HY000");
    }

    /**
     * Accepts 1 to length + 1, where the extra position lets a write append. With length 10,
     * position 11 gives index 10, and position 12 throws.
     */
    private int start(long pos) throws SQLException {
        check();
        if (pos < 1 || pos > (long) length + 1)
            throw new SQLException("Invalid position " + pos + " in the Blob", "HY000");
        return (int) (pos - 1);
    }

    /**
     * Grows to the larger of size and twice the capacity: with a capacity of 10 and a size of 11,
     * the array becomes 20. length rises only when size passes it.
     */
    private void ensure(int size) {
        if (size > data.length)
            data = Arrays.copyOf(data, Math.max(size, data.length * 2));
        if (size > length)
            length = size;
    }

    public long length() throws SQLException {
        check();
        return length;
    }

    /**
     * Asking past the end gives a shorter array. With length 10, getBytes(8, 5) starts at index 7
     * and returns min(5, 3) = 3 bytes; position 11 gives an empty array.
     */
    public byte[] getBytes(long pos, int len) throws SQLException {
        int from = start(pos);
        if (len < 0)
            throw new SQLException("Invalid length " + len, "HY000");
        return Arrays.copyOfRange(data, from, from + Math.min(len, length - from));
    }

    public InputStream getBinaryStream() throws SQLException {
        check();
        return new ByteArrayInputStream(data, 0, length);
    }

    /**
     * Unlike getBytes, this throws when the range runs past the end: with length 10, position 8
     * and length 4 give 7 + 4 = 11, which is more than 10.
     */
    public InputStream getBinaryStream(long pos, long len) throws SQLException {
        int from = start(pos);
        if (len < 0 || from + len > length)
            throw new SQLException("Invalid length " + len, "HY000");
        return new ByteArrayInputStream(data, from, (int) len);
    }

    /**
     * Scans each start index and returns the 1-based match position. An empty pattern matches at
     * start itself.
     */
    public long position(byte[] pattern, long start) throws SQLException {
        int from = start(start);
        for (int i = from; i + pattern.length <= length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j])
                j++;
            if (j == pattern.length)
                return i + 1;
        }
        return -1;
    }

    public long position(Blob pattern, long start) throws SQLException {
        return position(pattern.getBytes(1, (int) pattern.length()), start);
    }

    public int setBytes(long pos, byte[] bytes) throws SQLException {
        return setBytes(pos, bytes, 0, bytes.length);
    }

    /**
     * Writing at position 11 of a 10-byte Blob with len 5 calls ensure(15), and length becomes 15.
     * The answer is always len.
     */
    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        int from = start(pos);
        ensure(from + len);
        System.arraycopy(bytes, offset, data, from, len);
        return len;
    }

    /**
     * The stream keeps its own 0-based cursor, so consecutive writes land one after another, each
     * through setBytes at cursor + 1.
     */
    public OutputStream setBinaryStream(long pos) throws SQLException {
        final int from = start(pos);
        return new OutputStream() {
            private int at = from;

            public void write(int b) throws IOException {
                write(new byte[] { (byte) b }, 0, 1);
            }

            public void write(byte[] b, int off, int len) throws IOException {
                try {
                    setBytes(at + 1, b, off, len);
                } catch (SQLException e) {
                    throw new IOException(e.getMessage(), e);
                }
                at += len;
            }
        };
    }

    /**
     * The array keeps its capacity, and a later write past the new length overwrites the old bytes
     * there.
     */
    public void truncate(long len) throws SQLException {
        check();
        if (len < 0 || len > length)
            throw new SQLException("Invalid length " + len, "HY000");
        length = (int) len;
    }

    /**
     * Skips check, so calling free twice does not throw.
     */
    public void free() throws SQLException {
        data = null;
        length = 0;
    }
}
