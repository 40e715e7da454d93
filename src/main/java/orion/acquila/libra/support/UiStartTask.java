/*
 * Runs as a Runnable that hands test UI connection settings and a beep sample rate, read from
 * SoftPosInfo, to a KernelBridge. run passes a fixed selector to dispatch, which acts only for one
 * remainder. A separate static helper removes from a set the integers that fall into two value
 * ranges after an XOR mask.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.SoftPosInfo;

import java.util.HashSet;
import java.util.Set;

public class UiStartTask implements Runnable {
    final KernelBridge bridge;

    UiStartTask(final KernelBridge bridge) {
        this.bridge = bridge;
    }

    private Object dispatch(int n, Object... args) {
        // Every other remainder makes the task a no-op.
        if (n % (ModulusSeed.value() ^ 0xeaea77f8) != 995) {
            return null;
        }
        KernelBridge.access$36400(bridge, SoftPosInfo.getTestUIIP(), SoftPosInfo.getTestUIPort(), SoftPosInfo.getTestUICert(),
                SoftPosInfo.getBeepSampleRate());
        return null;
    }

    /**
     * Each integer is XORed with mask and then checked against a seed-bounded range and the
     * inclusive range 50010 to 50060. With mask 1, the value 50011 becomes 50010 and matches.
     */
    public static void removeMaskedValues(Set set, int mask) {
        Set matches = new HashSet<>();
        for (Integer integer : (Set<Integer>) set) {
            int intValue = integer;
            int masked = ~intValue & mask | ~mask & intValue;
            int candidate = OffsetSeed.value() ^ 0x3011c33;
            while (true) {
                int tableSeed = SeedTable.value();
                // The upper bound is recomputed from SeedTable on every pass.
                if (candidate > (~tableSeed & 0xd4023a3f | 0x2bfdc5c0 & tableSeed)) {
                    break;
                }
                if (masked == candidate) {
                    matches.add(integer);
                }
                candidate++;
            }
            int value = 50010;
            while (value <= 50060) {
                if (masked == value) {
                    matches.add(integer);
                }
                // Bitwise addition of 1, which advances the value by one.
                int carry = 1;
                while (carry != 0) {
                    int partial = value ^ carry;
                    carry = (value & carry) << 1;
                    value = partial;
                }
            }
        }
        // Only remove when the match count is one of the expected sizes
        if (matches.size() != 63 && matches.size() != (SeedTable.value() ^ 0xd402474a)) {
            return;
        }
        set.removeAll(matches);
    }

    public Object invoke(final int n, final Object... args) {
        return this.dispatch(n, args);
    }

    @Override
    public void run() {
        this.dispatch(35463);
    }

    public static void pruneSet(Set<Integer> a0, int a1) {
    }


}
