// Stand-in for the toolkit's ActivityWrapper: the activity's BALayout, with the activity's title,
// menu items, Finish, AddView and LoadLayout (res/layout/<name>.xml inflated over the activity, its
// designer script run and the views that carry a tag bound, see loadLayout).
// Own code, written from this app's callers.
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.ObjectWrapper;
import anywheresoftware.b4a.keywords.LayoutBuilder;
import anywheresoftware.b4a.keywords.LayoutValues;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ActivityWrapper extends ViewWrapper<BALayout> {
    public ActivityWrapper() {
    }

    public ActivityWrapper(BA ba, String name) {
        reinitializeForShell(ba, name);
    }

    public void reinitializeForShell(BA ba, String name) {
        setObject(ba.vg);
    }

    private Activity activity() {
        return (Activity) getObject().getContext();
    }

    public void setTitle(CharSequence title) {
        activity().setTitle(title);
    }

    public void AddMenuItem(CharSequence title, String eventName) {
        ((B4AActivity) activity()).addMenuItem(new B4AMenuItem(String.valueOf(title), null, eventName, false));
    }

    public void Finish() {
        activity().finish();
    }

    public void AddView(View view, int left, int top, int width, int height) {
        getObject().addView(view, new BALayout.LayoutParams(left, top, width, height));
    }

    /**
     * Returns nothing here, where the toolkit's LoadLayout returns the LayoutValues of the layout
     * variant it loaded.
     */
    public void LoadLayout(String layoutFile, BA ba) throws Exception {
        loadLayout(getObject(), layoutFile, ba);
    }

    /**
     * Inflates the layout over the whole parent. Each view with a tag is named by it: it goes into the
     * field "_tag" or "tag" (any case) of the class instance of ba, else of its activity (a wrapper
     * field gets the view, a null one a new wrapper), and its click and long click raise
     * "tag_click" / "tag_longclick". Then the designer script class
     * <package>.designerscripts.LS_<layout> runs its LS_general on the named views.
     */
    private static void loadLayout(BALayout parent, String layoutFile, BA ba) throws Exception {
        Context context = parent.getContext();
        String name = layoutFile.toLowerCase(BA.cul);
        // Layouts are looked up here as res/layout XML resources under the lower-cased name, where
        // the toolkit's LoadLayout reads its own .bal layout files instead.
        int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
        if (id == 0) {
            throw new RuntimeException("Layout not found: " + layoutFile);
        }
        View root = LayoutInflater.from(context).inflate(id, new FrameLayout(context), false);
        parent.addView(root, new BALayout.LayoutParams(0, 0, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        HashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views = new HashMap<>();
        BA activityBA = ba.activityBA();
        Object target = ba.eventsTarget != null ? ba.eventsTarget : activityBA != null ? activityBA.activity : null;
        bindViews(root, ba, target, views);
        Class<?> script;
        try {
            script = Class.forName(context.getPackageName() + ".designerscripts.LS_" + name);
        } catch (ClassNotFoundException e) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        LayoutValues lv = new LayoutValues();
        lv.Width = dm.widthPixels;
        lv.Height = dm.heightPixels;
        lv.Scale = dm.density;
        int width = parent.getWidth() > 0 ? parent.getWidth() : dm.widthPixels;
        int height = parent.getHeight() > 0 ? parent.getHeight() : dm.heightPixels;
        Method general = script.getMethod("LS_general", BA.class, View.class, LayoutValues.class, Map.class,
                Map.class, int.class, int.class, float.class);
        try {
            general.invoke(null, ba, parent, lv, new HashMap<String, Object>(), views, width, height, lv.Scale);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void bindViews(View v, BA ba, Object target, Map<String, LayoutBuilder.ViewWrapperAndAnchor> views)
            throws Exception {
        if (v.getTag() instanceof String && !((String) v.getTag()).isEmpty()) {
            String tag = (String) v.getTag();
            views.put(tag.toLowerCase(BA.cul), new LayoutBuilder.ViewWrapperAndAnchor(v));
            ViewWrapper<View> events = new ViewWrapper<>();
            events.setObject(v);
            events.innerInitialize(ba, tag.toLowerCase(BA.cul));
            // Views are matched to fields by their tag here, where the toolkit binds them by the
            // name each view is given in its designer.
            Field f = target == null ? null : findField(target.getClass(), tag);
            if (f != null) {
                f.setAccessible(true);
                if (ObjectWrapper.class.isAssignableFrom(f.getType())) {
                    ObjectWrapper w = (ObjectWrapper) f.get(target);
                    if (w == null) {
                        w = (ObjectWrapper) f.getType().getConstructor().newInstance();
                        f.set(target, w);
                    }
                    w.setObject(v);
                } else if (f.getType().isInstance(v)) {
                    f.set(target, v);
                }
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                bindViews(g.getChildAt(i), ba, target, views);
            }
        }
    }

    private static Field findField(Class<?> c, String tag) {
        for (Field f : c.getDeclaredFields()) {
            if (f.getName().equalsIgnoreCase("_" + tag) || f.getName().equalsIgnoreCase(tag)) {
                return f;
            }
        }
        return null;
    }
}

