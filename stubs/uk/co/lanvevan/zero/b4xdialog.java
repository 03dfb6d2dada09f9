// Stand-in for the toolkit's dialog class library module, compiled into the app package: shows a list
// template as an android.app.AlertDialog list; a pick sets the template's _selecteditem and completes
// the returned resumable sub with DialogResponse.POSITIVE, a dismissal without a pick with CANCEL.
// Own code, written from this app's callers.
package uk.co.lanvevan.zero;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.constants.DialogResponse;
import anywheresoftware.b4a.objects.B4XViewWrapper;

import java.lang.reflect.Method;
import java.util.HashMap;

public class b4xdialog extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    private static HashMap<String, Method> htSubs;
    public Object _title = "";
    /** The view the dialog shows over (the activity's root); its context shows the dialog. */
    public B4XViewWrapper _mparent = null;

    private void innerInitialize(BA ba) throws Exception {
        if (this.ba == null) {
            this.ba = new BA(ba, this, htSubs, "uk.co.lanvevan.zero.b4xdialog");
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
        }
        this.ba.raiseEvent2(null, true, "class_globals", false);
    }

    public String _class_globals() throws Exception {
        _title = "";
        _mparent = null;
        return "";
    }

    public String _initialize(BA ba, B4XViewWrapper _parent) throws Exception {
        innerInitialize(ba);
        _mparent = _parent;
        return "";
    }

    /**
     * Shows the template's options and returns the sub that completes with the result. The callers
     * give no button texts; a pick or a dismissal ends the dialog.
     */
    public BA.ResumableSub _showtemplate(final b4xlisttemplate _template, Object _yes, Object _no, Object _cancel)
            throws Exception {
        // The yes, no and cancel texts are ignored in this stub, unlike B4XDialog, which shows
        // each non-empty one as a button. The list also appears in a system AlertDialog here,
        // where B4XDialog draws its own panel over the parent view.
        final BA.ResumableSub rs = new BA.ResumableSub() {
            @Override
            public void resume(BA ba, Object[] result) {
            }
        };
        CharSequence[] items = new CharSequence[_template._options.getSize()];
        for (int i = 0; i < items.length; i++) {
            items[i] = BA.ObjectToCharSequence(_template._options.Get(i));
        }
        AlertDialog dialog = new AlertDialog.Builder(((View) _mparent.getObject()).getContext())
                .setTitle(BA.ObjectToCharSequence(_title))
                .setItems(items, (d, which) -> {
                    _template._selecteditem = _template._options.Get(which);
                    complete(rs, DialogResponse.POSITIVE);
                })
                .setOnDismissListener(d -> complete(rs, DialogResponse.CANCEL))
                .create();
        dialog.show();
        ViewGroup.LayoutParams size = ((View) _template._mbase.getObject()).getLayoutParams();
        dialog.getWindow().setLayout(size.width, size.height);
        return rs;
    }

    /** Ends the sub once: its value goes to whoever waits for its complete event. */
    private static void complete(BA.ResumableSub rs, int result) {
        if (!rs.completed) {
            Common.ReturnFromResumableSub(rs, result);
        }
    }

    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
