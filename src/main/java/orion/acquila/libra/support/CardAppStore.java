package orion.acquila.libra.support;

import com.pelriren.softpos.db.SoftPosDatabase;
import com.pelriren.softpos.model.entity.CardAppInfo;
import java.util.ArrayList;
import java.util.List;

/* State that the SoftPOS support code reads and writes. */
public class CardAppStore {
    public static CardAppStore getInstance() {
        return new CardAppStore();
    }

    /* The stored card applications of a transaction type (tag 9C). */
    public List<CardAppInfo> getApps(String trnxType) {
        List<CardAppInfo> apps = new ArrayList<>();
        for (CardAppInfo info : SoftPosDatabase.getInstance(AppContextHolder.appContext).getSoftPosDao().getAllCardApps()) {
            if (trnxType.equals(info.getTrnxType())) {
                apps.add(info);
            }
        }
        return apps;
    }

    public boolean isAutoRestart() {
        return false;
    }
}
