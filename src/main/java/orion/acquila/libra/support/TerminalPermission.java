package orion.acquila.libra.support;

/* A permission row: the permission's key (TerminalPermissionType's name) and whether it is granted;
   NamedFlagInsertAdapter writes it. */
public class TerminalPermission extends NamedFlagEntity {
    public int count;

    public TerminalPermission(String key, Boolean isParsed) {
        this.name = key;
        this.enabled = isParsed;
    }

    public TerminalPermission() {
    }

    public String getKey() {
        return name;
    }

    public Boolean getIsParsed() {
        return enabled;
    }
}
