/*
 * Names a primary-key table and a foreign-key table, each by qualifier, owner and table name, for
 * a foreign-keys request; _put sends all six as strings.
 */
package openlink.jdbc2;

import java.io.IOException;

/**
 * The purpose of this object is to pass parameters to and from the
 * DDForeignKeys call in RPC mode.
 */

class DDForeignKeys {
    // PK information
    String pkTableQualifier; // qualifierType
    String pkTableOwner; // ownerType
    String pkTableName; // tableNameType

    // FK information
    String fkTableQualifier; // qualifierType
    String fkTableOwner; // ownerType
    String fkTableName; // tableNameType

    // Marshall
    protected static void _put (DDForeignKeys o, OPLRPCOutputStream stream)
        throws IOException {
        // All three primary-key names go out before the three foreign-key names; the reading side
        // depends on this order.
        stream.putString(o.pkTableQualifier);
        stream.putString(o.pkTableOwner);
        stream.putString(o.pkTableName);
        stream.putString(o.fkTableQualifier);
        stream.putString(o.fkTableOwner);
        stream.putString(o.fkTableName);
    }
}
