package deckard.hardware;

/** Stand-in for the commerce SDK maker's platform layer (deckard), which no registry serves: the members this project calls, backed by Android. */
public class Connection {
    private final String port;

    public Connection(String port) {
        this.port = port;
    }

    public String getPort() {
        return port;
    }
}
