package orion.acquila.libra.support;

import static org.junit.Assert.assertEquals;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// A card range of the terminal parameters, read as the parameters call's Moshi converter reads it.
@RunWith(RobolectricTestRunner.class)
public class CardRangeConfigTest {
    @Test
    public void rangeKeepsBothBounds() throws Exception {
        JsonAdapter<CardRangeConfig> adapter = new Moshi.Builder().build().adapter(CardRangeConfig.class);
        String json = "{\"BINHigh\":\"499999\",\"BINLow\":\"400000\",\"KernelId\":\"2\",\"PANLength\":\"16\"}";

        assertEquals(json, adapter.toJson(adapter.fromJson(json)));
    }
}
