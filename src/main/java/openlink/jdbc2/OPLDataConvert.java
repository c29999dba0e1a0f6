/*
 * Static conversions between the forms a value takes on the wire and in the driver. "Hex" is the
 * ASCII form of binary data, two upper-case hex digits per byte. "Uni" is the wide-character form:
 * UCS-2, two bytes per character, high byte first (as getUnicodeStream hands it out). "Utf8" is
 * the agent's UTF-8 form. The converters that write into a caller's array work from the front, so
 * a caller may convert in place when the output never outruns the input (OPLStreamSaver does).
 * Boolean converters answer false on invalid arguments; a bad hex digit throws DataConvertException
 * (invalid hex number), Utf8_UBin answers -1 on invalid arguments and throws DataConvertException
 * (invalid utf8 sequence) on a malformed sequence.
 */
package openlink.jdbc2;

final class OPLDataConvert {

    private static final byte[] hexDigits = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    private OPLDataConvert() {
    }

    private static boolean badRange(byte[] buf, int offset, int len) {
        return buf == null || offset < 0 || len < 0 || offset + len > buf.length;
    }

    private static int hexValue(int ch) throws DataConvertException {
        if (ch >= '0' && ch <= '9') return ch - '0';
        if (ch >= 'A' && ch <= 'F') return ch - 'A' + 10;
        if (ch >= 'a' && ch <= 'f') return ch - 'a' + 10;
        throw new DataConvertException(OPLMessage.getMessage(OPLMessage.err_Invalid_hex_number));
    }

    // len bytes of src -> 2*len hex digits in dst
    protected static boolean Bin2Hex(byte[] src, int srcOffset, int len, byte[] dst, int dstOffset) {
        if (badRange(src, srcOffset, len) || badRange(dst, dstOffset, len * 2))
            return false;
        for (int i = 0; i < len; i++) {
            int b = src[srcOffset + i] & 0xff;
            dst[dstOffset + 2 * i] = hexDigits[b >> 4];
            dst[dstOffset + 2 * i + 1] = hexDigits[b & 0x0f];
        }
        return true;
    }

    protected static byte[] Bin2HexArr(byte[] src, int offset, int len) {
        byte[] ret = new byte[len * 2];
        Bin2Hex(src, offset, len, ret, 0);
        return ret;
    }

    // len bytes of src -> 4*len bytes in dst: each hex digit as a wide character
    protected static boolean Bin2Uni(byte[] src, int srcOffset, int len, byte[] dst, int dstOffset) {
        if (badRange(src, srcOffset, len) || badRange(dst, dstOffset, len * 4))
            return false;
        for (int i = 0; i < len; i++) {
            int b = src[srcOffset + i] & 0xff;
            int k = dstOffset + 4 * i;
            dst[k] = 0;
            dst[k + 1] = hexDigits[b >> 4];
            dst[k + 2] = 0;
            dst[k + 3] = hexDigits[b & 0x0f];
        }
        return true;
    }

    // len single-byte characters of src -> 2*len bytes in dst
    protected static boolean Ascii2Uni(byte[] src, int srcOffset, int len, byte[] dst, int dstOffset) {
        if (badRange(src, srcOffset, len) || badRange(dst, dstOffset, len * 2))
            return false;
        for (int i = 0; i < len; i++) {
            dst[dstOffset + 2 * i] = 0;
            dst[dstOffset + 2 * i + 1] = src[srcOffset + i];
        }
        return true;
    }

    // len hex digits from the start of src -> len/2 bytes in dst
    protected static void Hex2Bin(byte[] src, int len, byte[] dst, int dstOffset) throws DataConvertException {
        for (int i = 0; i < len / 2; i++)
            dst[dstOffset + i] = (byte) ((hexValue(src[2 * i] & 0xff) << 4) | hexValue(src[2 * i + 1] & 0xff));
    }

    // len hex digits from the start of x -> len/2 bytes in dst
    protected static void HexString2Bin(String x, int len, byte[] dst, int dstOffset) throws DataConvertException {
        for (int i = 0; i < len / 2; i++)
            dst[dstOffset + i] = (byte) ((hexValue(x.charAt(2 * i)) << 4) | hexValue(x.charAt(2 * i + 1)));
    }

