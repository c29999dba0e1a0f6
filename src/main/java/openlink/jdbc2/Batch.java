/*
 * Holds one batched request, its Bindesc descriptors and a Dataset, and writes them to an
 * OPLRPCOutputStream in fixed order: the string, a descriptor count with each descriptor, then a
 * presence flag and the data.
 */
package openlink.jdbc2;

class Batch {
    String request;
    Bindesc[] desc;
    Dataset parameters;

    protected Batch(String request, Bindesc[] desc, Dataset parameters) {
        this.request = request;
        this.desc = desc;
        this.parameters = parameters;
    }

    protected static void _put(Batch _this, OPLRPCOutputStream _os)
        throws java.io.IOException {
        int _desc_len;

        _os.putString(_this.request);
        // A null desc is written as count 0, the same bytes as an empty array.
        if	(_this.desc != null)
        {
                _os.putInt(_desc_len = _this.desc.length);
                for (int _i_1 = 0; _i_1 < _desc_len; _i_1++)
                        Bindesc._put(_this.desc[_i_1], _os);
        }
        else
        {
                _os.putInt(0);
        }
        // presence flag followed by the parameter data
        if	(_this.parameters != null)
        {
                _os.putInt(1);
                Dataset._put(_this.parameters, _os);
        }
        else
        {
                _os.putInt(0);
        }
    }
}
