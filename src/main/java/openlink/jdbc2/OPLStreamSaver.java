/*
 * Carries an input stream, its declared byte length, the encoding of its bytes and the long column
 * type it is sent as, and writes it to the RPC output stream. _put writes a width header and a
 * zero byte. It then reads the stream in chunks, converts each chunk to the target form and writes
 * it. It fails if the stream ends before the declared length, and finishes by calling
 * put_rnd_bytes. get_widthCol computes the same width that _put writes in its header, minus the
 * hasNul term, so both must change together.
 */
package openlink.jdbc2;

import java.io.IOException;
import java.io.InputStream;

/**
* This defines a temporary object which is used to contain a stream
* for processing.  It is not useful for anything except
* the implementation of streams (e.g. sending them to the server).
**/
final class OPLStreamSaver {
  /**
   * These codes give the encoding of the source bytes held in typeStream; S_CHARACTER is matched
   * by no case in _put or get_widthCol.
   */
  protected static final int S_ASCII 		= 1;
  protected static final int S_BINARY		= 2;
  protected static final int S_UNICODE		= 3;
  protected static final int S_CHARACTER 	= 4;

  /**
   * Chunk size allocated on each _put call; the binary-to-hex path reads only half of it at a
   * time.
   */
  private static final int defaultBufSize = 32768;

  protected int typeStream;
  protected InputStream stream;		/* the stream */
  /**
   * Counted in source bytes; each branch derives its own output size from it.
   */
  protected int length;			/* the length of the stream */
  /**
   * Only Coldesc.CTYPE_LCHR and Coldesc.CTYPE_LBIN are handled; any other value makes both methods
   * throw.
   */
  protected int fetchType;		/* the fetchtype of the stream */

