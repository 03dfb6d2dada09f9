// Stand-in for the AndroidResources library: Android's own resources by name.
// Own code, written from this app's callers.
package uk.co.martinpearman.b4a.androidresources;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import anywheresoftware.b4a.BA;

public class AndroidResources {
    /** The framework's drawable of that name, or null when there is none. */
    public static Drawable GetAndroidDrawable(String name) {
        Resources r = BA.applicationContext.getResources();
        int id = r.getIdentifier(name, "drawable", "android");
        return id == 0 ? null : r.getDrawable(id, null);
    }
}
