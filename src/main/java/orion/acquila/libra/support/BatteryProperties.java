package orion.acquila.libra.support;

import android.os.BatteryManager;

public final class BatteryProperties {
    public static long getLongProperty2(BatteryManager param1BatteryManager, int param1Int) {
       return (long)dispatchLongProperty(97251, new Object[] {param1BatteryManager, Integer.valueOf(param1Int) });
    }
    public static Object dispatchLongProperty(int paramInt, Object... paramVarArgs) {
        Object object;
        switch (paramInt % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
            case 2:
                object = paramVarArgs[0];
                return Long.valueOf(((BatteryManager)object).getLongProperty(((Integer)paramVarArgs[1]).intValue()));
        }
        return null;
    }
}
