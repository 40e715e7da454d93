package orion.acquila.libra.support;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/* State that the SoftPOS support code reads and writes. */
public class RegisterUnregister implements Callback<SecureDeviceConfig> {
    public RegisterUnregister(HostGateway a0, ResultListener2 a1, String a2, String a3) {
    }

    public RegisterUnregister() {
    }

    public void onFailure(Call<SecureDeviceConfig> a0, Throwable a1) {
    }

    public void onResponse(Call<SecureDeviceConfig> a0, Response<SecureDeviceConfig> a1) {
    }
}
