package com.bytedance.sdk.dp.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Small reflection helper: names a class (by name through a given class loader, or by an object),
 * then picks a constructor or field on it and uses it. Every failure is reported as a
 * {@link DPReflectedException} carrying the cause.
 */
public class Reflector {

    private final Class<?> type;
    private Constructor<?> constructor;
    private Field field;

    private Reflector(Class<?> type) {
        this.type = type;
    }

    /**
     * Loads the class by name through the given loader, running its static initialiser when
     * {@code initialize} is true.
     */
    public static Reflector on(String className, boolean initialize, ClassLoader loader) throws DPReflectedException {
        try {
            return new Reflector(Class.forName(className, initialize, loader));
        } catch (Throwable e) {
            throw new DPReflectedException("class " + className + " not loadable", e);
        }
    }

    /** Reflects on the runtime class of the object. */
    public static Reflector with(Object obj) throws DPReflectedException {
        if (obj == null) {
            throw new DPReflectedException("object is null", null);
        }
        return new Reflector(obj.getClass());
    }

    /** Picks the declared constructor with these parameter types. */
    public Reflector constructor(Class<?>[] parameterTypes) throws DPReflectedException {
        try {
            constructor = type.getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            return this;
        } catch (Throwable e) {
            throw new DPReflectedException("constructor not found in " + type.getName(), e);
        }
    }

    /** Builds an instance with the constructor picked before. */
    public Object newInstance(Object[] args) throws DPReflectedException {
        if (constructor == null) {
            throw new DPReflectedException("no constructor picked for " + type.getName(), null);
        }
        try {
            return constructor.newInstance(args);
        } catch (Throwable e) {
            throw new DPReflectedException("cannot create " + type.getName(), e);
        }
    }

    /** Picks the field with this name, searching the class and then its superclasses. */
    public Reflector field(String name) throws DPReflectedException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                field = c.getDeclaredField(name);
                field.setAccessible(true);
                return this;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new DPReflectedException("field " + name + " not found in " + type.getName(), null);
    }

    /** Reads the field picked before from the given object. */
    public Object get(Object target) throws DPReflectedException {
        if (field == null) {
            throw new DPReflectedException("no field picked for " + type.getName(), null);
        }
        try {
            return field.get(target);
        } catch (Throwable e) {
            throw new DPReflectedException("cannot read " + field.getName(), e);
        }
    }

    /** A reflection step failed. */
    public static class DPReflectedException extends Exception {
        public DPReflectedException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
