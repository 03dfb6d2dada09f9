// Stand-in for the toolkit's cross-platform view wrapper (B4XView) and its XUI object: a wrapper of any
// view, for the members the app's code calls.
// Own code, written from this app's callers.
package anywheresoftware.b4a.objects;

import android.view.View;
import android.view.ViewGroup;

import anywheresoftware.b4a.AbsObjectWrapper;

/**
 * Only Width and Height are here, and XUI is empty; the toolkit's B4XView also has Left, Top and
 * Text.
 */
public class B4XViewWrapper extends AbsObjectWrapper<Object> {

    /** The width given to the view, or its laid out width when it fills or wraps. */
    public int getWidth() {
        View v = (View) getObject();
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        return lp != null && lp.width >= 0 ? lp.width : v.getWidth();
    }

    public int getHeight() {
        View v = (View) getObject();
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        return lp != null && lp.height >= 0 ? lp.height : v.getHeight();
    }

    /** The XUI object; the app only makes one. */
    public static class XUI {
    }
}
