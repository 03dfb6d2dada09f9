// Stand-in for the toolkit's IME library: the soft keyboard of the shown activity. Own code, written from
// this app's callers.
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import anywheresoftware.b4a.BA;

public class IME {

    /**
     * The event name is ignored here, so no keyboard events are raised, unlike the toolkit's IME.
     */
    public void Initialize(String eventName) {
    }

    /** Hides the keyboard from the shown activity's window, if one is shown. */
    public void HideKeyboard(BA ba) {
        BA a = ba.activityBA();
        if (a == null) {
            return;
        }
        Activity act = a.activity;
        View v = act.getCurrentFocus() != null ? act.getCurrentFocus() : act.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
