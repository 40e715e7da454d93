package orion.acquila.libra.support;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import com.pelriren.softpos.model.entity.CardAppInfo;

/* State that the SoftPOS support code reads and writes. */
public class AppInfoInsertAdapter extends EntityInsertionAdapter<CardAppInfo> {
    public AppInfoInsertAdapter(BufferWriter a0, RoomDatabase a1) {
    }

    public AppInfoInsertAdapter() {
    }

    public void bind(SupportSQLiteStatement a0, CardAppInfo a1) {
    }
}
