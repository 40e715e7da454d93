/*
 * Holds a permission key, a boxed flag and a public id, which are read and written through select
 * using fixed codes reduced by the runtime modulus.
 */
package orion.acquila.libra.support;

public class PermissionEntry {
    /**
     * Not set by the constructor, so it stays 0 unless code assigns it directly.
     */
    public int permissionId;

    public String permissionKey;

    public Boolean permissionValue;

    public PermissionEntry(String permissionKey, Boolean permissionValue) {
        this.permissionKey = permissionKey;
        this.permissionValue = permissionValue;
    }
    private Object select(int i, Object... os) {
        switch (i % (SeedProvider.nextSeed() ^ 0xeaea77f8)) {
            case 1:
                return Integer.valueOf(this.permissionId);
            case 2:
                return this.permissionKey;
            case 3:
                // Unboxing a null permissionValue throws NullPointerException here.
                return Boolean.valueOf(this.permissionValue.booleanValue());
            case 4:
                this.permissionKey = (String) os[0];
                return null;
            case 5:
                // The argument is unboxed, so a null Boolean throws NullPointerException; it is
                // then reboxed into the field.
                this.permissionValue = ((Boolean) os[0]).booleanValue();
                return null;
            default:
                return null;
        }
    }

    public boolean hasPermission() {
        return ((Boolean) select(94790)).booleanValue();
    }

    public String getPermissionKey() {
        return (String) select(113254);
    }

    public void setPermissionValue(boolean permissionValue) {
        select(119412, Boolean.valueOf(permissionValue));
    }

    public int getPermissionId() {
        return ((Integer) select(17235)).intValue();
    }

    public void setPermissionKey(String permissionKey) {
        select(116949, permissionKey);
    }

    public Object dispatch(int i, Object... os) {
        return select(i, os);
    }


}
