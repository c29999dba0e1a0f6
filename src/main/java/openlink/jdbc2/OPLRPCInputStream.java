/*
 * Decodes values from a record-marked byte stream. Each record is one or more fragments, and each
 * fragment starts with a 4-byte big-endian header: the top bit marks the last fragment, the next
 * bit marks a fragment that carries a 4-byte key, and the remaining bits give its length. Typed
 * getters call readBytes, which crosses fragment boundaries through setInputFragment; that in turn
 * pulls bytes through read from a buffer refilled from the wrapped stream. skipRecord must be
 * called before each record, because the constructor leaves lastFrag true with no fragment bytes
 * left, so any getter called first throws.
 */
package openlink.jdbc2;

import java.io.IOException;
import java.io.InputStream;

class OPLRPCInputStream
{
  private	byte[]		buf;
  private	int 		in_boundry;
  private	int 		in_finger;
  /**
   * Bytes still unread in the current fragment, not counting its header or key; readBytes fetches
   * a new header when this reaches zero.
   */
  private	int 		fbtbc;
  private	boolean 	lastFrag;
  private	byte[]		tmp;
  private	byte[]		tbuf;
  private	InputStream 	in;
  protected	String		charSet;
  /**
   * Running XOR key for the current fragment, reloaded from each keyed header and advanced once
   * per decoded byte.
   */
  private	long		crypti;
  private	boolean		crypted;

