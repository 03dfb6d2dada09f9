// Stand-in for the toolkit's Intent object: a wrapper over android.content.Intent. Own code, written from
// this app's callers.
package anywheresoftware.b4a.objects;

import android.content.Intent;
import android.net.Uri;

import anywheresoftware.b4a.AbsObjectWrapper;

public class IntentWrapper extends AbsObjectWrapper<Intent> {

    /** An intent of that action on that data URI (none when the URI is empty). */
    public void Initialize(String action, String uri) {
        setObject(new Intent(action, uri.isEmpty() ? null : Uri.parse(uri)));
    }

    public void AddCategory(String category) {
        getObject().addCategory(category);
    }

    /**
     * Takes only text here, where the toolkit's PutExtra takes any object.
     */
    public void PutExtra(String name, String value) {
        getObject().putExtra(name, value);
    }

    /** Sets the mime type and keeps the data URI. */
    public void SetType(String type) {
        getObject().setDataAndType(getObject().getData(), type);
    }
}
