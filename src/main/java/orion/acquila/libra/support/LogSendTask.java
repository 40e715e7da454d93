package orion.acquila.libra.support;

import com.pelriren.softpos.model.request.LogEventRequest;
import java.util.List;

/* State that the SoftPOS support code reads and writes. */
public class LogSendTask implements Runnable {
    public LogSendTask(HostGateway a0, List<LogEventRequest> a1, ResultListener2 a2) {
    }

    public LogSendTask() {
    }

    public void run() {
    }
}
