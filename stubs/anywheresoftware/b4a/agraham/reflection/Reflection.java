// Stand-in for the Reflection library: calls methods and reads fields of Target (or static methods of a named
// class) by reflection, with parameter types given by name ("java.lang.int" for a primitive). Own code,
// written from this app's callers.
package anywheresoftware.b4a.agraham.reflection;

import anywheresoftware.b4a.BA;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflection {
    public Object Target;

    /** The BA of the activity shown for the module of ba. */
    public Object GetActivityBA(BA ba) {
        return ba.activityBA();
    }

    public Object GetContext(BA ba) {
        return ba.getContext();
    }

    /** The value of Target's field of that name, declared in its class or a superclass, public or not. */
    public Object GetField(String name) throws Exception {
        for (Class<?> c = Target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(Target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public Object RunMethod(String method) throws Exception {
        return RunMethod4(method, new Object[0], new String[0]);
    }

    /** Calls the method with one argument given as text and converted to the named type. */
    public Object RunMethod2(String method, String arg, String type) throws Exception {
        Class<?> c = typeOf(type);
        Object value = c.isPrimitive()
                ? MethodType.methodType(c).wrap().returnType().getMethod("valueOf", String.class).invoke(null, arg)
                : arg;
        return RunMethod4(method, new Object[] {value}, new String[] {type});
    }

    public Object RunMethod4(String method, Object[] args, String[] types) throws Exception {
        return invoke(Target.getClass(), Target, method, args, types);
    }

    public Object RunStaticMethod(String className, String method, Object[] args, String[] types) throws Exception {
        return invoke(Class.forName(className), null, method, args, types);
    }

    private static Object invoke(Class<?> c, Object target, String name, Object[] args, String[] types)
            throws Exception {
        Class<?>[] classes = new Class<?>[types.length];
        for (int i = 0; i < types.length; i++) {
            classes[i] = typeOf(types[i]);
        }
        Method m = c.getMethod(name, classes);
        m.setAccessible(true);
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    private static Class<?> typeOf(String name) throws ClassNotFoundException {
        for (Class<?> p : new Class<?>[] {int.class, boolean.class, float.class, double.class, long.class,
                short.class, byte.class, char.class}) {
            if (name.equals("java.lang." + p.getName())) {
                return p;
            }
        }
        return Class.forName(name);
    }
}
