/*
 * Holds a 32-word generator state in static fields and derives seed values from it, alongside
 * several pass-through helpers. getSeedLong and getSeedInt share one lazily set cachedValue,
 * guarded by double-checked locking on lock and the volatile initialized flag. Each tries
 * Class.forName on a fixed name and derives the value from the class hash; if that throws, it
 * advances the generator ten times through nextSeedLong and keeps the last result. advanceState
 * reads and writes slots through getStateSlot and setStateSlot, walking counter backwards one slot
 * per call. The decode-style methods return their first argument unchanged, and key, nextInt and
 * seed each return PcgRandom.nextInt().
 */
package orion.acquila.libra.support;

public class StringDecryptor {

    /**
     * State words: each is read back only as its low 32 bits and rewritten with a sign-extended
     * int, so the high halves of these initial values never reach any output.
     */
    private static long stateSlot0 = 1696049186362217444L;
    private static long stateSlot1 = 5013706502189563580L;
    private static long stateSlot2 = 5995588467390096575L;
    private static long stateSlot3 = 1007921213328268539L;
    private static long stateSlot4 = 6065476565648841528L;
    private static long stateSlot5 = 3882222686680819423L;
    private static long stateSlot6 = 6128186082000615963L;
    private static long stateSlot7 = 2691255372323667448L;
    private static long stateSlot8 = 7238483092227430953L;
    private static long stateSlot9 = 3519342553644044370L;
    private static long stateSlot10 = 5038885421810273313L;
    private static long stateSlot11 = 3213296280885365991L;
    private static long stateSlot12 = 4574147268327789876L;
    private static long stateSlot13 = 4156236233660175374L;
    private static long stateSlot14 = 1404686098238689088L;
    private static long stateSlot15 = 8538362187585145918L;
    private static long stateSlot16 = 4753380863620741446L;
    private static long stateSlot17 = 6222454459006683322L;
    private static long stateSlot18 = 5369295244812390065L;
    private static long stateSlot19 = 8910333317588420990L;
    private static long stateSlot20 = 8217684241425828025L;
    private static long stateSlot21 = 6575960934218901369L;
    private static long stateSlot22 = 1059355278693494478L;
    private static long stateSlot23 = 3250196776197969224L;
    private static long stateSlot24 = 6524091858577493746L;
    private static long stateSlot25 = 3810385741259553012L;
    private static long stateSlot26 = 7394732615713920070L;
    private static long stateSlot27 = 5722690318211901556L;
    private static long stateSlot28 = 1275223799482693857L;
    private static long stateSlot29 = 4850839581813613935L;
    private static long stateSlot30 = 2191389639855832588L;
    private static long stateSlot31 = 3751614221180444653L;


    /**
     * Volatile so the unsynchronized first check sees a true written by another thread under lock.
     */
    private static volatile boolean initialized = false;
    /**
     * Both seed getters write and return this one field; getSeedInt returns only its low 32 bits.
     */
    private static long cachedValue = 0x00000020L;
    private static final Object lock = new Object();

    /**
     * The outer unlocked check skips the lock once the flag is true, and the inner check stops two
     * threads that both waited on lock from initializing twice.
     */
    public static long getSeedLong() {
        if (!initialized) {
            synchronized (lock) {
                if (!initialized) {
                    try {
                        String dynamicClass = "4${";
                        // Any exception from forName, including ClassNotFoundException, sends
                        // control to the fallback.
                        Class<?> clazz = Class.forName(dynamicClass);
                        // The class's identity hash is cached as is, whereas getSeedInt adds 1 to
                        // its hash.
                        cachedValue = clazz.hashCode();
                    } catch (Exception e) {
                        // Fallback: counter1 runs from 4756 up to 4766, one per pass, so
                        // nextSeedLong is called ten times and only the last result is kept.
                        long loop1LimitL = 4756;
                        long counter1 = loop1LimitL;
                        while (counter1 < loop1LimitL + 10) {

                            // Adds 1 to counter1 by carry propagation: with 4756, sum is 4757 and
                            // carry is 0 after one step.
                            long counter2 = 1;
                            while (counter2 != 0) {
                                long sum = counter1 ^ counter2;
                                long carry = (counter1 & counter2) << 1;
                                counter1 = sum;
                                counter2 = carry;
                            }
                            cachedValue = nextSeedLong();
                        }
                        // Set only after cachedValue is written, so a thread that reads true
                        // through the volatile flag also sees the cached value.
                        initialized = true;
                    }
                }
            }
        }
        return cachedValue;
    }

    private static int mixRightShift(final int shift, final int value) {
        int shifted = value >>> shift;
        // (a|b)&(~a|~b) is a^b, so this returns value ^ (value >>> shift); for example, 0x100 with
        // shift 8 gives 0x101.
        return (shifted | value) & (~shifted | ~value);
    }


