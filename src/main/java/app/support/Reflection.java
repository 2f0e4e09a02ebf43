/*
 * Wraps Class.forName, method lookup and invocation so that callers handle one checked exception
 * type, which keeps the original failure as its cause.
 */
package app.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflective look-ups and calls, with every failure reported as a ReflectionException.
 */
public final class Reflection {

    public static Class<?> forName(String className) throws ReflectionException {
        try {
            // LinkageError is caught too, so a class that exists but fails to link or initialize
            // is reported the same way as a missing one.
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            throw new ReflectionException(e);
        }
    }

    /**
     * Finds the method by name in the class or its superclasses, whatever its access, and makes it
     * callable.
     */
    public static Method findMethod(Class<?> type, String name) throws ReflectionException {
        // The first method with a matching name wins, and the given class is searched before its
        // superclasses. Overloads are not told apart by their parameters.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name)) {
                    try {
                        method.setAccessible(true);
                    } catch (RuntimeException e) {
                        throw new ReflectionException(e);
                    }
                    return method;
                }
            }
        }
        throw new ReflectionException(new NoSuchMethodException(type.getName() + "." + name));
    }

    public static Object invokeMethod(Method method, Object target, Object... args) throws ReflectionException {
        try {
            // An exception thrown by the called method arrives wrapped in
            // InvocationTargetException. The ReflectionException's cause is that wrapper, not the
            // method's own exception.
            return method.invoke(target, args);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            throw new ReflectionException(e);
        }
    }

    public static final class ReflectionException extends Exception {
        public ReflectionException(Throwable cause) {
            super(cause);
        }
    }
}
