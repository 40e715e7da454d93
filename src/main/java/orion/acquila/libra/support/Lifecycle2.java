/*
 * Static float and int hooks, of which only adjustRatio has a body; it reads the shared
 * Defaults.ratio, and when that is zero sets GlobalState2.activeCount and passes the ratio on to
 * ClearDatabaseTask2.wrapNegative.
 */
package orion.acquila.libra.support;

public class Lifecycle2 {
	public static void adjustRatio(float newRatio) {
		float ratio = Defaults.ratio;
		double angle = ratio;
		long seed = StringDecryptor.getSeedLong();
		if (Math.cos(angle) < Double.longBitsToDouble(~seed & 0x31e93ad05e34450fL | 0xce16c52fa1cbbaf0L & seed))
			if (Math.min(Defaults.ratio, Defaults.ratio) == 0f) {
				long mixed = ScrambledRandom.nextLong2();
				GlobalState2.activeCount = new Float(Math.cos(angle)
						* Double.longBitsToDouble((~mixed | 0xc6ecbd950d9f10a2L) & (0x3913426af260ef5dL | mixed)))
						.intValue();
				ClearDatabaseTask2.wrapNegative(ratio);
			}
	}

    public static void dispatchEvent(float a0) {
    }

    public static void initialize(float a0) {
    }

    public static void record(float a0) {
    }

    public static void record(int a0) {
    }

    public static void update(float a0) {
    }

    public static void update(int a0) {
    }


}
