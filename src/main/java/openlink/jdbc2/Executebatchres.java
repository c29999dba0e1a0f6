/*
 * Decodes a batch-execution reply: a batch error code, then a counted list of ints that ends up in
 * results in stream order. A count of zero gives an empty array.
 */
package openlink.jdbc2;

import java.io.IOException;
import java.util.Vector;

class Executebatchres {
	int batchError;
	int results[];

	protected static Executebatchres _get(OPLRPCInputStream s) throws IOException {
		Executebatchres o = new Executebatchres();
		o.batchError = s.getInt();
		int count = readCount(s);
		Vector list = new Vector();
		for (int n=0; n<count; n++) {
			// Each int is boxed into the Vector here and unboxed into the plain int array below.
			list.addElement(new Integer(s.getInt()));
		}
		o.results = new int[list.size()];
		for (int n=0; n<o.results.length; n++) {
			o.results[n] = ((Integer) list.elementAt(n)).intValue();
		}

		return o;
	}

	private static int readCount(OPLRPCInputStream s) throws IOException {
		int count = s.getInt();
		// A negative count is rejected before the loop, so it can never reach the array
		// allocation.
		if (count < 0)
			throw new IOException("Invalid element count: " + count);
		return count;
	}
}
