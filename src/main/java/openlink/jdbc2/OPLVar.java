/*
 * Reads and writes one cell of a row buffer shared through a Dataset, converting between JDBC
 * value types and a wire encoding chosen by the integer vtype. Every get method except isNull
 * first requires the indicator byte at voffset to be IND_NORMAL and then decodes from voffset + 1.
 * Every set method writes the indicator and then encodes through the private _set helpers.
 * Fixed-width values are big-endian ints, longs or raw bytes; length-prefixed values carry a
 * 4-byte big-endian count first. Large values live in Dataset.longdata at col_offset as a byte
 * array or a stream object, which is read from the server through Api and the statement handle
 * when needed.
 */
package openlink.jdbc2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

import openlink.util.BaseMessage;
import openlink.util.OPLHeapBlob;
import openlink.util.OPLHeapClob;

class OPLVar {

	/**
	 * Row storage shared with other cells. Its data array holds this cell's indicator byte and
	 * encoded value at voffset, and its longdata array holds this cell's large value at slot
	 * col_offset.
	 */
	private Dataset ds;
	/**
	 * Passed with hStmt and cn_hasJCalls to OPLInputStreamFactory, so that a large value not yet
	 * in memory can be streamed from the server when it is read.
	 */
	private Api server;
	private int hStmt;
	/**
	 * vtype selects the branch of every switch below. xdr_width is the byte width of the cell
	 * after its indicator, and length-prefixed types subtract 4 from it for the prefix.
	 * fetchLength caps the characters or bytes written for types 24, 25 and 27.
	 */
	private int vtype, voffset, xdr_width, fetchLength;
	private int col_offset;
	/**
	 * These values are copied from the connection once, in the constructor, so this object does
	 * not see later changes to the connection's fields.
	 */
	private boolean cn_hasJCalls;
	private String charSet;
	private boolean cn_hasUnicode;

	/**
	 * Binds this accessor to one column position. voffset locates the indicator byte in
	 * Dataset.data, col_offset locates the slot in Dataset.longdata, and the connection supplies
	 * the charset and call-mode flags.
	 */
	protected OPLVar(Dataset ds, Api server, int hStmt, int vtype, int xdr_width, int voffset, int col_offset, int fetchLength, OPLConnection c) {
		this.ds = ds;
		this.server = server;
		this.hStmt = hStmt;
		this.vtype = vtype;
		this.voffset = voffset;
		this.xdr_width = xdr_width;
		this.col_offset = col_offset;
		this.fetchLength = fetchLength;
		this.cn_hasJCalls = c.cn_hasJCalls;
		this.charSet = c.charSet;
		this.cn_hasUnicode = c.cn_hasUnicode;
	}

