package orion.acquila.libra.support;

import java.util.ArrayList;
import java.util.List;

/* A log level or event type read from its name: one instance a name, with its bit in the permission mask. */
public class VersionParser {
    private static final List<String> names = new ArrayList<>();
    private static final List<VersionParser> levels = new ArrayList<>();
    private final int mask;

    private VersionParser(int mask) {
        this.mask = mask;
    }

    public static synchronized VersionParser parse(String name) {
        if (name == null) {
            return null;
        }
        int index = names.indexOf(name);
        if (index < 0) {
            names.add(name);
            levels.add(new VersionParser(1 << (levels.size() % 32)));
            index = levels.size() - 1;
        }
        return levels.get(index);
    }

    public int getMask() {
        return mask;
    }
}
