/*
 * Runnable that sleeps an initial randomized delay, then calls owner.execute and sleeps a
 * randomized interval in a loop. The loop stops once owner.running reads true, and execute runs at
 * least once. Each delay is owner.randomDelay(...) times a unit derived from
 * KeySeed.getSeedLong().
 */
package orion.acquila.libra.support;

public class PollingTask implements Runnable {
    final BackgroundWorker owner;
    private final int initialDelay;
    private final int interval;

    public PollingTask(BackgroundWorker owner, int initialDelay, int interval) {
        this.owner = owner;
        this.initialDelay = initialDelay;
        this.interval = interval;
    }

    @Override
    public void run() {
        long seed = KeySeed.getSeedLong();
        long unit = ~seed & 0xa378ca2d40244dcL | 0xf5c8735d2bfdbb23L & seed;
        try {
            Thread.sleep(owner.randomDelay(initialDelay) * unit);
        } catch (Throwable ignored) {}

        do {
            owner.execute();
            try {
                Thread.sleep(owner.randomDelay(interval) * unit);
            } catch (Throwable ignored) {}
        } while (!((BackgroundWorker)owner).running.get());
    }
}
