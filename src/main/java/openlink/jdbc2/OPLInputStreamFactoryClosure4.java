package openlink.jdbc2;

import java.io.IOException;

final class OPLInputStreamFactoryClosure4
extends OPLInputStreamFactory.OPLInputStream {
    private final OPLInputStreamFactory factory;

    OPLInputStreamFactoryClosure4(OPLInputStreamFactory factory, OPLInputStreamFactory outer, Api api, int value, boolean flag) {
        outer.super(api, value, flag);
        this.factory = factory;
    }

    @Override
    protected int ConvertToBytes(byte[] src, byte[] dst) throws IOException {
        switch (factory.fetchType) {
            case 14: {
                if (OPLDataConvert.Bin2Uni(src, 0, src.length, dst, 0)) return src.length * 4;
                throw new IOException(OPLMessage.getMessage(OPLMessage.err_Invalid_arguments_for_hex_converter));
            }
            case 24: {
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
        }
        if (OPLDataConvert.Ascii2Uni(src, 0, src.length, dst, 0)) return src.length * 2;
        throw new IOException(OPLMessage.getMessage(OPLMessage.err_Invalid_arguments_for_hex_converter));
    }

    @Override
    protected int getCount() {
        if (factory.fetchType == 14) return 8192;
        return 16384;
    }
}
