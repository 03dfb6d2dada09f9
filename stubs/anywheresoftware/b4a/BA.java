// Stand-in for the toolkit runtime's BA: the object that wires a module's or class's subs by name,
// raises events on them, resumes waiting resumable subs, and converts between the toolkit's types.
// Own code, written from this app's callers; Robolectric's Android is its host.
package anywheresoftware.b4a;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class BA {
    public static Context applicationContext;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final Locale cul = Locale.US;
    public static final ThreadLocal<Object> senderHolder = new ThreadLocal<>();

    public final Context context;
    public final Activity activity;
    public final BALayout vg;
    public final BA processBA;
    public final SharedProcessBA sharedProcessBA;
    public final String className;
    public final Object eventsTarget;
    public HashMap<String, Method> htSubs;
    public Service service;
    private boolean activityPaused = true;
    private Exception lastException;
    private final HashMap<String, ArrayList<Waiter>> waiters = new HashMap<>();
    private final HashMap<Integer, IOnActivityResult> resultListeners = new HashMap<>();
    private static int nextRequestCode = 1;

    /** State that an activity's process BA shares with the activity BA of its current instance. */
    public static class SharedProcessBA {
        public WeakReference<BA> activityBA;
    }

    /** A module or class instance that dispatches its own subs. */
    public interface SubDelegator {
        Object SubNotFound = new Object();
        Object callSub(String sub, Object sender, Object[] args) throws Exception;
    }

    /** A list that a For Each loop can walk. */
    public interface IterableList {
        int getSize();
        Object Get(int index);
    }

    /** A sub that can wait: resume is called again with the awaited event's parameters. */
    public abstract static class ResumableSub {
        public int state;
        /** The state that handles an exception thrown in the current Try block; 0 when none. */
        public int catchState;
        /** Where the "complete" event goes when the sub returns; set when a caller waits for it. */
        public BA waitForBA;
        public boolean completed;
        public Object returnValue;
        public abstract void resume(BA ba, Object[] result) throws Exception;
    }

    private static class Waiter {
        final ResumableSub rs;
        final BA ba;
        final Object senderFilter;
        Waiter(ResumableSub rs, BA ba, Object senderFilter) {
            this.rs = rs;
            this.ba = ba;
            this.senderFilter = senderFilter;
        }
    }

    /** A module's BA: processBA is null for the process BA of a module, set for an activity BA. */
    public BA(Context context, BALayout vg, BA processBA, String notUsed, String className) {
        if (applicationContext == null && context != null) {
            applicationContext = context.getApplicationContext();
        }
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.vg = vg;
        this.processBA = processBA;
        this.sharedProcessBA = processBA == null ? new SharedProcessBA() : processBA.sharedProcessBA;
        this.className = className;
        this.eventsTarget = null;
        if (processBA != null) {
            this.htSubs = processBA.htSubs;
        }
    }

    /** A class instance's BA: events go to the instance's subs, the views to its parent's activity. */
    public BA(BA parent, Object eventsTarget, HashMap<String, Method> htSubs, String className) {
        this.context = parent.context;
        this.activity = parent.activity;
        this.vg = parent.vg;
        this.processBA = parent.processBA == null ? parent : parent.processBA;
        this.sharedProcessBA = parent.sharedProcessBA;
        this.className = className;
        this.eventsTarget = eventsTarget;
        this.htSubs = htSubs;
        this.activityPaused = false;
    }

    /** Maps each sub (a method named _lowercasename) by its name without the underscore. */
    public void loadHtSubs(Class<?> cls) {
        htSubs = new HashMap<>();
        for (Method m : cls.getDeclaredMethods()) {
            if (m.getName().startsWith("_") && Modifier.isPublic(m.getModifiers())) {
                htSubs.put(m.getName().substring(1).toLowerCase(cul), m);
            }
        }
    }

    public boolean subExists(String sub) {
        return htSubs != null && htSubs.containsKey(sub.toLowerCase(cul));
    }

    /** The BA that owns the activity of this module, when one is shown. */
    public BA activityBA() {
        if (activity != null) {
            return this;
        }
        WeakReference<BA> w = sharedProcessBA.activityBA;
        return w == null ? null : w.get();
    }

    public Context getContext() {
        BA a = activityBA();
        return a != null ? a.context : (context != null ? context : applicationContext);
    }

    public boolean isActivityPaused() {
        return activityPaused;
    }

    public void setActivityPaused(boolean value) {
        activityPaused = value;
    }

    public boolean runHook(String hook, Object target, Object[] args) {
        return false;
    }

    public static boolean isShellModeRuntimeCheck(BA ba) {
        return false;
    }

    public void setLastException(Exception e) {
        lastException = e;
    }

    public Exception getLastException() {
        return lastException;
    }

    public Object raiseEvent(Object sender, String event, Object... params) {
        return raiseEvent2(sender, false, event, false, params);
    }

    /**
     * Resumes a sub that waits for this event (and sender), else calls the sub of that name. The
     * sub's exception is thrown on as unchecked.
     */
    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub,
            Object... params) {
        if (eventsTarget == null && processBA != null) {
            return processBA.raiseEvent2(sender, allowDuringPause, event, throwErrorIfMissingSub, params);
        }
        event = event.toLowerCase(cul);
        Waiter w = takeWaiter(event, sender);
        if (w != null) {
            resumeWaiter(w, params);
            return null;
        }
        Method m = htSubs == null ? null : htSubs.get(event);
        if (m == null) {
            if (throwErrorIfMissingSub) {
                throw new RuntimeException("Sub " + event + " was not found.");
            }
            return null;
        }
        Object old = senderHolder.get();
        senderHolder.set(sender);
        try {
            Object target = Modifier.isStatic(m.getModifiers()) ? null : eventsTarget;
            return m.invoke(target, params == null ? new Object[0] : params);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable t = e.getCause();
            throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new RuntimeException(e);
        } finally {
            senderHolder.set(old);
        }
    }

    public Object raiseEventFromUI(final Object sender, final String event, final Object... params) {
        handler.post(() -> raiseEvent(sender, event, params));
        return null;
    }

    public void raiseEventFromDifferentThread(final Object sender, Object container, int taskId, final String event,
            boolean throwErrorIfMissingSub, final Object[] params) {
        handler.post(() -> raiseEvent2(sender, true, event, false, params));
    }

    /** Registers rs to be resumed by the next event of that name whose sender matches the filter. */
    public static void registerWaitFor(String event, BA ba, ResumableSub rs, Object senderFilter) {
        if (ba.eventsTarget == null && ba.processBA != null) {
            ba = ba.processBA;
        }
        final BA target = ba;
        Object filter = unwrap(senderFilter);
        if (filter instanceof ResumableSub) {
            ResumableSub inner = (ResumableSub) filter;
            inner.waitForBA = ba;
            if (inner.completed) {
                final Object value = inner.returnValue;
                handler.post(() -> target.raiseEvent(inner, "complete", value));
            }
        }
        ba.waiters.computeIfAbsent(event.toLowerCase(cul), k -> new ArrayList<>()).add(new Waiter(rs, ba, filter));
    }

    private Waiter takeWaiter(String event, Object sender) {
        ArrayList<Waiter> list = waiters.get(event);
        if (list == null) {
            return null;
        }
        Object s = unwrap(sender);
        for (Iterator<Waiter> it = list.iterator(); it.hasNext();) {
            Waiter w = it.next();
            if (w.senderFilter == null || w.senderFilter == s) {
                it.remove();
                return w;
            }
        }
        return null;
    }

    private static void resumeWaiter(Waiter w, Object[] params) {
        try {
            w.rs.resume(w.ba, params);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object unwrap(Object o) {
        return o instanceof ObjectWrapper ? ((ObjectWrapper<?>) o).getObject() : o;
    }

    /** Starts the intent and hands its result to the listener. */
    public void startActivityForResult(IOnActivityResult listener, Intent intent) {
        BA a = activityBA();
        int code = nextRequestCode++;
        BA owner = processBA == null ? this : processBA;
        owner.resultListeners.put(code, listener);
        a.activity.startActivityForResult(intent, code);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IOnActivityResult l = resultListeners.remove(requestCode);
        if (l != null) {
            l.ResultArrived(resultCode, data);
        }
    }

    public static void LogInfo(String text) {
        Log.i("B4A", text);
    }

    public static void Log(String text) {
        Log.i("B4A", text);
    }

    public static CharSequence ObjectToCharSequence(Object o) {
        return o instanceof CharSequence ? (CharSequence) o : String.valueOf(o);
    }

    public static String ObjectToString(Object o) {
        return String.valueOf(o);
    }

    public static String NumberToString(double d) {
        long l = (long) d;
        return l == d ? Long.toString(l) : Double.toString(d);
    }

    public static String NumberToString(float f) {
        return NumberToString((double) f);
    }

    public static String NumberToString(int i) {
        return Integer.toString(i);
    }

    public static String NumberToString(long l) {
        return Long.toString(l);
    }

    public static double ObjectToNumber(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        if (o instanceof Boolean) {
            throw new RuntimeException("Cannot parse: " + o + " as number");
        }
        return Double.parseDouble(String.valueOf(o).trim());
    }

    public static long ObjectToLongNumber(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        return (long) ObjectToNumber(o);
    }

    public static boolean ObjectToBoolean(Object o) {
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        return Boolean.parseBoolean(String.valueOf(o));
    }

    public static String TypeToString(Object o, boolean clazz) {
        return o == null ? "null" : o.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(o));
    }

    /** The index of the first case equal to the value, or -1: Select Case on any type. */
    public static int switchObjectToInt(Object test, Object... values) {
        if (test instanceof Number) {
            double d = ((Number) test).doubleValue();
            for (int i = 0; i < values.length; i++) {
                if (values[i] instanceof Number && ((Number) values[i]).doubleValue() == d) {
                    return i;
                }
            }
            return -1;
        }
        for (int i = 0; i < values.length; i++) {
            if (String.valueOf(test).equals(String.valueOf(values[i]))) {
                return i;
            }
        }
        return -1;
    }
}
