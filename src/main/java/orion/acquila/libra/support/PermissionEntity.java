package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class PermissionEntity {
    public PermissionEntity(String a0, Boolean a1) {
    }

    public PermissionEntity() {
    }
}
