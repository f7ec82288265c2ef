package com.dh.framework.utils;

import com.dh.logsdk.log.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class DHHookUtils {

    /**
     * The singleton of the named class: what its static getInstance() returns, else its static
     * field "instance". Null when the class or both of these are missing, or on any other failure.
     */
    public static Object getClassSingleton(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            Method method = null;
            try {
                method = clazz.getDeclaredMethod("getInstance");
            } catch (NoSuchMethodException e) {
                method = null;
            }
            if (method != null && Modifier.isStatic(method.getModifiers())) {
                method.setAccessible(true);
                return method.invoke(null);
            }
            Field field = clazz.getDeclaredField("instance");
            if (Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                return field.get(null);
            }
            Log.w("no singleton in " + className);
        } catch (Throwable t) {
            Log.w("no singleton " + className + ": " + t);
        }
        return null;
    }
}
