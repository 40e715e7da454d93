package orion.acquila.libra.support;

import com.pelriren.softpos.outcome.StartType;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

/**
 * Converts between {@link StartType} enum constants and their integer values.
 * Mapping: 10 -> {@code Start_type_A}, 11 -> {@code Start_type_B},
 * 12 -> {@code Start_type_C}, 13 -> {@code Start_type_D}.
 * Unknown or absent values default to {@code Start_type_NA}.
 */
public class StartTypeAdapter {

    public static int SIZE_70 = 70, SHIFT_4 = 4, BLOCK_64 = 64, OFFSET_NEG2 = -2, WIDTH_8 = 8, STEP_4 = 4, FLAG_2 = 2, MASK_19 = 0x7FFFF, COUNT_13 = 13, PAIR_LIMIT_33 = 33;
    public static byte BYTE_CODE_NEG24 = -24, BYTE_TAG_8 = 8, BYTE_CODE_21 = 21, BYTE_WIDTH_NEG1 = -1;

    private Object dispatch(int ping, Object...args) {
        switch((ping) % (PcgRandom.nextInt() ^ 0xEAEA77F8)){
            default:
                return null;
            case 1:
                int valueOf = (Integer) args[0];
                switch(valueOf){
                    default:
                        return StartType.Start_type_NA;
                    case 10:
                        return StartType.Start_type_A;
                    case 11:
                        return StartType.Start_type_B;
                    case 12:
                        return StartType.Start_type_C;
                    case 13:
                        return StartType.Start_type_D;
                    case 0:
                        return StartType.Start_type_NA;
                }
            case 2:
                return ((StartType) args[0]).i;
        }
    }

    public Object invoke(int ping, Object... args) {
        return dispatch(ping, args);
    }

    /**
     * Parses the given integer into a {@link StartType} enum constant.
     * Returns {@code Start_type_NA} for unknown values.
     *
     * @param value the integer code (10, 11, 12, 13)
     * @return the matching {@link StartType}, or {@code Start_type_NA}
     */
    @FromJson
    StartType readStartType(int value) {
        return (StartType)dispatch(67706, value);
    }

    /**
     * Converts the given {@link StartType} back to its integer code.
     *
     * @param startType the {@link StartType} enum constant
     * @return the integer code of the start type
     */
    @ToJson
    int writeStartType(StartType startType) {
        return (Integer) dispatch(54166, startType);
    }


}
