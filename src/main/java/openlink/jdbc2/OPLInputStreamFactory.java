/*
 * What Dataset stores for a long value whose fetch the agent deferred. It keeps the value's column
 * and row and the short fetch type the value is read with (1 for a long character value, 14 for
 * a long binary one, 24 for a long UTF-8 one). Each create method returns a stream that reads the
 * value from the agent in chunks through dbsv_getdataj (dbsv_getdata when the agent has no
 * J-calls) and converts every chunk with its ConvertToBytes.
 */
package openlink.jdbc2;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

final class OPLInputStreamFactory {
    /**
     * fetchType always holds a short type once the constructor has run. column is counted from 0
     * here, and fill adds 1 before asking the agent, so column 2 is sent as 3. The inner streams
     * read these fields from the enclosing factory, so every stream made by one factory fetches
     * the same column.
     */
    protected int fetchType;
    protected int column;
    protected int row;

    /**
     * Maps each long fetch type to its short counterpart, so the stream code only compares against
     * CTYPE_CHR, CTYPE_BIN and CTYPE_WCHR. Any other type is stored as given and ends up in each
     * stream's fallback branch.
     */
    protected OPLInputStreamFactory(int fetchType, int column, int row) {
        switch (fetchType) {
            case Coldesc.CTYPE_LCHR:
                this.fetchType = Coldesc.CTYPE_CHR;
                break;
            case Coldesc.CTYPE_LBIN:
                this.fetchType = Coldesc.CTYPE_BIN;
                break;
            case Coldesc.CTYPE_WLCHR:
                this.fetchType = Coldesc.CTYPE_WCHR;
                break;
            default:
                this.fetchType = fetchType;
        }
        this.column = column;
        this.row = row;
    }

    /**
     * Wide values go from UTF-8 into two-byte units through Utf8_UBin, whose count is doubled to
     * give bytes. Everything else is copied unchanged. A count of -1 or a write past dst becomes
     * an IOException, and a DataConvertException is wrapped with its text kept.
     */
    protected InputStream createBinaryStream(Api api, int hStmt, boolean hasJCalls) {
        return new OPLInputStream(api, hStmt, hasJCalls) {
            @Override
            protected int ConvertToBytes(byte[] src, byte[] dst) throws IOException {
                if (fetchType == Coldesc.CTYPE_WCHR) {
                    try {
                        int count = OPLDataConvert.Utf8_UBin(src, 0, src.length, dst, 0);
                        if (count == -1) {
                            throw new IOException(OPLMessage.getMessage(OPLMessage.err_Invalid_arguments_for_utf8_converter));
                        }
                        return count * 2;
                    }
                    catch (ArrayIndexOutOfBoundsException e) {
                        throw new IOException(OPLMessage.getMessage(OPLMessage.err_Invalid_arguments_for_utf8_converter));
                    }
                    catch (DataConvertException e) {
                        throw new IOException(e.toString());
                    }
                }
                System.arraycopy(src, 0, dst, 0, src.length);
                return src.length;
            }

            @Override
            protected int getCount() {
                if (fetchType == Coldesc.CTYPE_WCHR) return 16384;
                return 32768;
            }
        };
    }

