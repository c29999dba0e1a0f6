/*
 * Holds the four name filters for a column-privileges request. _put writes them in field order
 * (qualifier, owner, table, column), so reordering the writes changes the wire format.
 */
package openlink.jdbc2;

import java.io.IOException;

/**
 * Verbatim translation of the rpc structure as defined for the call.
 */
class DDColumnPrivileges {
    String tableQualifier; // qualifierType
    String tableOwner; // ownerType
    String tableName; // tableNameType
    String columnName; // columnNameType

    protected static void _put (DDColumnPrivileges o, OPLRPCOutputStream stream)
        throws IOException {
        stream.putString(o.tableQualifier);
        stream.putString(o.tableOwner);
        stream.putString(o.tableName);
        stream.putString(o.columnName);
    }
}