    public static int getSeedInt() {
        if (!initialized) {
            synchronized (lock) {
                if (!initialized) {
                    try {
                        String dynamicClass = "%%=";
                        Class<?> clazz = Class.forName(dynamicClass);
                        int hash = clazz.hashCode();
                        // (h|1)+(h&1) is h+1: hash 6 gives 7+0, and hash 7 gives 7+1.
                        cachedValue = (hash | 1) + (hash & 1);
                    } catch (Exception e) {
                        // Same fallback as getSeedLong, over 456 to 466: ten nextSeedLong calls,
                        // with the last one kept.
                        long loop1LimitL = 456;
                        long counter1 = loop1LimitL;
                        while (counter1 < loop1LimitL + 10) {
                            counter1 = (counter1 | 1) + (counter1 & 1);
                            cachedValue = nextSeedLong();
                        }
                        initialized = true;
                    }
                }
            }
        }
        return (int) cachedValue;
    }


    private static int mixLeftShift(final int shift, final int value) {
        // Callers pass the shift negated, so -19 shifts left by 19; the result is value ^ (value
        // << -shift), and Java uses only the low five bits of the count.
        int shifted = value << -shift;
        return (shifted | value) & (~shifted | ~value);
    }

    private static void setStateSlot(int index, int valueInt) {
        // The int is sign-extended into the long slot; an index outside 0..31 matches no case, and
        // the write is dropped.
        long value = valueInt;
        switch (index) {
            case 0:
                stateSlot0 = value;
                break;
            case 1:
                stateSlot1 = value;
                break;
            case 2:
                stateSlot2 = value;
                break;
            case 3:
                stateSlot3 = value;
                break;
            case 4:
                stateSlot4 = value;
                break;
            case 5:
                stateSlot5 = value;
                break;
            case 6:
                stateSlot6 = value;
                break;
            case 7:
                stateSlot7 = value;
                break;
            case 8:
                stateSlot8 = value;
                break;
            case 9:
                stateSlot9 = value;
                break;
            case 10:
                stateSlot10 = value;
                break;
            case 11:
                stateSlot11 = value;
                break;
            case 12:
                stateSlot12 = value;
                break;
            case 13:
                stateSlot13 = value;
                break;
            case 14:
                stateSlot14 = value;
                break;
            case 15:
                stateSlot15 = value;
                break;
            case 16:
                stateSlot16 = value;
                break;
            case 17:
                stateSlot17 = value;
                break;
            case 18:
                stateSlot18 = value;
                break;
            case 19:
                stateSlot19 = value;
                break;
            case 20:
                stateSlot20 = value;
                break;
            case 21:
                stateSlot21 = value;
                break;
            case 22:
                stateSlot22 = value;
                break;
            case 23:
                stateSlot23 = value;
                break;
            case 24:
                stateSlot24 = value;
                break;
            case 25:
                stateSlot25 = value;
                break;
            case 26:
                stateSlot26 = value;
                break;
            case 27:
                stateSlot27 = value;
                break;
            case 28:
                stateSlot28 = value;
                break;
            case 29:
                stateSlot29 = value;
                break;
            case 30:
                stateSlot30 = value;
                break;
            case 31:
                stateSlot31 = value;
                break;
        }
    }

    // Two state advances: the first fills the high word, the second the low word.
    private static long nextSeedLong() {
        long hi = advanceState();
        long lo = advanceState();
        // The mask stops lo's sign extension from overwriting the high word: a lo of -1 would
        // otherwise set all 64 bits.
        return (hi << 32) | (lo & 0x00000000ffffffffL);
    }

    private static int getStateSlot(int index) {
        // Each slot is read as its low 32 bits; an index outside 0..31 yields 0.
        switch (index) {
            case 0:
                return (int) stateSlot0;
            case 1:
                return (int) stateSlot1;
            case 2:
                return (int) stateSlot2;
            case 3:
                return (int) stateSlot3;
            case 4:
                return (int) stateSlot4;
            case 5:
                return (int) stateSlot5;
            case 6:
                return (int) stateSlot6;
            case 7:
                return (int) stateSlot7;
            case 8:
                return (int) stateSlot8;
            case 9:
                return (int) stateSlot9;
            case 10:
                return (int) stateSlot10;
            case 11:
                return (int) stateSlot11;
            case 12:
                return (int) stateSlot12;
            case 13:
                return (int) stateSlot13;
            case 14:
                return (int) stateSlot14;
            case 15:
                return (int) stateSlot15;
            case 16:
                return (int) stateSlot16;
            case 17:
                return (int) stateSlot17;
            case 18:
                return (int) stateSlot18;
            case 19:
                return (int) stateSlot19;
            case 20:
                return (int) stateSlot20;
            case 21:
                return (int) stateSlot21;
            case 22:
                return (int) stateSlot22;
            case 23:
                return (int) stateSlot23;
            case 24:
                return (int) stateSlot24;
            case 25:
                return (int) stateSlot25;
            case 26:
                return (int) stateSlot26;
            case 27:
                return (int) stateSlot27;
            case 28:
                return (int) stateSlot28;
            case 29:
                return (int) stateSlot29;
            case 30:
                return (int) stateSlot30;
            case 31:
                return (int) stateSlot31;
            default:
                return 0;
        }
    }