  protected OPLStreamSaver(int typeStream, InputStream stream, int length, int fetchType) {
    this.typeStream = typeStream;
    this.stream  = stream;
    this.length  = length;
    this.fetchType = fetchType;
  }

// _put:
// ------------------------------------------------------------------------- //
  protected void _put(OPLRPCOutputStream out, int hasNul) throws IOException {
    // hasNul is added to the width only for character targets and is passed on to put_rnd_bytes;
    // binary targets use 0 in both places.
    int readLength;
    int curLength = 0;
    int count;
    int numSkip = 0;
    byte[] buffer = new byte[defaultBufSize];

    switch (this.fetchType) {
    case Coldesc.CTYPE_LCHR:
	switch (this.typeStream) {
	case S_ASCII:
	  // numSkip is the number of bytes this branch writes; ASCII to character is one byte per
	  // byte, so a 10-byte stream gives 10.
	  numSkip = this.length;
	  out.putInt(Dataset.get_WidthCol(Coldesc.CTYPE_CHR, numSkip + hasNul));
	  out.putByte((byte)0x0);
	  do {
            // Capping the read at the bytes still owed keeps the stream from being read past its
            // declared length; a read of 0 or -1 ends the loop.
            count = Math.min(buffer.length, this.length - curLength);
	    readLength = this.stream.read(buffer, 0, count);
	    if (readLength > 0) {
	      out.write(buffer, 0, readLength);
	      curLength += readLength;
	    }
	  } while (readLength > 0 && curLength < this.length);
	  // A short stream throws only after the bytes read so far have already gone to out.
	  if (curLength != this.length)
	    throw new IOException (OPLMessage.getMessage(OPLMessage.err_Bad_length_of_InputStream_parameter));
	  out.put_rnd_bytes(numSkip, hasNul);
	  break;
	case S_BINARY:
	  // Each raw byte becomes two hex characters, so a 100-byte stream is sent as 200 characters.
	  numSkip = this.length * 2;
	  out.putInt(Dataset.get_WidthCol(Coldesc.CTYPE_CHR, numSkip + hasNul));
	  out.putByte((byte)0x0);
	  // the second half of the buffer receives the raw bytes, the first half their hex form
	  int rawOffset = buffer.length / 2;
	  do {
            // Reading at most 16384 raw bytes keeps their hex form, up to 32768 bytes, within the
            // buffer.
            count = Math.min(rawOffset, this.length - curLength);
	    readLength = this.stream.read(buffer, rawOffset, count);
	    if (readLength > 0) {
	      // A false result from Bin2Hex is turned into an IOException.
	      if (OPLDataConvert.Bin2Hex(buffer, rawOffset, readLength, buffer, 0) == false)
		throw new IOException (OPLMessage.getMessage(OPLMessage.err_Invalid_arguments_for_hex_converter));
	      out.write(buffer, 0, readLength*2);
	      curLength += readLength;
	    }
	  } while (readLength > 0 && curLength < this.length);
	  if (curLength != this.length)
	    throw new IOException (OPLMessage.getMessage(OPLMessage.err_Bad_length_of_InputStream_parameter));
	  out.put_rnd_bytes(numSkip, hasNul);
	  break;
	case S_UNICODE:
	  // Two source bytes make one output character, so 20 bytes give 10; integer division drops an
	  // odd last byte.
	  numSkip = this.length / 2;
	  out.putInt(Dataset.get_WidthCol(Coldesc.CTYPE_CHR, numSkip + hasNul));
	  out.putByte((byte)0x0);
	  do {
            count = Math.min(buffer.length, this.length - curLength);
	    readLength = this.stream.read(buffer, 0, count);
	    if (readLength > 0) {
	      // The conversion writes its result into the start of the same buffer, and half the bytes
	      // read are sent.
	      OPLDataConvert.Uni2Ascii(buffer, readLength, buffer, 0);
	      out.write(buffer, 0, readLength/2);
	      curLength += readLength;
	    }
	  } while (readLength > 0 && curLength < this.length);
	  if (curLength != this.length)
	    throw new IOException (OPLMessage.getMessage(OPLMessage.err_Bad_length_of_InputStream_parameter));
	  out.put_rnd_bytes(numSkip, hasNul);
	  break;
	}
	break;
    case Coldesc.CTYPE_LBIN:
	switch (this.typeStream) {
	case S_ASCII:
	  // The input is hex text, so two characters make one byte: a 64-byte stream is sent as 32
	  // bytes.
	  numSkip = this.length / 2;
	  out.putInt(Dataset.get_WidthCol(Coldesc.CTYPE_BIN, numSkip));
	  out.putByte((byte)0x0);
	  do {
            count = Math.min(buffer.length, this.length - curLength);
	    readLength = this.stream.read(buffer, 0, count);
	    if (readLength > 0) {
	      try {
		// DataConvertException is rewrapped with its text so _put declares only IOException.
		OPLDataConvert.Hex2Bin(buffer, readLength, buffer, 0);
	      } catch (DataConvertException e) {
		throw new IOException (e.toString());
	      }
	      out.write(buffer, 0, readLength/2);
	      curLength += readLength;
	    }
	  } while (readLength > 0 && curLength < this.length);
	  if (curLength != this.length)
	    throw new IOException (OPLMessage.getMessage(OPLMessage.err_Bad_length_of_InputStream_parameter));
	  // Binary targets count no terminator, so 0 is passed where character targets pass hasNul.
	  out.put_rnd_bytes(numSkip, 0);
	  break;
	case S_BINARY:
	  numSkip = this.length;
	  out.putInt(Dataset.get_WidthCol(Coldesc.CTYPE_BIN, numSkip));
	  out.putByte((byte)0x0);
	  do {
            count = Math.min(buffer.length, this.length - curLength);
	    readLength = this.stream.read(buffer, 0, count);
	    if (readLength > 0) {
	      out.write(buffer, 0, readLength);
	      curLength += readLength;
	    }
	  } while (readLength > 0 && curLength < this.length);
	  if (curLength != this.length)
	    throw new IOException (OPLMessage.getMessage(OPLMessage.err_Bad_length_of_InputStream_parameter));
	  out.put_rnd_bytes(numSkip, 0);
	  break;
	case S_UNICODE:
	  // Four source bytes make one output byte, so a 40-byte stream is sent as 10 bytes.
	  numSkip = this.length / 4;
	  out.putInt(Dataset.get_WidthCol(Coldesc.CTYPE_BIN, numSkip));
	  out.putByte((byte)0x0);
	  do {
            count = Math.min(buffer.length, this.length - curLength);
	    readLength = this.stream.read(buffer, 0, count);
	    if (readLength > 0) {
	      try {
		OPLDataConvert.UHex2Bin(buffer, readLength, buffer, 0);
	      } catch (DataConvertException e) {
		throw new IOException (e.toString());
	      }
	      out.write(buffer, 0, readLength/4);
	      curLength += readLength;
	    }
	  } while (readLength > 0 && curLength < this.length);
	  if (curLength != this.length)
	    throw new IOException (OPLMessage.getMessage(OPLMessage.err_Bad_length_of_InputStream_parameter));
	  out.put_rnd_bytes(numSkip, 0);
	  break;
	}
	break;
    default:
	// An unknown fetchType throws before anything is written.
	throw new IOException (OPLMessage.getMessage(OPLMessage.err_RPC_deserialization_error));
    }
  }

// get_widthCol:
// ------------------------------------------------------------------------- //
  protected int get_widthCol() throws IOException {
    // Returns the width _put writes, without the hasNul term; an unknown typeStream gives 0 and an
    // unknown fetchType throws.
    switch(this.fetchType) {
    case Coldesc.CTYPE_LCHR:
      switch(this.typeStream) {
      case S_ASCII:
	return (Dataset.get_WidthCol(Coldesc.CTYPE_CHR, this.length));
      case S_BINARY:
	return (Dataset.get_WidthCol(Coldesc.CTYPE_CHR, this.length * 2));
      case S_UNICODE:
	return (Dataset.get_WidthCol(Coldesc.CTYPE_CHR, this.length / 2));
      default:
	return 0;
      }
    case Coldesc.CTYPE_LBIN:
      switch(this.typeStream) {
      case S_ASCII:
	return (Dataset.get_WidthCol(Coldesc.CTYPE_BIN, this.length / 2));
      case S_BINARY:
	return (Dataset.get_WidthCol(Coldesc.CTYPE_BIN, this.length));
      case S_UNICODE:
	return (Dataset.get_WidthCol(Coldesc.CTYPE_BIN, this.length / 4));
      default:
	return 0;
      }
    default: 
	throw new IOException (OPLMessage.getMessage(OPLMessage.err_RPC_deserialization_error));
    }
  }
  
}
