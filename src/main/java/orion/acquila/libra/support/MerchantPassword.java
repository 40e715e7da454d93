package orion.acquila.libra.support;

public class MerchantPassword {

    private String password;

    private Object handle(final int id, final Object... args) {
        int op = id % (PcgRandom.nextInt() ^ 0xeaea77f8);
        switch (op) {
            case 1:
                return password;
            case 2:
                password = (String) args[0];
                return null;
        }
        return null;
    }

    public String getPassword() {
        return (String) handle(64013);
    }

    public Object dispatch(final int id, final Object... args) {
        return handle(id, args);
    }

    public void setPassword(String password) {
        handle(1233, password);
    }
}
