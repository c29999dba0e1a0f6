/*
 * Implements the output-parameter side of a JDBC callable statement on top of the
 * prepared-statement base class. Callers register OUT parameters by index with
 * registerOutParameter, which records an ODBC SQL type and a scale on the shared Parameter
 * objects. After execution, the typed getters look up the same Parameter, convert its stored value
 * according to its jType code, and record whether it was SQL NULL for wasNull. Values held as an
 * InputStream are read fully into memory by two private helpers and decoded according to the
 * parameter's typeStream code. The named-parameter and newer JDBC methods all throw a
 * not-implemented error.
 */
package openlink.jdbc2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;

import openlink.util.BaseMessage;
import openlink.util.OPLHeapBlob;
import openlink.util.OPLHeapClob;

/**
 * Callable statement that reads OUT parameters by index only. Every typed getter that reads a
 * Parameter overwrites _wasNull, so wasNull reports on the most recent such getter call. Most
 * getters are synchronized on the statement, so a getter and a registerOutParameter call on the
 * same statement do not interleave.
 */
public class OPLCallableStatement extends OPLPreparedStatement implements
		CallableStatement {
	/** Was NULL flag. */
	private boolean _wasNull;

	/**
	 * Adds no state of its own: the agent, connection, SQL text, properties and cursor type,
	 * concurrency and holdability settings all go unchanged to OPLPreparedStatement.
	 */
	public OPLCallableStatement(Api anAgent, OPLConnection aConn, String theSql,
						   Properties theRexxProps, int theCurType, int theCurConcur,
						   int theCurHoldability) throws SQLException {
		super(anAgent, aConn, theSql, theRexxProps, theCurType, theCurConcur,
				theCurHoldability);
	}

	/**
	 * Get bytes from a stream.
	 * 
	 */
	private byte[] _getBytesFromStream(InputStream theStream, int theStreamLen,
									  int theStreamType) throws SQLException {
		// theStreamLen only sets the starting capacity of the in-memory buffer. A stream that is
		// longer or shorter than that is still read to its end.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(theStreamLen);

		// Starts at 1 so that the loop body runs at least once. read() returns -1 only at end of
		// stream, and that value is never written to the buffer.
		int i = 1;
		try {
			while (i != -1) {
				i = theStream.read();
				if (i != -1) {
					bos.write(i);
				}
			}
			// The stream is closed once it has been read to the end, so this parameter's data is
			// used up by this call.
			theStream.close();
		} catch (java.io.IOException ex) {
			// Any IOException from reading or closing is wrapped into an SQLException through
			// BaseMessage.
			throw BaseMessage.makeException(ex);
		}

		byte[] bytes;
		// The typeStream code decides how the raw bytes become the result. Code 2 returns them as
		// they are. Code 1 decodes through Hex2Bin into half as many bytes. Code 3 decodes through
		// UHex2Bin into a quarter as many bytes. Any other code fails with a conversion error.
		switch (theStreamType) {
		case 2:
			bytes = bos.toByteArray();
			break;

		case 1: {
			byte[] tmp = bos.toByteArray();
			// The output is sized at half the input. For example, 8 input bytes give a 4-byte
			// array, and an odd count such as 7 also gives 3 bytes because the division truncates.
			bytes = new byte[tmp.length / 2];
			try {
				OPLDataConvert.Hex2Bin(tmp, tmp.length, bytes, 0);
			} catch (DataConvertException e) {
				throw BaseMessage.makeException(e);
			}
			break;
		}

		case 3: {
			byte[] tmp = bos.toByteArray();
			// The output is sized at a quarter of the input. For example, 12 input bytes give a
			// 3-byte array.
			bytes = new byte[tmp.length / 4];
			try {
				OPLDataConvert.UHex2Bin(tmp, tmp.length, bytes, 0);
			} catch (DataConvertException e) {
				throw BaseMessage.makeException(e);
			}
			break;
		}

		default:
			throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'byte[]'");
		}

		return bytes;
	}

	/**
	 * Get string from stream.
	 * 
	 */
	private String _getStringFromStream(InputStream theStream,
									int theStreamLen, int theStreamType) throws SQLException {
		// Same reading rules as _getBytesFromStream: the whole stream is buffered in memory, then
		// closed, with the length used only as the starting capacity.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(theStreamLen);

		int i = 1;
		try {
			while (i != -1) {
				i = theStream.read();
				if (i != -1) {
					bos.write(i);
				}
			}
			theStream.close();
		} catch (java.io.IOException ex) {
			throw BaseMessage.makeException(ex);
		}

		String strVal;
		byte[] tmp;
		// Code 1 decodes the bytes as text using the connection's charSet, or the platform default
		// when no charSet is set. Code 2 renders the bytes as text through Bin2HexArr. Code 3
		// decodes through Uni2String. Other codes fail.
		switch (theStreamType) {
		case 1:
			try {
				if (charSet != null) {
					// An unknown charset name raises UnsupportedEncodingException, which becomes
					// an SQLException below.
					strVal = bos.toString(charSet);
				} else {
					strVal = bos.toString();
				}
			} catch (java.io.UnsupportedEncodingException ex) {
				throw BaseMessage.makeException(ex);
			}
			break;

		case 2:
			tmp = bos.toByteArray();
			strVal = new String(OPLDataConvert.Bin2HexArr(tmp, 0, tmp.length));
			break;

		case 3:
			strVal = OPLDataConvert.Uni2String(bos.toByteArray());
			break;

		default:
			throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'String'");
		}

		return strVal;
	}

	// JDBC 2.0 methods

	public java.sql.Array getArray(int theParam) throws SQLException {
		// Array OUT parameters are not supported by index either.
		throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getArray()'");
	}

	/**
	 * Converts the stored value to BigDecimal according to jType. A String is parsed. A Boolean
	 * becomes 1 or 0. Numbers in codes 3 and 4 go through longValue, so any fraction is dropped.
	 * Code 5 is returned as the same BigDecimal. Codes 6 and 7 are rebuilt from toString. Stream
	 * values are first read as a string.
	 */
	public synchronized BigDecimal getBigDecimal(int theParam)
			throws SQLException {
		Parameter param = this.getParam(theParam, false);
		// Records SQL NULL before any conversion, so wasNull stays correct even when null is
		// returned early.
		if ((this._wasNull = (param.value == null)))
			return null;
		BigDecimal d;
		switch (param.jType) {
		case 1:
			// new BigDecimal does not trim, so text with spaces, such as " 12", throws
			// NumberFormatException rather than an SQLException.
			d = new BigDecimal((String) param.value);
			break;

		case 2:
			d = BigDecimal.valueOf((((Boolean) param.value).booleanValue()) ? 1
					: 0);
			break;

		case 3:
		case 4:
			// Truncates through longValue. For example, 7.9 stored under code 3 or 4 comes back as
			// 7.
			d = BigDecimal.valueOf(((Number) param.value).longValue());
			break;

		case 5:
			d = ((BigDecimal) param.value);
			break;

		case 6:
		case 7:
			// Goes through toString instead of a double constructor, so a float 0.1 becomes
			// exactly 0.1 rather than its long binary expansion.
			d = new BigDecimal(param.value.toString());
			break;

		case 12:
			String strVal = this._getStringFromStream(
					(InputStream) param.value, param.length, param.typeStream);
			d = new BigDecimal(strVal);
			break;

		default:
			throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'BigDecimal'");
		}

		return d;
	}

	/**
	 * @deprecated
	 */
	public BigDecimal getBigDecimal(int theParam, int theScale)
			throws SQLException {
		// Rounds with half-even. For example, 2.345 at scale 2 gives 2.34 and 2.355 gives 2.36,
		// while 2.3 at scale 2 gives 2.30. A null result stays null.
		BigDecimal d = this.getBigDecimal(theParam);
		return (d == null) ? null : d.setScale(theScale,
				BigDecimal.ROUND_HALF_EVEN);
	}

	public Blob getBlob(int theParam) throws SQLException {
		// Reads the whole value through getBytes into an in-memory blob, so _wasNull is set by
		// getBytes.
		return new OPLHeapBlob(this.getBytes(theParam));
	}

	/**
	 * A SQL NULL returns false, with wasNull reporting true.
	 */
	public synchronized boolean getBoolean(int theParam) throws SQLException {
		Parameter param = this.getParam(theParam, false);
		if ((this._wasNull = (param.value == null)))
			return false;
		boolean jrc;

		switch (param.jType) {
		case 1:
			char ch = ((String) param.value).charAt(0);
			// Only a first character of T, t or 1 means true. For example, "true" and "1" give
			// true, while "Yes" and "0" give false.
			jrc = (ch == 'T' || ch == 't' || ch == '1');
			break;

		case 2:
			jrc = ((Boolean) param.value).booleanValue();
			break;

		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			// Tests intValue, so fractions are truncated first. For example, 0.5 gives false and
			// 2.7 gives true.
			jrc = (((Number) param.value).intValue() != 0);
			break;

		case 8:
			// Only the first byte of the array is tested.
			jrc = (((byte[]) param.value)[0] != 0);
			break;

		case 12:
			String strVal = this._getStringFromStream(
					(InputStream) param.value, param.length, param.typeStream);
			ch = strVal.charAt(0);
			jrc = (ch == 'T' || ch == 't' || ch == '1');
			break;

		default:
			throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'boolean'");
		}

		return jrc;
	}

	public byte getByte(int theParam) throws SQLException {
		// Narrows the int result. For example, 300 becomes 44, which is 300 - 256, and 200 becomes
		// -56.
		return ((byte) this.getInt(theParam));
	}

	/**
	 * Only String, stream and byte-array values can be returned as bytes. Strings are encoded with
	 * the connection charSet when one is set.
	 */
	public synchronized byte[] getBytes(int theParam) throws SQLException {
		Parameter param = this.getParam(theParam, false);
		if ((this._wasNull = (param.value == null)))
			return null;
		byte[] bytes;

		switch (param.jType) {
		case 1:
			try {
				if (charSet != null) {
					bytes = ((String) param.value).getBytes(charSet);
				} else {
					bytes = ((String) param.value).getBytes();
				}
			} catch (UnsupportedEncodingException ex) {
				throw BaseMessage.makeException(ex);
			}
			break;

		case 12:
			bytes = this._getBytesFromStream((InputStream) param.value,
					param.length, param.typeStream);
			break;

		case 8:
			// Returns the stored array itself rather than a copy.
			bytes = (byte[]) param.value;
			break;

		default:
			throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'byte[]'");
		}

		return bytes;
	}

	public Clob getClob(int theParam) throws SQLException {
		// Reads the value through getString into an in-memory clob, so _wasNull is set by
		// getString.
		return new OPLHeapClob(this.getString(theParam));
	}

	/**
	 * A String or stream value is parsed by OPLUtility.getDate, and a null result from that parse
	 * is reported as a conversion error. A Timestamp is converted by its millisecond value.
	 */
	public synchronized java.sql.Date getDate(int theParam) throws SQLException {
		Parameter param = this.getParam(theParam, false);
		if ((this._wasNull = (param.value == null)))
			return null;
		java.sql.Date d = null;

		switch (param.jType) {
		case 1:
			d = OPLUtility.getDate((String) param.value);
			if (d == null) {
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'Date'");
			}
			break;

		case 9:
			d = (java.sql.Date) param.value;
			break;

		case 11:
			// Keeps the full millisecond value, so any time-of-day in the Timestamp is carried
			// into the Date object unchanged.
			d = new java.sql.Date(((java.sql.Timestamp) param.value).getTime());
			break;

		case 12:
			String strVal = this._getStringFromStream(
					(InputStream) param.value, param.length, param.typeStream);
			d = OPLUtility.getDate(strVal);
			if (d == null) {
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'Date'");
			}
			break;

		default:
			throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'Date'");
		}

		return d;
	}

	/**
	 * Re-expresses the date in the caller's calendar. The year, month and day are read in the
	 * default time zone and then set on a clone of theCal at midnight. For example, 2020-03-15
	 * read locally becomes 2020-03-15 00:00 in theCal's zone.
	 */
	public synchronized java.sql.Date getDate(int theParam, Calendar theCal)
			throws SQLException {
		java.sql.Date d;

		if ((d = this.getDate(theParam)) == null)
			return null;
		Calendar local = Calendar.getInstance();
		local.setTime(d);
		// The clone keeps the caller's Calendar unchanged. clear() zeroes the hour, minute, second
		// and millisecond, so only the date fields set next remain.
		Calendar cal = (Calendar) theCal.clone();
		cal.clear();
		cal.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DATE));
		d = new java.sql.Date(cal.getTime().getTime());
		return d;
	}

	/**
	 * Strings are trimmed before parsing, so " 12.5 " gives 12.5. Text that does not parse throws
	 * NumberFormatException rather than an SQLException. A SQL NULL returns 0.
	 */
	public synchronized double getDouble(int theParam) throws SQLException {
		Parameter param = this.getParam(theParam, false);
		if ((this._wasNull = (param.value == null)))
			return 0;
		double jrc;

		switch (param.jType) {
		case 1:
			jrc = Double.parseDouble(((String) param.value).trim());
			break;

		case 2:
			jrc = (((Boolean) param.value).booleanValue()) ? 1 : 0;
			break;

		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			jrc = ((Number) param.value).doubleValue();
			break;

		case 12:
			String strVal = this._getStringFromStream(
					(InputStream) param.value, param.length, param.typeStream);
			jrc = Double.parseDouble(strVal.trim());
			break;

		default:
			throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'double'");
		}

		return jrc;
	}

	/**
	 * Follows the same conversion rules as getDouble, narrowed to float. For example, a stored
	 * long 16777217 becomes 1.6777216E7.
	 */
	public synchronized float getFloat(int theParam) throws SQLException {
		Parameter param = this.getParam(theParam, false);
		if ((this._wasNull = (param.value == null)))
			return 0;
		float jrc;

		switch (param.jType) {
		case 1:
			jrc = Float.parseFloat(((String) param.value).trim());
			break;

		case 2:
			jrc = (((Boolean) param.value).booleanValue()) ? 1 : 0;
			break;

		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			jrc = ((Number) param.value).floatValue();
			break;

		case 12:
			String strVal = this._getStringFromStream(
					(InputStream) param.value, param.length, param.typeStream);
			jrc = Float.parseFloat(strVal.trim());
			break;

		default:
			throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'float'");
		}

		return jrc;
	}

	/**
	 * Numbers go through intValue, so fractions are truncated and larger values wrap. For example,
	 * 3.9 gives 3, and a long 4294967297 gives 1. Strings are trimmed and must hold an integer, so
	 * "3.9" throws NumberFormatException.
	 */
	public synchronized int getInt(int theParam) throws SQLException {
		Parameter param = this.getParam(theParam, false);
		if ((this._wasNull = (param.value == null)))
			return 0;
		int jrc;

		switch (param.jType) {
		case 1:
			jrc = Integer.parseInt(((String) param.value).trim());
			break;

		case 2:
			jrc = (((Boolean) param.value).booleanValue()) ? 1 : 0;
			break;

		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			jrc = ((Number) param.value).intValue();
			break;

		case 12:
			String strVal = this._getStringFromStream(
					(InputStream) param.value, param.length, param.typeStream);
			jrc = Integer.parseInt(strVal.trim());
			break;

		default:
			throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'int'");
		}

		return jrc;
	}

	/**
	 * Follows the same rules as getInt, but through longValue and Long.parseLong, so only values
	 * beyond the long range wrap.
	 */
	public synchronized long getLong(int theParam) throws SQLException {
		Parameter param = this.getParam(theParam, false);
		if ((this._wasNull = (param.value == null)))
			return 0;
		long jrc;

		switch (param.jType) {
		case 1:
			jrc = Long.parseLong(((String) param.value).trim());
			break;

		case 2:
			jrc = (((Boolean) param.value).booleanValue()) ? 1 : 0;
			break;

		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			jrc = ((Number) param.value).longValue();
			break;

		case 12:
			String strVal = this._getStringFromStream(
					(InputStream) param.value, param.length, param.typeStream);
			jrc = Long.parseLong(strVal.trim());
			break;

		default:
			throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'long'");
		}

		return jrc;
	}

	/**
	 * Most jType codes return the stored object as it is. Code 5 is returned as a new BigDecimal
	 * at the scale given in registerOutParameter. Stream values come back as byte[] when
	 * typeStream is 2 and as a String otherwise.
	 */
	public synchronized Object getObject(int theParam) throws SQLException {
		Parameter param = this.getParam(theParam, false);
		if ((this._wasNull = (param.value == null)))
			return null;
		Object obj;

		switch (param.jType) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			obj = param.value;
			break;

		case 5:
			BigDecimal tmp = (BigDecimal) param.value;
			BigDecimal decVal = new BigDecimal(tmp.toString());
			// Applies the registered scale with half-even rounding. For example, 1.5 at scale 2
			// gives 1.50, and 1.235 at scale 2 gives 1.24. The two-argument registerOutParameter
			// stores a scale of 0, so 1.5 would come back as 2.
			obj = decVal.setScale(param.scale, BigDecimal.ROUND_HALF_EVEN);
			break;

		case 12:
			if (param.typeStream == 2) {
				obj = this._getBytesFromStream(
						(InputStream) param.value, param.length,
						param.typeStream);
			} else {
				obj = this._getStringFromStream((InputStream) param.value,
						param.length, param.typeStream);
			}
			break;

		default:
			throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'Object'");
		}

		return obj;
	}

	public Object getObject(int theParam, Map theMap) throws SQLException {
		// The type map is ignored.
		return this.getObject(theParam);
	}

	public Ref getRef(int theParam) throws SQLException {
		throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getRef()'");
	}

	/**
	 * Narrows the int result. For example, 70000 becomes 4464, which is 70000 - 65536.
	 */
	public short getShort(int theParam) throws SQLException {
		return ((short) this.getInt(theParam));
	}

	/**
	 * Non-string values are rendered with toString. Byte arrays are decoded with the connection
	 * charSet, or the platform default when none is set. Stream values are decoded through
	 * _getStringFromStream.
	 */
	public synchronized String getString(int theParam) throws SQLException {
		Parameter param = this.getParam(theParam, false);
		if ((this._wasNull = (param.value == null)))
			return null;
		String strVal;

		switch (param.jType) {
		case 1:
			strVal = (String) param.value;
			break;

		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 9:
		case 10:
		case 11:
			strVal = param.value.toString();
			break;

		case 8:
			try {
				if (charSet != null) {
					strVal = new String((byte[]) param.value, charSet);
				} else {
					strVal = new String((byte[]) param.value);
				}
			} catch (UnsupportedEncodingException ex) {
				throw BaseMessage.makeException(ex);
			}
			break;

		case 12:
			strVal = this._getStringFromStream((InputStream) param.value,
					param.length, param.typeStream);
			break;

		default:
			throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'String'");
		}

		return strVal;
	}

	/**
	 * Follows the same pattern as getDate. A String or stream value is parsed by
	 * OPLUtility.getTime, a null parse is reported as a conversion error, and a Timestamp keeps
	 * its full millisecond value.
	 */
	public synchronized Time getTime(int theParam) throws SQLException {
		Parameter param = this.getParam(theParam, false);
		if ((this._wasNull = (param.value == null)))
			return null;
		Time t = null;

		switch (param.jType) {
		case 1:
			t = OPLUtility.getTime((String) param.value);
			if (t == null) {
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'Time'");
			}
			break;

		case 10:
			t = (Time) param.value;
			break;

		case 11:
			t = new Time(((java.sql.Timestamp) param.value).getTime());
			break;

		case 12:
			String strVal = this._getStringFromStream(
					(InputStream) param.value, param.length, param.typeStream);
			t = OPLUtility.getTime(strVal);
			if (t == null) {
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'Time'");
			}
			break;

		default:
			throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'Time'");
		}
		return t;
	}

	/**
	 * Keeps the hour, minute, second and millisecond as read in the default time zone, and
	 * rebuilds them on 1970-01-01 in a clone of theCal. For example, 14:30:05.250 stays
	 * 14:30:05.250, but now in theCal's zone.
	 */
	public synchronized Time getTime(int theParam, Calendar theCal)
			throws SQLException {
		Time t;

		if ((t = this.getTime(theParam)) == null)
			return null;
		Calendar local = Calendar.getInstance();
		local.setTime(t);
		Calendar cal = (Calendar) theCal.clone();
		cal.clear();
		cal.set(1970, Calendar.JANUARY, 1, local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE),
				local.get(Calendar.SECOND));
		// Set separately because the six-argument Calendar.set has no millisecond field, and
		// clear() has already zeroed it.
		cal.set(Calendar.MILLISECOND, local.get(Calendar.MILLISECOND));
		t = new Time(cal.getTime().getTime());
		return t;
	}

	/**
	 * Date and Time values are widened by their millisecond value. A String or stream value is
	 * parsed by OPLUtility.getTimestamp, and a null parse is reported as a conversion error.
	 */
	public synchronized Timestamp getTimestamp(int theParam)
			throws SQLException {
		Parameter param = this.getParam(theParam, false);
		if ((this._wasNull = (param.value == null)))
			return null;
		Timestamp tstamp = null;

		switch (param.jType) {
		case 1:
			tstamp = OPLUtility.getTimestamp((String) param.value);
			if (tstamp == null) {
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'Timestamp'");
			}
			break;

		case 9:
			tstamp = new Timestamp(((java.sql.Date) param.value).getTime());
			break;

		case 10:
			tstamp = new Timestamp(((java.sql.Time) param.value).getTime());
			break;

		case 11:
			tstamp = (Timestamp) param.value;
			break;

		case 12:
			String strVal = this._getStringFromStream(
					(InputStream) param.value, param.length, param.typeStream);
			tstamp = OPLUtility.getTimestamp(strVal);
			if (tstamp == null) {
				throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'Timestamp'");
			}
			break;

		default:
			throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_convert_parameter_to_XX, "'Timestamp'");
		}
		return tstamp;
	}

	/**
	 * Rebuilds the timestamp's local date and time-of-day fields on a clone of theCal, so the same
	 * wall-clock reading is interpreted in theCal's zone.
	 */
	public synchronized Timestamp getTimestamp(int theParam, Calendar theCal)
			throws SQLException {
		Timestamp tstamp;

		if ((tstamp = this.getTimestamp(theParam)) == null)
			return null;
		Calendar local = Calendar.getInstance();
		local.setTime(tstamp);
		Calendar cal = (Calendar) theCal.clone();
		cal.clear();
		cal.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DATE),
				local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE), local.get(Calendar.SECOND));
		// The nanos are saved before the value is replaced. Calendar holds only whole seconds
		// here, so the new Timestamp would otherwise lose the fraction. For example, .123456789 is
		// restored intact.
		int nanos = tstamp.getNanos();
		tstamp = new Timestamp(cal.getTime().getTime());
		tstamp.setNanos(nanos);
		return tstamp;
	}

	/**
	 * Registers with a scale of 0. That scale later controls getObject for BigDecimal values.
	 */
	public void registerOutParameter(int theParam, int theSqlType)
			throws SQLException {
		this.registerOutParameter(theParam, theSqlType, 0);
	}

	/**
	 * Must be called before execution for each OUT parameter. It stores the JDBC type after
	 * mapping it to the ODBC code for this connection, saves the scale for getObject, marks the
	 * parameter's usage, and flags the statement as having output parameters.
	 */
	public synchronized void registerOutParameter(int theParam, int theSqlType,
			int theScale) throws SQLException {
		Parameter param = this.getParam(theParam, true);
		param.sqlType = OPLUtility.jdbcTypeToOdbc(conn, theSqlType);
		param.scale = theScale;
		param.setParamUsage(4);
		hasOutputParameters = true;
	}

	/**
	 * theTypeName is not used, and the scale is set to 0, exactly as in the two-argument form.
	 */
	public void registerOutParameter(int theParam, int theSqlType,
			String theTypeName) throws SQLException {
		this.registerOutParameter(theParam, theSqlType, 0);
	}

	/**
	 * Reflects only the most recent typed getter on this statement. It returns false before any
	 * getter has run.
	 */
	public boolean wasNull() throws SQLException {
		return this._wasNull;
	}

	// JDBC 3/4 methods this driver has no logic for
	public void registerOutParameter(String parameterName, int sqlType) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'registerOutParameter()'"); }
	/**
	 * Every method from here to the end of the class throws the not-implemented error. That
	 * includes every name-based overload and the index-based getURL, getRowId, getNClob,
	 * getSQLXML, getNString, getNCharacterStream, getCharacterStream and getObject(int, Class).
	 */
	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'registerOutParameter()'"); }
	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'registerOutParameter()'"); }
	public URL getURL(int parameterIndex) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getURL()'"); }
	public void setURL(String parameterName, URL x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setURL()'"); }
	public void setNull(String parameterName, int sqlType) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setNull()'"); }
	public void setBoolean(String parameterName, boolean x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setBoolean()'"); }
	public void setByte(String parameterName, byte x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setByte()'"); }
	public void setShort(String parameterName, short x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setShort()'"); }
	public void setInt(String parameterName, int x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setInt()'"); }
	public void setLong(String parameterName, long x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setLong()'"); }
	public void setFloat(String parameterName, float x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setFloat()'"); }
	public void setDouble(String parameterName, double x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setDouble()'"); }
	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setBigDecimal()'"); }
	public void setString(String parameterName, String x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setString()'"); }
	public void setBytes(String parameterName, byte[] x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setBytes()'"); }
	public void setDate(String parameterName, Date x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setDate()'"); }
	public void setTime(String parameterName, Time x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setTime()'"); }
	public void setTimestamp(String parameterName, Timestamp x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setTimestamp()'"); }
	public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setAsciiStream()'"); }
	public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setBinaryStream()'"); }
	public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setObject()'"); }
	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setObject()'"); }
	public void setObject(String parameterName, Object x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setObject()'"); }
	public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setCharacterStream()'"); }
	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setDate()'"); }
	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setTime()'"); }
	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setTimestamp()'"); }
	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setNull()'"); }
	public String getString(String parameterName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getString()'"); }
	public boolean getBoolean(String parameterName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getBoolean()'"); }
	public byte getByte(String parameterName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getByte()'"); }
	public short getShort(String parameterName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getShort()'"); }
	public int getInt(String parameterName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getInt()'"); }
	public long getLong(String parameterName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getLong()'"); }
	public float getFloat(String parameterName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getFloat()'"); }
	public double getDouble(String parameterName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getDouble()'"); }
	public byte[] getBytes(String parameterName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getBytes()'"); }
	public Date getDate(String parameterName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getDate()'"); }
	public Time getTime(String parameterName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getTime()'"); }
	public Timestamp getTimestamp(String parameterName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getTimestamp()'"); }
	public Object getObject(String parameterName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getObject()'"); }
	public BigDecimal getBigDecimal(String parameterName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getBigDecimal()'"); }
	public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getObject()'"); }
	public Ref getRef(String parameterName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getRef()'"); }
	public Blob getBlob(String parameterName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getBlob()'"); }
	public Clob getClob(String parameterName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getClob()'"); }
	public Array getArray(String parameterName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getArray()'"); }
	public Date getDate(String parameterName, Calendar cal) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getDate()'"); }
	public Time getTime(String parameterName, Calendar cal) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getTime()'"); }
	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getTimestamp()'"); }
	public URL getURL(String parameterName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getURL()'"); }
	public RowId getRowId(int parameterIndex) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getRowId()'"); }
	public RowId getRowId(String parameterName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getRowId()'"); }
	public void setRowId(String parameterName, RowId x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setRowId()'"); }
	public void setNString(String parameterName, String x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setNString()'"); }
	public void setNCharacterStream(String parameterName, Reader reader, long length) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setNCharacterStream()'"); }
	public void setNClob(String parameterName, NClob x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setNClob()'"); }
	public void setClob(String parameterName, Reader reader, long length) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setClob()'"); }
	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setBlob()'"); }
	public void setNClob(String parameterName, Reader reader, long length) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setNClob()'"); }
	public NClob getNClob(int parameterIndex) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getNClob()'"); }
	public NClob getNClob(String parameterName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getNClob()'"); }
	public void setSQLXML(String parameterName, SQLXML x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setSQLXML()'"); }
	public SQLXML getSQLXML(int parameterIndex) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getSQLXML()'"); }
	public SQLXML getSQLXML(String parameterName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getSQLXML()'"); }
	public String getNString(int parameterIndex) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getNString()'"); }
	public String getNString(String parameterName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getNString()'"); }
	public Reader getNCharacterStream(int parameterIndex) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getNCharacterStream()'"); }
	public Reader getNCharacterStream(String parameterName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getNCharacterStream()'"); }
	public Reader getCharacterStream(int parameterIndex) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getCharacterStream()'"); }
	public Reader getCharacterStream(String parameterName) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getCharacterStream()'"); }
	public void setBlob(String parameterName, Blob x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setBlob()'"); }
	public void setClob(String parameterName, Clob x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setClob()'"); }
	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setAsciiStream()'"); }
	public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setBinaryStream()'"); }
	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setCharacterStream()'"); }
	public void setAsciiStream(String parameterName, InputStream x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setAsciiStream()'"); }
	public void setBinaryStream(String parameterName, InputStream x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setBinaryStream()'"); }
	public void setCharacterStream(String parameterName, Reader reader) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setCharacterStream()'"); }
	public void setNCharacterStream(String parameterName, Reader reader) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setNCharacterStream()'"); }
	public void setClob(String parameterName, Reader reader) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setClob()'"); }
	public void setBlob(String parameterName, InputStream inputStream) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setBlob()'"); }
	public void setNClob(String parameterName, Reader reader) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setNClob()'"); }
	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getObject()'"); }
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getObject()'"); }
}
