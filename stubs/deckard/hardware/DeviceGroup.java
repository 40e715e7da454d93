package deckard.hardware;

/** Stand-in for the commerce SDK maker's platform layer (deckard), which no registry serves: the members this project calls, backed by Android. */
public class DeviceGroup {
    private final int id;

    public DeviceGroup(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
