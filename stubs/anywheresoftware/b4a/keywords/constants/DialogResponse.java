// Stand-in for the toolkit runtime's DialogResponse keyword: the results that dialogs report, equal to
// the DialogInterface button ids of the buttons that give them.
// Own code, written from this app's callers.
package anywheresoftware.b4a.keywords.constants;

import android.content.DialogInterface;

public class DialogResponse {
    public static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;
    public static final int CANCEL = DialogInterface.BUTTON_NEUTRAL;
    public static final int NEGATIVE = DialogInterface.BUTTON_NEGATIVE;
}
