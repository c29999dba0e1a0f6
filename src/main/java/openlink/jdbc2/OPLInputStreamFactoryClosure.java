package openlink.jdbc2;

import java.io.IOException;

final class OPLInputStreamFactoryClosure
extends OPLInputStreamFactory.OPLInputStream {
    private final OPLInputStreamFactory factory;

    OPLInputStreamFactoryClosure(OPLInputStreamFactory factory, OPLInputStreamFactory outer, Api api, int value, boolean flag) {
        outer.super(api, value, flag);
        this.factory = factory;
    }

    @Override
    protected int ConvertToBytes(byte[] src, byte[] dst) throws IOException {
        if (factory.fetchType == 24) {
            try {
                int count = OPLDataConvert.Utf8_UBin(src, 0, src.length, dst, 0);
                if (count == -1) {
                    throw new IOException(OPLMessage.getMessage(OPLMessage.err_Invalid_arguments_for_utf8_converter));
                }
                return count * 2;
            }
            catch (ArrayIndexOutOfBoundsException e) {
                throw new IOException(OPLMessage.getMessage(OPLMessage.err_Invalid_arguments_for_utf8_converter));
            }
            catch (DataConvertException e) {
                throw new IOException(e.toString());
            }
        }
        System.arraycopy(src, 0, dst, 0, src.length);
        return src.length;
    }

    @Override
    protected int getCount() {
        if (factory.fetchType == 24) return 16384;
        return 32768;
    }
}
