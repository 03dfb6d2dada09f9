// Stand-in for the toolkit's EditTextWrapper: a text field on Android's EditText (here only bound
// from a layout, so it is not made in code).
// Own code, written from this app's callers.
package anywheresoftware.b4a.objects;

import android.widget.EditText;

/**
 * Initialize throws here; the toolkit's EditText can be made in code.
 */
public class EditTextWrapper extends TextViewWrapper<EditText> {
}
