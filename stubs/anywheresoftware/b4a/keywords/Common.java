// Stand-in for the toolkit runtime's Common: the language's keywords (Wait For, Sleep, Return from a
// resumable sub, async message boxes and lists, toasts, progress dialog, CallSub, StartActivity, Sender,
// sizes in percent and dip, maths, constants) on Android's own classes.
// Own code, written from this app's callers.
package anywheresoftware.b4a.keywords;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.ObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

import java.util.Random;

public class Common {
    public static final String CRLF = "\n";
    public static final Object Null = null;
    public static final boolean True = true;
    public static final boolean False = false;
    public static float Density = density();
    public static anywheresoftware.b4a.keywords.constants.Colors Colors = null;
    public static anywheresoftware.b4a.keywords.constants.Gravity Gravity = null;
    public static anywheresoftware.b4a.keywords.constants.TypefaceWrapper Typeface = null;
    public static anywheresoftware.b4a.keywords.constants.DialogResponse DialogResponse = null;
    public static Bit Bit = null;
    public static Regex Regex = null;
    public static anywheresoftware.b4a.objects.streams.File File = null;
    private static final Random random = new Random();
    private static ProgressDialog progressDialog;

    /** A resumable sub as a value: what a caller waits on for its "complete" event. */
    public static class ResumableSubWrapper extends AbsObjectWrapper<BA.ResumableSub> {
    }

    public static void WaitFor(String event, BA ba, BA.ResumableSub rs, Object senderFilter) {
        BA.registerWaitFor(event, ba, rs, senderFilter);
    }

