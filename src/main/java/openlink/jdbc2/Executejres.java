/*
 * Decodes an execute reply in fixed wire order: status, row set size, column descriptors,
 * parameter descriptors, then rows processed. Reading the fields in any other order would shift
 * every later read out of step with the stream.
 */
package openlink.jdbc2;

import java.io.IOException;
import java.util.Vector;

class Executejres {
	int sts;
	int rowSetSize;
	Coldesc colDesc[];
	Coldesc parDesc[];
	int rowsProcessed;

	protected static Executejres _get(OPLRPCInputStream s) throws IOException {
		Executejres o = new Executejres();
		o.sts = s.getInt();
		o.rowSetSize = s.getInt();
		o.colDesc = readColdescs(s);
		o.parDesc = readColdescs(s);
		o.rowsProcessed = s.getInt();

		return o;
	}

	/**
	 * Serves both descriptor lists; each element is decoded by Coldesc._get, which consumes its
	 * own bytes before the next one is read.
	 */
	private static Coldesc[] readColdescs(OPLRPCInputStream s) throws IOException {
		int count = s.getInt();
		if (count < 0)
			throw new IOException("Invalid element count: " + count);
		Vector list = new Vector();
		for (int n=0; n<count; n++) {
			list.addElement(Coldesc._get(s));
		}
		Coldesc[] descs = new Coldesc[list.size()];
		list.copyInto(descs);
		return descs;
	}
}
