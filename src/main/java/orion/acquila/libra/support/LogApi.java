/*
 * Declares a Retrofit interface with three POST log endpoints, each resolved against the client's
 * base URL and returning the raw response body.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.model.request.BatchLogEvent;
import com.pelriren.softpos.model.request.LogEventRequest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface LogApi {

    /**
     * Only this call sets explicit no-cache and JSON content-type headers; the other two rely on
     * the converter's defaults.
     */
    @Headers({"Cache-Control: no-cache", "Content-Type: application/json; charset=UTF-8"})
    @POST("sec/push-log-batch")
    Call<ResponseBody> logEventRequest(@Body LogEventRequest request);

    @POST("sec/push-log-batch")
    Call<ResponseBody> batchLogEventRequest(@Body BatchLogEvent<LogEventRequest> postModel);

    @POST("init/push-log-batch")
    Call<ResponseBody> logEventRequestInit(@Body EncryptedRequest logEventRequest);

}