    /** Resumes the sub after the given milliseconds. */
    public static void Sleep(final BA ba, final BA.ResumableSub rs, int milliseconds) {
        BA.handler.postDelayed(() -> {
            try {
                rs.resume(ba, null);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, milliseconds);
    }

    /** Ends the sub with a value; a caller that waits for it gets "complete" with the value. */
    public static void ReturnFromResumableSub(final BA.ResumableSub rs, final Object value) {
        rs.completed = true;
        rs.returnValue = value;
        final BA target = rs.waitForBA;
        if (target != null) {
            BA.handler.post(() -> target.raiseEvent(rs, "complete", value));
        }
    }

    private static AlertDialog.Builder builder(BA ba, CharSequence title, boolean cancelable) {
        return new AlertDialog.Builder(ba.getContext()).setTitle(title).setCancelable(cancelable);
    }

    /** Shows a message with OK; raises msgbox_result when it closes. Returns the sender. */
    public static Object MsgboxAsync(CharSequence message, CharSequence title, BA ba) {
        Msgbox.AsyncResult r = new Msgbox.AsyncResult(ba, "msgbox_result");
        return Msgbox.show(builder(ba, title, true).setMessage(message).setPositiveButton("OK", r), r);
    }

    /**
     * Shows a message with up to three buttons (an empty text leaves the button out); raises
     * msgbox_result with the pressed button's response, or CANCEL when dismissed. Returns the sender.
     */
    public static Object Msgbox2Async(CharSequence message, CharSequence title, String positive, String cancel,
            String negative, CanvasWrapper.BitmapWrapper icon, BA ba, boolean cancelable) {
        Msgbox.AsyncResult r = new Msgbox.AsyncResult(ba, "msgbox_result");
        AlertDialog.Builder b = builder(ba, title, cancelable).setMessage(message);
        if (positive.length() > 0) {
            b.setPositiveButton(positive, r);
        }
        if (cancel.length() > 0) {
            b.setNeutralButton(cancel, r);
        }
        if (negative.length() > 0) {
            b.setNegativeButton(negative, r);
        }
        if (icon != null && icon.getObjectOrNull() != null) {
            b.setIcon(new BitmapDrawable(ba.getContext().getResources(), icon.getObjectOrNull()));
        }
        return Msgbox.show(b, r);
    }

    /**
     * Shows the items with one checked (-1 for none); raises inputlist_result with the picked index,
     * or CANCEL when dismissed. Returns the sender.
     */
    public static Object InputListAsync(List items, CharSequence title, int checkedItem, BA ba, boolean cancelable) {
        CharSequence[] texts = new CharSequence[items.getSize()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = BA.ObjectToCharSequence(items.Get(i));
        }
        Msgbox.AsyncResult r = new Msgbox.AsyncResult(ba, "inputlist_result");
        return Msgbox.show(builder(ba, title, cancelable).setSingleChoiceItems(texts, checkedItem, r), r);
    }

    public static void ToastMessageShow(CharSequence message, boolean longDuration) {
        Toast.makeText(BA.applicationContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void ProgressDialogShow(BA ba, CharSequence text) {
        ProgressDialogHide();
        progressDialog = ProgressDialog.show(ba.getContext(), "", text, true, true);
        Msgbox.add(progressDialog);
    }

    public static void ProgressDialogHide() {
        if (progressDialog != null) {
            Msgbox.remove(progressDialog);
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /** The BA of a module (its class, through its static processBA field) or of a class instance. */
    private static BA componentBA(Object component) {
        if (component instanceof B4AClass) {
            return ((B4AClass) component).getBA();
        }
        try {
            return (BA) ((Class<?>) component).getField("processBA").get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean IsPaused(BA ba, Object component) {
        BA target = componentBA(component);
        return target == null || target.isActivityPaused();
    }

    private static Object callSub(Object component, String sub, Object... args) {
        if (IsPaused(null, component)) {
            return "";
        }
        return componentBA(component).raiseEvent(component, sub, args);
    }

    /** Calls the sub of a module or class that is not paused and returns its result. */
    public static Object CallSubNew(BA ba, Object component, String sub) {
        return callSub(component, sub);
    }

    public static Object CallSubNew2(BA ba, Object component, String sub, Object arg) {
        return callSub(component, sub, arg);
    }

    /** Calls the sub once the current event has finished. */
    public static void CallSubDelayed2(BA ba, final Object component, final String sub, final Object arg) {
        BA.handler.post(() -> callSub(component, sub, arg));
    }

    /**
     * Starts an activity given as a module name, a module class or an intent, from the shown
     * activity when there is one.
     */
    public static void StartActivity(BA ba, Object activity) throws ClassNotFoundException {
        Context context = ba.getContext();
        Object o = activity instanceof ObjectWrapper ? ((ObjectWrapper<?>) activity).getObject() : activity;
        Intent intent;
        if (o instanceof Intent) {
            intent = (Intent) o;
        } else if (o instanceof Class) {
            intent = new Intent(context, (Class<?>) o);
        } else {
            intent = new Intent(context,
                    Class.forName(context.getPackageName() + "." + String.valueOf(o).toLowerCase(BA.cul)));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The object that raised the event being handled. */
    public static Object Sender(BA ba) {
        return BA.senderHolder.get();
    }

    private static DisplayMetrics metrics() {
        return (BA.applicationContext != null ? BA.applicationContext.getResources() : Resources.getSystem())
                .getDisplayMetrics();
    }

    private static float density() {
        return metrics().density;
    }

    /** The activity's layout of this BA, or null before it is laid out. */
    private static android.view.View layout(BA ba) {
        BA a = ba.vg != null ? ba : ba.activityBA();
        return a == null || a.vg == null || a.vg.getWidth() == 0 ? null : a.vg;
    }

    public static int PerXToCurrent(float percent, BA ba) {
        android.view.View v = layout(ba);
        return (int) (percent / 100 * (v != null ? v.getWidth() : metrics().widthPixels));
    }

    public static int PerYToCurrent(float percent, BA ba) {
        android.view.View v = layout(ba);
        return (int) (percent / 100 * (v != null ? v.getHeight() : metrics().heightPixels));
    }

    public static int DipToCurrent(int dip) {
        return (int) (dip * density());
    }

    public static LayoutValues GetDeviceLayoutValues(BA ba) {
        DisplayMetrics dm = metrics();
        LayoutValues lv = new LayoutValues();
        lv.Width = dm.widthPixels;
        lv.Height = dm.heightPixels;
        lv.Scale = dm.density;
        return lv;
    }

    public static double Min(double a, double b) {
        return Math.min(a, b);
    }

    public static double Max(double a, double b) {
        return Math.max(a, b);
    }

    public static double Floor(double value) {
        return Math.floor(value);
    }

    /** A random int from min (included) to max (excluded). */
    public static int Rnd(int min, int max) {
        return min + random.nextInt(max - min);
    }

    public static boolean Not(boolean value) {
        return !value;
    }

    public static List ArrayToList(Object[] array) {
        List list = new List();
        list.Initialize();
        for (Object o : array) {
            list.Add(o);
        }
        return list;
    }

    /** A map of the given keys and values: key1, value1, key2, value2... */
    public static Map createMap(Object[] keysAndValues) {
        Map map = new Map();
        map.Initialize();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.Put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public static CanvasWrapper.BitmapWrapper LoadBitmap(String dir, String fileName) throws java.io.IOException {
        CanvasWrapper.BitmapWrapper bw = new CanvasWrapper.BitmapWrapper();
        bw.Initialize(dir, fileName);
        return bw;
    }

    public static void LogImpl(String logId, String text, int color) {
        Log.i("B4A", text);
    }

    /** Ends the app's process. */
    public static void ExitApplication() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
