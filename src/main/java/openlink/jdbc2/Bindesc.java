/*
 * Describes one bound parameter and writes its five fields in declaration order, three ints then
 * two shorts.
 */
package openlink.jdbc2;

class Bindesc {
    int sqlType;
    int cType;
    int precision;
    short scale;
    short usage;

    protected static void _put(Bindesc _this, OPLRPCOutputStream _os) throws java.io.IOException {
        _os.putInt(_this.sqlType);
        _os.putInt(_this.cType);
        _os.putInt(_this.precision);
        _os.putShort(_this.scale);
        _os.putShort(_this.usage);
    }
}
