/*
 * Moshi adapter that reads an OnlineResponseType from a JSON integer by its position in values()
 * and writes it out as the constant's i field. Both directions go through the convert selector.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.outcome.OnlineResponseType;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

public class OnlineResponseTypeAdapter {
    public static int defaultCode = 0;

    private Object convert(int invokeCode, Object... args) {
        switch (invokeCode % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
        	case 1:
        		int code = (int) args[0];
                // A code outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException.
                return OnlineResponseType.values()[code];
            case 2:
            	OnlineResponseType onlineResponseType = (OnlineResponseType) args[0];
                return onlineResponseType.i;
        }
        return null;
    }

    @FromJson
    OnlineResponseType readType(int code) {
        return (OnlineResponseType) convert(102174, code);
    }

    public Object dispatch(int invokeCode, Object... args) {
        return convert(invokeCode, args);
    }

    @ToJson
    int writeType(OnlineResponseType type) {
        return (int) convert(120640, type);
    }

    /**
     * Static fields initialize in textual order, so this runs while seedState still holds 0.
     * Xorshift keeps 0 at 0, so counter becomes 0, and only then does seedState get its literal.
     */
    public static int counter = nextState();

    private static int seedState = 0x13bd3665;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


}
