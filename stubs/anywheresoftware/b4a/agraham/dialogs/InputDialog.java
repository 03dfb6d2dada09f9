// Stand-in for the InputDialog of the Dialogs library (InputDialog and its NumberDialog): a text or a
// number typed in an AlertDialog, shown async; dialog_result is raised with the pressed button.
// Own code, written from this app's callers.
package anywheresoftware.b4a.agraham.dialogs;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.Msgbox;

public class InputDialog {
    private EditText edit;

    /** The typed text, once shown. */
    public String getInput() {
        return edit == null ? "" : edit.getText().toString();
    }

    /**
     * Shows the prompt, the text field and up to three buttons (an empty text leaves one out);
     * raises dialog_result with the button's response, or CANCEL when dismissed. Returns the sender.
     */
    public Object ShowAsync(String prompt, String title, String positive, String cancel, String negative, BA ba,
            Bitmap icon, boolean cancelable) {
        edit = new EditText(ba.getContext());
        edit.setSingleLine(true);
        return show(ba, title, prompt, edit, positive, cancel, negative, icon, cancelable);
    }

    static Object show(BA ba, String title, String message, EditText edit, String positive, String cancel,
            String negative, Bitmap icon, boolean cancelable) {
        Msgbox.AsyncResult r = new Msgbox.AsyncResult(ba, "dialog_result");
        AlertDialog.Builder b = new AlertDialog.Builder(ba.getContext()).setTitle(title).setView(edit)
                .setCancelable(cancelable);
        if (message != null) {
            b.setMessage(message);
        }
        if (positive.length() > 0) {
            b.setPositiveButton(positive, r);
        }
        if (cancel.length() > 0) {
            b.setNeutralButton(cancel, r);
        }
        if (negative.length() > 0) {
            b.setNegativeButton(negative, r);
        }
        if (icon != null) {
            b.setIcon(new BitmapDrawable(ba.getContext().getResources(), icon));
        }
        return Msgbox.show(b, r);
    }

    /** A whole number of at most the set digits, typed in a number field. */
    public static class NumberDialog {
        private int digits = 1;
        private boolean showSign = true;
        private int number;
        private EditText edit;

        public void setDigits(int digits) {
            this.digits = digits;
        }

        public void setShowSign(boolean showSign) {
            this.showSign = showSign;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        /** The typed number once shown (0 when the field is empty), else the set one. */
        public int getNumber() {
            if (edit == null) {
                return number;
            }
            String s = edit.getText().toString().trim();
            return s.length() == 0 || s.equals("-") ? 0 : Integer.parseInt(s);
        }

        public Object ShowAsync(String title, String positive, String cancel, String negative, BA ba, Bitmap icon,
                boolean cancelable) {
            edit = new EditText(ba.getContext());
            edit.setSingleLine(true);
            edit.setInputType(InputType.TYPE_CLASS_NUMBER | (showSign ? InputType.TYPE_NUMBER_FLAG_SIGNED : 0));
            edit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(digits + (showSign ? 1 : 0))});
            edit.setText(String.valueOf(number));
            return show(ba, title, null, edit, positive, cancel, negative, icon, cancelable);
        }
    }
}
