package orion.acquila.libra.support;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

/** Reads annotations through reflection for the packet code, which casts the result to the type it asked for. */
public final class AnnotationProxies {

    private AnnotationProxies() {
    }

    /** The field's annotation of the given type, or null when the field has none. */
    public static Object fieldAnnotation(Field field, Class<? extends Annotation> type) {
        return field.getAnnotation(type);
    }
}
