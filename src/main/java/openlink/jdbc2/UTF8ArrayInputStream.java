/*
 * Presents a UTF-8 byte array as a stream of UTF-16 code units, each returned as two bytes, high
 * byte first. The constructor sizes the stream as twice the count of UTF-16 units. read decodes
 * one UTF-8 sequence into ch and returns its high byte, then returns the low byte on the next
 * call; a four-byte sequence gives a surrogate pair.
 */
package openlink.jdbc2;

import java.io.IOException;
import java.io.InputStream;

public class UTF8ArrayInputStream extends InputStream
{
  private byte[] buf;
  private int pos;
  private int count;
  /**
   * Counts output bytes still to return, not input bytes, so available reports twice the
   * characters left.
   */
  private int count_bytes;
  private boolean isClosed = false;

  /*Current char*/
  private char ch;

  /*Where are we, 0 - left, 1- right*/
  private int side;

  /*The low surrogate still to return after a four-byte sequence's high one, or 0*/
  private char low;

  public UTF8ArrayInputStream(byte[] buf)
  {
    this.buf = buf;
    this.pos = 0;
    count = buf.length;
    count_bytes = 2 * OPLDataConvert.utf16_length(buf, 0, buf.length);
  }

  public UTF8ArrayInputStream(byte[] buf, int offset, int length)
  {
    this.buf = buf;
    this.pos = offset;
    count = Math.min(offset + length, buf.length);
    count_bytes = 2 * OPLDataConvert.utf16_length(buf, offset, length);
  }

  public synchronized int available()
  {
    return count_bytes;
  }

  public synchronized void close() throws IOException
  {
    isClosed = true;
  }

  public synchronized int read() throws IOException
  {
    // The end of the stream is set by this byte budget rather than by pos, so decoding stops after
    // count_bytes/2 characters.
    if (count_bytes <= 0)
      return -1;

    if (side == 0 && low != 0)
    {
      ch = low;
      low = 0;
      side = 1;
      --count_bytes;
      return (ch >> 8) & 0xff;
    }
    else if (side == 0)
    {
      int c = buf[pos++] & 0xff;
      // The top four bits of the lead byte choose the sequence length: 0 to 7 is one byte, 12 and
      // 13 are two, 14 is three, and 15 is four. Values 8 to 11 are continuation bytes and cannot
      // start a character.
      switch ((c >> 4))
      {
        case 0 :
        case 1 :
        case 2 :
        case 3 :
        case 4 :
        case 5 :
        case 6 :
        case 7 :
          /* 0xxx xxxx */
          ch = (char) c;
          break;
        case 12 :
        case 13 :
          {
            /* 110x xxxx 10xx xxxx*/
            int char2 = buf[pos++] & 0xff;
            if ((char2 & 0xC0) != 0x80)
              throw new IOException("DataConvertException");
            // Example: bytes C3 A9 give (0x03 << 6) | 0x29 = 0xE9, which is returned as 0x00 and
            // then 0xE9.
            ch = (char) (((c & 0x1F) << 6) | (char2 & 0x3F));
            break;
          }
        case 14 :
          {
            /* 1110 xxxx 10xx xxxx 10xx xxxx */
            int char2 = buf[pos++] & 0xff;
            int char3 = buf[pos++] & 0xff;

            if (((char2 & 0xC0) != 0x80) ||
                ((char3 & 0xC0) != 0x80))
              throw new IOException("DataConvertException");

            ch = (char) (((c & 0x0F) << 12) |
                         ((char2 & 0x3F) << 6) |
                         ((char3 & 0x3F) << 0));
            break;
          }
        case 15 : //11110xxx
          {
            switch (c & 0x0F)
            {
              case 0:
              case 1:
              case 2:
              case 3:
              case 4:
                /* 11110xxx 10xx xxxx 10xx xxxx 10xx xxxx */
                {
                  int char2 = buf[pos++] & 0xff;
                  int char3 = buf[pos++] & 0xff;
                  int char4 = buf[pos++] & 0xff;

                  if (((char2 & 0xC0) != 0x80) ||
                      ((char3 & 0xC0) != 0x80) ||
                      ((char4 & 0xC0) != 0x80))
                    throw new IOException("DataConvertException");

                  int cp = ((c & 0x07) << 18) |
                           ((char2 & 0x3F) << 12) |
                           ((char3 & 0x3F) << 6) |
                           ((char4 & 0x3F) << 0);
                  // A code point above 0xFFFF is two UTF-16 units: the high surrogate now, the
                  // low one after it.
                  ch = Character.highSurrogate(cp);
                  low = Character.lowSurrogate(cp);
                  // This case returns here because it has no break and would otherwise fall into
                  // default.
                  side = 1;
                  --count_bytes;
                  return (ch >> 8) & 0xff;
                }
              default:
                throw new IOException("DataConvertException");
            }
          }
        default :
          /* 10xx xxxx */
          throw new IOException("DataConvertException");
      }
      side = 1;
      --count_bytes;
      return (ch >> 8) & 0xff;
    }
    else
    {
      // The right side returns the low byte of the char decoded on the previous call and consumes
      // no input.
      side = 0;
      --count_bytes;
      return ch & 0xff;
    }
  }
}
