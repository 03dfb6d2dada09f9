// Stand-in for the toolkit's ConcreteViewWrapper: a wrapper of any view, for the members all views share.
// Own code, written from this app's callers.
package anywheresoftware.b4a.objects;

import android.view.View;

public class ConcreteViewWrapper extends ViewWrapper<View> {
}
