package orion.acquila.libra.support;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class ResponseConverterFactory extends Converter.Factory {

    public static ResponseConverterFactory getInstance() {
        return (ResponseConverterFactory) createInstance(102175);
    }

    public static Object createInstance(int op, Object... args) {
        int stage = op % (PcgRandom.nextInt() ^ 0xeaea77f8);
        switch (stage) {
            case 2: {
                return new ResponseConverterFactory();

            }
            default:
                return null;
        }
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return (Converter) buildResponseConverter(32009, type, annotations, retrofit);
    }

    private Object buildResponseConverter(int op, Object... args) {
        int stage = op % (PcgRandom.nextInt() ^ 0xeaea77f8);
        switch (stage) {
            case 3: {
                Type type = (Type) args[0];
                Annotation[] annotations = (Annotation[]) args[1];
                Retrofit retrofit = (Retrofit) args[2];
                Converter<ResponseBody, ?> delegate =
                        retrofit.nextResponseBodyConverter(this, type, annotations);
                return new ResponseBodyConverter(this, delegate);

            }
            default:
                return null;
        }
    }

    public Object dispatch(int op, Object... args) {
        return buildResponseConverter(op, args);
    }


}
