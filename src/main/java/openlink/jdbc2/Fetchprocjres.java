/*
 * Decodes a fetch reply: a counted list of Coldesc descriptors, then a Dataset decoded against
 * them. The descriptors must be read first because Dataset._get receives them.
 */
package openlink.jdbc2;

import java.io.IOException;
import java.util.Vector;

class Fetchprocjres {
	Coldesc desc[];
	Dataset fetchdata;

	protected static Fetchprocjres _get(OPLRPCInputStream s) throws IOException {
		Fetchprocjres o = new Fetchprocjres();
		int count = s.getInt();
		if (count < 0)
			throw new IOException("Invalid element count: " + count);
		Vector list = new Vector();
		for (int n=0; n<count; n++) {
			list.addElement(Coldesc._get(s));
		}
		o.desc = new Coldesc[list.size()];
		list.copyInto(o.desc);
		o.fetchdata = Dataset._get(s, o.desc);

		return o;
	}
}
