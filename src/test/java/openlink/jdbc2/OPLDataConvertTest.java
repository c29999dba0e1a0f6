/*
 * Checks that OPLDataConvert's hex, two-byte hex and UTF-8 decoders throw DataConvertException
 * with the exact OPLMessage text on malformed input. It also sends one value out through each
 * encoder family and back through the matching decoder. assertFails runs each conversion as a
 * Conversion lambda, because a plain Runnable cannot throw the checked DataConvertException. It
 * fails the test if nothing is thrown and otherwise compares the message. roundTrips passes each
 * encoder's output straight to its decoder, so the buffers it sizes must match what the encoders
 * write.
 */
package openlink.jdbc2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The error paths of the conversions that the long-data streams and setters rest on, and one
 * round trip per converter family.
 */
public class OPLDataConvertTest {

    /**
     * Passes only when the message matches exactly; an unchecked exception thrown by the
     * conversion is not caught here and errors the test instead.
     */
    private static void assertFails(String message, Conversion c) {
        try {
            c.run();
            fail("no DataConvertException");
        } catch (DataConvertException e) {
            assertEquals(message, e.getMessage());
        }
    }

    private interface Conversion {
        void run() throws DataConvertException;
    }

    @Test
    public void badHexDigitIsInvalidHexNumber() {
        String msg = OPLMessage.getMessage(OPLMessage.err_Invalid_hex_number);
        assertEquals("Invalid hex number", msg);
        byte[] out = new byte[2];
        // 'G' is not a hex digit, so the second pair of the four-digit input is what fails.
        assertFails(msg, () -> OPLDataConvert.Hex2Bin("0AG1".getBytes(), 4, out, 0));
        assertFails(msg, () -> OPLDataConvert.HexString2Bin("0A1x", 4, out, 0));
        assertFails(msg, () -> OPLDataConvert.UHex2Bin(new byte[] {0, '0', 0, 'A', 1, '0', 0, '1'}, 8, out, 0));
    }

    @Test
    public void badUtf8IsAnError() throws Exception {
        String msg = OPLMessage.getMessage(OPLMessage.err_Invalid_utf8_sequence);
        byte[] out = new byte[16];
        // a lone continuation byte, a lead byte without its continuation, a sequence cut off
        assertFails(msg, () -> OPLDataConvert.Utf8_UBin(new byte[] {'a', (byte) 0x80}, 0, 2, out, 0));
        assertFails(msg, () -> OPLDataConvert.Utf8_UBin(new byte[] {(byte) 0xC3, 'a'}, 0, 2, out, 0));
        assertFails(msg, () -> OPLDataConvert.Utf8_UBin(new byte[] {'a', (byte) 0xE2, (byte) 0x82}, 0, 3, out, 0));
        // invalid arguments answer -1, which the callers report as code 70
        assertEquals(-1, OPLDataConvert.Utf8_UBin(new byte[] {'a'}, 0, 2, out, 0));
    }

    @Test
    public void roundTrips() throws Exception {
        byte[] bin = {0, (byte) 0xAB, 0x7F, (byte) 0xFF};

        byte[] hex = OPLDataConvert.Bin2HexArr(bin, 0, bin.length);
        assertEquals("00AB7FFF", new String(hex));
        byte[] back = new byte[bin.length];
        OPLDataConvert.Hex2Bin(hex, hex.length, back, 0);
        assertArrayEquals(bin, back);

        // Four output bytes per input byte: two hex digits, each two bytes wide, so Uni2String
        // reads back the 8 characters "00AB7FFF" from the 16 bytes.
        byte[] uhex = new byte[bin.length * 4];
        assertEquals(true, OPLDataConvert.Bin2Uni(bin, 0, bin.length, uhex, 0));
        assertEquals("00AB7FFF", OPLDataConvert.Uni2String(uhex));
        OPLDataConvert.UHex2Bin(uhex, uhex.length, back, 0);
        assertArrayEquals(bin, back);

        byte[] utf8 = "a\u00e9\u20ac".getBytes("UTF-8");
        // utf8_length counts characters, not bytes. The 'a', e-acute and euro sign take 1, 2 and 3
        // UTF-8 bytes, six in all, but are three characters, so wide gets 3 * 2 = 6 bytes and
        // Utf8_UBin answers 3.
        byte[] wide = new byte[OPLDataConvert.utf8_length(utf8, 0, utf8.length) * 2];
        assertEquals(3, OPLDataConvert.Utf8_UBin(utf8, 0, utf8.length, wide, 0));
        assertEquals("a\u00e9\u20ac", OPLDataConvert.Uni2String(wide, 0, wide.length));
    }
}
