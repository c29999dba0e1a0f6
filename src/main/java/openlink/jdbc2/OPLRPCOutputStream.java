/*
 * Encodes values into record-marked fragments in the same header format the input stream reads.
 * Typed putters turn values into big-endian 4- or 8-byte words and padded byte bodies, and pass
 * them to write, which fills buf after a reserved header area. Whenever buf is full, sendPacket
 * emits it as a non-last fragment; flush emits the remainder as the last fragment and flushes the
 * wrapped stream. With encryption on, each fragment carries a fresh 4-byte key after its header,
 * and its payload is XORed with a running key.
 */
package openlink.jdbc2;

import java.io.IOException;
import java.io.OutputStream;

class OPLRPCOutputStream
{
  private	byte[]		buf;
  private	int 		count;
  private	byte[]		tmp;
  private	byte[]		tbuf;
  private	OutputStream 	out;
  private	boolean 	encrypted;
  protected	String		charSet;
  /**
   * Constant mixed with the clock to seed each fragment key.
   */
  private	long		dcode = 3735929054L;
  private	long		crypto;
  /**
   * Reserved header bytes at the start of buf: 4 for the length word, plus 4 for the key when
   * encrypted.
   */
  private	int		hdr_size;

  protected OPLRPCOutputStream(OutputStream out, int bsize, boolean crypted, String charSet)
  {
    this.out	= out;
    this.buf 	= new byte[bsize];
    this.encrypted = crypted;
    this.charSet = charSet;
    this.tmp 	= new byte[8];
    this.tbuf 	= new byte[8];

    if ((hdr_size = 4) != 0)
    {
      if (this.encrypted)
      {
	// Seed for the first fragment, kept to 32 bits so it fits the 4 key bytes.
	crypto = (System.currentTimeMillis() ^ dcode) & 0xFFFFFFFFL;
	hdr_size = 8;
      }
    }
    // count is where the next payload byte goes, so the payload always starts after the reserved
    // header.
    count = hdr_size;
  }
  protected void close() throws IOException
  {
    // Sends any buffered data as the last fragment before closing.
    flush();
    out.close();
  }
  protected void flush() throws IOException
  {
    sendPacket(true);
  }
  protected void putBoolean(boolean value)throws IOException
  {
    putInt(value? 1 : 0);
  }
  protected void putByte(byte value)throws IOException
  {
    putInt(value);
  }
  protected void putChar(char value)throws IOException
  {
    putInt(value);
  }
  protected void putDouble(double value)throws IOException
  {
    putLong(Double.doubleToLongBits(value));
  }
  protected void putFloat(float value)throws IOException
  {
    putInt(Float.floatToIntBits(value));
  }
  protected void putInt(int value)throws IOException
  {
    tbuf[0] = (byte)((value >> 24) & 0xFF);
    tbuf[1] = (byte)((value >> 16) & 0xFF);
    tbuf[2] = (byte)((value >> 8)  & 0xFF);
    tbuf[3] = (byte)( value        & 0xFF);
    write(tbuf, 0, 4);
  }
  protected void putLocalString(String value)throws IOException
  {
  }
  protected void putLong(long value)throws IOException
  {
    tbuf[0] = (byte)((value >> 56) & 0xFFL);
    tbuf[1] = (byte)((value >> 48) & 0xFFL);
    tbuf[2] = (byte)((value >> 40) & 0xFFL);
    tbuf[3] = (byte)((value >> 32) & 0xFFL);
    tbuf[4] = (byte)((value >> 24) & 0xFFL);
    tbuf[5] = (byte)((value >> 16) & 0xFFL);
    tbuf[6] = (byte)((value >> 8)  & 0xFFL);
    tbuf[7] = (byte)( value        & 0xFFL);
    write(tbuf, 0, 8);
  }
  protected void putShort(short value)throws IOException
  {
    putInt(value);
  }
  protected void putString(String value)throws IOException
  {
    // The length field is the byte count plus one, so null sends 0 and an empty string sends 1
    // with no body.
    if (value == null) { putInt(0); return; }
    byte[] the_data = (charSet != null)? value.getBytes(charSet) : value.getBytes();
    int slen = the_data.length;
    putInt(slen + 1);
    if (slen > 0)
      put_opaque(the_data, slen);
  }
  protected void putString(String value, String cset)throws IOException
  {
    if (value == null) { putInt(0); return; }
    byte[] the_data = (cset != null)? value.getBytes(cset) : value.getBytes();
    int slen = the_data.length;
    putInt(slen + 1);
    if (slen > 0)
      put_opaque(the_data, slen);
  }
  protected void put_bytes(byte[] data, int max)throws IOException
  {
    int slen = data.length;
    if (slen > max)
	throw new IOException(OPLMessage.getMessage(OPLMessage.err_Bad_size_of_bytes)); // Byte buffer is too long
    // Unlike putString, the length field here is the plain byte count.
    putInt(slen);
    put_opaque(data, 0, slen);
  }
  protected void put_chunk(byte[] data, int off, int len)throws IOException
  {
    // Raw bytes with no length field or padding; the caller must add any padding itself.
    if (len == 0) return;
    write(data, off, len);
  }
  protected void put_opaque(byte[] data, int len)throws IOException
  {
    put_opaque(data, 0, len);
  }
  protected void put_opaque(byte[] data, int off, int len)throws IOException
  {
    if (len == 0) return;
    // Pads to 4 bytes from tmp, which is never written and so holds zeros: len 6 sends 6 data
    // bytes and 2 zeros.
    int pad = len % 4; if (pad > 0) pad = 4 - pad;
    // Send binary data
    write(data, off, len);
    // Send padding
    if (pad != 0) write(tmp, 0, pad);
  }
  // Sends data, an optional trailing nul and padding to a 4-byte boundary
  protected void put_opaque0(byte[] data, int off, int len, int hasN)throws IOException
  {
    int slen = len + hasN;
    if (slen == 0) return;

    // The nul counts toward padding: len 5 with hasN 1 gives slen 6 and pad 2, so it sends 5 data
    // bytes, a nul and 2 zeros.
    int pad = slen % 4; if (pad > 0) pad = 4 - pad;
    // Send binary data
    write(data, off, slen - hasN);
    // Send nul
    if (hasN == 1) write((byte)0);
    // Send padding
    if (pad != 0) write(tmp, 0, pad);
  }
  /**
   * Writes no data bytes, only the nul and the padding that a len-byte body would need; len 7 with
   * hasN 0 sends 1 zero.
   */
  protected void put_rnd_bytes(int len, int hasN)throws IOException
  {
    int slen = len + hasN;
    if (slen == 0) return;
    // Send nul
    if (hasN == 1) write((byte)0);
    // Send padding
    int pad = slen % 4; if (pad > 0) pad = 4 - pad;
    if (pad != 0) write(tmp, 0, pad);
  }
  protected void put_string(String value, int max)throws IOException
  {
    if (value == null) { putInt(0); return; }
    byte[] the_data = (charSet != null)? value.getBytes(charSet) : value.getBytes();
    int slen = the_data.length;
    if (slen > max)
	throw new IOException(OPLMessage.getMessage(OPLMessage.err_Bad_size_of_string)); // String buffer is too long
    putInt(slen);
    put_opaque(the_data, slen);
  }
  private void sendPacket(boolean lastfrag) throws IOException
  {
    // The length word counts everything after itself, including key bytes: count 20 unencrypted
    // gives 16, and with lastfrag the header becomes 80 00 00 10.
    int fbtbc = count - 4;
    // When encrypted, fbtbc is at least 4, so even an empty fragment is sent carrying its key; an
    // empty unencrypted buffer sends nothing.
    if (fbtbc > 0)
    {
      if (lastfrag) fbtbc |= 0x80000000;
      if (encrypted)
      {
	fbtbc |= 0x40000000;
	// The key goes out unmasked before the loop advances it, so the reader starts from the same
	// value.
	buf[4] = (byte)((crypto >> 24) & 0xFFL);
	buf[5] = (byte)((crypto >> 16) & 0xFFL);
	buf[6] = (byte)((crypto >> 8)  & 0xFFL);
	buf[7] = (byte)( crypto        & 0xFFL);

	// XOR each payload byte with the low byte of the running key
	for(int i = hdr_size, rem = count - hdr_size; rem-- > 0; i++)
	{
	  buf[i] ^= (byte)(crypto & 0xFFL);
	  crypto = ((24298L * crypto + 99991L) & 0xFFFFFFFFL) % 199017L;
	}
	// Reseeds so that the next fragment gets a new key.
	crypto = (System.currentTimeMillis() ^ dcode) & 0xFFFFFFFFL;
      }
      buf[0] = (byte)((fbtbc >> 24) & 0xFF);
      buf[1] = (byte)((fbtbc >> 16) & 0xFF);
      buf[2] = (byte)((fbtbc >> 8)  & 0xFF);
      buf[3] = (byte)( fbtbc        & 0xFF);
      out.write(buf, 0, count);
    }
    // Only the last fragment flushes the wrapped stream; earlier fragments may stay in its buffer.
    if (lastfrag) out.flush();
    // Resets to just past the reserved header for the next fragment.
    count = this.hdr_size;
  }
  private void write(int value) throws IOException
  {
    // Sends a full buffer as a non-last fragment before storing, so count never exceeds
    // buf.length.
    if (count == buf.length) sendPacket(false);
    buf[count++] = (byte)value;
  }
  private void write(byte[] value)  throws IOException
  {
    write(value, 0, value.length);
  }
  protected void write(byte[] value, int off, int len)  throws IOException
  {
    while (len > 0) {
      int sz;
      // Fills the remaining room, sends it as a non-last fragment and continues with the rest; if
      // the buffer is already full, sz is 0 and only the send happens.
      if (len > (sz = buf.length - count)) {
        System.arraycopy(value, off, buf, count, sz);
        off += sz;
        count += sz;
        sendPacket(false);
        len -= sz;
      } else {
        sz = len;
        System.arraycopy(value, off, buf, count, sz);
        count += sz;
        len -= sz;
      }
    }
  }
}
