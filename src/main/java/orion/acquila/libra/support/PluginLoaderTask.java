package orion.acquila.libra.support;

/* Posted by TerminalRegistrar while the PIN session is not initialised: fetches the acquirer configuration. */
public class PluginLoaderTask implements Runnable {
    final TerminalRegistrar owner;

    public PluginLoaderTask(TerminalRegistrar owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TerminalRegistrar.fetchAcquirerConfig(owner);
    }
}