	/**
	 * Returns a new byte array holding the cell's raw value. The layout it reads depends on vtype:
	 * a NUL-terminated field of xdr_width bytes, a fixed field, a 4-byte length prefix followed by
	 * bytes, or a large value in longdata. Text types 24 to 27 are also converted from UTF-8 to
	 * two-byte units.
	 */
	private byte[] _getBytes(byte[] buf, int offset) throws SQLException {
		int i;
		byte[] ret = null;

		switch (this.vtype) {
			// The scan stops at the first NUL or at xdr_width. With xdr_width 8 and stored bytes
			// 'a', 'b', 0, the result has 2 bytes; with no NUL, all 8 bytes are returned.
			case 1:
				for (i = offset; i < offset + this.xdr_width; i++)
					if (buf[i] == (byte) 0)
						break;
				ret = new byte[i - offset];
				System.arraycopy(buf, offset, ret, 0, ret.length);
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				// Fixed-width types copy the full xdr_width bytes whatever they contain, so
				// numeric cells come back in their big-endian encoded form.
				ret = new byte[this.xdr_width];
				System.arraycopy(buf, offset, ret, 0, ret.length);
				break;
			case 15:
			case 16:
				// A missing large value is reported as a deserialization error. If longdata holds
				// something other than a byte array or an OPLInputStreamFactory, the switch falls
				// through and null is returned.
				Object ld = this.ds.longdata[this.col_offset];
				if (ld == null)
					throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
				if (ld instanceof byte[]) {
					ret = new byte[((byte[])ld).length];
					System.arraycopy(ld, 0, ret, 0, ret.length);
				} else if (ld instanceof OPLInputStreamFactory) {
					// Drains the server stream into memory in 1024-byte chunks, so the whole large
					// value is held at once before it is copied into the result.
					ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
					byte[] data = new byte[1024];
					InputStream is = ((OPLInputStreamFactory)ld).createBinaryStream(this.server, this.hStmt, this.cn_hasJCalls);
					try {
						for (;;) {
							i = is.read(data);
							if (i == -1)
								break;
							baos.write(data, 0, i);
						}
						is.close();
					} catch (IOException ex) {
						throw BaseMessage.makeException(ex);
					}
					ret = baos.toByteArray();
				}
				break;
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
				// Length-prefixed cells store their byte count in the 4 bytes before the data. A
				// prefix of 00 00 00 05 makes the copy take the 5 bytes that follow it.
				ret = new byte[getCellLen(buf, offset)];
				System.arraycopy(buf, offset + 4, ret, 0, ret.length);
				break;
			case 24:
				// The scan for NUL stays inside the length given by the prefix, so a type 24 value
				// ends either at its first NUL or at its stored length, whichever comes first.
				for (i = offset + 4; i < offset + 4 + getCellLen(buf, offset); i++)
					if (buf[i] == (byte) 0)
						break;
				int len = i - offset - 4;

				// The output is sized at two bytes per unit, with the unit count given by
				// OPLDataConvert.utf16_length. Utf8_UBin fills the buffer. A return of -1, or an
				// index overrun inside the converter, is reported as an invalid-argument error for
				// the UTF-8 converter.
				ret = new byte[OPLDataConvert.utf16_length(buf, offset + 4, len) * 2];
				try {
					len = OPLDataConvert.Utf8_UBin(buf, offset + 4, len, ret, 0);
					if (len == -1)
						throw OPLMessage.makeException(OPLMessage.err_Invalid_arguments_for_utf8_converter);
				} catch (ArrayIndexOutOfBoundsException ex) {
					throw OPLMessage.makeException(OPLMessage.err_Invalid_arguments_for_utf8_converter);
				} catch (DataConvertException dce) {
					throw BaseMessage.makeException(dce);
				}
				break;
			case 25:
			case 27:
				// Unlike type 24, these types use the full prefixed length with no NUL scan before
				// the conversion.
				len = getCellLen(buf, offset);
				ret = new byte[OPLDataConvert.utf16_length(buf, offset + 4, len) * 2];
				try {
					len = OPLDataConvert.Utf8_UBin(buf, offset + 4, len, ret, 0);
					if (len == -1)
						throw OPLMessage.makeException(OPLMessage.err_Invalid_arguments_for_utf8_converter);
				} catch (ArrayIndexOutOfBoundsException ex) {
					throw OPLMessage.makeException(OPLMessage.err_Invalid_arguments_for_utf8_converter);
				} catch (DataConvertException dce) {
					throw BaseMessage.makeException(dce);
				}
				break;
			case 26:
				// For type 26, an in-memory byte array goes through the same UTF-8 conversion.
				// Bytes read from a stream factory are returned as they arrive, without that
				// conversion.
				ld = this.ds.longdata[this.col_offset];
				if (ld == null)
					throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
				if (ld instanceof byte[]) {
					ret = new byte[OPLDataConvert.utf16_length((byte[])ld, 0, ((byte[])ld).length) * 2];
					try {
						len = OPLDataConvert.Utf8_UBin((byte[])ld, 0, ((byte[])ld).length, ret, 0);
						if (len == -1)
							throw OPLMessage.makeException(OPLMessage.err_Invalid_arguments_for_utf8_converter);
					} catch (ArrayIndexOutOfBoundsException ex) {
						throw OPLMessage.makeException(OPLMessage.err_Invalid_arguments_for_utf8_converter);
					} catch (DataConvertException dce) {
						throw BaseMessage.makeException(dce);
					}
				} else if (ld instanceof OPLInputStreamFactory) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
					byte[] data = new byte[1024];
					InputStream is = ((OPLInputStreamFactory)ld).createBinaryStream(this.server, this.hStmt, this.cn_hasJCalls);
					try {
						for (;;) {
							i = is.read(data);
							if (i == -1)
								break;
							baos.write(data, 0, i);
						}
						is.close();
					} catch (IOException ex) {
						throw BaseMessage.makeException(ex);
					}
					ret = baos.toByteArray();
				}
				break;
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
		}
		return ret;
	}

	/**
	 * Reads year, 1-based month and day as three big-endian ints at offsets 0, 4 and 8. The month
	 * is reduced by one because Calendar months start at 0. The date is built at midnight in the
	 * default time zone.
	 */
	private Date _getDate(byte[] buf, int offset) {
		int year = _getInt(buf, offset);
		int month = _getInt(buf, offset + 4);
		int day = _getInt(buf, offset + 8);

		GregorianCalendar cal = new GregorianCalendar(year, month - 1, day);
		return new java.sql.Date(cal.getTime().getTime());
	}

	/**
	 * Reinterprets the 8 stored bytes as IEEE 754 bits; the value is not converted numerically.
	 */
	private double _getDouble(byte[] buf, int offset) {
		return Double.longBitsToDouble(_getLong(buf, offset));
	}

	/**
	 * Reinterprets the 4 stored bytes as IEEE 754 single-precision bits.
	 */
	private float _getFloat(byte[] buf, int offset) {
		return Float.intBitsToFloat(_getInt(buf, offset));
	}

	/**
	 * Decodes 4 bytes most-significant first. Each byte is masked with 0xff so that a negative
	 * byte does not sign-extend over the higher bits. For example, 00 00 01 02 gives 258, and FF
	 * FF FF FF gives -1.
	 */
	private int _getInt(byte[] buf, int offset) {
		return ((((int) buf[offset++]) & 0xff) << 24) | ((((int) buf[offset++]) & 0xff) << 16) |
			((((int) buf[offset++]) & 0xff) << 8) | (((int) buf[offset]) & 0xff);
	}

	/**
	 * Decodes 8 bytes most-significant first, with the same 0xff masking as _getInt so that each
	 * byte fills only its own 8 bits.
	 */
	private long _getLong(byte[] buf, int offset) {
		return ((((long) buf[offset++]) & 0xffL) << 56) | ((((long) buf[offset++]) & 0xffL) << 48) |
			((((long) buf[offset++]) & 0xffL) << 40) | ((((long) buf[offset++]) & 0xffL) << 32) |
			((((long) buf[offset++]) & 0xffL) << 24) | ((((long) buf[offset++]) & 0xffL) << 16) |
			((((long) buf[offset++]) & 0xffL) << 8) | (((long) buf[offset]) & 0xffL);
	}

	/**
	 * Renders any vtype as text. Character types are decoded with the connection charset, or the
	 * platform default when charSet is null. Numeric types are formatted, date types use the
	 * java.sql toString forms, and binary types become hex text through OPLDataConvert.Bin2HexArr.
	 * UTF-8 types are decoded as UTF-8.
	 */
	private String _getString(byte[] buf, int offset) throws SQLException {
		int i;
		switch (this.vtype) {
			case 1:
				for (i = offset; i < offset + this.xdr_width; i++)
					if (buf[i] == (byte) 0)
						break;
				try {
					return charSet != null ? new String(buf, offset, i - offset, charSet) : new String(buf, offset, i - offset);
				} catch (UnsupportedEncodingException uee) {
					throw BaseMessage.makeException(uee);
				}
			case 2:
				// A nonzero stored int becomes "1" and zero becomes "0", matching the characters
				// _setString accepts for this type.
				return new String((_getInt(buf, offset) != 0) ? "1" : "0");
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				return Integer.toString(_getInt(buf, offset));
			case 8:
				// Type 8 is read as unsigned 32-bit by widening to long and masking, so stored
				// bytes FF FF FF FF render as "4294967295" rather than "-1".
				return Long.toString((long) _getInt(buf, offset) & 0xffffffffL);
			case 9:
				return Float.toString(_getFloat(buf, offset));
			case 10:
				return Double.toString(_getDouble(buf, offset));
			case 11:
				return _getDate(buf, offset).toString();
			case 12:
				return _getTime(buf, offset).toString();
			case 13:
				return _getTimestamp(buf, offset).toString();
			case 14:
				return new String(OPLDataConvert.Bin2HexArr(buf, offset, this.xdr_width));
			case 15:
			case 16:
				Object ld = this.ds.longdata[this.col_offset];
				if (ld == null)
					throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
				if (ld instanceof byte[]) {
					// A large byte array is shown as hex only when vtype is Coldesc.CTYPE_LBIN;
					// otherwise it is decoded as text in the connection charset.
					if (this.vtype == Coldesc.CTYPE_LBIN)
						return new String(OPLDataConvert.Bin2HexArr((byte[])ld, 0, ((byte[])ld).length));
					else {
						try {
							return charSet != null ? new String((byte[])ld, charSet) : new String((byte[])ld);
						} catch (UnsupportedEncodingException uee) {
							throw BaseMessage.makeException(uee);
						}
					}
				} else if (ld instanceof OPLInputStreamFactory) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
					byte[] data = new byte[1024];
					// The ASCII stream gets the connection charset, and the collected bytes are
					// decoded with that same charset, so both ends of the conversion agree.
					InputStream is = ((OPLInputStreamFactory)ld).createASCIIStream(this.server, this.hStmt, this.cn_hasJCalls, this.charSet);
					try {
						for (;;) {
							i = is.read(data);
							if (i == -1)
								break;
							baos.write(data, 0, i);
						}
						is.close();
						return charSet != null ? baos.toString(charSet) : baos.toString();
					} catch (IOException ex) {
						throw BaseMessage.makeException(ex);
					}
				} else
					return null;
			case 17:
			case 18:
			case 19:
			case 20:
				try {
					// The prefixed byte count, not a NUL, marks the end of the text for these
					// types.
					return charSet != null ? new String(buf, offset + 4, getCellLen(buf, offset), charSet) : new String(buf, offset + 4, getCellLen(buf, offset));
				} catch (UnsupportedEncodingException uee) {
					throw BaseMessage.makeException(uee);
				}
			case 21:
			case 22:
			case 23:
				return new String(OPLDataConvert.Bin2HexArr(buf, offset + 4, getCellLen(buf, offset)));
			case 24:
				for (i = offset + 4; i < offset + 4 + getCellLen(buf, offset); i++)
					if (buf[i] == (byte) 0)
						break;
				try {
					// "UTF8" is a charset alias that Java accepts for UTF-8; the NUL scan above
					// limits how many bytes are decoded.
					return new String(buf, offset + 4, i - offset - 4, "UTF8");
				} catch (UnsupportedEncodingException uee) {
					throw BaseMessage.makeException(uee);
				}
			case 25:
			case 27:
				try {
					return new String(buf, offset + 4, getCellLen(buf, offset), "UTF8");
				} catch (UnsupportedEncodingException uee) {
					throw BaseMessage.makeException(uee);
				}
			case 26:
				// Type 26 large values are decoded as UTF-8 from either the stored array or the
				// factory's UTF-8 stream, independent of the connection charset.
				ld = this.ds.longdata[this.col_offset];
				if (ld == null)
					throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
				if (ld instanceof byte[]) {
					try {
						return new String((byte[])ld, "UTF8");
					} catch (UnsupportedEncodingException uee) {
						throw BaseMessage.makeException(uee);
					}
				} else if (ld instanceof OPLInputStreamFactory) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
					byte[] data = new byte[1024];
					InputStream is = ((OPLInputStreamFactory)ld).createUTF8Stream(this.server, this.hStmt, this.cn_hasJCalls);
					try {
						for (;;) {
							i = is.read(data);
							if (i == -1)
								break;
							baos.write(data, 0, i);
						}
						is.close();
						return baos.toString("UTF8");
					} catch (IOException ex) {
						throw BaseMessage.makeException(ex);
					}
				} else
					return null;
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
		}
	}

	/**
	 * Reads hours, minutes and seconds as three ints. These are set on a calendar that starts at
	 * the current instant, so the returned Time carries today's date and the current milliseconds
	 * alongside the decoded fields.
	 */
	private Time _getTime(byte[] buf, int offset) {
		int hours = _getInt(buf, offset);
		int minutes = _getInt(buf, offset + 4);
		int seconds = _getInt(buf, offset + 8);

		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.HOUR_OF_DAY, hours);
		cal.set(Calendar.MINUTE, minutes);
		cal.set(Calendar.SECOND, seconds);
		return new Time(cal.getTime().getTime());
	}

	/**
	 * Reads seven ints, 28 bytes in all: year, 1-based month, day, hour, minute, second and
	 * nanoseconds. setNanos is applied last so that it replaces the fractional second implied by
	 * the calendar's milliseconds.
	 */
	private Timestamp _getTimestamp(byte[] buf, int offset) {
		int year = _getInt(buf, offset);
		int month = _getInt(buf, offset + 4);
		int day = _getInt(buf, offset + 8);
		int hours = _getInt(buf, offset + 12);
		int minutes = _getInt(buf, offset + 16);
		int seconds = _getInt(buf, offset + 20);
		int nanos = _getInt(buf, offset + 24);

		GregorianCalendar cal = new GregorianCalendar(year, month - 1, day, hours, minutes, seconds);
		Timestamp ret = new Timestamp(cal.getTime().getTime());
		ret.setNanos(nanos);
		return ret;
	}

	/**
	 * Stores a byte array into the cell, truncating it to the room the type allows.
	 * Character-typed targets receive hex text made by OPLDataConvert.Bin2Hex, and binary targets
	 * receive the raw bytes. A Bin2Hex failure is raised as a hex-converter error.
	 */
	private void _setBytes(byte[] buf, int offset, byte[] src) throws SQLException {
		Object ld = null;

		switch (this.vtype) {
			case 1:
				// Each source byte becomes two hex characters, so at most xdr_width / 2 bytes fit.
				// With xdr_width 10 and 7 source bytes, 5 bytes are encoded into 10 characters,
				// leaving nothing to zero-fill.
				int len = src.length > this.xdr_width / 2 ? this.xdr_width / 2 : src.length;
				if (!OPLDataConvert.Bin2Hex(src, 0, len, buf, offset))
					throw OPLMessage.makeException(OPLMessage.err_Invalid_arguments_for_hex_converter);
				for (int i = len * 2; i < this.xdr_width; i++)
					buf[offset + i] = (byte)0;
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				// Raw copy truncated to xdr_width, with any remainder zeroed so that stale bytes
				// from a previous value do not survive.
				len = src.length > this.xdr_width ? this.xdr_width : src.length;
				System.arraycopy(src, 0, buf, offset, len);
				for (int i = len; i < this.xdr_width; i++)
					buf[offset + i] = (byte)0;
				break;
			case 15:
			case 16:
				// large values are streamed to the server later
				if (src.length > 1024) {
					// ByteArrayInputStream wraps src without copying it, so the saver reads from
					// the caller's array when the value is later sent.
					this.ds.longdata[this.col_offset] = new OPLStreamSaver(OPLStreamSaver.S_BINARY,
						new ByteArrayInputStream(src), src.length, this.vtype);
				} else if (this.vtype == Coldesc.CTYPE_LBIN) {
					ld = new byte[src.length];
					System.arraycopy(src, 0, ld, 0, src.length);
					this.ds.longdata[this.col_offset] = ld;
				} else {
					ld = new byte[src.length * 2];
					if (!OPLDataConvert.Bin2Hex(src, 0, src.length, (byte[])ld, 0))
						throw OPLMessage.makeException(OPLMessage.err_Invalid_arguments_for_hex_converter);
					this.ds.longdata[this.col_offset] = ld;
				}
				break;
			case 17:
			case 18:
			case 19:
			case 20:
				// Hex text must fit in the xdr_width - 4 bytes after the prefix, and the prefix
				// records the hex character count. With xdr_width 14 there is room for 10
				// characters, so at most 5 source bytes are stored and the prefix is 10.
				len = src.length > (this.xdr_width - 4) / 2 ? (this.xdr_width - 4) / 2 : src.length;
				setCellLen(buf, offset, len * 2);
				if (!OPLDataConvert.Bin2Hex(src, 0, len, buf, offset + 4))
					throw OPLMessage.makeException(OPLMessage.err_Invalid_arguments_for_hex_converter);
				break;
			case 21:
			case 22:
			case 23:
				// Binary length-prefixed cells take the raw bytes, capped at xdr_width - 4, and
				// record that byte count in the prefix.
				len = src.length > this.xdr_width - 4 ? this.xdr_width - 4 : src.length;
				setCellLen(buf, offset, len);
				System.arraycopy(src, 0, buf, offset + 4, len);
				break;
			case 24:
				// Type 24 always records fetchLength in its prefix and NUL-pads the hex text up to
				// it; readers then stop at the first NUL. With fetchLength 8 and 3 source bytes, 6
				// hex characters are written followed by 2 zeros.
				len = src.length > this.fetchLength / 2 ? this.fetchLength / 2 : src.length;
				setCellLen(buf, offset, this.fetchLength);
				if (!OPLDataConvert.Bin2Hex(src, 0, len, buf, offset + 4))
					throw OPLMessage.makeException(OPLMessage.err_Invalid_arguments_for_hex_converter);
				for (int i = len * 2; i < this.fetchLength; i++)
					buf[offset + 4 + i] = (byte)0;
				break;
			case 26:
				// Type 26 stores the full hex text in longdata with no length cap.
				ld = new byte[src.length * 2];
				if (!OPLDataConvert.Bin2Hex(src, 0, src.length, (byte[])ld, 0))
					throw OPLMessage.makeException(OPLMessage.err_Invalid_arguments_for_hex_converter);
				this.ds.longdata[this.col_offset] = ld;
				break;
			case 25:
			case 27:
				// Same hex capacity as type 24, but the prefix records the hex characters actually
				// written rather than fetchLength, and no padding is written.
				len = src.length > this.fetchLength / 2 ? this.fetchLength / 2 : src.length;
				setCellLen(buf, offset, len * 2);
				if (!OPLDataConvert.Bin2Hex(src, 0, len, buf, offset + 4))
					throw OPLMessage.makeException(OPLMessage.err_Invalid_arguments_for_hex_converter);
				break;
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
		}
	}

	/**
	 * Inverse of _getDate. The Date is split into year, 1-based month and day in the default time
	 * zone; the time of day is discarded.
	 */
	private void _setDate(byte[] buf, int offset, Date x) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(x);

		_setInt(buf, offset, cal.get(Calendar.YEAR));
		_setInt(buf, offset + 4, cal.get(Calendar.MONTH) + 1);
		_setInt(buf, offset + 8, cal.get(Calendar.DAY_OF_MONTH));
	}

	private void _setDouble(byte[] buf, int offset, double x) {
		_setLong(buf, offset, Double.doubleToLongBits(x));
	}

	private void _setFloat(byte[] buf, int offset, float x) {
		_setInt(buf, offset, Float.floatToIntBits(x));
	}

	/**
	 * Writes x most-significant byte first. For example, 258 becomes 00 00 01 02, which _getInt
	 * reads back as 258.
	 */
	private void _setInt(byte[] buf, int offset, int x) {
		buf[offset++] = (byte)((x >>> 24) & 0xff);
		buf[offset++] = (byte)((x >>> 16) & 0xff);
		buf[offset++] = (byte)((x >>> 8) & 0xff);
		buf[offset]   = (byte)(x & 0xff);
	}

	/**
	 * Eight-byte big-endian counterpart of _setInt, readable by _getLong.
	 */
	private void _setLong(byte[] buf, int offset, long x) {
		buf[offset++] = (byte)((x >>> 56) & 0xffL);
		buf[offset++] = (byte)((x >>> 48) & 0xffL);
		buf[offset++] = (byte)((x >>> 40) & 0xffL);
		buf[offset++] = (byte)((x >>> 32) & 0xffL);
		buf[offset++] = (byte)((x >>> 24) & 0xffL);
		buf[offset++] = (byte)((x >>> 16) & 0xffL);
		buf[offset++] = (byte)((x >>> 8) & 0xffL);
		buf[offset]   = (byte)(x & 0xffL);
	}

	/**
	 * Parses or encodes a string into the cell according to vtype. Numeric text is trimmed and
	 * parsed by the matching Java parser, so an out-of-range or malformed value raises a
	 * NumberFormatException, which is rethrown as SQLException. Text is truncated to the cell's
	 * capacity.
	 */
	private void _setString(byte[] buf, int offset, String x) throws SQLException {
		byte[] src;

		try {
			switch (this.vtype) {
				case 1:
					// Bytes beyond xdr_width are dropped, and a shorter value is NUL-padded so
					// that the NUL scan in _getString finds its end. A value of exactly xdr_width
					// bytes has no terminator and is read as the full width.
					src = charSet != null ? x.getBytes(charSet) : x.getBytes();
					int len = src.length > this.xdr_width ? this.xdr_width : src.length;
					System.arraycopy(src, 0, buf, offset, len);
					for (int i = len; i < this.xdr_width; i++)
						buf[offset + i] = (byte)0;
					break;
				case 2:
					// Only the first character decides the value: 't', 'T' or '1' store 1 and
					// anything else stores 0. An empty string makes charAt throw
					// StringIndexOutOfBoundsException, which neither catch clause converts.
					char c = x.charAt(0);
					if (c == 't' || c == 'T' || c == '1')
						_setInt(buf, offset, 1);
					else
						_setInt(buf, offset, 0);
					break;
				case 3:
					// Byte.parseByte enforces -128..127; for example, "200" fails with
					// NumberFormatException before anything is written.
					_setInt(buf, offset, Byte.parseByte(x.trim()));
					break;
				case 4:
				case 6:
					_setInt(buf, offset, Short.parseShort(x.trim()));
					break;
				case 5:
				case 7:
					_setInt(buf, offset, Integer.parseInt(x.trim()));
					break;
				case 8:
					// The parsed long keeps only its low 32 bits. "4294967295" is stored as FF FF
					// FF FF, which the unsigned read in _getString renders back as "4294967295".
					_setInt(buf, offset, (int)Long.parseLong(x.trim()));
					break;
				case 9:
					_setFloat(buf, offset, Float.parseFloat(x.trim()));
					break;
				case 10:
					_setDouble(buf, offset, Double.parseDouble(x.trim()));
					break;
				case 11:
					// OPLUtility.getDate's null result is treated as a parse failure and reported
					// as a String-to-Date conversion error.
					Date deval = OPLUtility.getDate(x.trim());
					if (deval == null)
						throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'String'", "'Date'");
					_setDate(buf, offset, deval);
					break;
				case 12:
					Time tdval = OPLUtility.getTime(x.trim());
					if (tdval == null)
						throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'String'", "'Time'");
					_setTime(buf, offset, tdval);
					break;
				case 13:
					Timestamp tsval = OPLUtility.getTimestamp(x.trim());
					if (tsval == null)
						throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'String'", "'Timestamp'");
					_setTimestamp(buf, offset, tsval);
					break;
				case 14:
					int slen = x.length();
					// Two hex characters make one byte, so at most 2 * xdr_width characters are
					// decoded. With xdr_width 4 and "abcdef", 3 bytes are written and the fourth
					// is zeroed.
					len = slen > this.xdr_width * 2 ? this.xdr_width * 2 : slen;
					try {
						OPLDataConvert.HexString2Bin(x, len, buf, offset);
					} catch (DataConvertException dce) {
						throw BaseMessage.makeException(dce);
					}
					for (int i = len / 2; i < this.xdr_width; i++)
						buf[offset + i] = (byte)0;
					break;
				case 15:
					// Type 15 stores the whole encoded string in longdata, with no truncation.
					this.ds.longdata[this.col_offset] = charSet != null ? x.getBytes(charSet) : x.getBytes();
					break;
				case 16:
					slen = x.length();
					// The target holds slen / 2 bytes, so the hex string is expected to have an
					// even length.
					src = new byte[slen / 2];
					try {
						OPLDataConvert.HexString2Bin(x, slen, src, 0);
					} catch (DataConvertException dce) {
						throw BaseMessage.makeException(dce);
					}
					this.ds.longdata[this.col_offset] = src;
					break;
				case 17:
				case 18:
				case 19:
				case 20:
					// Encoded bytes are capped at xdr_width - 4, and the prefix records the byte
					// count, not the character count.
					src = charSet != null ? x.getBytes(charSet) : x.getBytes();
					len = src.length > this.xdr_width - 4 ? this.xdr_width - 4 : src.length;
					setCellLen(buf, offset, len);
					System.arraycopy(src, 0, buf, offset + 4, len);
					break;
				case 21:
				case 22:
				case 23:
					slen = x.length();
					// Up to twice the data area in hex characters is decoded, and the prefix is
					// len / 2. For example, 10 characters give a prefix of 5.
					len = slen > (this.xdr_width - 4) * 2 ? (this.xdr_width - 4) * 2 : slen;
					setCellLen(buf, offset, len / 2);
					try {
						OPLDataConvert.HexString2Bin(x, len, buf, offset + 4);
					} catch (DataConvertException dce) {
						throw BaseMessage.makeException(dce);
					}
					break;
				case 24:
					slen = x.length();
					// The cap counts characters, not bytes. The prefix always records fetchLength,
					// and the padding count fetchLength - slen is also computed in characters. For
					// ASCII text "abc" with fetchLength 10, 3 bytes are written followed by 7
					// zeros.
					src = slen > this.fetchLength ? x.substring(0, this.fetchLength).getBytes("UTF8") : x.getBytes("UTF8");
					setCellLen(buf, offset, this.fetchLength);
					System.arraycopy(src, 0, buf, offset + 4, src.length);
					len = slen > this.fetchLength ? 0 : this.fetchLength - slen;
					int i = offset + 4 + src.length;
					for (int j = 0; j < len; j++)
						buf[i + j] = (byte)0;
					break;
				case 26:
					this.ds.longdata[this.col_offset] = x.getBytes("UTF8");
					break;
				case 25:
				case 27:
					// Up to fetchLength characters are encoded, and the prefix records the
					// resulting UTF-8 byte count, which can exceed the character count for
					// non-ASCII text.
					len = x.length() > this.fetchLength ? this.fetchLength : x.length();
					src = x.substring(0, len).getBytes("UTF8");
					setCellLen(buf, offset, src.length);
					System.arraycopy(src, 0, buf, offset + 4, src.length);
					break;
				default:
					throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
			}
		} catch (UnsupportedEncodingException ue) {
			throw BaseMessage.makeException(ue);
		} catch (NumberFormatException nfe) {
			throw BaseMessage.makeException(nfe);
		}
	}

	/**
	 * Stores hour of day, minute and second from the default time zone; milliseconds are not kept.
	 */
	private void _setTime(byte[] buf, int offset, Time x) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(x);

		_setInt(buf, offset, cal.get(Calendar.HOUR_OF_DAY));
		_setInt(buf, offset + 4, cal.get(Calendar.MINUTE));
		_setInt(buf, offset + 8, cal.get(Calendar.SECOND));
	}

	/**
	 * Uses the same 28-byte layout that _getTimestamp reads. Nanoseconds come directly from the
	 * Timestamp, and the other fields are computed in the default time zone.
	 */
	private void _setTimestamp(byte[] buf, int offset, Timestamp x) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(x);

		_setInt(buf, offset, cal.get(Calendar.YEAR));
		_setInt(buf, offset + 4, cal.get(Calendar.MONTH) + 1);
		_setInt(buf, offset + 8, cal.get(Calendar.DAY_OF_MONTH));
		_setInt(buf, offset + 12, cal.get(Calendar.HOUR_OF_DAY));
		_setInt(buf, offset + 16, cal.get(Calendar.MINUTE));
		_setInt(buf, offset + 20, cal.get(Calendar.SECOND));
		_setInt(buf, offset + 24, x.getNanos());
	}

	/**
	 * Returns the value as a byte stream of text. Most types decode through _getString and
	 * re-encode with the platform default charset via getBytes(). Binary types give hex bytes, and
	 * large values in stream form are delegated to the factory's ASCII stream.
	 */
	protected InputStream getAsciiStream() throws SQLException {
		if (this.ds.data[this.voffset] != Dataset.IND_NORMAL)
			throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
		int offset = this.voffset + 1;
		byte[] data = this.ds.data;

		switch (vtype) {
			case 1:
			case 17:
			case 18:
			case 19:
			case 20:
				return new ByteArrayInputStream(_getString(data, offset).getBytes());
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				return new ByteArrayInputStream(_getString(data, offset).getBytes());
			case 14:
				// Binary fixed cells become hex bytes directly, without passing through a String.
				return new ByteArrayInputStream(OPLDataConvert.Bin2HexArr(data, offset, this.xdr_width));
			case 15:
			case 16:
				Object ld = this.ds.longdata[this.col_offset];
				if (ld == null)
					throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
				if (ld instanceof byte[]) {
					switch (this.vtype) {
						case 15:
							// With a charset set, the stored bytes are decoded with it and
							// re-encoded in the platform default. Without one, the stored array
							// itself is streamed.
							if (charSet != null) {
								try {
									return new ByteArrayInputStream(new String((byte[])ld, charSet).getBytes());
								} catch (UnsupportedEncodingException uee) {
									throw BaseMessage.makeException(uee);
								}
							} else
								return new ByteArrayInputStream((byte[])ld);
						case 16:
							byte[] binhex = OPLDataConvert.Bin2HexArr((byte[])ld, 0, ((byte[])ld).length);
							return new ByteArrayInputStream(binhex);
						default:
							return null;
					}
				} else if (ld instanceof OPLInputStreamFactory) {
					return ((OPLInputStreamFactory)ld).createASCIIStream(this.server, this.hStmt, this.cn_hasJCalls, this.charSet);
				}
				return null;
			case 21:
			case 22:
			case 23:
				return new ByteArrayInputStream(OPLDataConvert.Bin2HexArr(data, offset + 4, getCellLen(data, offset)));
			case 24:
			case 25:
			case 27:
				return new ByteArrayInputStream(_getString(data, offset).getBytes());
			case 26:
				ld = this.ds.longdata[this.col_offset];
				if (ld == null)
					throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
				if (ld instanceof byte[]) {
					try {
						return new ByteArrayInputStream(new String((byte[])ld, "UTF8").getBytes());
					} catch (UnsupportedEncodingException uee) {
						throw BaseMessage.makeException(uee);
					}
				} else if (ld instanceof OPLInputStreamFactory) {
					// The factory receives a null charset for type 26, unlike the charSet passed
					// for types 15 and 16.
					return ((OPLInputStreamFactory)ld).createASCIIStream(this.server, this.hStmt, this.cn_hasJCalls, null);
				}
				return null;
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
		}
	}

	/**
	 * Converts to BigDecimal. Text is trimmed and parsed. Integer types go through double, and
	 * type 8 is read as unsigned. A float is widened to double, so 0.1f yields
	 * 0.100000001490116119384765625 rather than 0.1.
	 */
	protected BigDecimal getBigDecimal() throws SQLException {
		if (this.ds.data[this.voffset] != Dataset.IND_NORMAL)
			throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
		int offset = this.voffset + 1;

		try {
			switch (vtype) {
				case 1:
				case 17:
				case 18:
				case 19:
				case 20:
					return new BigDecimal(_getString(this.ds.data, offset).trim());
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					return new BigDecimal((double)_getInt(this.ds.data, offset));
				case 8:
					return new BigDecimal((double)((long) _getInt(this.ds.data, offset) & 0xffffffffL));
				case 9:
					return new BigDecimal(_getFloat(this.ds.data, offset));
				case 10:
					return new BigDecimal(_getDouble(this.ds.data, offset));
				case 11:
				case 12:
				case 13:
				case 14:
				case 16:
				case 21:
				case 22:
				case 23:
					throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'BigDecimal'");
				case 15:
				case 24:
				case 25:
				case 26:
				case 27:
					return new BigDecimal(_getString(this.ds.data, offset).trim());
				default:
					throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
			}
		} catch (IllegalArgumentException iae) {
			throw BaseMessage.makeException(iae);
		}
	}

	/**
	 * Returns raw bytes as a stream. The ByteArrayInputStream instances read Dataset.data in place
	 * without copying it, so the stream reflects the row buffer as it is when the bytes are
	 * actually read.
	 */
	protected InputStream getBinaryStream() throws SQLException {
		if (this.ds.data[this.voffset] != Dataset.IND_NORMAL)
			throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
		int offset = this.voffset + 1;
		byte[] data = this.ds.data;
		int i;

		switch (vtype) {
			case 1:
				for (i = offset; i < offset + this.xdr_width; i++)
					if (data[i] == (byte) 0)
						break;
				// Stops at the first NUL or at xdr_width, like the scan in _getBytes.
				return new ByteArrayInputStream(data, offset, i - offset);
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 14:
				// Numeric cells are streamed in their stored big-endian form, for example 4 bytes
				// for an int type.
				return new ByteArrayInputStream(data, offset, this.xdr_width);
			case 11:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'Date'", "'BinaryStream'");
			case 12:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'Time'", "'BinaryStream'");
			case 13:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'Timestamp'", "'BinaryStream'");
			case 15:
			case 16:
				Object ld = this.ds.longdata[this.col_offset];
				if (ld == null)
					throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
				if (ld instanceof byte[])
					return new ByteArrayInputStream((byte[])ld);
				else if (ld instanceof OPLInputStreamFactory) {
					return ((OPLInputStreamFactory)ld).createBinaryStream(this.server, this.hStmt, this.cn_hasJCalls);
				}
				return null;
			case 17:
			case 18:
			case 19:
			case 20:
				return new ByteArrayInputStream(data, offset + 4, getCellLen(data, offset));
			case 24:
			case 25:
				// UTF-8 text types are wrapped in UTF8ArrayInputStream over the prefixed byte
				// range, rather than streamed as plain bytes.
				return new UTF8ArrayInputStream(data, offset + 4, getCellLen(data, offset));
			case 27:
				return new UTF8ArrayInputStream(data, offset + 4, getCellLen(data, offset));
			case 21:
			case 22:
			case 23:
				return new ByteArrayInputStream(data, offset + 4, getCellLen(data, offset));
			case 26:
				ld = this.ds.longdata[this.col_offset];
				if (ld == null)
					throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
				if (ld instanceof byte[])
					return new UTF8ArrayInputStream((byte[])ld);
				else if (ld instanceof OPLInputStreamFactory) {
					// For type 26, a factory gives the binary stream, while an in-memory array
					// goes through UTF8ArrayInputStream.
					return ((OPLInputStreamFactory)ld).createBinaryStream(this.server, this.hStmt, this.cn_hasJCalls);
				}
				return null;
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
		}
	}

	/**
	 * Returns the same byte ranges as getBinaryStream, wrapped in OPLHeapBlob. The Date, Time and
	 * Timestamp errors still name BinaryStream as the target.
	 */
	protected Blob getBlob() throws SQLException {
		if (this.ds.data[this.voffset] != Dataset.IND_NORMAL)
			throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
		int offset = this.voffset + 1;
		byte[] data = this.ds.data;
		int i;

		switch (vtype) {
			case 1:
				for (i = offset; i < offset + this.xdr_width; i++)
					if (data[i] == (byte) 0)
						break;
				return new OPLHeapBlob(data, offset, i - offset);
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 14:
				return new OPLHeapBlob(data, offset, this.xdr_width);
			case 11:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'Date'", "'BinaryStream'");
			case 12:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'Time'", "'BinaryStream'");
			case 13:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'Timestamp'", "'BinaryStream'");
			case 15:
			case 16:
				Object ld = this.ds.longdata[this.col_offset];
				if (ld == null)
					throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
				if (ld instanceof byte[])
					return new OPLHeapBlob((byte[])ld);
				else if (ld instanceof OPLInputStreamFactory) {
					// A streamed large value is handed to OPLHeapBlob as an InputStream rather
					// than as a byte array.
					return new OPLHeapBlob(((OPLInputStreamFactory)ld).createBinaryStream(this.server, this.hStmt, this.cn_hasJCalls));
				}
				return null;
			case 17:
			case 18:
			case 19:
			case 20:
				return new OPLHeapBlob(data, offset + 4, getCellLen(data, offset));
			case 24:
			case 25:
			case 27:
				return new OPLHeapBlob(new UTF8ArrayInputStream(data, offset + 4, getCellLen(data, offset)));
			case 21:
			case 22:
			case 23:
				return new OPLHeapBlob(data, offset + 4, getCellLen(data, offset));
			case 26:
				ld = this.ds.longdata[this.col_offset];
				if (ld == null)
					throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
				if (ld instanceof byte[])
					return new OPLHeapBlob(new UTF8ArrayInputStream((byte[])ld));
				else if (ld instanceof OPLInputStreamFactory) {
					return new OPLHeapBlob(((OPLInputStreamFactory)ld).createBinaryStream(this.server, this.hStmt, this.cn_hasJCalls));
				}
				return null;
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
		}
	}

	/**
	 * Character types are true when their first byte is 't', 'T' or '1'. Numeric types are true
	 * when nonzero; a NaN float or double compares unequal to 0 and so gives true. Date types give
	 * false, and binary types test their first byte for nonzero.
	 */
	protected boolean getBoolean() throws SQLException {
		if (this.ds.data[this.voffset] != Dataset.IND_NORMAL)
			throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
		int offset = this.voffset + 1;

		switch (vtype) {
			case 1:
				byte x = this.ds.data[offset];
				// Only the first byte is checked. An empty value has a NUL there and gives false.
				return (x == (byte)'t' || x == (byte)'T' || x == (byte)'1');
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				return (_getInt(this.ds.data, offset) != 0);
			case 9:
				return (_getFloat(this.ds.data, offset) != 0);
			case 10:
				return (_getDouble(this.ds.data, offset) != 0);
			case 11:
			case 12:
			case 13:
				return false;
			case 14:
				return (this.ds.data[offset] != (byte)0);
			case 15:
			case 26:
				// _getBytes returns a fresh array, and index 0 of an empty large value is out of
				// range.
				x = _getBytes(this.ds.data, offset)[0];
				return (x == (byte)'t' || x == (byte)'T' || x == (byte)'1');
			case 16:
				return (_getBytes(this.ds.data, offset)[0] != (byte)0);
			case 17:
			case 18:
			case 19:
			case 20:
			case 24:
			case 25:
			case 27:
				x = this.ds.data[offset + 4];
				return (x == (byte)'t' || x == (byte)'T' || x == (byte)'1');
			case 21:
			case 22:
			case 23:
				return (this.ds.data[offset + 4] != (byte)0);
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
		}
	}

	/**
	 * Numeric and date types are refused. All other known types return the copy made by _getBytes,
	 * so changes to the result do not affect the row buffer.
	 */
	protected byte[] getBytes() throws SQLException {
		if (this.ds.data[this.voffset] != Dataset.IND_NORMAL)
			throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
		int offset = this.voffset + 1;

		switch (vtype) {
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'byte[]'");

			case 1:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
				return _getBytes(this.ds.data, offset);
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
		}
	}

	// cell length is stored as a big-endian int in front of the cell data
	private int getCellLen(byte[] buf, int offset) {
		// Same decoding as _getInt. A prefix written by setCellLen round-trips; for example, 10
		// becomes 00 00 00 0A and reads back as 10.
		return ((((int)buf[offset++]) & 0xff) << 24) | ((((int)buf[offset++]) & 0xff) << 16) |
			((((int)buf[offset++]) & 0xff) << 8) | (((int)buf[offset]) & 0xff);
	}

	/**
	 * Returns a character stream. Short types are read through _getString into a StringReader,
	 * which renders binary types as hex text. Numeric and date types are refused. Large values are
	 * decoded with the connection charset or UTF-8.
	 */
	protected Reader getCharacterStream() throws SQLException {
		if (this.ds.data[this.voffset] != Dataset.IND_NORMAL)
			throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
		int offset = this.voffset + 1;
		byte[] data = this.ds.data;

		switch (vtype) {
			case 1:
			case 14:
			case 17:
			case 18:
			case 19:
			case 20:
			case 24:
			case 25:
			case 27:
				return new StringReader(_getString(data, offset));
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'CharacterStream'");
			case 16:
			case 15:
				Object ld = this.ds.longdata[this.col_offset];
				if (ld == null)
					throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
				if (ld instanceof byte[]) {
					try {
						String x = charSet != null ? new String((byte[])ld, charSet) : new String((byte[])ld);
						return new StringReader(x);
					} catch (UnsupportedEncodingException ue) {
						throw BaseMessage.makeException(ue);
					}
				} else if (ld instanceof OPLInputStreamFactory) {
					// The connection charset is applied to a streamed value only when vtype is
					// Coldesc.CTYPE_LCHR. Otherwise InputStreamReader uses the platform default
					// charset.
					if (charSet != null && vtype == Coldesc.CTYPE_LCHR) {
						try {
							return new InputStreamReader(((OPLInputStreamFactory)ld).createBinaryStream(this.server, this.hStmt, this.cn_hasJCalls), charSet);
						} catch (UnsupportedEncodingException ue) {
							throw BaseMessage.makeException(ue);
						}
					} else
						return new InputStreamReader(((OPLInputStreamFactory)ld).createBinaryStream(this.server, this.hStmt, this.cn_hasJCalls));
				}
				return null;
			case 26:
				ld = this.ds.longdata[this.col_offset];
				if (ld == null)
					throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
				if (ld instanceof byte[]) {
					try {
						return new StringReader(new String((byte[])ld, "UTF8"));
					} catch (UnsupportedEncodingException ue) {
						throw BaseMessage.makeException(ue);
					}
				} else if (ld instanceof OPLInputStreamFactory) {
					try {
						// Type 26 streams are requested in UTF-8 form and decoded as UTF-8.
						return new InputStreamReader(((OPLInputStreamFactory)ld).createUTF8Stream(this.server, this.hStmt, this.cn_hasJCalls), "UTF8");
					} catch (UnsupportedEncodingException ue) {
						throw BaseMessage.makeException(ue);
					}
				}
				return null;
			case 21:
			case 22:
			case 23:
				return new StringReader(_getString(data, offset));
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
		}
	}

	/**
	 * Returns a Clob by the same decoding rules as getCharacterStream, wrapped in OPLHeapClob. The
	 * refusal message for numeric and date types names CharacterStream.
	 */
	protected Clob getClob() throws SQLException {
		if (this.ds.data[this.voffset] != Dataset.IND_NORMAL)
			throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
		int offset = this.voffset + 1;
		byte[] data = this.ds.data;

		switch (vtype) {
			case 1:
			case 14:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 27:
				return new OPLHeapClob(_getString(data, offset));
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'CharacterStream'");
			case 16:
			case 15:
				Object ld = this.ds.longdata[this.col_offset];
				if (ld == null)
					throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
				if (ld instanceof byte[]) {
					try {
						String x = charSet != null ? new String((byte[])ld, charSet) : new String((byte[])ld);
						return new OPLHeapClob(x);
					} catch (UnsupportedEncodingException ue) {
						throw BaseMessage.makeException(ue);
					}
				} else if (ld instanceof OPLInputStreamFactory) {
					if (charSet != null && vtype == Coldesc.CTYPE_LCHR) {
						try {
							return new OPLHeapClob(new InputStreamReader(((OPLInputStreamFactory)ld).createBinaryStream(this.server, this.hStmt, this.cn_hasJCalls), charSet));
						} catch (UnsupportedEncodingException ue) {
							throw BaseMessage.makeException(ue);
						}
					} else
						return new OPLHeapClob(new InputStreamReader(((OPLInputStreamFactory)ld).createBinaryStream(this.server, this.hStmt, this.cn_hasJCalls)));
				}
				return null;
			case 26:
				ld = this.ds.longdata[this.col_offset];
				if (ld == null)
					throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
				if (ld instanceof byte[]) {
					try {
						return new OPLHeapClob(new String((byte[])ld, "UTF8"));
					} catch (UnsupportedEncodingException ue) {
						throw BaseMessage.makeException(ue);
					}
				} else if (ld instanceof OPLInputStreamFactory) {
					try {
						return new OPLHeapClob(new InputStreamReader(((OPLInputStreamFactory)ld).createUTF8Stream(this.server, this.hStmt, this.cn_hasJCalls), "UTF8"));
					} catch (UnsupportedEncodingException ue) {
						throw BaseMessage.makeException(ue);
					}
				}
				return null;
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
		}
	}

	/**
	 * Text is parsed with OPLUtility.getDate, and a null result becomes a conversion error. A
	 * stored date is decoded directly, and a timestamp is cut to midnight of its day.
	 */
	protected Date getDate() throws SQLException {
		if (this.ds.data[this.voffset] != Dataset.IND_NORMAL)
			throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
		int offset = this.voffset + 1;

		switch (vtype) {
			case 1:
			case 17:
			case 18:
			case 19:
			case 20:
				Date deval = OPLUtility.getDate(_getString(this.ds.data, offset));
				if (deval == null)
					throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'Date'");
				else
					return deval;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 12:
			case 14:
			case 16:
			case 21:
			case 22:
			case 23:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'Date'");
			case 11:
				return _getDate(this.ds.data, offset);
			case 13:
				// The second calendar is built from year, month and day only, so the hours and
				// fractional seconds of the timestamp are dropped in the default time zone.
				Timestamp ts = _getTimestamp(this.ds.data, offset);
				Calendar cal = new GregorianCalendar();
				cal.setTime(ts);
				Calendar cal2 = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				return new java.sql.Date(cal2.getTime().getTime());
			case 15:
			case 24:
			case 25:
			case 26:
			case 27:
				deval = OPLUtility.getDate(_getString(this.ds.data, offset));
				if (deval == null)
					throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'Date'");
				else
					return deval;
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
		}
	}

	/**
	 * Text is trimmed and parsed with Double.parseDouble. Integer types are widened, and type 8 is
	 * read as unsigned, so FF FF FF FF gives 4294967295.0.
	 */
	protected double getDouble() throws SQLException {
		if (this.ds.data[this.voffset] != Dataset.IND_NORMAL)
			throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
		int offset = this.voffset + 1;

		switch (vtype) {
			case 1:
			case 15:
			case 17:
			case 18:
			case 19:
			case 20:
				try {
					return Double.parseDouble(_getString(this.ds.data, offset).trim());
				} catch (NumberFormatException nfe) {
					throw BaseMessage.makeException(nfe);
				}
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				return (double)_getInt(this.ds.data, offset);
			case 8:
				return (double)((long) _getInt(this.ds.data, offset) & 0xffffffffL);
			case 9:
				return (double)_getFloat(this.ds.data, offset);
			case 10:
				return _getDouble(this.ds.data, offset);
			case 11:
			case 12:
			case 13:
			case 14:
			case 16:
			case 21:
			case 22:
			case 23:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'double'");
			case 24:
			case 25:
			case 26:
			case 27:
				try {
					return Double.parseDouble(_getString(this.ds.data, offset).trim());
				} catch (NumberFormatException nfe) {
					throw BaseMessage.makeException(nfe);
				}
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
		}
	}

	/**
	 * Like getDouble but narrowing to float. Double values and large ints can lose precision; for
	 * example, 16777217 becomes 16777216.0f.
	 */
	protected float getFloat() throws SQLException {
		if (this.ds.data[this.voffset] != Dataset.IND_NORMAL)
			throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
		int offset = this.voffset + 1;

		switch (vtype) {
			case 1:
			case 15:
			case 17:
			case 18:
			case 19:
			case 20:
				try {
					return Float.parseFloat(_getString(this.ds.data, offset).trim());
				} catch (NumberFormatException nfe) {
					throw BaseMessage.makeException(nfe);
				}
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				return (float)_getInt(this.ds.data, offset);
			case 8:
				return (float)((long) _getInt(this.ds.data, offset) & 0xffffffffL);
			case 9:
				return _getFloat(this.ds.data, offset);
			case 10:
				return (float)_getDouble(this.ds.data, offset);
			case 11:
			case 12:
			case 13:
			case 14:
			case 16:
			case 21:
			case 22:
			case 23:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'floatl'");
			case 24:
			case 25:
			case 26:
			case 27:
				try {
					return Float.parseFloat(_getString(this.ds.data, offset).trim());
				} catch (NumberFormatException nfe) {
					throw BaseMessage.makeException(nfe);
				}
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
		}
	}

	/**
	 * Text goes through BigDecimal.intValue, so "12.9" gives 12, and values beyond the int range
	 * keep only their low 32 bits. Float and double casts saturate at the int limits, and NaN
	 * gives 0.
	 */
	protected int getInt() throws SQLException {
		if (this.ds.data[this.voffset] != Dataset.IND_NORMAL)
			throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
		int offset = this.voffset + 1;

		switch (vtype) {
			case 1:
			case 15:
			case 17:
			case 18:
			case 19:
			case 20:
				try {
					return (new BigDecimal(_getString(this.ds.data, offset).trim())).intValue();
				} catch (NumberFormatException nfe) {
					throw BaseMessage.makeException(nfe);
				}
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				return _getInt(this.ds.data, offset);
			case 8:
				// The unsigned widening is undone by the int cast, so stored FF FF FF FF returns
				// -1 here, while getLong returns 4294967295.
				return (int)((long) _getInt(this.ds.data, offset) & 0xffffffffL);
			case 9:
				return (int)_getFloat(this.ds.data, offset);
			case 10:
				return (int)_getDouble(this.ds.data, offset);
			case 11:
			case 12:
			case 13:
			case 14:
			case 16:
			case 21:
			case 22:
			case 23:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'int'");
			case 24:
			case 25:
			case 26:
			case 27:
				try {
					return (new BigDecimal(_getString(this.ds.data, offset).trim())).intValue();
				} catch (NumberFormatException nfe) {
					throw BaseMessage.makeException(nfe);
				}
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
		}
	}

	/**
	 * Text goes through BigDecimal.longValue, which truncates the fraction. Type 8 is returned
	 * unsigned, and float and double casts saturate at the long limits.
	 */
	protected long getLong() throws SQLException {
		if (this.ds.data[this.voffset] != Dataset.IND_NORMAL)
			throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
		int offset = this.voffset + 1;

		switch (vtype) {
			case 1:
			case 15:
			case 17:
			case 18:
			case 19:
			case 20:
				try {
					return (new BigDecimal(_getString(this.ds.data, offset).trim())).longValue();
				} catch (NumberFormatException nfe) {
					throw BaseMessage.makeException(nfe);
				}
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				return _getInt(this.ds.data, offset);
			case 8:
				return (long) _getInt(this.ds.data, offset) & 0xffffffffL;
			case 9:
				return (long)_getFloat(this.ds.data, offset);
			case 10:
				return (long)_getDouble(this.ds.data, offset);
			case 11:
			case 12:
			case 13:
			case 14:
			case 16:
			case 21:
			case 22:
			case 23:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'long'");
			case 24:
			case 25:
			case 26:
			case 27:
				try {
					return (new BigDecimal(_getString(this.ds.data, offset).trim())).longValue();
				} catch (NumberFormatException nfe) {
					throw BaseMessage.makeException(nfe);
				}
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
		}
	}

	/**
	 * After the indicator check, every type is handled by _getString, which throws for an unknown
	 * vtype.
	 */
	protected String getString() throws SQLException {
		if (this.ds.data[this.voffset] != Dataset.IND_NORMAL)
			throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
		int offset = this.voffset + 1;

		return _getString(this.ds.data, offset);
	}

	/**
	 * Text is parsed with OPLUtility.getTime. A stored time is decoded by _getTime, and a
	 * timestamp contributes only its hour, minute and second.
	 */
	protected Time getTime() throws SQLException {
		if (this.ds.data[this.voffset] != Dataset.IND_NORMAL)
			throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
		int offset = this.voffset + 1;

		switch (vtype) {
			case 1:
			case 15:
			case 17:
			case 18:
			case 19:
			case 20:
				Time tdval = OPLUtility.getTime(_getString(this.ds.data, offset));
				if (tdval == null)
					throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'Time'");
				else
					return tdval;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 14:
			case 16:
			case 21:
			case 22:
			case 23:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'Time'");
			case 12:
				return _getTime(this.ds.data, offset);
			case 13:
				Timestamp ts = _getTimestamp(this.ds.data, offset);
				Calendar cal = new GregorianCalendar();
				cal.setTime(ts);
				// cal2 starts at the current instant, so the result carries today's date and
				// current milliseconds alongside the timestamp's clock fields.
				Calendar cal2 = new GregorianCalendar();
				cal2.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
				cal2.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
				cal2.set(Calendar.SECOND, cal.get(Calendar.SECOND));
				return new java.sql.Time(cal2.getTime().getTime());
			case 24:
			case 25:
			case 26:
			case 27:
				tdval = OPLUtility.getTime(_getString(this.ds.data, offset));
				if (tdval == null)
					throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'Time'");
				else
					return tdval;
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
		}
	}

	/**
	 * Text is parsed with OPLUtility.getTimestamp. A stored date becomes a timestamp at local
	 * midnight, and a stored time becomes a timestamp on the date _getTime fills in.
	 */
	protected Timestamp getTimestamp() throws SQLException {
		if (this.ds.data[this.voffset] != Dataset.IND_NORMAL)
			throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
		int offset = this.voffset + 1;

		switch (vtype) {
			case 1:
			case 15:
			case 17:
			case 18:
			case 19:
			case 20:
				Timestamp tsval = OPLUtility.getTimestamp(_getString(this.ds.data, offset));
				if (tsval == null)
					throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'Timestamp'");
				else
					return tsval;
			case 24:
			case 25:
			case 26:
			case 27:
				tsval = OPLUtility.getTimestamp(_getString(this.ds.data, offset));
				if (tsval == null)
					throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'Timestamp'");
				else
					return tsval;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 14:
			case 16:
			case 21:
			case 22:
			case 23:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'Timestamp'");
			case 11:
				Date deval = _getDate(this.ds.data, offset);
				return new Timestamp(deval.getTime());
			case 12:
				Time tdval = _getTime(this.ds.data, offset);
				return new Timestamp(tdval.getTime());
			case 13:
				return _getTimestamp(this.ds.data, offset);
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
		}
	}

	/**
	 * Returns two-byte-per-character text. Character bytes are widened by OPLDataConvert.Ascii2Uni
	 * into a buffer twice their length. Binary bytes go through Bin2Uni into a buffer four times
	 * their length. UTF-8 types use UTF8ArrayInputStream.
	 */
	protected InputStream getUnicodeStream() throws SQLException {
		if (this.ds.data[this.voffset] != Dataset.IND_NORMAL)
			throw OPLMessage.makeException(OPLMessage.err_Only_fields_with_data_are_supported);
		int offset = this.voffset + 1;
		byte[] data = this.ds.data;
		byte[] ret;

		switch (vtype) {
			case 1:
				int i;
				for (i = offset; i < offset + this.xdr_width; i++)
					if (data[i] == (byte) 0)
						break;
				ret = new byte[(i - offset) * 2];
				// The NUL scan bounds the converted length, so with xdr_width 8 and a 3-byte value
				// the stream is 6 bytes long.
				OPLDataConvert.Ascii2Uni(data, offset, i - offset, ret, 0);
				return new ByteArrayInputStream(ret);
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_value_of_field_to_XX, "'UnicodeStream'");
			case 14:
				ret = new byte[this.xdr_width * 4];
				OPLDataConvert.Bin2Uni(data, offset, this.xdr_width, ret, 0);
				return new ByteArrayInputStream(ret);
			case 15:
			case 16:
				Object ld = this.ds.longdata[this.col_offset];
				if (ld == null)
					throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
				if (ld instanceof byte[]) {
					switch (this.vtype) {
						case 15:
							ret = new byte[((byte[])ld).length * 2];
							OPLDataConvert.Ascii2Uni((byte[])ld, 0, ((byte[])ld).length, ret, 0);
							return new ByteArrayInputStream(ret);
						case 16:
							ret = new byte[((byte[])ld).length * 4];
							OPLDataConvert.Bin2Uni((byte[])ld, 0, ((byte[])ld).length, ret, 0);
							return new ByteArrayInputStream(ret);
						default:
							return null;
					}
				} else if (ld instanceof OPLInputStreamFactory) {
					// Large values held as streams are converted by the factory's own Unicode
					// stream.
					return ((OPLInputStreamFactory)ld).createUnicodeStream(this.server, this.hStmt, this.cn_hasJCalls);
				} else
					return null;
			case 17:
			case 18:
			case 19:
			case 20:
				ret = new byte[getCellLen(data, offset) * 2];
				OPLDataConvert.Ascii2Uni(data, offset + 4, getCellLen(data, offset), ret, 0);
				return new ByteArrayInputStream(ret);
			case 21:
			case 22:
			case 23:
				ret = new byte[getCellLen(data, offset) * 4];
				OPLDataConvert.Bin2Uni(data, offset + 4, getCellLen(data, offset), ret, 0);
				return new ByteArrayInputStream(ret);
			case 24:
			case 25:
			case 27:
				return new UTF8ArrayInputStream(data, offset + 4, getCellLen(data, offset));
			case 26:
				ld = this.ds.longdata[this.col_offset];
				if (ld == null)
					throw OPLMessage.makeException(OPLMessage.err_RPC_deserialization_error);
				if (ld instanceof byte[])
					return new UTF8ArrayInputStream((byte[])ld);
				else if (ld instanceof OPLInputStreamFactory) {
					return ((OPLInputStreamFactory)ld).createUnicodeStream(this.server, this.hStmt, this.cn_hasJCalls);
				} else
					return null;
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
		}
	}

	// the first byte of a cell holds its null indicator
	protected boolean isNull() {
		// ROW_IGNORE, NULL, TRUNCATED and CVTERR all count as null. Any other indicator, including
		// NORMAL, counts as not null. The get methods still refuse truncated and conversion-error
		// cells because they require IND_NORMAL.
		switch (this.ds.data[this.voffset]) {
			case Dataset.IND_ROW_IGNORE:
			case Dataset.IND_NULL:
			case Dataset.IND_TRUNCATED:
			case Dataset.IND_CVTERR:
				return true;

			case Dataset.IND_NORMAL:
				return false;

			default:
				return false;
		}
	}

	/**
	 * Repeats read until len bytes arrive or the stream ends. It returns -1 only if the first read
	 * hits end of stream, and returns 0 when len is 0. For example, reads of 4 and then 6 with len
	 * 10 return 10, while 4 followed by end of stream returns 4.
	 */
	private int read_buf(InputStream is, byte[] buf, int off, int len) throws IOException {
		if (len == 0)
			return 0;
		int n = is.read(buf, off, len);
		if (n <= 0)
			return n;
		int tot = n;
		while (tot < len && (n = is.read(buf, off + tot, len - tot)) > 0)
			tot += n;
		return tot;
	}

	/**
	 * Character counterpart of read_buf, with the same return rules for 0, end of stream and
	 * partial reads.
	 */
	private int read_cbuf(Reader ir, char[] buf, int off, int len) throws IOException {
		if (len == 0)
			return 0;
		int n = ir.read(buf, off, len);
		if (n <= 0)
			return n;
		int tot = n;
		while (tot < len && (n = ir.read(buf, off + tot, len - tot)) > 0)
			tot += n;
		return tot;
	}

	/**
	 * Loads the cell from a byte stream of text, up to length bytes. The indicator is set to
	 * NORMAL before reading, so a conversion that throws afterwards leaves NORMAL with whatever
	 * bytes were already written.
	 */
	protected void setAsciiStream(InputStream x, int length) throws SQLException {
		if (x == null) {
			this.ds.data[this.voffset] = Dataset.IND_NULL;
			return;
		}
		int offset = this.voffset + 1;
		byte[] buf, data = this.ds.data;
		int i, n;

		data[this.voffset] = Dataset.IND_NORMAL;

		try {
			switch (vtype) {
				case 1:
					// Reads straight into the row buffer, capped at xdr_width. A result of -1 is
					// treated as 0 before zero-filling the rest.
					i = read_buf(x, data, offset, length > this.xdr_width ? this.xdr_width : length);
					for (n = i < 0 ? 0 : i; n < this.xdr_width; n++)
						data[offset + n] = (byte)0;
					break;
				case 2:
					// Only the first byte is read; the rest of the stream is left unconsumed.
					n = x.read();
					if (n == 't' || n == 'T' || n == '1')
						_setInt(data, offset, 1);
					else
						_setInt(data, offset, 0);
					break;
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
					// At most 64 bytes are read, decoded in the platform charset and trimmed
					// before parsing. If the stream is empty (read_buf returns -1), nothing is
					// written and the cell keeps its previous bytes. A parse failure escapes as
					// NumberFormatException, because only IOException and DataConvertException are
					// caught below.
					buf = new byte[length < 64 ? length : 64];
					i = read_buf(x, buf, 0, buf.length);
					if (i != -1) {
						String s = (new String(buf, 0, i)).trim();
						switch (vtype) {
							case 3:
								_setInt(data, offset, Byte.parseByte(s));
								break;
							case 4:
							case 6:
								_setInt(data, offset, Short.parseShort(s));
								break;
							case 5:
							case 7:
								_setInt(data, offset, Integer.parseInt(s));
								break;
							case 8:
								_setInt(data, offset, (int) Long.parseLong(s));
								break;
							case 9:
								_setFloat(data, offset, Float.parseFloat(s));
								break;
							case 10:
								_setDouble(data, offset, Double.parseDouble(s));
								break;
							case 11:
								java.sql.Date deval = OPLUtility.getDate(s);
								if (deval == null)
									throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'AsciiStream'", "'Date'");
								_setDate(data, offset, deval);
								break;
							case 12:
								java.sql.Time tdval = OPLUtility.getTime(s);
								if (tdval == null)
									throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'AsciiStream'", "'Time'");
								_setTime(data, offset, tdval);
								break;
							case 13:
								java.sql.Timestamp tsval = OPLUtility.getTimestamp(s);
								if (tsval == null)
									throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'AsciiStream'", "'Timestamp'");
								_setTimestamp(data, offset, tsval);
								break;
						}
					}
					break;
				case 14:
					// Reads up to two hex characters per target byte. For example, with xdr_width
					// 4 and 6 characters read, 3 bytes are decoded and the last byte is zeroed.
					i = length > this.xdr_width * 2 ? this.xdr_width * 2 : length;
					buf = new byte[i];
					int count = read_buf(x, buf, 0, buf.length);
					n = count < 0 ? 0 : count;
					OPLDataConvert.Hex2Bin(buf, n, data, offset);
					for (i = n / 2; i < this.xdr_width; i++)
						data[offset + i] = (byte)0;
					break;
				case 15:
				case 16:
					// The stream is not read here. It is handed to OPLStreamSaver with the
					// declared length, in ASCII mode, for the large value.
					this.ds.longdata[this.col_offset] = new OPLStreamSaver(OPLStreamSaver.S_ASCII, x, length, this.vtype);
					break;
				case 17:
				case 18:
				case 19:
				case 20:
					i = length > this.xdr_width - 4 ? this.xdr_width - 4 : length;
					// Bytes go directly after the prefix, and the prefix then records the count
					// actually read, which is 0 for an empty stream.
					i = read_buf(x, data, offset + 4, i);
					setCellLen(data, offset, i < 0 ? 0 : i);
					break;
				case 21:
				case 22:
				case 23:
					i = length > (this.xdr_width - 4) * 2 ? (this.xdr_width - 4) * 2 : length;
					buf = new byte[i];
					count = read_buf(x, buf, 0, buf.length);
					n = count < 0 ? 0 : count;
					// Each pair of hex characters becomes one byte, so the prefix is n / 2.
					setCellLen(data, offset, n / 2);
					OPLDataConvert.Hex2Bin(buf, n, data, offset + 4);
					break;
				case 24:
				case 25:
				case 27:
					i = length > this.fetchLength ? this.fetchLength : length;
					InputStreamReader ir = new InputStreamReader(x);
					StringWriter sw = new StringWriter(i);
					char[] chbuf = new char[1024];
					try {
						// length is reused as the per-read character count, and i counts down the
						// remaining allowance. With an allowance of 1500, the first 1024-char read
						// keeps 1024 and the second keeps 476, after which i is negative and the
						// loop stops. The text is decoded with the platform charset.
						while (i > 0 && (length = ir.read(chbuf)) != -1) {
							sw.write(chbuf, 0, length > i ? i : length);
							i -= length;
						}
						ir.close();
					} catch (IOException ie) {
						throw BaseMessage.makeException(ie);
					}
					_setString(data, offset, sw.toString());
					break;
				case 26:
					ir = new InputStreamReader(x);
					sw = new StringWriter(1024);
					chbuf = new char[1024];
					try {
						// Type 26 reads the whole stream with no cap before _setString encodes it
						// as UTF-8.
						while ((i = ir.read(chbuf)) != -1)
							sw.write(chbuf, 0, i);
						ir.close();
					} catch (IOException ie) {
						throw BaseMessage.makeException(ie);
					}
					_setString(data, offset, sw.toString());
					break;
				default:
					throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
			}
		} catch (IOException e) {
			throw BaseMessage.makeException(e);
		} catch (DataConvertException e) {
			throw BaseMessage.makeException(e);
		}
	}

	/**
	 * Text types receive BigDecimal.toString, which can use exponent form, such as "1E+3". Integer
	 * types receive intValue, which drops the fraction and keeps the low 32 bits. Float and double
	 * types are converted with floatValue and doubleValue.
	 */
	protected void setBigDecimal(BigDecimal x) throws SQLException {
		if (x == null) {
			this.ds.data[this.voffset] = Dataset.IND_NULL;
			return;
		}
		int offset = this.voffset + 1;
		this.ds.data[this.voffset] = Dataset.IND_NORMAL;

		switch (vtype) {
			case 1:
			case 15:
			case 17:
			case 18:
			case 19:
			case 20:
			case 24:
			case 25:
			case 26:
			case 27:
				_setString(this.ds.data, offset, x.toString());
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				_setInt(this.ds.data, offset, x.intValue());
				break;
			case 9:
				_setFloat(this.ds.data, offset, x.floatValue());
				break;
			case 10:
				_setDouble(this.ds.data, offset, x.doubleValue());
				break;
			case 11:
			case 12:
			case 13:
			case 14:
			case 16:
			case 21:
			case 22:
			case 23:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_set_XX_value_to_field, "'BigDecimal'");
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
		}
	}

	/**
	 * Loads the cell from raw bytes. Numeric types read a big-endian primitive through
	 * DataInputStream: 1 byte for boolean and byte types, 2 for shorts, 4 for int and float, and 8
	 * for long and double. A short stream raises EOFException, which is rethrown as SQLException.
	 */
	protected void setBinaryStream(InputStream x, int length) throws SQLException {
		if (x == null) {
			this.ds.data[this.voffset] = Dataset.IND_NULL;
			return;
		}
		int i, n, offset = this.voffset + 1;
		byte[] buf, data = this.ds.data;
		DataInputStream dis = new DataInputStream(x);

		data[this.voffset] = Dataset.IND_NORMAL;

		try {
			switch (vtype) {
				case 1:
				case 14:
					// These types take the raw bytes, capped at xdr_width and zero-padded, so type
					// 14 stores binary as is rather than decoding hex.
					i = read_buf(x, data, offset, length > this.xdr_width ? this.xdr_width : length);
					for (n = i < 0 ? 0 : i; n < this.xdr_width; n++)
						data[offset + n] = (byte)0;
					break;
				case 2:
					_setInt(data, offset, dis.readBoolean() ? 1 : 0);
					break;
				case 3:
					_setInt(data, offset, dis.readByte());
					break;
				case 4:
					_setInt(data, offset, dis.readShort());
					break;
				case 5:
					_setInt(data, offset, dis.readInt());
					break;
				case 6:
					_setInt(data, offset, dis.readUnsignedByte());
					break;
				case 7:
					_setInt(data, offset, dis.readUnsignedShort());
					break;
				case 8:
					// Eight bytes are consumed, but only the low 32 bits of the long are stored.
					_setInt(data, offset, (int) dis.readLong());
					break;
				case 9:
					_setFloat(data, offset, dis.readFloat());
					break;
				case 10:
					_setDouble(data, offset, dis.readDouble());
					break;
				case 11:
					throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'BinaryStream'", "'Date'");
				case 12:
					throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'BinaryStream'", "'Time'");
				case 13:
					throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'BinaryStream'", "'Timestamp'");
				case 15:
				case 16:
					// The stream is kept unread in an OPLStreamSaver in binary mode.
					this.ds.longdata[this.col_offset] = new OPLStreamSaver(OPLStreamSaver.S_BINARY, x, length, this.vtype);
					break;
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
					// All length-prefixed types take the raw bytes here, capped at xdr_width - 4,
					// with the prefix set to the count read.
					i = length > this.xdr_width - 4 ? this.xdr_width - 4 : length;
					i = read_buf(x, data, offset + 4, i);
					setCellLen(data, offset, i < 0 ? 0 : i);
					break;
				case 24:
				case 25:
				case 27:
					// The bytes are interpreted as two-byte characters by Uni2String, then
					// re-encoded by _setString. The cap counts bytes, so fetchLength 10 allows at
					// most 5 characters from the stream.
					i = length > this.fetchLength ? this.fetchLength : length;
					buf = new byte[i];
					i = read_buf(x, buf, 0, buf.length);
					_setString(data, offset, OPLDataConvert.Uni2String(buf, 0, i < 0 ? 0 : i));
					break;
				case 26:
					buf = new byte[length];
					i = read_buf(x, buf, 0, length);
					_setString(data, offset, OPLDataConvert.Uni2String(buf, 0, i < 0 ? 0 : i));
					break;
				default:
					throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
			}
		} catch (IOException e) {
			throw BaseMessage.makeException(e);
		}
	}

	/**
	 * Loads the cell from a Blob using the same per-type rules as setBinaryStream. The Blob length
	 * is cast to int, and its stream is opened once and closed in the finally block whatever the
	 * outcome.
	 */
	protected void setBlob(Blob x) throws SQLException {
		if (x == null) {
			this.ds.data[this.voffset] = Dataset.IND_NULL;
			return;
		}
		int i, n, offset = this.voffset + 1;
		byte[] buf, data = this.ds.data;
		int length = (int)x.length();
		InputStream is = x.getBinaryStream();
		DataInputStream dis = new DataInputStream(is);

		data[this.voffset] = Dataset.IND_NORMAL;

		try {
			switch (vtype) {
				case 1:
				case 14:
					i = read_buf(is, data, offset, length > this.xdr_width ? this.xdr_width : length);
					for (n = i < 0 ? 0 : i; n < this.xdr_width; n++)
						data[offset + n] = (byte)0;
					break;
				case 2:
					_setInt(data, offset, dis.readBoolean() ? 1 : 0);
					break;
				case 3:
					_setInt(data, offset, dis.readByte());
					break;
				case 4:
					_setInt(data, offset, dis.readShort());
					break;
				case 5:
					_setInt(data, offset, dis.readInt());
					break;
				case 6:
					_setInt(data, offset, dis.readUnsignedByte());
					break;
				case 7:
					_setInt(data, offset, dis.readUnsignedShort());
					break;
				case 8:
					_setInt(data, offset, (int) dis.readLong());
					break;
				case 9:
					_setFloat(data, offset, dis.readFloat());
					break;
				case 10:
					_setDouble(data, offset, dis.readDouble());
					break;
				case 11:
					throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'BinaryStream'", "'Date'");
				case 12:
					throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'BinaryStream'", "'Time'");
				case 13:
					throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'BinaryStream'", "'Timestamp'");
				case 15:
				case 16:
					// Large types copy the Blob directly with getBytes, whose JDBC positions start
					// at 1; the stream opened above is not read.
					this.ds.longdata[this.col_offset] = x.getBytes(1L, length);
					break;
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
					i = length > this.xdr_width - 4 ? this.xdr_width - 4 : length;
					i = read_buf(is, data, offset + 4, i);
					setCellLen(data, offset, i < 0 ? 0 : i);
					break;
				case 24:
				case 25:
				case 27:
					i = length > this.fetchLength ? this.fetchLength : length;
					buf = new byte[i];
					i = read_buf(is, buf, 0, buf.length);
					_setString(data, offset, OPLDataConvert.Uni2String(buf, 0, i < 0 ? 0 : i));
					break;
				case 26:
					buf = new byte[length];
					i = read_buf(is, buf, 0, length);
					_setString(data, offset, OPLDataConvert.Uni2String(buf, 0, i < 0 ? 0 : i));
					break;
				default:
					throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
			}
		} catch (IOException e) {
			throw BaseMessage.makeException(e);
		} finally {
			// Close failures are ignored so that they cannot hide the result or the exception of
			// the conversion above.
			try { is.close(); } catch (IOException e) { }
		}
	}

	/**
	 * A primitive cannot be null, so the indicator is always set to NORMAL. Text types receive "1"
	 * or "0", numeric types receive 1 or 0, and binary types receive a one-byte array with value 1
	 * or 0 through _setBytes.
	 */
	protected void setBoolean(boolean x) throws SQLException {
		int offset = this.voffset + 1;
		this.ds.data[this.voffset] = Dataset.IND_NORMAL;

		switch (vtype) {
			case 1:
			case 15:
			case 17:
			case 18:
			case 19:
			case 20:
			case 24:
			case 25:
			case 26:
			case 27:
				_setString(this.ds.data, offset, x ? "1" : "0");
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				_setInt(this.ds.data, offset, x ? 1 : 0);
				break;
			case 9:
				_setFloat(this.ds.data, offset, x ? 1 : 0);
				break;
			case 10:
				_setDouble(this.ds.data, offset, x ? 1 : 0);
				break;
			case 11:
			case 12:
			case 13:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_set_XX_value_to_field, "'boolean'");
			case 14:
			case 16:
			case 21:
			case 22:
			case 23:
				byte[] barr = new byte[1];
				barr[0] = x ? (byte)1 : (byte)0;
				// _setBytes applies its own per-type rules to the single byte: zero-padding to
				// xdr_width for type 14, in-memory storage or hex for type 16, and a prefix of 1
				// for types 21 to 23.
				_setBytes(this.ds.data, offset, barr);
				break;
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
		}
	}

	/**
	 * A null array marks the cell null. Numeric and date types refuse byte arrays, and every other
	 * known type delegates to _setBytes.
	 */
	protected void setBytes(byte[] x) throws SQLException {
		if (x == null) {
			this.ds.data[this.voffset] = Dataset.IND_NULL;
			return;
		}
		int offset = this.voffset + 1;
		this.ds.data[this.voffset] = Dataset.IND_NORMAL;

		switch (vtype) {
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_set_XX_value_to_field, "'byte[]'");

			case 1:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
				_setBytes(this.ds.data, offset, x);
				break;
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
		}
	}

	/**
	 * Writes the 4-byte big-endian count read back by getCellLen.
	 */
	private void setCellLen(byte[] buf, int offset, int x) {
		buf[offset++] = (byte)((x >>> 24) & 0xff);
		buf[offset++] = (byte)((x >>> 16) & 0xff);
		buf[offset++] = (byte)((x >>> 8) & 0xff);
		buf[offset]   = (byte)(x & 0xff);
	}

	/**
	 * Loads the cell from a Reader, then hands the text to _setString, which applies the type's
	 * parsing and truncation. The number of characters read depends on the type: up to 64 for
	 * numeric and date types, exactly length for large types, xdr_width for character cells, and 2
	 * * xdr_width for hex-decoded binary cells.
	 */
	protected void setCharacterStream(Reader reader, int length) throws SQLException {
		if (reader == null) {
			this.ds.data[this.voffset] = Dataset.IND_NULL;
			return;
		}
		int i, offset = this.voffset + 1;
		char[] cbuf;
		byte[] data = this.ds.data;

		data[this.voffset] = Dataset.IND_NORMAL;

		try {
			switch (vtype) {
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
					cbuf = new char[length < 64 ? length : 64];
					i = read_cbuf(reader, cbuf, 0, cbuf.length);
					// An empty reader leaves the previous bytes in place, with the indicator
					// already set to NORMAL.
					if (i != -1)
						_setString(data, offset, (new String(cbuf, 0, i)));
					break;
				case 15:
				case 16:
				case 26:
					// The buffer is sized to length, so length must not be negative; it bounds how
					// much of a large value is read.
					cbuf = new char[length];
					i = read_cbuf(reader, cbuf, 0, length);
					i = i < 0 ? 0 : i;
					_setString(data, offset, new String(cbuf, 0, i));
					break;
				case 1:
				case 17:
				case 18:
				case 19:
				case 20:
					// The character count read here ignores length; _setString then truncates the
					// encoded bytes to the cell's capacity.
					cbuf = new char[this.xdr_width];
					i = read_cbuf(reader, cbuf, 0, cbuf.length);
					i = i < 0 ? 0 : i;
					_setString(data, offset, new String(cbuf, 0, i));
					break;
				case 14:
				case 21:
				case 22:
				case 23:
					cbuf = new char[this.xdr_width * 2];
					i = read_cbuf(reader, cbuf, 0, cbuf.length);
					_setString(data, offset, new String(cbuf, 0, i < 0 ? 0 : i));
					break;
				case 24:
				case 25:
				case 27:
					i = length > this.fetchLength ? this.fetchLength : length;
					cbuf = new char[i];
					i = read_cbuf(reader, cbuf, 0, cbuf.length);
					i = i < 0 ? 0 : i;
					_setString(data, offset, new String(cbuf, 0, i));
					break;
				default:
					throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
			}
		} catch (IOException e) {
			throw BaseMessage.makeException(e);
		}
	}

	/**
	 * Loads the cell from a Clob with the same per-type character counts as setCharacterStream.
	 * getSubString positions start at 1, and the Clob length is cast to int.
	 */
	protected void setClob(Clob x) throws SQLException {
		if (x == null) {
			this.ds.data[this.voffset] = Dataset.IND_NULL;
			return;
		}
		int offset = this.voffset + 1;
		byte[] data = this.ds.data;
		int length = (int)x.length();

		data[this.voffset] = Dataset.IND_NORMAL;

		switch (vtype) {
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				_setString(data, offset, x.getSubString(1L, length < 64 ? length : 64));
				break;
			case 15:
			case 16:
			case 26:
				_setString(data, offset, x.getSubString(1L, length));
				break;
			case 1:
			case 17:
			case 18:
			case 19:
			case 20:
				_setString(data, offset, x.getSubString(1L, this.xdr_width));
				break;
			case 14:
			case 21:
			case 22:
			case 23:
				_setString(data, offset, x.getSubString(1L, this.xdr_width * 2));
				break;
			case 24:
			case 25:
			case 27:
				_setString(data, offset, x.getSubString(1L, length > this.fetchLength ? this.fetchLength : length));
				break;
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
		}
	}

	/**
	 * Text types receive Date.toString in yyyy-mm-dd form. Type 11 stores year, month and day.
	 * Type 13 stores a timestamp at the Date's exact milliseconds, including any time part the
	 * Date carries.
	 */
	protected void setDate(Date x) throws SQLException {
		if (x == null) {
			this.ds.data[this.voffset] = Dataset.IND_NULL;
			return;
		}
		int offset = this.voffset + 1;
		this.ds.data[this.voffset] = Dataset.IND_NORMAL;

		switch (vtype) {
			case 1:
			case 15:
			case 17:
			case 18:
			case 19:
			case 20:
			case 24:
			case 25:
			case 26:
			case 27:
				_setString(this.ds.data, offset, x.toString());
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 12:
			case 14:
			case 16:
			case 21:
			case 22:
			case 23:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_set_XX_value_to_field, "'Date'");
			case 11:
				_setDate(this.ds.data, offset, x);
				break;
			case 13:
				_setTimestamp(this.ds.data, offset, new Timestamp(x.getTime()));
				break;
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
		}
	}

	/**
	 * Integer types cast with (int), which truncates toward zero and saturates. For example, 3.9
	 * stores 3 and 1e10 stores 2147483647. Float narrowing can lose precision.
	 */
	protected void setDouble(double x) throws SQLException {
		int offset = this.voffset + 1;
		this.ds.data[this.voffset] = Dataset.IND_NORMAL;

		switch (vtype) {
			case 1:
			case 15:
			case 17:
			case 18:
			case 19:
			case 20:
			case 24:
			case 25:
			case 26:
			case 27:
				_setString(this.ds.data, offset, Double.toString(x));
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				_setInt(this.ds.data, offset, (int)x);
				break;
			case 9:
				_setFloat(this.ds.data, offset, (float)x);
				break;
			case 10:
				_setDouble(this.ds.data, offset, x);
				break;
			case 11:
			case 12:
			case 13:
			case 14:
			case 16:
			case 21:
			case 22:
			case 23:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_set_XX_value_to_field, "'double'");
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
		}
	}

	/**
	 * Same conversions as setDouble, starting from a float. Widening to double for type 10 is
	 * exact.
	 */
	protected void setFloat(float x) throws SQLException {
		int offset = this.voffset + 1;
		this.ds.data[this.voffset] = Dataset.IND_NORMAL;

		switch (vtype) {
			case 1:
			case 15:
			case 17:
			case 18:
			case 19:
			case 20:
			case 24:
			case 25:
			case 26:
			case 27:
				_setString(this.ds.data, offset, Float.toString(x));
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				_setInt(this.ds.data, offset, (int)x);
				break;
			case 9:
				_setFloat(this.ds.data, offset, x);
				break;
			case 10:
				_setDouble(this.ds.data, offset, x);
				break;
			case 11:
			case 12:
			case 13:
			case 14:
			case 16:
			case 21:
			case 22:
			case 23:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_set_XX_value_to_field, "'float'");
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
		}
	}

	/**
	 * Integer types store x unchanged. Type 9 converts to float, which is exact only up to 2^24;
	 * 16777217 is stored as 16777216.0f.
	 */
	protected void setInt(int x) throws SQLException {
		int offset = this.voffset + 1;
		this.ds.data[this.voffset] = Dataset.IND_NORMAL;

		switch (vtype) {
			case 1:
			case 15:
			case 17:
			case 18:
			case 19:
			case 20:
			case 24:
			case 25:
			case 26:
			case 27:
				_setString(this.ds.data, offset, Integer.toString(x));
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				_setInt(this.ds.data, offset, x);
				break;
			case 9:
				_setFloat(this.ds.data, offset, x);
				break;
			case 10:
				_setDouble(this.ds.data, offset, x);
				break;
			case 11:
			case 12:
			case 13:
			case 14:
			case 16:
			case 21:
			case 22:
			case 23:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_set_XX_value_to_field, "'int'");
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
		}
	}

	/**
	 * Integer types keep the low 32 bits, so 4294967296 stores 0. Float conversion can also round
	 * large values.
	 */
	protected void setLong(long x) throws SQLException {
		int offset = this.voffset + 1;
		this.ds.data[this.voffset] = Dataset.IND_NORMAL;

		switch (vtype) {
			case 1:
			case 15:
			case 17:
			case 18:
			case 19:
			case 20:
			case 24:
			case 25:
			case 26:
			case 27:
				_setString(this.ds.data, offset, Long.toString(x));
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				_setInt(this.ds.data, offset, (int)x);
				break;
			case 9:
				_setFloat(this.ds.data, offset, (float)x);
				break;
			case 10:
				_setDouble(this.ds.data, offset, x);
				break;
			case 11:
			case 12:
			case 13:
			case 14:
			case 16:
			case 21:
			case 22:
			case 23:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_set_XX_value_to_field, "'long'");
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
		}
	}

	/**
	 * Only the indicator changes; the value bytes and any longdata entry are left as they were.
	 */
	protected void setNull() {
		this.ds.data[this.voffset] = Dataset.IND_NULL;
	}

	/**
	 * A null string marks the cell null; otherwise _setString performs all type handling.
	 */
	protected void setString(String x) throws SQLException {
		if (x == null) {
			this.ds.data[this.voffset] = Dataset.IND_NULL;
			return;
		}
		int offset = this.voffset + 1;
		this.ds.data[this.voffset] = Dataset.IND_NORMAL;

		_setString(this.ds.data, offset, x);
	}

	/**
	 * Text types receive Time.toString in hh:mm:ss form. Type 12 stores the clock fields. Type 13
	 * stores a timestamp at the Time's milliseconds, so its date part is whatever date that Time
	 * holds.
	 */
	protected void setTime(Time x) throws SQLException {
		if (x == null) {
			this.ds.data[this.voffset] = Dataset.IND_NULL;
			return;
		}
		int offset = this.voffset + 1;
		this.ds.data[this.voffset] = Dataset.IND_NORMAL;

		switch (vtype) {
			case 1:
			case 15:
			case 17:
			case 18:
			case 19:
			case 20:
			case 24:
			case 25:
			case 26:
			case 27:
				_setString(this.ds.data, offset, x.toString());
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 14:
			case 16:
			case 21:
			case 22:
			case 23:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_set_XX_value_to_field, "'Time'");
			case 12:
				_setTime(this.ds.data, offset, x);
				break;
			case 13:
				_setTimestamp(this.ds.data, offset, new Timestamp(x.getTime()));
				break;
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
		}
	}

	/**
	 * Text types receive Timestamp.toString, which includes the fractional seconds. Types 11 and
	 * 12 keep only the date or the clock fields, and type 13 also keeps the nanoseconds.
	 */
	protected void setTimestamp(Timestamp x) throws SQLException {
		if (x == null) {
			this.ds.data[this.voffset] = Dataset.IND_NULL;
			return;
		}
		int offset = this.voffset + 1;
		this.ds.data[this.voffset] = Dataset.IND_NORMAL;

		switch (vtype) {
			case 1:
			case 15:
			case 17:
			case 18:
			case 19:
			case 20:
			case 24:
			case 25:
			case 26:
			case 27:
				_setString(this.ds.data, offset, x.toString());
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 14:
			case 16:
			case 21:
			case 22:
			case 23:
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_set_XX_value_to_field, "'Timestamp'");
			case 11:
				_setDate(this.ds.data, offset, new Date(x.getTime()));
				break;
			case 12:
				_setTime(this.ds.data, offset, new Time(x.getTime()));
				break;
			case 13:
				_setTimestamp(this.ds.data, offset, x);
				break;
			default:
				throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_field);
		}
	}

	/**
	 * Loads the cell from a stream of two-byte characters, up to length bytes. The byte caps scale
	 * with the encoding: two stream bytes per stored character, and four per stored binary byte
	 * for the hex-decoded types.
	 */
	protected void setUnicodeStream(InputStream x, int length) throws SQLException {
		if (x == null) {
			this.ds.data[this.voffset] = Dataset.IND_NULL;
			return;
		}
		int i, offset = this.voffset + 1;
		byte[] buf, data = this.ds.data;

		data[this.voffset] = Dataset.IND_NORMAL;

		try {
			switch (vtype) {
				case 1:
					// Up to 2 * xdr_width bytes are narrowed by Uni2Ascii, giving i / 2
					// characters, and the rest of the field is zeroed. For example, 6 bytes give 3
					// characters.
					i = length > this.xdr_width * 2 ? this.xdr_width * 2 : length;
					buf = new byte[i];
					i = read_buf(x, buf, 0, buf.length);
					i = i < 0 ? 0 : i;
					OPLDataConvert.Uni2Ascii(buf, i, data, offset);
					for (int j = i / 2; j < this.xdr_width; j++)
						data[offset + j] = (byte)0;
					break;
				case 2:
					// skip the high byte of the first character
					x.read();
					// This is the low byte of the first two-byte character, compared against 't',
					// 'T' and '1'.
					i = x.read();
					if (i == 't' || i == 'T' || i == '1')
						_setInt(data, offset, 1);
					else
						_setInt(data, offset, 0);
					break;
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
					// The 64-byte cap allows up to 32 two-byte characters of numeric or date text,
					// which are trimmed before parsing.
					buf = new byte[length < 64 ? length : 64];
					i = read_buf(x, buf, 0, buf.length);
					if (i != -1) {
						String s = OPLDataConvert.Uni2String(buf, 0, i).trim();
						switch (vtype) {
							case 3:
								_setInt(data, offset, Byte.parseByte(s));
								break;
							case 4:
							case 6:
								_setInt(data, offset, Short.parseShort(s));
								break;
							case 5:
							case 7:
								_setInt(data, offset, Integer.parseInt(s));
								break;
							case 8:
								_setInt(data, offset, (int) Long.parseLong(s));
								break;
							case 9:
								_setFloat(data, offset, Float.parseFloat(s));
								break;
							case 10:
								_setDouble(data, offset, Double.parseDouble(s));
								break;
							case 11:
								java.sql.Date deval = OPLUtility.getDate(s);
								if (deval == null)
									throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'UnicodeStream'", "'Date'");
								_setDate(data, offset, deval);
								break;
							case 12:
								java.sql.Time tdval = OPLUtility.getTime(s);
								if (tdval == null)
									throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'UnicodeStream'", "'Time'");
								_setTime(data, offset, tdval);
								break;
							case 13:
								java.sql.Timestamp tsval = OPLUtility.getTimestamp(s);
								if (tsval == null)
									throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_XX_to_YY, "'UnicodeStream'", "'Timestamp'");
								_setTimestamp(data, offset, tsval);
								break;
						}
					}
					break;
				case 14:
					// Each stored byte takes four stream bytes, so 8 bytes read decode to 2 bytes
					// and zero-filling starts at i / 4.
					i = length > this.xdr_width * 4 ? this.xdr_width * 4 : length;
					buf = new byte[i];
					i = read_buf(x, buf, 0, buf.length);
					i = i < 0 ? 0 : i;
					OPLDataConvert.UHex2Bin(buf, i, data, offset);
					for (int j = i / 4; j < this.xdr_width; j++)
						data[offset + j] = (byte)0;
					break;
				case 15:
				case 16:
					// The stream is kept unread in an OPLStreamSaver in Unicode mode.
					this.ds.longdata[this.col_offset] = new OPLStreamSaver(OPLStreamSaver.S_UNICODE, x, length, this.vtype);
					break;
				case 17:
				case 18:
				case 19:
				case 20:
					i = length > (this.xdr_width - 4) * 2 ? (this.xdr_width - 4) * 2 : length;
					buf = new byte[i];
					i = read_buf(x, buf, 0, buf.length);
					i = i < 0 ? 0 : i;
					// Two stream bytes make one stored character, so the prefix is i / 2; with 10
					// bytes read it is 5.
					setCellLen(data, offset, i / 2);
					OPLDataConvert.Uni2Ascii(buf, i, data, offset + 4);
					break;
				case 21:
				case 22:
				case 23:
					i = length > (this.xdr_width - 4) * 4 ? (this.xdr_width - 4) * 4 : length;
					buf = new byte[i];
					i = read_buf(x, buf, 0, buf.length);
					i = i < 0 ? 0 : i;
					// Four stream bytes make one stored byte, so the prefix is i / 4.
					setCellLen(data, offset, i / 4);
					OPLDataConvert.UHex2Bin(buf, i, data, offset + 4);
					break;
				case 24:
				case 25:
				case 27:
					// fetchLength caps bytes here, and _setString caps the decoded text again at
					// fetchLength characters.
					i = length > this.fetchLength ? this.fetchLength : length;
					buf = new byte[i];
					i = read_buf(x, buf, 0, buf.length);
					i = i < 0 ? 0 : i;
					_setString(data, offset, OPLDataConvert.Uni2String(buf, 0, i));
					break;
				case 26:
					// Type 26 reads up to length bytes with no fetchLength cap; the buffer size
					// requires a non-negative length.
					buf = new byte[length];
					i = read_buf(x, buf, 0, length);
					i = i < 0 ? 0 : i;
					_setString(data, offset, OPLDataConvert.Uni2String(buf, 0, i));
					break;
				default:
					throw OPLMessage.makeException(OPLMessage.err_Unknown_type_);
			}
		} catch (IOException e) {
			throw BaseMessage.makeException(e);
		} catch (DataConvertException e) {
			throw BaseMessage.makeException(e);
		}
	}
}
