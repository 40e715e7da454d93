package orion.acquila.libra.support;

import retrofit2.Call;

/* The host calls under the name TerminalRegistrar uses: ApiFacade's. */
public class Controller extends ApiFacade {

    public static Call<SecureDeviceConfig> createRegisterCall(EncryptedRequest registerRequest) {
        return createRegisterJlCall(registerRequest);
    }
}
