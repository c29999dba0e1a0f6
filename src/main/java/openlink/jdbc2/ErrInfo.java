/*
 * Decodes an error reply from the RPC stream: a native error code, then a counted list of message
 * strings, read in that order. A negative count stops decoding with an IOException, and a count of
 * zero yields an empty messages array.
 */
package openlink.jdbc2;

import java.io.IOException;
import java.util.Vector;

class ErrInfo {
	int nativeError;
	String messages[];

	protected static ErrInfo _get(OPLRPCInputStream s) throws IOException {
		ErrInfo o = new ErrInfo();
		o.nativeError = s.getInt();
		int count = readCount(s);
		Vector list = new Vector();
		for (int n=0; n<count; n++) {
			list.addElement(s.getString());
		}
		o.messages = new String[list.size()];
		list.copyInto(o.messages);

		return o;
	}

	private static int readCount(OPLRPCInputStream s) throws IOException {
		int count = s.getInt();
		if (count < 0)
			throw new IOException("Invalid element count: " + count);
		return count;
	}
}
