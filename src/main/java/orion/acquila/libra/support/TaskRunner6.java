package orion.acquila.libra.support;

public class TaskRunner6 implements Runnable {
    final PinSessionManager owner;

    TaskRunner6(final PinSessionManager owner) {
        this.owner = owner;
    }

    public static NamedBlob parseBlob(byte[] data) {
        return (NamedBlob) triageBlob(97251, data);
    }

    public static Object triageBlob(int id, Object... args) {
        switch (id % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
            case 2: {
                byte[] data = (byte[]) args[0];

                NamedBlob blob = new NamedBlob();
                blob.setName(null);
                blob.setNameLength(0);
                blob.setContent(null);
                blob.setContentLength(0);
                short nameLengthIndex = 1;
                if (data[0] == 0) return blob;

                // layout: flag, name length, name, two length bytes, content
                int offset = (short) ((nameLengthIndex & 1) + (nameLengthIndex | 1));
                blob.setNameLength(data[nameLengthIndex]);
                byte[] temp = new byte[blob.getNameLength()];
                DatabaseClearTask2.copyBytes(temp, data, offset, blob.getNameLength());
                blob.setName(temp);
                int carry = blob.getNameLength();
                while (carry != 0) {
                    int sum = offset ^ carry;
                    carry = (offset & carry) << 1;
                    offset = sum;
                }
                int position = (short) offset;
                byte lengthByte = data[position];
                int next = position;
                carry = 1;
                while (carry != 0) {
                    int sum = next ^ carry;
                    carry = (carry & next) << 1;
                    next = sum;
                }
                blob.setContentLength(ReflectiveMethodRunner.orBytes(lengthByte, data[next]));
                if (blob.getContentLength() > 0) {
                    int step = 2;
                    while (step != 0) {
                        int sum = position ^ step;
                        step = (position & step) << 1;
                        position = sum;
                    }
                    byte[] cont = new byte[blob.getContentLength()];
                    DatabaseClearTask2.copyBytes(cont, data, (short) position, blob.getContentLength());
                    blob.setContent(cont);
                }
                return blob;
            }
        }
        return null;
    }

    private Object handleCall(int id, Object... args) {
        switch (id % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
            case 995: {
                PinSessionManager.resetState(owner);
                return null;
            }
            default: return null;
        }
    }

    public Object dispatch(int id, Object... args) {
        return handleCall(id, args);
    }

    @Override
    public void run() {
        handleCall(15767);
    }


}
