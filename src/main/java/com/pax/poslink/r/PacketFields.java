/*
 * Helpers for delimited packets: getField extracts one delimited field, checkIndex tests whether
 * an array reaches an index, and setAnnotatedField stores a String into the field whose
 * ExtDataName tag matches a name.
 */
package com.pax.poslink.r;

import com.pax.poslink.internal.model.ExtDataName;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import orion.acquila.libra.support.AnnotationProxies;

public class PacketFields {

    /**
     * Cuts the text after each delimiter until field index is reached, then keeps what precedes
     * the next delimiter. With no delimiter left, the remainder counts only if total is 1 and it
     * is field index. For example, with "|", ("a|b|c", 2, 1) gives "c" and ("a|b", 5, 1) gives "".
     */
    public static String getField(String msg, String delimit, int index, int total) {
        int ps = 0;
        int i = 0;
        String result = msg;
        while ((ps = result.indexOf(delimit)) >= 0) {
            if (i == index) {
                result = result.substring(0, ps);
                break;
            }
            else {
                result = result.substring(ps + delimit.length());
            }
            i++;
        }
        if ((ps < 0) && (total != 1 || index != i)) {
            result = "";
        }

        // The chosen field is further cut at the first "[03]" marker.
        ps = result.indexOf("[03]");
        if (ps >= 0) {
            result = result.substring(0, ps);
        }

        return result;
    }

    /**
     * Returns -1 when i is past the end of args and 0 otherwise; for example, a length of 3 with i
     * = 3 gives -1.
     */
    public static int checkIndex(String[] args, int i) {
        if (args.length <= i) {
            return -1;
        }
        return 0;
    }

    /**
     * Gathers declared fields from the object's class and each superclass below Object, subclass
     * first. It sets the first accessible field whose tag equals extDataName and returns false
     * when none matches.
     */
    public static boolean setAnnotatedField(String extDataName, String v, Object other) {
        Class<?> infoClass = other.getClass();
        List<Field> fields = new ArrayList<>();
        while (infoClass != null && !"java.lang.Object".equals(infoClass.getName())) {
            fields.addAll(new ArrayList<>(Arrays.asList(infoClass.getDeclaredFields())));
            infoClass = infoClass.getSuperclass();
        }
        Field[] allFields = new Field[fields.size()];
        fields.toArray(allFields);

        for (int i = 0; i < allFields.length; i++) {
            Field field = allFields[i];
            ExtDataName annotation = (ExtDataName) AnnotationProxies.fieldAnnotation(field, ExtDataName.class);
            if (annotation == null) {
                continue;
            }
            if (extDataName.equals(annotation.value())) {
                try {
                    field.set(other, v);
                    return true;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
