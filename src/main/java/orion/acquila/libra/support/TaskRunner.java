/*
 * Runnable built in one of two modes. With an initializer and a listener, run calls _dispatch,
 * which calls InitializeHandler.runInitialization when the key reduces to 995. With a
 * CallbackBridge, run calls cancelTask, which calls CallbackBridge.cancel when its selector
 * reduces to 995. The mode is decided only by whether task is null, so each constructor sets the
 * other mode's fields to null. The static start method separately builds a class name and a member
 * name from code points and passes both to CertificateInstaller.invokeByName.
 */
package orion.acquila.libra.support;

public final class TaskRunner implements Runnable
{
    public final InitializeHandler initializer;
    
    public final InitializeListener2 listener;
    
    /* Routes a call by its key modulo the runtime dispatch constant. */
    private Object _dispatch (int cmd, Object ... args)
    {
        // The divisor here comes from KeySource, while cancelTask uses MersenneRandom, so the two
        // branches depend on different sources.
        switch (cmd % (KeySource.getMagicNumber () ^ 0xeaea77f8))
        {
            case 995:
                InitializeHandler.runInitialization (initializer, listener);
                break;
        }//end switch cmd
        return null;
    }//end method _dispatch
    
    public Object invoke (int key, Object ... args)
    {
        return _dispatch (key, args);
    }//end method invoke
    
    @Override
    public final void run ()
    {
        // A runner made for a callback bridge cancels its task; one made for an initializer runs it.
        if (task != null) {
            // Passed only when a bridge is present, so cancel never receives a null task on this
            // path.
            cancelTask(3457);
        } else {
            _dispatch (67469);
        }
    }//end method run
    
    public TaskRunner (InitializeHandler initializer, InitializeListener2 listener)
    {
        this.initializer = initializer;
        this.listener = listener;
        // Every constructor must assign all three final fields, and that is why the unused mode's
        // fields are set to null explicitly.
        this.task = null;
    }//end method TaskRunner

    public final CallbackBridge task;

    public TaskRunner(CallbackBridge task) {

        this.task = task;
        this.initializer = null;
        this.listener = null;
    }

    public static void start() {
        int seed = SeededRandom.getSeedInt();
        int mixed = (~seed | 0xd4027ea5) & (0x2bfd815a | seed);
        int keySeed = LcgRandom.nextInt();
        // Both bit expressions here are XORs: mixed is seed XOR 0xd4027ea5, inverted bit for bit,
        // and key is mixed XOR keySeed.
        short key = (short) (mixed & ~keySeed | ~mixed & keySeed);
        int[] targetCodePoints = new int[25];
        CodePointReader targetReader = new CodePointReader("");
        int targetIndex = 0;
        while (true) {
            boolean hasNext = targetReader.hasNext();
            int increment = 1;
            if (!hasNext) {
                break;
            }
            int codePoint = targetReader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            // (~i & key | ~key & i) is index XOR key, so each point is its value plus (index XOR
            // key). The array holds at most 25 points.
            targetCodePoints[targetIndex] = mapper.fromValue((~targetIndex & key | ~key & targetIndex) + mapper.toValue(codePoint));
            // The carry loop adds 1 to the index; for example, 3 steps through 2 and 0 and ends at
            // 4.
            while (increment != 0) {
                int partial = targetIndex ^ increment;
                increment = (targetIndex & increment) << 1;
                targetIndex = partial;
            }
        }
        String targetName = new String(targetCodePoints, 0, targetIndex);
        int offsetSeed = MersenneRandom.nextInt();
        short offset = (short) (~offsetSeed & 0x61a3 | ~0x61a3 & offsetSeed);
        int shiftSeed = MersenneRandom.nextInt();
        short shift = (short) (~shiftSeed & 0x1872 | ~0x1872 & shiftSeed);
        int[] memberCodePoints = new int[2];
        CodePointReader memberReader = new CodePointReader("");
        int memberIndex = 0;
        while (memberReader.hasNext()) {
            int codePoint = memberReader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            int value = mapper.toValue(codePoint);
            int sum = offset;
            int carry = memberIndex;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            // The carry loop above made sum equal to offset plus the index, so each member point
            // is value - offset - index - shift. The array holds 2 points.
            memberCodePoints[memberIndex] = mapper.fromValue(value - sum - shift);
            int increment = 1;
            while (increment != 0) {
                int partial = memberIndex ^ increment;
                increment = (memberIndex & increment) << 1;
                memberIndex = partial;
            }
        }
        // Any effect of the two built names depends entirely on invokeByName.
        CertificateInstaller.invokeByName(targetName, new String(memberCodePoints, 0, memberIndex));
    }

    private Object cancelTask(int selector, Object... params) {
        // Any remainder other than 995 does nothing and returns null.
        if (selector % (MersenneRandom.nextInt() ^ 0xeaea77f8) != 995) {
            return null;
        }
        // dispatch can reach this line on a runner built with an initializer, and then task is
        // null.
        CallbackBridge.cancel(task);
        return null;
    }

    public Object dispatch(int selector, Object... params) {
        return cancelTask(selector, params);
    }
}//end class TaskRunner
