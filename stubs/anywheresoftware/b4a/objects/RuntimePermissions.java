// Stand-in for the toolkit's RuntimePermissions library: the app's own folder on external storage, which
// needs no permission. Own code, written from this app's callers.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

public class RuntimePermissions {

    /** The app's external files folder, or its subfolder (made when missing) when one is named. */
    public String GetSafeDirDefaultExternal(String subFolder) {
        java.io.File dir = BA.applicationContext.getExternalFilesDir(null);
        if (!subFolder.isEmpty()) {
            dir = new java.io.File(dir, subFolder);
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
