package orion.acquila.libra.support;

/* The host environment a terminal is registered in, by the code the host sends. */
public enum EnvironmentType {
    DEFAULT(0),
    PRIMARY(1),
    SECONDARY(2);

    private final int code;

    EnvironmentType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static EnvironmentType fromCode(int code) {
        for (EnvironmentType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return DEFAULT;
    }

    public static EnvironmentType fromValue(int value) {
        return fromCode(value);
    }
}