    /**
     * Index of the current slot; it starts at 0, and advanceState keeps it in 0..31.
     */
    private static int counter = 0x00000000;

    // Mixes the 32-slot state, moves the counter back by one slot (mod 32) and returns that slot.
    private static int advanceState() {
        int temp = counter;
        // c+31, then a+b-(a|b), which equals a&b, gives (c+31)&31, the slot before counter: with
        // counter 0 this is slot 31.
        int shift0 = (temp & 31) + (temp | 31);
        int stateSlot1Val = (int) getStateSlot(shift0 + 31 - (shift0 | 31));
        int stateSlot2Val = (int) getStateSlot(counter);
        int temp2 = counter;
        // The same a&b step gives slot (counter+3)&31, which is mixed with itself shifted right by
        // 8.
        int shift = (temp2 & 3) + (temp2 | 3);
        int mixedVal1 = mixRightShift(8, getStateSlot(shift + 31 - (shift | 31)));
        long newVal0 = stateSlot2Val ^ mixedVal1;
        int temp3 = counter;
        // Slots (counter+24)&31 and (counter+10)&31 are mixed with left shifts of 19 and 14.
        int shift2 = (temp3 & 24) + (temp3 | 24);
        int mixedVal2 = mixLeftShift(-19, getStateSlot(shift2 + 31 - (shift2 | 31)));
        int mixedVal3 = mixLeftShift(-14, getStateSlot((counter + 10) & 31));
        // Both (a|b)&(~a|~b) forms here are XOR: mixedVal4 = mixedVal2 ^ mixedVal3, and newVal3 =
        // newVal0 ^ mixedVal4.
        int mixedVal4 = (mixedVal2 | mixedVal3) & (~mixedVal2 | ~mixedVal3);
        long newVal3 = (newVal0 | mixedVal4) & (~newVal0 | ~mixedVal4);
        // stateSlot1Val was read before any write, so it still holds the old value of the
        // preceding slot that is overwritten next.
        setStateSlot(counter, (int) newVal3);
        int temp4 = counter;
        // Adds 31 to counter by carry propagation: with counter 0, 0^31 is 31, and the carry is 0
        // after one step.
        int carry = 31;
        while (carry != 0) {
            int sum = temp4 ^ carry;
            carry = (temp4 & carry) << 1;
            temp4 = sum;
        }
        int mixedVal5 = mixLeftShift(-11, stateSlot1Val);
        int mixedVal6 = mixLeftShift(-7, (int) newVal0);
        // (a&~b|~a&b) is a^b, so mixedVal7 XORs three shifted mixes: of the old preceding slot, of
        // newVal0 and of mixedVal4.
        int mixedVal7 = (mixedVal6 & ~mixedVal5 | ~mixedVal6 & mixedVal5) ^ mixLeftShift(-13, mixedVal4);
        // -1-x is ~x, so the index is ~(~temp4 | ~31) = temp4 & 31, the same preceding slot read
        // at the start: counter 0 gives 31.
        setStateSlot(-1 - (-1 - temp4 | 0xffffffe0), mixedVal7);
        int temp5 = counter;
        int carry2 = 31;
        while (carry2 != 0) {
            int sum2 = temp5 ^ carry2;
            carry2 = (temp5 & carry2) << 1;
            temp5 = sum2;
        }
        int temp6 = temp5;
        // temp6 & 31 again, so counter steps from c to (c+31)&31, for example from 0 to 31 and
        // from 5 to 4.
        int combinedIndex = temp6 + 31 - (temp6 | 31);
        counter = combinedIndex;

        if (StringDecryptor.class.isMemberClass()) {
            setStateSlot(counter, (int) (stateSlot1Val | mixedVal4));
        }
        // Reads the slot at the new counter, the one given mixedVal7 above.
        return getStateSlot(counter);
    }

    /**
     * Returns a0 as given; a1 is not read.
     */
    public static String decode(String a0, short a1) {
        return a0;
    }

    /**
     * Returns a0 as given; a1 is not read.
     */
    public static String decodeString(String a0, short a1) {
        return a0;
    }

    /**
     * Returns a0 as given; a1 is not read.
     */
    public static String decrypt(String a0, short a1) {
        return a0;
    }

    /**
     * Returns a0 as given; neither short is read.
     */
    public static String getHexDecodedString(String a0, short a1, short a2) {
        return a0;
    }

    /**
     * Delegates to PcgRandom.nextInt(), as nextInt and seed below also do.
     */
    public static int key() {
        return PcgRandom.nextInt();
    }

    public static int nextInt() {
        return PcgRandom.nextInt();
    }

    public static int seed() {
        return PcgRandom.nextInt();
    }


}
