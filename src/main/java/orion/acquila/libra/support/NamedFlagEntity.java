package orion.acquila.libra.support;

/* A named on/off row as NamedFlagInsertAdapter writes it (id, name, enabled). */
public class NamedFlagEntity {
    public int id;
    public String name;
    public Boolean enabled;
}
