package orion.acquila.libra.support;

/* Callback of the SoftPOS service. */
public class DeviceSaveFailureListener implements OnFailureListener {


}
