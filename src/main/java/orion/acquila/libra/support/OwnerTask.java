package orion.acquila.libra.support;

public class OwnerTask implements Runnable {
    final TransactionManager2 owner;

    OwnerTask(TransactionManager2 transactionManager2) {
        owner = transactionManager2;
    }

    public static boolean matchesFrame(byte[] data, int startIndex) {
        return (data[startIndex + 3] & 0x9f) == 0x90
                && (data[startIndex] & 0x1f) == (SeedSource.randomInt() ^ 0xaa20dd43);
    }


    private Object handle(final int i, final Object... objects) {
        //OwnerTask
        switch (i % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 995:
                TransactionManager2.access$61400(owner);
        }

        return null;
    }

    public Object dispatch(final int i, final Object... objects) {
        return handle(i, objects);
    }

    @Override
    public void run() {
        handle(2226);
    }


}
