package com.quaralia.core.util.reflect;

import java.lang.reflect.Field;

/**
 * Reads static fields by name, for classes that may or may not be in the build.
 */
public class ReflectUtil {

    /** The value of the static field, or null when the class or field does not exist. */
    public static Object getField(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
