/*
 * Holds the qualifier, owner and table name for a table-privileges request; _put writes the three
 * strings to the RPC stream in that order.
 */
package openlink.jdbc2;

import java.io.IOException;

/**
 * The purpose of this object is to pass parameters to and from the
 * DDTablePrivileges call in RPC mode.
 */

class DDTablePrivileges {
    String tableQualifier; // qualifierType
    String tableOwner; // ownerType
    String tableName; // tableNameType

    protected static void _put (DDTablePrivileges o, OPLRPCOutputStream stream)
        throws IOException {
        stream.putString(o.tableQualifier);
        stream.putString(o.tableOwner);
        stream.putString(o.tableName);
    }
}
