package orion.acquila.libra.support;

/* The digest a stored host certificate is checked against (as HostGateway checks its own). */
public class HostSession {
    public static HostSession access$52000(int a0) {
        return new HostSession();
    }

    public byte[] transform(byte[] a0, boolean a1) {
        return new HashEngine().digest(a0, a1, false);
    }
}
