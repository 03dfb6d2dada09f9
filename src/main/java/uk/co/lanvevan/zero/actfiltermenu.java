/*
 * Builds a filter for the current tab from three spinners and saves it as a setting. After the
 * usual wait for layout, "globals" allocates the spinner and button wrappers. "activity_create"
 * then fills the grade and type spinners from distinct values in the cards table and stacks them
 * in 56 dip rows. Apply turns the chosen spinner items into an SQL fragment. Apply and Clear both
 * end in _storefilter, which writes the tab's filter and first-row settings, saves them and closes
 * the screen. starter._currenttab decides the settings key prefix and whether the fragment opens
 * with WHERE or AND.
 */
package uk.co.lanvevan.zero;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.SpinnerWrapper;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.sql.SQL;

import java.lang.ref.WeakReference;

/**
 * The filter of the current tab (starter._currenttab: "card", "fav" or "deck"): a grade, a unit type
 * and an order. Apply stores it as the setting "<tab>Filter" that the query builders append: " WHERE
 * ..." for the cards, " AND ..." after the list or deck's names, then " ORDER BY ..." (by name unless
 * another order is chosen). The lifecycle is actbackup's, cut to the parts used here.
 */
public class actfiltermenu extends Activity {
    /**
     * Cleared in onCreate and set by WaitForLayout, so afterFirstLayout runs once per creation.
     */
    static boolean afterFirstLayout;
    static boolean isFirst = true;
    public static actfiltermenu mostCurrent;
    public static WeakReference<Activity> previousOne;
    public static BA processBA;
    ActivityWrapper _activity;
    BA activityBA;
    BALayout layout;
    public SpinnerWrapper _spngrade = null;
    public SpinnerWrapper _spntype = null;
    public SpinnerWrapper _spnorder = null;
    public ButtonWrapper _btnapply = null;
    public ButtonWrapper _btnclear = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        // The process BA is built once; later creations close a paused older instance instead.
        if (processBA == null) {
            processBA = new BA(getApplicationContext(), null, null, "uk.co.lanvevan.zero",
                    "uk.co.lanvevan.zero.actfiltermenu");
            processBA.loadHtSubs(this.getClass());
            BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
        } else if (previousOne != null) {
            Activity previous = previousOne.get();
            if (previous != null && previous != this) {
                previous.finish();
            }
        }
        // Events stay paused until afterFirstLayout has built the activity BA.
        processBA.setActivityPaused(true);
        processBA.sharedProcessBA.activityBA = null;
        layout = new BALayout(this);
        setContentView(layout);
        afterFirstLayout = false;
        WaitForLayout waitForLayout = new WaitForLayout();
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, waitForLayout, false)) {
            BA.handler.postDelayed(waitForLayout, 5L);
        }
    }

    private void afterFirstLayout() {
        // Only the current instance builds views; a newer one may have replaced this one during
        // the poll.
        if (this != mostCurrent) {
            return;
        }
        activityBA = new BA(this, layout, processBA, "uk.co.lanvevan.zero", "uk.co.lanvevan.zero.actfiltermenu");
        processBA.sharedProcessBA.activityBA = new WeakReference<>(activityBA);
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        main.initializeProcessGlobals();
        // The wrappers must exist before _activity_create initializes them.
        processBA.raiseEvent2(null, true, "globals", false, (Object[]) null);
        BA.LogInfo("** Activity (actfiltermenu) Create " + (isFirst ? "(first time)" : "") + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
        isFirst = false;
        // The create event may have left another instance current; in that case events stay
        // paused.
        if (this != mostCurrent) {
            return;
        }
        processBA.setActivityPaused(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A null _activity means the views were never built.
        if (_activity == null || this != mostCurrent) {
            return;
        }
        Msgbox.dismiss(true);
        processBA.setActivityPaused(true);
        mostCurrent = null;
        // A finishing instance is not kept for the next onCreate to close.
        if (!isFinishing()) {
            previousOne = new WeakReference<>(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        previousOne = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mostCurrent = this;
        if (activityBA != null) {
            processBA.setActivityPaused(false);
        }
    }

    /**
     * Three drop-downs, one under the other, then Apply and Clear side by side. The grades and unit
     * types are those found in the cards db, after a first item that means any.
     */
    public static String _activity_create(boolean _firsttime) throws Exception {
        mostCurrent._activity.setTitle(BA.ObjectToCharSequence("Filter"));
        // Rows 0, 1 and 2 get tops of 8, 64 and 120 dip, and the buttons sit at 8 + 56 * 3 = 176
        // dip.
        _addspinner(mostCurrent._spngrade, "Any Grade", "grade", 0);
        _addspinner(mostCurrent._spntype, "Any Unit Type", "unittype", 1);
        // An empty column skips the query. Items 0 to 2 of the order spinner line up with _orders
        // in _btnapply_click.
        _addspinner(mostCurrent._spnorder, "Order by Name", "", 2);
        mostCurrent._spnorder.Add("Order by Grade");
        mostCurrent._spnorder.Add("Order by Power");
        mostCurrent._btnapply.Initialize(mostCurrent.activityBA, "btnApply");
        mostCurrent._btnapply.setText(BA.ObjectToCharSequence("Apply"));
        // Apply spans 2 to 49% of the width and Clear 51 to 98%; both are 48 dip tall.
        mostCurrent._activity.AddView(mostCurrent._btnapply.getObject(), Common.PerXToCurrent(2.0F, mostCurrent.activityBA),
                Common.DipToCurrent(8) + Common.DipToCurrent(56) * 3, Common.PerXToCurrent(47.0F, mostCurrent.activityBA),
                Common.DipToCurrent(48));
        mostCurrent._btnclear.Initialize(mostCurrent.activityBA, "btnClear");
        mostCurrent._btnclear.setText(BA.ObjectToCharSequence("Clear"));
        mostCurrent._activity.AddView(mostCurrent._btnclear.getObject(), Common.PerXToCurrent(51.0F, mostCurrent.activityBA),
                Common.DipToCurrent(8) + Common.DipToCurrent(56) * 3, Common.PerXToCurrent(47.0F, mostCurrent.activityBA),
                Common.DipToCurrent(48));
        return "";
    }

    // The spinner in row _row, with _first and then the distinct values of the cards' _column (if any)
    public static String _addspinner(SpinnerWrapper _spn, String _first, String _column, int _row) throws Exception {
        _spn.Initialize(mostCurrent.activityBA, "");
        _spn.Add(_first);
        if (_column.length() > 0) {
            // The values are sorted by the same column. Row i becomes item i + 1, after _first.
            SQL.CursorWrapper _cur = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(),
                    starter._cards_rules_sql.ExecQuery("SELECT DISTINCT " + _column + " FROM cards ORDER BY " + _column));
            for (int _i = 0; _i < _cur.getRowCount(); _i++) {
                _cur.setPosition(_i);
                _spn.Add(_cur.GetString(_column));
            }
            // The cursor is closed only after every row has been copied into the spinner.
            _cur.Close();
        }
        // Each row's top is 8 dip plus 56 dip per row. With a height of 48 dip this leaves 8 dip
        // between rows.
        mostCurrent._activity.AddView(_spn.getObject(), Common.PerXToCurrent(2.0F, mostCurrent.activityBA),
                Common.DipToCurrent(8) + Common.DipToCurrent(56) * _row, Common.PerXToCurrent(96.0F, mostCurrent.activityBA),
                Common.DipToCurrent(48));
        return "";
    }

    // Values go into the SQL text through _escapesqlquote, as the builders append the filter as it is
    public static String _btnapply_click() throws Exception {
        String _where = "";
        // Index 0 is the "Any" item, so only a real choice adds a condition.
        if (mostCurrent._spngrade.getSelectedIndex() > 0) {
            _where = " grade='" + common._escapesqlquote(mostCurrent.activityBA, mostCurrent._spngrade.getSelectedItem()) + "'";
        }
        if (mostCurrent._spntype.getSelectedIndex() > 0) {
            // " AND" is added only when a grade condition is already there: choosing grade G and
            // type T gives " grade='G' AND unittype='T'".
            _where = _where + (_where.length() > 0 ? " AND" : "") + " unittype='"
                    + common._escapesqlquote(mostCurrent.activityBA, mostCurrent._spntype.getSelectedItem()) + "'";
        }
        if (_where.length() > 0) {
            // On "card" the example becomes " WHERE grade='G' AND unittype='T'". On any other tab
            // it begins with " AND", after the builder's own condition.
            _where = (starter._currenttab.equals("card") ? " WHERE" : " AND") + _where;
        }
        // The indexes match the order spinner's items. Power is cast, so "10" sorts after "9".
        // cardname breaks ties without regard to case.
        String[] _orders = new String[]{" ORDER BY cardname COLLATE NOCASE", " ORDER BY grade, cardname COLLATE NOCASE",
                " ORDER BY CAST(power AS INTEGER), cardname COLLATE NOCASE"};
        // With every spinner on its first item, only " ORDER BY cardname COLLATE NOCASE" is
        // stored.
        return _storefilter(_where + _orders[mostCurrent._spnorder.getSelectedIndex()]);
    }

    public static String _btnclear_click() throws Exception {
        // An empty filter adds no condition and no ORDER BY to the tab's query.
        return _storefilter("");
    }

    // The tab's list then reloads from its first row
    public static String _storefilter(String _filter) throws Exception {
        // The keys depend on the tab, such as "cardFilter" and "favFirstItem"; the first row is
        // reset to 0.
        statemanager._setsetting(mostCurrent.activityBA, starter._currenttab + "Filter", _filter);
        statemanager._setsetting(mostCurrent.activityBA, starter._currenttab + "FirstItem", "0");
        // The settings are saved before Finish, so the list screen reads the new values.
        statemanager._savesettings(mostCurrent.activityBA);
        mostCurrent._activity.Finish();
        return "";
    }

    public static String _globals() throws Exception {
        mostCurrent._spngrade = new SpinnerWrapper();
        mostCurrent._spntype = new SpinnerWrapper();
        mostCurrent._spnorder = new SpinnerWrapper();
        mostCurrent._btnapply = new ButtonWrapper();
        mostCurrent._btnclear = new ButtonWrapper();
        return "";
    }

    /**
     * Polls every 5 ms until the layout has a width, then runs afterFirstLayout once.
     */
    static class WaitForLayout implements Runnable {
        @Override
        public void run() {
            // Stops once the layout has been handled, or when no instance is current.
            if (afterFirstLayout || mostCurrent == null) {
                return;
            }
            // The layout has not been measured yet, so the check retries in 5 ms.
            if (mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5L);
                return;
            }
            // The layout params are set to the measured size before the views are placed.
            mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
            mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
            // The flag is set before the call, so a queued re-run does nothing.
            afterFirstLayout = true;
            mostCurrent.afterFirstLayout();
        }
    }
}
