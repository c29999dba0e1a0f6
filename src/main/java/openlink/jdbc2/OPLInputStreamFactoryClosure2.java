package openlink.jdbc2;

import java.io.IOException;

final class OPLInputStreamFactoryClosure2
extends OPLInputStreamFactory.OPLInputStream {
    private final OPLInputStreamFactory factory;

    OPLInputStreamFactoryClosure2(OPLInputStreamFactory factory, OPLInputStreamFactory outer, Api api, int value, boolean flag, String charSetName) {
        outer.super(api, value, flag, charSetName);
        this.factory = factory;
    }

    @Override
    protected int ConvertToBytes(byte[] src, byte[] dst) throws IOException {
        switch (factory.fetchType) {
            case 14: {
                if (OPLDataConvert.Bin2Hex(src, 0, src.length, dst, 0)) return src.length * 2;
                throw new IOException(OPLMessage.getMessage(OPLMessage.err_Invalid_arguments_for_hex_converter));
            }
            case 24: {
                byte[] converted;
                converted = new String(src, 0, src.length, "UTF8").getBytes();
                System.arraycopy(converted, 0, dst, 0, converted.length);
                return converted.length;
            }
            default: {
                if (charSet == null) {
                    System.arraycopy(src, 0, dst, 0, src.length);
                    return src.length;
                }
                byte[] converted = new String(src, 0, src.length, charSet).getBytes();
                System.arraycopy(converted, 0, dst, 0, converted.length);
                return converted.length;
            }
        }
    }

    @Override
    protected int getCount() {
        if (factory.fetchType == 14) return 16384;
        return 32768;
    }
}
