/*
 * Shows one label of help text giving the backups folder, built at run time under
 * common._getstoragedir. onCreate waits through WaitForLayout for a measured layout.
 * afterFirstLayout then creates the activity BA and raises "globals", which allocates the label,
 * and then "activity_create", which fills and places it. This screen keeps no reference to an
 * earlier instance, and it does not dismiss message boxes on pause.
 */
package uk.co.lanvevan.zero;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.ViewWrapper;

import java.lang.ref.WeakReference;

/**
 * Help screen: one label saying where the old-version backups are kept. Lifecycle as in
 * actbackup, with only the parts this screen uses.
 */
public class acthelpscreen extends Activity {
    /**
     * Cleared in onCreate and set by WaitForLayout, so the views are built once per creation.
     */
    static boolean afterFirstLayout;
    static boolean isFirst = true;
    public static acthelpscreen mostCurrent;
    public static BA processBA;
    ActivityWrapper _activity;
    BA activityBA;
    BALayout layout;
    public LabelWrapper _lblhelp = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        // The process BA and the device scale are set up only by the first creation in a process.
        if (processBA == null) {
            processBA = new BA(getApplicationContext(), null, null, "uk.co.lanvevan.zero",
                    "uk.co.lanvevan.zero.acthelpscreen");
            processBA.loadHtSubs(this.getClass());
            BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
        }
        // Events stay paused until afterFirstLayout has run.
        processBA.setActivityPaused(true);
        processBA.sharedProcessBA.activityBA = null;
        layout = new BALayout(this);
        setContentView(layout);
        afterFirstLayout = false;
        WaitForLayout waitForLayout = new WaitForLayout();
        // When the starter helper returns true, the layout poll begins here after 5 ms.
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, waitForLayout, false)) {
            BA.handler.postDelayed(waitForLayout, 5L);
        }
    }

    private void afterFirstLayout() {
        // Only the instance that is still current builds the label.
        if (this != mostCurrent) {
            return;
        }
        activityBA = new BA(this, layout, processBA, "uk.co.lanvevan.zero", "uk.co.lanvevan.zero.acthelpscreen");
        processBA.sharedProcessBA.activityBA = new WeakReference<>(activityBA);
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        main.initializeProcessGlobals();
        // "globals" must run first; otherwise _lblhelp is still null when _activity_create
        // initializes it.
        processBA.raiseEvent2(null, true, "globals", false, (Object[]) null);
        BA.LogInfo("** Activity (acthelpscreen) Create " + (isFirst ? "(first time)" : "") + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
        isFirst = false;
        // Events are unpaused without checking again which instance is current.
        processBA.setActivityPaused(false);
    }

    /**
     * Returns the class, for code that starts this screen.
     */
    public static Class<?> getObject() {
        return acthelpscreen.class;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A screen that is no longer current leaves pausing to the one that is.
        if (this != mostCurrent) {
            return;
        }
        processBA.setActivityPaused(true);
        mostCurrent = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mostCurrent = this;
        // activityBA is null until afterFirstLayout, which unpauses events itself.
        if (activityBA != null) {
            processBA.setActivityPaused(false);
        }
    }

    public static String _activity_create(boolean _firsttime) throws Exception {
        mostCurrent._activity.setTitle(BA.ObjectToCharSequence("Help"));
        mostCurrent._activity.setColor(Colors.Black);
        mostCurrent._lblhelp.Initialize(mostCurrent.activityBA, "");
        mostCurrent._lblhelp.setTextColor(Colors.White);
        mostCurrent._lblhelp.setTextSize(18.0F);
        // The folder path is read each time the screen is built. The two CRLFs leave a blank line
        // before the note about restoring.
        mostCurrent._lblhelp.setText(BA.ObjectToCharSequence("Backups made with 'BACKUP (Old Version)' in Utilities are kept in:"
                + Common.CRLF + common._getstoragedir(mostCurrent.activityBA) + "/backups" + Common.CRLF + Common.CRLF
                + "Backup files (.vgbk) copied into this folder are offered by 'RESTORE (Old Version)' in Utilities."));
        // A 10 dip margin on every side, so the width and height are the full screen size less 20
        // dip.
        mostCurrent._activity.AddView(mostCurrent._lblhelp.getObject(), Common.DipToCurrent(10), Common.DipToCurrent(10),
                Common.PerXToCurrent(100.0F, mostCurrent.activityBA) - Common.DipToCurrent(20),
                Common.PerYToCurrent(100.0F, mostCurrent.activityBA) - Common.DipToCurrent(20));
        return "";
    }

    public static String _globals() throws Exception {
        mostCurrent._lblhelp = new LabelWrapper();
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
            // The layout params are set to the measured size before the label is placed.
            mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
            mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
            afterFirstLayout = true;
            mostCurrent.afterFirstLayout();
        }
    }
}
