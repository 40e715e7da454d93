package orion.acquila.libra.support;

/* Posted by ResultRelay: hands the position check's result on. */
public class ResultNotifier implements Runnable {
    final ResultRelay owner;
    final Object result;

    public ResultNotifier(ResultRelay owner, Object result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        ResultRelay.relayResult(owner, result);
    }
}
