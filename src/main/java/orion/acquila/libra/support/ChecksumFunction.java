package orion.acquila.libra.support;

import java.util.function.ToIntFunction;

public final class ChecksumFunction implements ToIntFunction {
    @Override
    public final int applyAsInt(Object byteBuf) {
        return ByteArrayUtils.byteLength((byte[]) byteBuf);
    }
}