  protected OPLRPCInputStream(InputStream in, int bsize, String charSet)
  {
    this.in 		= in;
    this.charSet 	= charSet;
    this.buf 		= new byte[bsize];
    in_finger 		= 0;
    in_boundry 		= 0;
    // lastFrag true with fbtbc zero means no record is open; skipRecord clears it so that the next
    // read pulls a fresh header.
    lastFrag 		= true;
    tmp 		= new byte[8];
    tbuf 		= new byte[8];
  }
  private boolean atEof() throws IOException
  {
    while (fbtbc > 0) {
      if (!lastFrag)
	skipInputBytes(fbtbc);
      else
	break;
    }
    fbtbc = 0;
    if (!lastFrag) {
      setInputFragment();
    }
    return (in_finger == in_boundry);
  }
  private void fillInputBuf() throws IOException
  {
    // For a nonzero length, read blocks until at least one byte arrives, or returns -1 at end of
    // stream, which is reported as a network error.
    int cc = in.read(buf, 0, buf.length);
    if (cc < 0)
      throw new IOException(
        OPLMessage.getMessage(OPLMessage.err_network_read_error));
    else {
      in_finger = 0;
      in_boundry = cc;
    }
  }
  protected boolean getBoolean() throws IOException
  {
    // Any positive int is true; zero and negative values are false.
    return (getInt()  > 0)? true : false;
  }
  protected byte getByte() throws IOException
  {
    return (byte)getInt();
  }
  protected double getDouble() throws IOException
  {
    return Double.longBitsToDouble(getLong());
  }
  protected float getFloat() throws IOException
  {
    return Float.intBitsToFloat(getInt());
  }
  protected int getInt() throws IOException
  {
    readBytes(tbuf, 0, 4);
    return (tbuf[0] &0xFF) << 24 | (tbuf[1] &0xFF) << 16 |
	   (tbuf[2] &0xFF) << 8  | (tbuf[3] &0xFF);
  }
  protected String getLocalString() throws IOException
  {
    return new String("");
  }
  protected long getLong() throws IOException
  {
    readBytes(tbuf, 0, 8);
    return	 (tbuf[0] &0xFFL) << 56 | (tbuf[1] &0xFFL) << 48 |
		 (tbuf[2] &0xFFL) << 40 | (tbuf[3] &0xFFL) << 32 |
		 (tbuf[4] &0xFFL) << 24 | (tbuf[5] &0xFFL) << 16 |
		 (tbuf[6] &0xFFL) << 8  | (tbuf[7] &0xFFL);
  }
  protected short getShort() throws IOException
  {
    return (short)getInt();
  }
  protected String getString() throws IOException
  {
    // The length field is the byte count plus one, so 0 encodes null and 1 an empty string; a
    // field of 4 reads 3 bytes plus 1 padding byte.
    int len = getInt();
    if (len == 0) return null; else len--;
    byte[] the_data = new byte[len];
    get_opaque(the_data, 0, len);
    return (charSet != null)? new String(the_data, charSet) : new String(the_data);
  }
  protected String getString(String cset) throws IOException
  {
    int len = getInt();
    if (len == 0) return null; else len--;
    byte[] the_data = new byte[len];
    get_opaque(the_data, 0, len);
    return (cset != null)? new String(the_data, cset) : new String(the_data);
  }
  protected byte[] get_bytes(int maxlen) throws IOException
  {
    int len = getInt();
    if (len > maxlen) throw new IOException(
      OPLMessage.getMessage(OPLMessage.err_Bad_size_of_bytes)); // Byte buffer is too long
    if (len == 0) return null;

    byte[] the_data = new byte[len];
    get_opaque(the_data, 0, len);
    return the_data;
  }
  protected byte[] get_opaque(int len) throws IOException
  {
    byte[] the_data = new byte[len];
    get_opaque(the_data, 0, len);
    return the_data;
  }
  protected void get_opaque(byte[] data, int off, int len) throws IOException
  {
    if (len == 0) return;
    // Bodies are padded to a 4-byte boundary: len 5 gives pad 3, so 8 bytes are consumed and the 3
    // padding bytes land in tmp.
    int pad = len % 4; if (pad > 0) pad = 4 - pad;
    // Acquire data
    readBytes(data, off, len);
    // Aqquire padding
    if (pad != 0) readBytes(tmp, 0, pad);
  }
  protected String get_string(int maxlen) throws IOException
  {
    int len = getInt();
    if (len > maxlen) throw new IOException(
      OPLMessage.getMessage(OPLMessage.err_Bad_size_of_string)); // String buffer is too long
    // Only a length of -1 yields null here, and the length is not offset by one as it is in
    // getString.
    if (len + 1 == 0) return null;

    byte[] the_data = new byte[len];
    get_opaque(the_data, 0, len);
    return (charSet != null)? new String(the_data, charSet) : new String(the_data);
  }
  private void read(byte[] data, int off, int len) throws IOException
  {
    // Copies raw bytes from the buffer, refilling it as needed, with no knowledge of fragments;
    // readBytes keeps len within the current fragment.
    while (len > 0)
    {
      int cc = (in_boundry - in_finger);
      if (cc == 0)
      {
	fillInputBuf();
	continue;
      }
      else
      {
	int sz = (len < cc)? len : cc;
	System.arraycopy(buf, in_finger, data, off, sz);
	if (crypted)
	{
	  // XOR each byte with the low byte of the running key
	  for(int i = off, rem = sz; rem-- > 0; i++)
	  {
	    // The key carries over between calls and is reset only by a new header: from 0, the first
	    // byte is XORed with 0 and the key becomes 99991, whose low byte 0x97 masks the next byte.
	    data[i] ^= (byte)(crypti & 0xFFL);
	    crypti = ((24298L * crypti + 99991L) & 0xFFFFFFFFL) % 199017L;
	  }
	}
	in_finger += sz;
	off += sz;
	len -= sz;
      }
    }
  }
  private void readBytes(byte[] data, int off, int len) throws IOException
  {
    while (len > 0)
    {
      if (fbtbc == 0)
      {
	// Needing data after the last fragment means the record is shorter than the caller expects.
	if (lastFrag)
	  throw new IOException(OPLMessage.getMessage(OPLMessage.err_protocol_mismatch));
	setInputFragment();
	continue;
      }
      else
      {
	// Never read past the fragment end, so the next header is not consumed as data.
	int sz = (len < fbtbc)? len : fbtbc;
	read(data, off, sz);
	off += sz;
	fbtbc -= sz;
	len -= sz;
      }
    }
  }
  private void setInputFragment() throws IOException
  {
    // Header and key bytes are read with crypted false, so they are not XORed.
    crypted = false;

    read(tmp, 0, 4); int last = (tmp[0] & 0xFF) << 24 | (tmp[1] & 0xFF) << 16 | (tmp[2] & 0xFF) << 8  | (tmp[3] & 0xFF);
    lastFrag = ((last & 0x80000000) != 0);
    fbtbc = (last & 0x7FFFFFFF);
    if ((last & 0x40000000) != 0)
    {
      read(tmp, 0, 4);
      // Shifting an int can give a negative value that sign-extends when cast to long; the mask a
      // few lines below restores the unsigned 32-bit key.
      crypti  = (long)((tmp[0] &0xFF) << 24);
      crypti |= (long)((tmp[1] &0xFF) << 16);
      crypti |= (long)((tmp[2] &0xFF) << 8 );
      crypti |= (long)  (tmp[3] &0xFF);
      crypti &= 0xFFFFFFFFL;
      crypted = true;
      // The length field counts the 4 key bytes just read, so they are subtracted.
      fbtbc = (last & 0x3FFFFFFF) - 4;
    }
  }
  /**
   * Advances past len buffered bytes without decoding them or advancing the key.
   */
  private void skipInputBytes(int len) throws IOException
  {
    while (len > 0)
    {
      int cc = (in_boundry - in_finger);
      if (cc == 0)
      {
	fillInputBuf();
	continue;
      }
      else
      {
	int sz = (len < cc)? len : cc;
	in_finger += sz;
	len -= sz;
      }
    }
  }
  protected void skipRecord() throws IOException
  {
    // Discards what is left of the current record, fragment by fragment, until the last fragment
    // is consumed.
    while (fbtbc > 0 || !lastFrag) {
      skipInputBytes(fbtbc);
      fbtbc = 0;
      if (!lastFrag) {
        setInputFragment();
      }
    }
    // Marks that a new record follows, so the next readBytes reads its header.
    lastFrag = false;
  }
}
