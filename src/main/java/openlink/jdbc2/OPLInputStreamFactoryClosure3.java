package openlink.jdbc2;

import java.io.IOException;

final class OPLInputStreamFactoryClosure3
extends OPLInputStreamFactory.OPLInputStream {
    private final OPLInputStreamFactory factory;

    OPLInputStreamFactoryClosure3(OPLInputStreamFactory factory, OPLInputStreamFactory outer, Api api, int value, boolean flag) {
        outer.super(api, value, flag);
        this.factory = factory;
    }

    @Override
    protected int ConvertToBytes(byte[] src, byte[] dst) throws IOException {
        if (factory.fetchType != 24) return 0;
        System.arraycopy(src, 0, dst, 0, src.length);
        return src.length;
    }

    @Override
    protected int getCount() {
        if (factory.fetchType == 24) return 8192;
        return 32768;
    }
}
