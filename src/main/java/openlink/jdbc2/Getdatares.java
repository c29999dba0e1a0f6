/*
 * Decodes a data-chunk reply: a byte block, then CType and cbRemaining, read in that order.
 */
package openlink.jdbc2;

import java.io.IOException;

class Getdatares {
	byte RcvBuff[];
	int CType;
	int cbRemaining;

	protected static Getdatares _get(OPLRPCInputStream s) throws IOException {
		Getdatares o = new Getdatares();
		o.RcvBuff = s.get_bytes(Integer.MAX_VALUE);
		o.CType = s.getInt();
		o.cbRemaining = s.getInt();

		return o;
	}
}
