/*
 * Edits the saved name search and its two options. activity_create loads "searchtemplate", which
 * binds views to _txtsearch, _chkfilter and _chksimple after _globals has allocated them, then
 * fills them from the saved settings. Search writes them back, resets the Cards tab to its first
 * row, sets starter._currenttab to "card" and closes the screen. Clear empties the text and runs
 * that same path, so clearing also saves and closes.
 */
package uk.co.lanvevan.zero;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.CompoundButtonWrapper;
import anywheresoftware.b4a.objects.EditTextWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.ViewWrapper;

import java.lang.ref.WeakReference;

/**
 * Search by card name. Its views come from the layout "searchtemplate" (bound by their tags:
 * txtSearch, chkFilter, chkSimple, btnSearch, btnClear). Search stores the settings CurrentSearch,
 * FilterSearch and SimpleSearch that common._buildsearchquery reads. The lifecycle is actbackup's,
 * cut to the parts used here.
 */
public class actsearch extends Activity {
    /**
     * Cleared in onCreate and set by WaitForLayout, so afterFirstLayout runs once per creation.
     */
    static boolean afterFirstLayout;
    static boolean isFirst = true;
    public static actsearch mostCurrent;
    public static WeakReference<Activity> previousOne;
    public static BA processBA;
    ActivityWrapper _activity;
    BA activityBA;
    BALayout layout;
    public EditTextWrapper _txtsearch = null;
    public CompoundButtonWrapper.CheckBoxWrapper _chkfilter = null;
    public CompoundButtonWrapper.CheckBoxWrapper _chksimple = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        // The process BA is built once; later creations close a paused older instance.
        if (processBA == null) {
            processBA = new BA(getApplicationContext(), null, null, "uk.co.lanvevan.zero",
                    "uk.co.lanvevan.zero.actsearch");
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
        // A newer instance may have become current during the poll; only the current one builds
        // views.
        if (this != mostCurrent) {
            return;
        }
        activityBA = new BA(this, layout, processBA, "uk.co.lanvevan.zero", "uk.co.lanvevan.zero.actsearch");
        processBA.sharedProcessBA.activityBA = new WeakReference<>(activityBA);
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        main.initializeProcessGlobals();
        // The three wrappers must exist before the layout binds views to them.
        processBA.raiseEvent2(null, true, "globals", false, (Object[]) null);
        BA.LogInfo("** Activity (actsearch) Create " + (isFirst ? "(first time)" : "") + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
        isFirst = false;
        // The create event may leave another instance current; in that case events stay paused.
        if (this != mostCurrent) {
            return;
        }
        processBA.setActivityPaused(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A null _activity means nothing was built, so there is nothing to pause.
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

    public static String _activity_create(boolean _firsttime) throws Exception {
        // The layout loads first, so the wrapper fields hold views before their values are set.
        mostCurrent._activity.LoadLayout("searchtemplate", mostCurrent.activityBA);
        mostCurrent._activity.setTitle(BA.ObjectToCharSequence("Search"));
        mostCurrent._txtsearch.setText(BA.ObjectToCharSequence(statemanager._getsetting(mostCurrent.activityBA,
                "CurrentSearch", "")));
        // The options are stored as text. The default is False turned into a string, so a missing
        // setting leaves the box unchecked.
        mostCurrent._chkfilter.setChecked(BA.ObjectToBoolean(statemanager._getsetting(mostCurrent.activityBA,
                "FilterSearch", BA.ObjectToString(Common.False))));
        mostCurrent._chksimple.setChecked(BA.ObjectToBoolean(statemanager._getsetting(mostCurrent.activityBA,
                "SimpleSearch", BA.ObjectToString(Common.False))));
        return "";
    }

    /**
     * The results show on the Cards tab from its first row.
     */
    public static String _btnsearch_click() throws Exception {
        // The text is trimmed, so "  abc " is saved as "abc"; empty text saves an empty search.
        statemanager._setsetting(mostCurrent.activityBA, "CurrentSearch", mostCurrent._txtsearch.getText().trim());
        statemanager._setsetting(mostCurrent.activityBA, "FilterSearch", BA.ObjectToString(mostCurrent._chkfilter.getChecked()));
        statemanager._setsetting(mostCurrent.activityBA, "SimpleSearch", BA.ObjectToString(mostCurrent._chksimple.getChecked()));
        // Only the Cards tab goes back to row 0, which matches the switch to "card" below.
        statemanager._setsetting(mostCurrent.activityBA, "cardFirstItem", "0");
        // The settings are saved before Finish, so the Cards list reads the new search.
        statemanager._savesettings(mostCurrent.activityBA);
        starter._currenttab = "card";
        mostCurrent._activity.Finish();
        return "";
    }

    public static String _btnclear_click() throws Exception {
        // Both boxes keep their state; only the text is cleared before the search path runs.
        mostCurrent._txtsearch.setText(BA.ObjectToCharSequence(""));
        return _btnsearch_click();
    }

    public static String _globals() throws Exception {
        mostCurrent._txtsearch = new EditTextWrapper();
        mostCurrent._chkfilter = new CompoundButtonWrapper.CheckBoxWrapper();
        mostCurrent._chksimple = new CompoundButtonWrapper.CheckBoxWrapper();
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
            // The layout is unmeasured, so the check retries in 5 ms.
            if (mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5L);
                return;
            }
            // The layout params are set to the measured size before the layout is loaded.
            mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
            mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
            afterFirstLayout = true;
            mostCurrent.afterFirstLayout();
        }
    }
}
