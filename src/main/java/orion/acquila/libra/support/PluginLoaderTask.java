package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class PluginLoaderTask {
    public PluginLoaderTask(TerminalRegistrar a0) {
    }

    public PluginLoaderTask() {
    }
}
