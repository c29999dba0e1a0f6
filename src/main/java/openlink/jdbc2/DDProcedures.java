/*
 * Holds the qualifier, owner and name for a procedures request; _put writes these three strings to
 * the RPC stream in that order.
 */
package openlink.jdbc2;

import java.io.IOException;

/**
 * The purpose of this object is to pass parameters to and from the
 * DDProcedures call in RPC mode.
 */

class DDProcedures {
    String procQualifier; // qualifierType
    String procOwner; // ownerType
    String procName; // procNameType

    protected static void _put (DDProcedures o, OPLRPCOutputStream stream) throws IOException {
        stream.putString(o.procQualifier);
        stream.putString(o.procOwner);
        stream.putString(o.procName);
    }
}
