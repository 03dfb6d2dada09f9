// Stand-in for the toolkit's list template class library module, compiled into the app package: the
// options that b4xdialog shows as a list, the picked one, and the size of the list. Own code, written
// from this app's callers.
package uk.co.lanvevan.zero;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.collections.List;

import java.lang.reflect.Method;
import java.util.HashMap;

public class b4xlisttemplate extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    private static HashMap<String, Method> htSubs;
    /** The options shown, in order. */
    public List _options = null;
    /** The option picked in the dialog ("" until one is). */
    public Object _selecteditem = "";
    /** The list's base view; its size is the dialog's size. */
    public B4XViewWrapper _mbase = null;

    private void innerInitialize(BA ba) throws Exception {
        if (this.ba == null) {
            this.ba = new BA(ba, this, htSubs, "uk.co.lanvevan.zero.b4xlisttemplate");
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
        }
        this.ba.raiseEvent2(null, true, "class_globals", false);
    }

    public String _class_globals() throws Exception {
        _options = new List();
        _selecteditem = "";
        _mbase = new B4XViewWrapper();
        return "";
    }

    public String _initialize(BA ba) throws Exception {
        innerInitialize(ba);
        _options.Initialize();
        int size = (int) (300 * ba.getContext().getResources().getDisplayMetrics().density);
        // The base here is an empty FrameLayout, unlike B4XListTemplate, whose base holds the
        // CustomListView of the options; b4xdialog reads only its size.
        FrameLayout base = new FrameLayout(ba.getContext());
        base.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        AbsObjectWrapper.ConvertToWrapper(_mbase, base);
        return "";
    }

    public String _resize(int _width, int _height) throws Exception {
        ViewGroup base = (ViewGroup) _mbase.getObject();
        base.setLayoutParams(new ViewGroup.LayoutParams(_width, _height));
        return "";
    }

    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
