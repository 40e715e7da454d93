package orion.acquila.libra.support;

import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.List;

/* State that the SoftPOS support code reads and writes. */
public class TaskScheduler {
    public static List<Object> pending = new ArrayList<>();
    public static ArrayList<Object> pendingTasks = new ArrayList<>();

    public static void cancelTask(int a0) {
    }

    public static void drainStaleTasks() {
    }

    public static byte[] encode(String a0) {
        return new byte[0];
    }

    public static void prepare() {
    }

    public static byte[] sealMessage(String a0) {
        return new byte[0];
    }
}