    // len bytes of wide hex digits from the start of src -> len/4 bytes in dst
    protected static void UHex2Bin(byte[] src, int len, byte[] dst, int dstOffset) throws DataConvertException {
        for (int i = 0; i < len / 4; i++) {
            int k = 4 * i;
            int hi = ((src[k] & 0xff) << 8) | (src[k + 1] & 0xff);
            int lo = ((src[k + 2] & 0xff) << 8) | (src[k + 3] & 0xff);
            dst[dstOffset + i] = (byte) ((hexValue(hi) << 4) | hexValue(lo));
        }
    }

    // len bytes of wide characters from the start of src -> len/2 bytes in dst (low byte of each)
    protected static void Uni2Ascii(byte[] src, int len, byte[] dst, int dstOffset) {
        for (int i = 0; i < len / 2; i++)
            dst[dstOffset + i] = src[2 * i + 1];
    }

    protected static String Uni2String(byte[] src) {
        return Uni2String(src, 0, src.length);
    }

    protected static String Uni2String(byte[] src, int offset, int len) {
        char[] ch = new char[len / 2];
        for (int i = 0; i < ch.length; i++)
            ch[i] = (char) (((src[offset + 2 * i] & 0xff) << 8) | (src[offset + 2 * i + 1] & 0xff));
        return new String(ch);
    }

    /**
     * Counts the characters in len bytes of UTF-8: every byte that is not a continuation byte
     * starts one.
     */
    protected static int utf8_length(byte[] src, int offset, int len) {
        int count = 0;
        for (int i = offset; i < offset + len; i++)
            if ((src[i] & 0xC0) != 0x80)
                count++;
        return count;
    }

    /**
     * Counts the UTF-16 units that len bytes of UTF-8 decode to: one a sequence, and two for a
     * four-byte one. UTF8ArrayInputStream and Utf8_UBin give these, so twice this count is the
     * size of their output.
     */
    protected static int utf16_length(byte[] src, int offset, int len) {
        int count = utf8_length(src, offset, len);
        for (int i = offset; i < offset + len; i++)
            if ((src[i] & 0xF8) == 0xF0)
                count++;
        return count;
    }

    /**
     * Decodes len bytes of UTF-8 into wide characters in dst and answers how many it wrote (each
     * takes two bytes), or -1 on invalid arguments. It reads sequences as UTF8ArrayInputStream
     * does, so a four-byte sequence gives a surrogate pair. A malformed or cut-off sequence
     * throws DataConvertException.
     */
    protected static int Utf8_UBin(byte[] src, int offset, int len, byte[] dst, int dstOffset)
        throws DataConvertException {
        if (badRange(src, offset, len) || dst == null || dstOffset < 0)
            return -1;
        int end = offset + len;
        int i = offset;
        int k = dstOffset;
        int count = 0;
        while (i < end) {
            int c = src[i++] & 0xff;
            int more;
            int ch;
            switch (c >> 4) {
                case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
                    more = 0;
                    ch = c;
                    break;
                case 12: case 13:
                    more = 1;
                    ch = c & 0x1F;
                    break;
                case 14:
                    more = 2;
                    ch = c & 0x0F;
                    break;
                case 15:
                    if ((c & 0x0F) > 4)
                        throw new DataConvertException(OPLMessage.getMessage(OPLMessage.err_Invalid_utf8_sequence));
                    more = 3;
                    ch = c & 0x07;
                    break;
                default:
                    throw new DataConvertException(OPLMessage.getMessage(OPLMessage.err_Invalid_utf8_sequence));
            }
            if (i + more > end)
                throw new DataConvertException(OPLMessage.getMessage(OPLMessage.err_Invalid_utf8_sequence));
            for (; more > 0; more--) {
                int cc = src[i++] & 0xff;
                if ((cc & 0xC0) != 0x80)
                    throw new DataConvertException(OPLMessage.getMessage(OPLMessage.err_Invalid_utf8_sequence));
                ch = (ch << 6) | (cc & 0x3F);
            }
            if (ch > 0xFFFF) {
                char high = Character.highSurrogate(ch);
                dst[k++] = (byte) (high >> 8);
                dst[k++] = (byte) high;
                count++;
                ch = Character.lowSurrogate(ch);
            }
            dst[k++] = (byte) (ch >> 8);
            dst[k++] = (byte) ch;
            count++;
        }
        return count;
    }
}