    /**
     * Binary values become two hex digits per byte. Wide values are decoded from UTF-8 and encoded
     * again in the platform default charset, because String.getBytes() takes no charset. Other
     * values are copied as they are when charSet is null; otherwise they are decoded with charSet
     * and re-encoded in the default charset, so the length written can differ from src.length.
     */
    protected InputStream createASCIIStream(Api api, int hStmt, boolean hasJCalls, String charSet) {
        return new OPLInputStream(api, hStmt, hasJCalls, charSet) {
            @Override
            protected int ConvertToBytes(byte[] src, byte[] dst) throws IOException {
                switch (fetchType) {
                    case Coldesc.CTYPE_BIN: {
                        if (OPLDataConvert.Bin2Hex(src, 0, src.length, dst, 0)) return src.length * 2;
                        throw new IOException(OPLMessage.getMessage(OPLMessage.err_Invalid_arguments_for_hex_converter));
                    }
                    case Coldesc.CTYPE_WCHR: {
                        byte[] converted = new String(src, 0, src.length, "UTF8").getBytes();
                        System.arraycopy(converted, 0, dst, 0, converted.length);
                        return converted.length;
                    }
                    default: {
                        if (charSet == null) {
                            System.arraycopy(src, 0, dst, 0, src.length);
                            return src.length;
                        }
                        byte[] converted = new String(src, 0, src.length, charSet).getBytes();
                        System.arraycopy(converted, 0, dst, 0, converted.length);
                        return converted.length;
                    }
                }
            }

            @Override
            protected int getCount() {
                // Bin2Hex doubles a chunk, so binary values ask for half as much: 16384 source
                // bytes fill 32768 output bytes.
                if (fetchType == Coldesc.CTYPE_BIN) return 16384;
                return 32768;
            }
        };
    }

    /**
     * Passes UTF-8 bytes through unchanged. For any other fetch type every chunk converts to 0
     * bytes, so fill keeps fetching until the agent ends the value, and the stream then reads as
     * empty.
     */
    protected InputStream createUTF8Stream(Api api, int hStmt, boolean hasJCalls) {
        return new OPLInputStream(api, hStmt, hasJCalls) {
            @Override
            protected int ConvertToBytes(byte[] src, byte[] dst) throws IOException {
                if (fetchType != Coldesc.CTYPE_WCHR) return 0;
                System.arraycopy(src, 0, dst, 0, src.length);
                return src.length;
            }

            @Override
            protected int getCount() {
                if (fetchType == Coldesc.CTYPE_WCHR) return 8192;
                return 32768;
            }
        };
    }

    /**
     * Binary values go through Bin2Uni at four output bytes per source byte. Wide values go
     * through Utf8_UBin, as in the binary stream. Any other type falls out of the switch, which
     * has no default, into Ascii2Uni at two bytes per source byte.
     */
    protected InputStream createUnicodeStream(Api api, int hStmt, boolean hasJCalls) {
        return new OPLInputStream(api, hStmt, hasJCalls) {
            @Override
            protected int ConvertToBytes(byte[] src, byte[] dst) throws IOException {
                switch (fetchType) {
                    case Coldesc.CTYPE_BIN: {
                        if (OPLDataConvert.Bin2Uni(src, 0, src.length, dst, 0)) return src.length * 4;
                        throw new IOException(OPLMessage.getMessage(OPLMessage.err_Invalid_arguments_for_hex_converter));
                    }
                    case Coldesc.CTYPE_WCHR: {
                        try {
                            int count = OPLDataConvert.Utf8_UBin(src, 0, src.length, dst, 0);
                            if (count == -1) {
                                throw new IOException(OPLMessage.getMessage(OPLMessage.err_Invalid_arguments_for_utf8_converter));
                            }
                            return count * 2;
                        }
                        catch (ArrayIndexOutOfBoundsException e) {
                            throw new IOException(OPLMessage.getMessage(OPLMessage.err_Invalid_arguments_for_utf8_converter));
                        }
                        catch (DataConvertException e) {
                            throw new IOException(e.toString());
                        }
                    }
                }
                if (OPLDataConvert.Ascii2Uni(src, 0, src.length, dst, 0)) return src.length * 2;
                throw new IOException(OPLMessage.getMessage(OPLMessage.err_Invalid_arguments_for_hex_converter));
            }

            @Override
            protected int getCount() {
                // 8192 binary bytes times 4 and 16384 character bytes times 2 both come to 32768
                // output bytes.
                if (fetchType == Coldesc.CTYPE_BIN) return 8192;
                return 16384;
            }
        };
    }

