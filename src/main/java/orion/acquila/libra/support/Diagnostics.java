package orion.acquila.libra.support;

public class Diagnostics {

    public static void drainBuffers(int code) {
        int defaultCode = OnlineResponseTypeAdapter.defaultCode;
        int amount = (int) (Defaults.ratio - (GlobalState.index % 10));
        ScreenMetrics2.drain(amount);
    }
}
