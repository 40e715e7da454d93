package backoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The login, the launch code and the sync exchange against the back-office stand-in and its seed file. */
public class BackOfficeTest {
    private static final String EMAIL = "owner@harborcafe.example";
    private static final String PASSWORD = "Harbor#2024";
    private BackOffice office;
    private int code;

    @Before
    public void start() throws Exception {
        office = new BackOffice(0, "stubs/backoffice/seed.json");
        office.start();
    }

    @After
    public void stop() { office.stop(); }

    private JsonObject call(String method, String path, String body, String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(office.baseURL() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (user != null) {
            String pair = user + ":" + password;
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) { os.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        String text = out.toString(StandardCharsets.UTF_8);
        return text.startsWith("{") ? new Gson().fromJson(text, JsonObject.class) : new JsonObject();
    }

    @Test
    public void loginChecksThePasswordAndPointsTheAccountAtTheServer() throws Exception {
        String body = "{\"loginemailid\":\"" + EMAIL + "\",\"loginpassword\":\"" + PASSWORD + "\",\"regCode\":\"\",\"bundleID\":\"b\",\"appType\":\"pos\"}";
        JsonObject ok = call("POST", "/apis/poslogin/", body, null, null);
        assertEquals(1, ok.get("status").getAsInt());
        JsonObject user = ok.getAsJsonObject("userData");
        String host = office.baseURL().replace("http://", "");
        assertEquals("ws://" + host + "/harborcafe", user.get("syncURL").getAsString());
        assertEquals(office.baseURL() + "/index.php/", user.get("posApiURL").getAsString());
        assertTrue(user.get("expDate").getAsDouble() > System.currentTimeMillis());
        assertEquals("loc-harbor-1", user.getAsJsonArray("locationList").get(0).getAsJsonObject().get("locationID").getAsString());

        JsonObject wrong = call("POST", "/apis/poslogin/", body.replace(PASSWORD, "Harbor#2023"), null, null);
        assertEquals(0, wrong.get("status").getAsInt());
        assertEquals("Invalid email or password.", wrong.get("msg").getAsString());
        JsonObject unknown = call("POST", "/sso/ssoAuth.php", body.replace(EMAIL, "nobody@example.com"), null, null);
        assertEquals(0, unknown.get("status").getAsInt());
    }

    @Test
    public void launchCodeIsLookedUpAndAnUnknownOneIsRefusedWith422() throws Exception {
        JsonObject ok = call("POST", "/api/auth/partner-launch/", "{\"code\":\" 482913 \",\"deviceID\":\"d\"}", null, null);
        assertEquals(1, ok.get("status").getAsInt());
        assertEquals("partner-harbor", ok.getAsJsonObject("data").get("partnerID").getAsString());

        call("POST", "/api/auth/partner-launch/", "{\"code\":\"111111\"}", null, null);
        assertEquals(422, code);
    }

    @Test
    public void syncServesTheSeedThenOnlyWhatChangedSinceTheCheckpoint() throws Exception {
        JsonObject all = call("GET", "/harborcafe/_changes?since=0", null, EMAIL, PASSWORD);
        JsonArray results = all.getAsJsonArray("results");
        boolean hasLocation = false;
        for (int i = 0; i < results.size(); i++) {
            hasLocation |= results.get(i).getAsJsonObject().get("id").getAsString().equals("location:loc-harbor-1");
        }
        assertTrue(hasLocation);
        long checkpoint = all.get("last_seq").getAsLong();

        call("POST", "/harborcafe/_bulk_docs", "{\"docs\":[{\"_id\":\"order:o-1\",\"docType\":\"order\",\"orderID\":\"o-1\"},"
                + "{\"_id\":\"employee:emp-3\",\"_deleted\":true}]}", "harborcafe", PASSWORD);
        assertEquals(201, code);
        JsonArray changed = call("GET", "/harborcafe/_changes?since=" + checkpoint, null, EMAIL, PASSWORD).getAsJsonArray("results");
        assertEquals(2, changed.size());
        assertEquals("o-1", changed.get(0).getAsJsonObject().getAsJsonObject("doc").get("orderID").getAsString());
        assertTrue(changed.get(1).getAsJsonObject().get("deleted").getAsBoolean());

        call("GET", "/harborcafe/_changes?since=0", null, EMAIL, "wrong");
        assertEquals(401, code);
    }
}