    /**
     * Asks the agent for the value in chunks of at most getCount() bytes: the column (numbered
     * from 1), the fetch type and the count. The reply's cbRemaining tells how many bytes are
     * still to come; 0 (or an empty chunk) ends the value.
     */
    abstract class OPLInputStream extends InputStream {
        protected Api api;
        protected int hStmt;
        protected boolean hasJCalls;
        protected String charSet;

        /**
         * buf holds the converted current chunk, pos is the next byte to hand out and count is the
         * number of valid bytes. Starting with an empty buf and a count of 0 makes the first read
         * fetch from the agent.
         */
        private byte[] buf = new byte[0];
        private int pos;
        private int count;
        private boolean eof;
        private boolean closed;

        OPLInputStream(Api api, int hStmt, boolean hasJCalls) {
            this(api, hStmt, hasJCalls, null);
        }

        OPLInputStream(Api api, int hStmt, boolean hasJCalls, String charSet) {
            this.api = api;
            this.hStmt = hStmt;
            this.hasJCalls = hasJCalls;
            this.charSet = charSet;
        }

        // converts one chunk of src into dst and answers the number of bytes it wrote
        protected abstract int ConvertToBytes(byte[] src, byte[] dst) throws IOException;

        // the chunk size to ask for, so that a converted chunk fits the buffer
        protected abstract int getCount();

        /**
         * Fetches and converts chunks until at least one converted byte is buffered or the value
         * has ended, then answers whether a byte is available. Chunks that convert to nothing are
         * skipped by the loop. The final chunk is still converted after eof is set, so its bytes
         * are read before end of stream is reported.
         */
        private boolean fill() throws IOException {
            if (closed)
                throw new IOException(OPLMessage.getMessage(OPLMessage.err_Stream_is_closed));
            while (pos >= count && !eof) {
                Getdatares res;
                try {
                    if (hasJCalls)
                        res = api.dbsv_getdataj(hStmt, column + 1, fetchType, getCount());
                    else
                        res = api.dbsv_getdata(hStmt, column + 1, fetchType, getCount());
                } catch (DRVException e) {
                    // InputStream methods can only throw IOException, so the driver error is first
                    // made into an SQLException with the statement's details and then carried as
                    // the cause.
                    SQLException se = OPLMessage.makeException(api, hStmt, 0, e);
                    throw new IOException(se.getMessage(), se);
                }
                // A null reply buffer counts as an empty chunk, which ends the value.
                byte[] src = res.RcvBuff == null ? new byte[0] : res.RcvBuff;
                if (src.length == 0 || res.cbRemaining == 0)
                    eof = true;
                // a chunk grows at most fourfold (binary to wide hex digits)
                if (buf.length < src.length * 4)
                    buf = new byte[src.length * 4];
                pos = 0;
                // An empty chunk skips the converter and leaves count at 0, which together with
                // eof ends the loop.
                count = src.length == 0 ? 0 : ConvertToBytes(src, buf);
            }
            return pos < count;
        }

        public int read() throws IOException {
            if (!fill())
                return -1;
            // Masking with 0xff returns 0 to 255, so the byte 0xFF comes back as 255 and is never
            // taken for the -1 end marker.
            return buf[pos++] & 0xff;
        }

        /**
         * Hands out at most what is left of the current converted chunk, so a call can return
         * fewer than len bytes before the end. A len of 0 answers 0 without asking the agent, as
         * the InputStream contract requires.
         */
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0)
                return 0;
            if (!fill())
                return -1;
            int n = Math.min(len, count - pos);
            System.arraycopy(buf, pos, b, off, n);
            pos += n;
            return n;
        }

        /**
         * Counts only bytes already converted and never asks the agent, so 0 does not mean the
         * value has ended.
         */
        public int available() throws IOException {
            return closed ? 0 : count - pos;
        }

        /**
         * fill and available both check closed before they use buf or count, so the dropped buffer
         * is not reached through them.
         */
        public void close() throws IOException {
            closed = true;
            buf = null;
        }
    }
}
