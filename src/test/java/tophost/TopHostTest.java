package tophost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bellera.app.top.business.webservice.ApiInterface;
import com.bellera.app.top.uilayer.sdk.CheckRegister;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Register and parameter download: the library's Retrofit service (ApiInterface) against the
 * host stand-in over https, pointed there and trusted by the settings alone. (The base URL is formed
 * here as NetworkCall forms it from ApiPath's domain.)
 */
@RunWith(RobolectricTestRunner.class)
public class TopHostTest {
    private static Process host;
    private static String domain;
    private static String switchPort;

    @BeforeClass
    public static void start() throws Exception {
        // its own JVM, as `exec:java@tophost` starts it (Robolectric's Conscrypt can't serve TLS in this one)
        host = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), "tophost.TopHost", "0").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(host.getInputStream(), StandardCharsets.UTF_8)).readLine();
        Matcher m = Pattern.compile("https://([^/]+)/ \\(switch on 127.0.0.1:(\\d+)\\)").matcher(String.valueOf(line));
        assertTrue(line, m.find());
        domain = m.group(1);
        switchPort = m.group(2);
        System.setProperty("bellera.hostDomain", domain);
        System.setProperty("javax.net.ssl.trustStore", "stubs/tophost/tophost.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "tophost");
    }

    @AfterClass
    public static void stop() {
        host.destroy();
        for (String key : new String[] {"bellera.hostDomain", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword"}) {
            System.clearProperty(key);
        }
    }

    private static ApiInterface api() {
        return new Retrofit.Builder()
                .baseUrl("https://" + System.getProperty("bellera.hostDomain") + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiInterface.class);
    }

    @Test
    public void registerThenDownloadParameters() throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        Response<okhttp3.ResponseBody> refused = api().registerDevice("v2/register-create-validate", headers,
                new CheckRegister("100000000001", "WRONG", "dev-1")).execute();
        assertEquals(400, refused.code());
        assertTrue(new JSONObject(refused.errorBody().string()).has("error"));

        Response<okhttp3.ResponseBody> registered = api().registerDevice("v2/register-create-validate", headers,
                new CheckRegister("100000000001", "MK1000000001", "dev-1")).execute();
        assertTrue(registered.isSuccessful());
        assertFalse(new JSONObject(registered.body().string()).optString("ecomAuthToken").isEmpty());

        // the request SplashManager.getParamRequest forms
        JSONObject request = new JSONObject().put("serialNumber", "SN1").put("manufacturerId", "1")
                .put("deviceModelId", "1").put("buildNumber", 105).put("tpn", "100000000001");
        Response<okhttp3.ResponseBody> params = api().getParamApi("v2/value-json", headers,
                RequestBody.create(MediaType.parse("application/json"), request.toString())).execute();
        assertTrue(params.isSuccessful());
        // read as SplashManager reads it: data.templateValueJson, then BLParam's sections
        JSONObject template = new JSONObject(new JSONObject(params.body().string()).get("data").toString())
                .getJSONObject("templateValueJson");
        assertEquals("Loopback Cafe", template.getJSONObject("RECEIPT").optString("h1"));
        JSONObject hostConfig = template.getJSONObject("HOST_CONFIG");
        assertEquals(domain, hostConfig.optString("STEAM_URL"));
        assertEquals(switchPort, hostConfig.optString("TXN_PORT"));

        Response<okhttp3.ResponseBody> unknown = api().getParamApi("v2/value-json", headers,
                RequestBody.create(MediaType.parse("application/json"), request.put("tpn", "999").toString())).execute();
        assertEquals(404, unknown.code());
    }
}
