// Stand-in for the toolkit's ActivityWrapper: the activity's BALayout, with the activity's title,
// menu items, Finish, AddView and LoadLayout.
// Own code, written from this app's callers.
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.view.View;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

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

    public CharSequence getTitle() {
        return activity().getTitle();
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

    public void LoadLayout(String layoutFile, BA ba) throws Exception {
        PanelWrapper.loadLayout(getObject(), layoutFile, ba);
    }
}
