package com.sf.flat.support.utils;

import java.lang.reflect.Field;

public class ReflectUtils {

    /**
     * The value of a field declared by obj's class or one of its superclasses, whatever its
     * access; null when obj is null or no such field can be read.
     */
    public static Object getObjectField(Object obj, String fieldName) {
        if (obj == null) return null;
        // The walk starts at the runtime class, so the nearest declaration wins when a subclass
        // hides a field.
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f.get(obj);
            } catch (NoSuchFieldException e) {
            } catch (Throwable t) {
                // Any error other than a missing field, such as refused access, ends the walk with
                // null instead of trying superclasses.
                return null;
            }
        }
        return null;
    }
}
