/*
 * Holds qualifier, owner, table and column name filters for a columns request; _put writes these
 * four strings to the RPC stream in that fixed order.
 */
package openlink.jdbc2;

import java.io.IOException;

class DDColumns {
    String tableQualifier; // qualifierType
    String tableOwner; // ownerType
    String tableName; // tableNameType
    String columnName; // columnNameType

    protected static void _put (DDColumns o, OPLRPCOutputStream stream)
        throws IOException {
        stream.putString(o.tableQualifier);
        stream.putString(o.tableOwner);
        stream.putString(o.tableName);
        stream.putString(o.columnName);
    }
}
