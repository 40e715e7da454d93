package orion.acquila.libra.support;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * {@link Converter} that replaces an empty {@link okhttp3.ResponseBody} with a fixed body
 * before passing it to the delegate converter.
 */
class ResponseBodyConverter implements Converter {

    final ResponseConverterFactory factory;
    final Converter delegate;

    ResponseBodyConverter(final ResponseConverterFactory factory, final Converter delegate) {
        this.factory = factory;
        this.delegate = delegate;
    }

    private Object route(int op, Object... args) {
        try {
            switch (op % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
                case 1:
                    return convert((ResponseBody) args[0]);
                case 2: {
                    ResponseBody body = (ResponseBody) args[0];
                    // Read the whole body as a string
                    String bodyString = body.string();
                    if (bodyString.isEmpty()) {
                        short key = (short) (MersenneRandom.nextInt() ^ 0x4215);
                        int[] chars = new int[2];
                        EncodedStringReader reader = new EncodedStringReader("");
                        int length = 0;
                        while (reader.hasNext()) {
                            int codePoint = reader.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            chars[length] = codec.fromValue(codec.toValue(codePoint) - (key + length));
                            length++;
                        }
                        bodyString = new String(chars, 0, length);
                    }
                    // Pass the rebuilt body to the delegate converter
                    return delegate.convert(ResponseBody.create(bodyString, body.contentType()));
                }
                default:
                    return null;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public Object convert(Object value) throws IOException {
        return route(88633, value);
    }

    public Object convert(final ResponseBody body) throws IOException {
        return route(41856, body);
    }

    public Object dispatch(int op, Object... args) {
        return route(op, args);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
