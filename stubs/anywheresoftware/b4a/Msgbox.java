// Stand-in for the toolkit runtime's Msgbox: keeps the dialogs that the runtime shows, raises their
// result events when they close, and dismisses them when the activity pauses.
// Own code, written from this app's callers.
package anywheresoftware.b4a;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import anywheresoftware.b4a.keywords.constants.DialogResponse;

import java.util.ArrayList;

public class Msgbox {
    public static boolean isDismissing;
    private static final ArrayList<Dialog> dialogs = new ArrayList<>();

    /**
     * Remembers the pressed button or picked item and, when the dialog closes for any reason, raises
     * the event on the BA with the dialog as sender: the button's response, the item's index, or
     * CANCEL when nothing was chosen.
     */
    public static class AsyncResult implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
        private final BA ba;
        private final String event;
        private int result = DialogResponse.CANCEL;

        public AsyncResult(BA ba, String event) {
            this.ba = ba;
            this.event = event;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            result = which;
            if (which >= 0) {
                dialog.dismiss();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            dialogs.remove(dialog);
            ba.raiseEvent(dialog, event, result);
        }
    }

    /** Shows the built dialog; its result goes to r. Returns the dialog, which is the event's sender. */
    public static AlertDialog show(AlertDialog.Builder builder, AsyncResult r) {
        builder.setOnDismissListener(r);
        AlertDialog d = builder.show();
        dialogs.add(d);
        return d;
    }

    /** Keeps a dialog to dismiss when the activity pauses. */
    public static void add(Dialog d) {
        dialogs.add(d);
    }

    public static void remove(Dialog d) {
        dialogs.remove(d);
    }

    /** Dismisses the shown dialogs of the pausing activity. */
    public static void dismiss(boolean includeAsync) {
        isDismissing = true;
        for (Dialog d : new ArrayList<>(dialogs)) {
            dialogs.remove(d);
            if (d.isShowing()) {
                d.dismiss();
            }
        }
    }
}
