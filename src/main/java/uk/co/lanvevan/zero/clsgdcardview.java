/*
 * Lets the user drag one card view around inside its parent panel and turns its gestures into
 * calls on the card panel that owns it. Touch down raises the view and, unless the panel is
 * hidden, asks the test-deck activity to show the card's details; move and up pass the touch
 * point, in parent coordinates, to the panel's drag handling; a long press is passed on too. Call
 * _initialize first, then _setcardview and _setcard. _setcardview also records the spot that
 * _restoreposition moves the view back to.
 */
package uk.co.lanvevan.zero;

import android.view.View;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ConcreteViewWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;

import b4a.example.dateutils;

import flm.b4a.gesturedetector.GestureDetectorForB4A;

import java.lang.reflect.Method;
import java.util.HashMap;

public class clsgdcardview extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    private static HashMap<String, Method> htSubs;
    public Common __c = null;
    public ConcreteViewWrapper _cardview = null;
    public GestureDetectorForB4A _gesturedetector = null;
    public clscardpanel _cardpanel = null;
    public PanelWrapper _parentpanel = null;
    public clscard _card = null;
    public int _initialleft = 0;
    public int _initialtop = 0;
    public dateutils _dateutils = null;
    public main _main = null;
    public dbutils _dbutils = null;
    public statemanager _statemanager = null;
    public common _common = null;
    public acthelpscreen _acthelpscreen = null;
    public actbackup _actbackup = null;
    public actsearch _actsearch = null;
    public actcardview _actcardview = null;
    public actfiltermenu _actfiltermenu = null;
    public acttestdeck _acttestdeck = null;
    public starter _starter = null;
    public httputils2service _httputils2service = null;
    public xuiviewsutils _xuiviewsutils = null;

    /**
     * Creates this instance's BA only once. The sub map is static, so it is loaded by the first
     * instance and shared by the rest. It then runs _class_globals, which resets every field.
     */
    private void innerInitialize(BA ba) throws Exception {
        if (this.ba == null) {
            this.ba = new BA(ba, this, htSubs, "uk.co.lanvevan.zero.clsgdcardview");
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
        }
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            getClass().getMethod("_class_globals", clsgdcardview.class).invoke(this, new Object[]{null});
        } else {
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

    public String _class_globals() throws Exception {
        _cardview = new ConcreteViewWrapper();
        _gesturedetector = new GestureDetectorForB4A();
        _cardpanel = new clscardpanel();
        _parentpanel = new PanelWrapper();
        _card = new clscard();
        _initialleft = 0;
        _initialtop = 0;
        return "";
    }

    // Moves the card view by the drag distance, keeping it inside the parent panel
    public String _gesture_ondrag(float deltax, float deltay, Object motionevents) throws Exception {
        // Example: parent width 400, view width 100, left 350, deltax 80 gives Min(430, 300) =
        // 300, so the view stops flush with the right edge.
        _cardview.setLeft((int) (__c.Max(0, __c.Min(_cardview.getLeft() + deltax, _parentpanel.getWidth() - _cardview.getWidth()))));
        // If the view is taller than the parent, the Min term goes negative, for example 200 - 250
        // = -50, and Max pins the top at 0.
        _cardview.setTop((int) (__c.Max(0, __c.Min(_cardview.getTop() + deltay, _parentpanel.getHeight() - _cardview.getHeight()))));
        return "";
    }

    public String _gesture_onlongpress(float x, float y, Object motionevents) throws Exception {
        common._log(ba, _cardpanel._logtag + " Gesture_onLongPress");
        // The gesture coordinates are cut to int before they go to the panel.
        _cardpanel._handlelongpress((int) (x), (int) (y), _card);
        return "";
    }

    /**
     * Always returns true, whatever the action, and actions other than down, up and move do
     * nothing.
     */
    public boolean _gesture_ontouch(int action, float x, float y, Object motionevent) throws Exception {
        if (action == android.view.MotionEvent.ACTION_DOWN) {
            common._log(ba, "ACTION_DOWN");
            _cardview.BringToFront();
            if (__c.Not(_cardpanel._ishidden)) {
                // CallSubDelayed2 runs DisplayCardInfo on the test-deck activity after this event
                // returns, not inline.
                __c.CallSubDelayed2(ba, acttestdeck.getObject(), "DisplayCardInfo", _card);
            }
        } else if (action == android.view.MotionEvent.ACTION_UP) {
            common._log(ba, "ACTION_UP");
            // x and y are relative to the view, so adding left and top gives parent coordinates.
            // For example, left 120 and x 15 gives 135.
            _cardpanel._enddrag((int) (_cardview.getLeft() + x), (int) (_cardview.getTop() + y), _card);
        } else if (action == android.view.MotionEvent.ACTION_MOVE) {
            common._log(ba, "ACTION_MOVE");
            _cardpanel._handledrag((int) (_cardview.getLeft() + x), (int) (_cardview.getTop() + y), _card);
        }
        return true;
    }

    public String _initialize(BA ba, clscardpanel _cardpnl, PanelWrapper _cardparentpanel) throws Exception {
        // Must run before the assignments below, because the class_globals it triggers would
        // overwrite them.
        innerInitialize(ba);
        _cardpanel = _cardpnl;
        _parentpanel = _cardparentpanel;
        _card = (clscard) (__c.Null);
        // Until _setcardview is called, the wrapper holds a null view, so the gesture handlers and
        // _restoreposition need it called first.
        _cardview = (ConcreteViewWrapper) AbsObjectWrapper.ConvertToWrapper(new ConcreteViewWrapper(),
                (View) __c.Null);
        return "";
    }

    public String _restoreposition() throws Exception {
        _cardview.setLeft(_initialleft);
        _cardview.setTop(_initialtop);
        return "";
    }

    public String _setcard(clscard _crd) throws Exception {
        _card = _crd;
        return "";
    }

    public String _setcardview(ConcreteViewWrapper _cdview) throws Exception {
        _cardview = _cdview;
        // Captures the position at the moment the view is set, and this becomes the target of
        // _restoreposition.
        _initialleft = _cdview.getLeft();
        _initialtop = _cdview.getTop();
        // The "Gesture" prefix routes the detector's events to the _gesture_* methods of this
        // class.
        _gesturedetector.SetOnGestureListener(ba, _cardview.getObject(), "Gesture");
        return "";
    }

    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        // Stores the sender and reports every sub name as not found here.
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }

    /**
     * Scrolls are ignored.
     */
    public String _gesture_onscroll(float distanceX, float distanceY, Object motionevent1, Object motionevent2) throws Exception {
        return "";
    }
}
