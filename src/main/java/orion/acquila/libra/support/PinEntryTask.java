package orion.acquila.libra.support;

/* Posted by TerminalRegistrar while the PIN session is not initialised: requests the terminal configuration. */
public class PinEntryTask implements Runnable {
    final TerminalRegistrar owner;

    public PinEntryTask(TerminalRegistrar owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TerminalRegistrar.requestTerminalConfig(owner);
    }
}
