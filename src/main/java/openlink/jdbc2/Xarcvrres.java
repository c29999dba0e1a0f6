/*
 * Decodes a reply made of an xarc result code and a count-prefixed list of XIDs. Each XID is read
 * with XID._get into the growable Vector, then copied into the xIds array.
 */
package openlink.jdbc2;

import java.io.IOException;

class Xarcvrres
{
    int             xarc;
    XID             xIds[];

    protected static Xarcvrres _get(OPLRPCInputStream opl_is) throws IOException
    {
      Xarcvrres server_result = new Xarcvrres();

      server_result.xarc = opl_is.getInt();
      int count = opl_is.getInt();
      if (count < 0)
        throw new IOException("Invalid XID count");

      Vector list = new Vector();
      for (int i=0; i < count; i++)
        list.add(XID._get(opl_is));

      server_result.xIds = new XID[list.size()];
      list.copyInto(server_result.xIds);

      return server_result;
    }
}
