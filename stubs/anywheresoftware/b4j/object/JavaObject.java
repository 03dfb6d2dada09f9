// Stand-in for the toolkit's JavaObject library: calls methods and reads fields of the wrapped object (or of
// a class, for static members) by reflection, and makes interface instances that raise events. Own code,
// written from this app's callers.
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

public class JavaObject extends AbsObjectWrapper<Object> {

    /** Wraps the class itself, for its static members. */
    public JavaObject InitializeStatic(String className) throws ClassNotFoundException {
        setObject(Class.forName(className));
        return this;
    }

    /** Wraps the context of that BA (the shown activity when there is one). */
    public JavaObject InitializeContext(BA ba) {
        setObject(ba.getContext());
        return this;
    }

    private Class<?> targetClass() {
        return getObject() instanceof Class ? (Class<?>) getObject() : getObject().getClass();
    }

    /** Calls the public method of that name whose parameters take the arguments (null: none). */
    public Object RunMethod(String name, Object[] args) throws Exception {
        if (args == null) {
            args = new Object[0];
        }
        for (Method m : targetClass().getMethods()) {
            if (m.getName().equals(name) && takes(m.getParameterTypes(), args)) {
                m.setAccessible(true);
                try {
                    return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : getObject(), args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
        throw new NoSuchMethodException(targetClass().getName() + "." + name);
    }

    public JavaObject RunMethodJO(String name, Object[] args) throws Exception {
        JavaObject jo = new JavaObject();
        jo.setObject(RunMethod(name, args));
        return jo;
    }

    /** The value of the public field (static when a class is wrapped). */
    public Object GetField(String name) throws Exception {
        return targetClass().getField(name).get(getObject() instanceof Class ? null : getObject());
    }

    /**
     * An instance of the interface whose methods raise <eventPrefix>_event(methodName, args) on ba and return
     * defaultReturnValue.
     */
    public Object CreateEvent(final BA ba, String interfaceName, String eventPrefix, final Object defaultReturnValue)
            throws ClassNotFoundException {
        final String event = eventPrefix.toLowerCase(BA.cul) + "_event";
        Class<?> iface = Class.forName(interfaceName);
        return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return interfaceName + " event " + event;
                }
            }
            ba.raiseEvent(proxy, event, method.getName(), args == null ? new Object[0] : args);
            // What the event sub answers is dropped here: the proxy always returns
            // defaultReturnValue, while the library's CreateEvent returns the sub's value and
            // falls back to the default only when that value is null.
            return defaultReturnValue;
        });
    }

    private static boolean takes(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null ? types[i].isPrimitive() : !box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> c) {
        return MethodType.methodType(c).wrap().returnType();
    }
}
