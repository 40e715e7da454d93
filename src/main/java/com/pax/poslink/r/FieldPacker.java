/*
 * Builds checksummed packets and serialises objects into tagged fields. buildPacket wraps a
 * writer's output with a field prefix and an LRC character. packFields writes each non-empty
 * String field of an object under its ExtDataName tag by reflection. trimTrailingSeparators strips
 * trailing unit-separator characters.
 */
package com.pax.poslink.r;

import com.pax.poslink.POSLinkCommon;
import com.pax.poslink.internal.model.ExtDataName;
import com.pax.poslink.internal.util.TextUtil;

import java.lang.reflect.Field;

import orion.acquila.libra.support.AnnotationProxies;

public class FieldPacker {

    /**
     * Build and append the packet to the given StringBuilder.
     * @param packet the StringBuilder to append to
     * @param pojo the object to pack into the packet
     * @return the value returned by the packet writer, or a negative error code
     */
    public static <T> int buildPacket(String name, String field, T pojo, StringBuilder packet, PacketWriter packetWriter) {
        // name is checked before field, so an empty name returns -1002 even when field is also
        // empty; on either error nothing is appended to packet.
        int pos = 0;
        StringBuilder sb = new StringBuilder();
        if (TextUtil.isEmpty(name)) return -1002;
        if (TextUtil.isEmpty(field)) return -1001;
        sb.append(field).append("");

        // The writer appends the pojo into sb, and its return value is passed back unchanged.
        pos = packetWriter.write(pojo, sb);

        sb.append("");
        // The LRC is computed over the prefix and body and placed after them, so packet gains the
        // framed body plus one check character.
        char ch = POSLinkCommon.lrc(sb.toString());
        packet.append("").append(sb.toString()).append(ch);
        return pos;
    }

    /**
     * Reads only fields declared on the object's own class, not inherited ones, and casts each
     * value to String. A value that is emitted needs an ExtDataName annotation for its tag.
     */
    public static String packFields(Object pojo) {
        StringBuilder sb = new StringBuilder();
        Class<?> pojoClass = pojo.getClass();
        Field[] fields = pojoClass.getDeclaredFields();
        for (int i = 0; i < fields.length; ++i) {
            Field field = fields[i];
            boolean convertible;
            try {
                convertible = field.isAccessible();
                field.setAccessible(true);
                String v = (String) field.get(pojo);
                if (!TextUtil.isEmpty(v)) {
                    ExtDataName extDataName = (ExtDataName) AnnotationProxies.fieldAnnotation(field, ExtDataName.class);

                    sb.append(extDataName.value()).append("").append(v);
                    sb.append("");
                }
                field.setAccessible(convertible);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static String trimTrailingSeparators(String recordBody) {
        int p = 0;
        for (; p < recordBody.length(); ++p) {
            char ch = recordBody.charAt(recordBody.length() - 1 - p);
            if (ch != '\u001f') {
                break;
            }
        }
        return recordBody.substring(0, recordBody.length() - p);
    }

}
