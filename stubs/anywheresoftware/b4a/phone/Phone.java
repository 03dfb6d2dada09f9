// Stand-in for the toolkit's Phone library: device facts and resources, and its ContentChooser, which lets
// the user pick content and raises <event>_result(success, dir, fileName); on success dir is File.ContentDir
// and fileName the content URI, so File.OpenInput(dir, fileName) reads it. Own code, written from this
// app's callers.
package anywheresoftware.b4a.phone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.IOnActivityResult;
import anywheresoftware.b4a.objects.streams.File;

public class Phone {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * This stub takes a resource id, unlike the toolkit's Phone, where GetResourceDrawable takes
     * the name of one of Android's built-in drawables.
     */
    public Drawable GetResourceDrawable(int id) {
        return BA.applicationContext.getResources().getDrawable(id, null);
    }

    public static class ContentChooser {
        private String eventName;

        public void Initialize(String eventName) {
            this.eventName = eventName.toLowerCase(BA.cul);
        }

        /** Starts a picker of content of that mime type, titled title. */
        public void Show(final BA ba, String mimeType, String title) {
            Intent get = new Intent(Intent.ACTION_GET_CONTENT);
            get.setType(mimeType);
            get.addCategory(Intent.CATEGORY_OPENABLE);
            ba.startActivityForResult(new IOnActivityResult() {
                @Override
                public void ResultArrived(int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                        ba.raiseEvent(ContentChooser.this, eventName + "_result", true, File.ContentDir,
                                data.getData().toString());
                    } else {
                        ba.raiseEvent(ContentChooser.this, eventName + "_result", false, "", "");
                    }
                }
            }, Intent.createChooser(get, title));
        }
    }
}
