package orion.acquila.libra.support;

import android.util.Log;

import com.pelriren.softpos.utils.InternalErrorCodes;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class LogCallback implements Callback<ResponseBody> {
    final HostGateway owner;
    final ResultListener2 callback;

    LogCallback(HostGateway reversalService, ResultListener2 responseHandler) {
        this.owner = reversalService;
        this.callback = responseHandler;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            this.callback.onSuccess(null);
        } else {
            ErrorResponse errorResponse = ResponseErrorParser.parseError(response);
            ArrayList items = new ArrayList();
            this.callback.onFailure(errorResponse.getErrorSubCode(), errorResponse.getErrorCode(), errorResponse.getMessage());
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (!call.isCanceled()) {
            Log.e(this.getClass().getSimpleName(), t.getLocalizedMessage());
        }
        this.callback.onError(InternalErrorCodes.E101, t.getLocalizedMessage());

    }

}
