/*
 * Holds qualifier, owner, table name and table type filters for a tables request; _put writes the
 * four strings to the stream in field order.
 */
package openlink.jdbc2;

import java.io.IOException;

/**
 * The purpose of this object is to pass parameters to and from the
 * DDTables call in RPC mode.
 */

class DDTables {
    String tableQualifier; // qualifierType
    String tableOwner; // ownerType
    String tableName; // tableNameType
    String tableType; // tableTypeType

    protected static void _put (DDTables o, OPLRPCOutputStream stream) throws IOException {
        stream.putString(o.tableQualifier);
        stream.putString(o.tableOwner);
        stream.putString(o.tableName);
        stream.putString(o.tableType);
    }
}
