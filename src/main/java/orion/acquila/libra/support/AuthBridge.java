package orion.acquila.libra.support;

import com.google.android.gms.tasks.Task;

/* State that the SoftPOS support code reads and writes. */
public class AuthBridge {
    public static void dispatchIdTokenResult(AuthBridge a0, Task a1) {
    }

    public static void dispatchSignInResult(AuthBridge a0, Task a1) {
    }
}
