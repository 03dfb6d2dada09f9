// Stand-in for the toolkit's SpinnerWrapper: a drop-down list of texts on Android's Spinner.
// Own code, written from this app's callers.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class SpinnerWrapper extends ViewWrapper<Spinner> {
    @Override
    protected Spinner createView(Context context) {
        Spinner s = new Spinner(context, Spinner.MODE_DROPDOWN);
        s.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item));
        return s;
    }

    @SuppressWarnings("unchecked")
    public void Add(String item) {
        ((ArrayAdapter<String>) getObject().getAdapter()).add(item);
    }

    public int getSelectedIndex() {
        return getObject().getSelectedItemPosition();
    }

    public String getSelectedItem() {
        return String.valueOf(getObject().getSelectedItem());
    }
}
