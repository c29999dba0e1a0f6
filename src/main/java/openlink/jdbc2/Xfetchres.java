/*
 * Decodes a fetch reply in this order: an int flag saying whether a row set follows, the row set
 * read with Rowsetscrs._get against the given column descriptors, then the crow and RsltSetSize
 * ints. close releases the row set's ds and drops its references.
 */
package openlink.jdbc2;

import java.io.IOException;

class Xfetchres
{
    Rowsetscrs      pRowSet;
    int             crow;
    int             RsltSetSize;

    protected static Xfetchres _get(OPLRPCInputStream opl_is, Coldesc[] coldesc)
        throws IOException
    {
        Xfetchres       server_result = new Xfetchres();
	if (opl_is.getInt() != 0)
            server_result.pRowSet = Rowsetscrs._get(opl_is, coldesc);
	else
            server_result.pRowSet = null;
        server_result.crow = opl_is.getInt();
        server_result.RsltSetSize = opl_is.getInt();

        return server_result;
    }

    protected void close()
    {
      if (pRowSet == null)
        return;
      if (pRowSet.ds != null)
	  pRowSet.ds.close();
      pRowSet.ds = null;
      pRowSet.rowStatus = null;
    }
}
