package orion.acquila.libra.support;

/* The permission row that ParameterResponseTask builds from the host's answer. */
public class PermissionEntity extends TerminalPermission {
    public PermissionEntity(String name, Boolean enabled) {
        super(name, enabled);
    }
}
