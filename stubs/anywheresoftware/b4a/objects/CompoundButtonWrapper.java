// Stand-in for the toolkit's CompoundButtonWrapper: the check box, on Android's CheckBox (here only
// bound from a layout, so it is not made in code).
// Own code, written from this app's callers.
package anywheresoftware.b4a.objects;

import android.widget.CheckBox;

public class CompoundButtonWrapper {
    /**
     * With no createView here, Initialize throws; the toolkit's check box can be made in code.
     */
    public static class CheckBoxWrapper extends TextViewWrapper<CheckBox> {
        public boolean getChecked() {
            return getObject().isChecked();
        }

        public void setChecked(boolean checked) {
            getObject().setChecked(checked);
        }
    }
}
