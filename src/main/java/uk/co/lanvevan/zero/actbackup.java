/*
 * Runs a utilities screen that backs up and restores the user's card and deck database, downloads
 * large card images in bulk and clears their cache, on top of the BA event runtime. Android
 * lifecycle callbacks create a process-wide BA once and wait for the first layout. They then raise
 * activity_create and activity_resume, which build seven buttons and a hidden full-screen overlay.
 * Each button click starts a resumable sub: a switch-based state machine that returns at every
 * WaitFor or Sleep, and the runtime re-enters it with the values of the awaited event. Static
 * fields such as mostCurrent, overlayVisible and cancelRequested carry state between activity
 * instances and between the subs and the UI.
 */
package uk.co.lanvevan.zero;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.agraham.dialogs.InputDialog;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.DialogResponse;
import anywheresoftware.b4a.keywords.constants.Gravity;
import anywheresoftware.b4a.keywords.constants.TypefaceWrapper;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.drawable.ColorDrawable;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.sql.SQL;
import anywheresoftware.b4j.object.JavaObject;

import b4a.example.dateutils;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class actbackup extends Activity implements B4AActivity {
    /**
     * Mirrors whether the progress overlay is showing. Because it is static it outlives the
     * activity instance, and _activity_resume applies it again to a newly built overlayPanel.
     */
    public static boolean overlayVisible;
    /**
     * Set by the overlay's Cancel button and polled once per card by the download loop, which
     * stops on it and clears it in its cleanup state.
     */
    public static boolean cancelRequested;
    /**
     * Shared file picker. _activity_create initializes it with the event prefix CC, so its result
     * arrives as cc_result, which the new-version restore waits for.
     */
    public static Phone.ContentChooser contentChooser;
    /**
     * Stays false until WaitForLayout sees a layout with a non-zero width; it keeps the
     * first-layout setup from running twice for one creation.
     */
    static boolean afterFirstLayout;
    public static boolean dontPause;
    public static final boolean fullScreen = false;
    public static final boolean includeTitle = true;
    /**
     * True only for the first activity_create in the process; it is passed as the FirstTime
     * argument and cleared right after.
     */
    static boolean isFirst = true;
    /**
     * The instance in front, or null while paused. Every static handler below reaches views
     * through it, so those handlers assume a live activity that has been laid out.
     */
    public static actbackup mostCurrent;
    /**
     * Weak reference to a paused instance that is not finishing, so that onCreate can finish it
     * when a new instance appears.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * Process-wide BA made by the first onCreate. It outlives activity instances and carries event
     * dispatch, hooks and the waits of the resumable subs.
     */
    public static BA processBA;
    private static boolean processGlobalsRun;
    ActivityWrapper _activity;
    BA activityBA;
    BALayout layout;
    ArrayList<B4AMenuItem> menuItems;
    /**
     * Cached answers to whether activity_keypress and activity_keyup subs exist. Null means not
     * yet looked up, so the lookup happens only on the first key event.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
    public Common __c = null;
    public ButtonWrapper btnBackup = null;
    public ButtonWrapper btnRestore = null;
    public ButtonWrapper btnLoadAllImages = null;
    public ButtonWrapper btnClearCache = null;
    public ButtonWrapper btnClose = null;
    public ButtonWrapper btnOldBackup = null;
    public ButtonWrapper btnOldRestore = null;
    /**
     * overlayPanel holds the coverButton progress display and the Cancel button; contentPanel
     * holds the seven action buttons.
     */
    public PanelWrapper overlayPanel = null;
    public PanelWrapper contentPanel = null;
    public ButtonWrapper coverButton = null;
    public ButtonWrapper _btncancel = null;
    /**
     * Holds the IOnActivityResult event object created in _startactivityforresult; each call
     * replaces it.
     */
    public Object activityResultEvent = null;
    public dateutils _dateutils = null;
    public main _main = null;
    public dbutils _dbutils = null;
    public statemanager _statemanager = null;
    public common _common = null;
    public acthelpscreen _acthelpscreen = null;
    public actsearch _actsearch = null;
    public actcardview _actcardview = null;
    public actfiltermenu _actfiltermenu = null;
    public acttestdeck _acttestdeck = null;
    public starter _starter = null;
    public httputils2service _httputils2service = null;
    public xuiviewsutils _xuiviewsutils = null;

    /**
     * Sets this instance as mostCurrent and builds the process BA on the first creation only,
     * loading its subs and the display density. On a later creation it finishes any older live
     * instance instead. The activity starts marked as paused with an empty BALayout as its
     * content. The real setup waits for WaitForLayout, so view sizes are known when
     * activity_create runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        if (processBA == null) {
            processBA = new BA(getApplicationContext(), null, null, "uk.co.lanvevan.zero",
                    "uk.co.lanvevan.zero.actbackup");
            // loadHtSubs indexes this class's subs, and the later subExists and raiseEvent lookups
            // by name depend on that index.
            processBA.loadHtSubs(this.getClass());
            BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
        } else if (previousOne != null) {
            Activity previous = previousOne.get();
            if (previous != null && previous != this) {
                BA.LogInfo("Killing previous instance (actbackup).");
                previous.finish();
            }
        }
        // The BA stays marked paused until afterFirstLayout raises activity_resume, and the shared
        // activityBA link stays empty until afterFirstLayout sets it to the new activity BA.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        processBA.sharedProcessBA.activityBA = null;
        layout = new BALayout(this);
        setContentView(layout);
        // Reset so that WaitForLayout runs the setup again for this instance, even if an earlier
        // instance already completed it.
        afterFirstLayout = false;
        WaitForLayout waitForLayout = new WaitForLayout();
        // The runnable is also handed to the starter helper; the first 5 ms poll is posted here
        // only when startFromActivity returns true.
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, waitForLayout, false)) {
            BA.handler.postDelayed(waitForLayout, 5L);
        }
    }

    /**
     * Runs once the layout has a size, and returns early if a newer instance has taken over. It
     * creates the activity-level BA and publishes it weakly through sharedProcessBA, resets view
     * ids, and runs process globals and then activity globals. It then raises activity_create with
     * isFirst, followed by activity_resume. The order matters because _globals must create the
     * wrapper objects before _activity_create initializes them.
     */
    private void afterFirstLayout() {
        if (this != mostCurrent) {
            return;
        }
        activityBA = new BA(this, layout, processBA, "uk.co.lanvevan.zero", "uk.co.lanvevan.zero.actbackup");
        processBA.sharedProcessBA.activityBA = new WeakReference<>(activityBA);
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        // In shell mode the code raises extra SHELL and CREATE events and rebinds the activity
        // wrapper before the normal create sequence.
        if (BA.isShellModeRuntimeCheck(processBA)) {
            if (isFirst) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
            processBA.raiseEvent2(null, true, "CREATE", true, "uk.co.lanvevan.zero.actbackup", processBA,
                    activityBA, _activity, Common.Density, mostCurrent);
            _activity.reinitializeForShell(activityBA, "activity");
        }
        initializeProcessGlobals();
        initializeGlobals();
        BA.LogInfo("** Activity (actbackup) Create " + (isFirst ? "(first time)" : "") + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
        isFirst = false;
        // If mostCurrent changed while activity_create ran, this instance skips the resume step.
        if (this != mostCurrent) {
            return;
        }
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (actbackup) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // invalidateOptionsMenu is called by reflection on API 11 and above so that the menu is
        // rebuilt with any items added during activity_create; a failure only prints a stack
        // trace.
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                Activity.class.getMethod("invalidateOptionsMenu").invoke(this, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects menu items in the order they arrive. The list is created on first use and read by
     * onCreateOptionsMenu.
     */
    @Override
    public void addMenuItem(B4AMenuItem item) {
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }
        menuItems.add(item);
    }

    /**
     * Enables the action bar home button by reflection only when an activity_actionbarhomeclick
     * sub exists. If a hook returns true, it takes over menu creation. Otherwise each collected
     * item becomes a MenuItem with its icon, if any. It is shown in the bar when addToBar is set
     * and the API is 11 or above, and it raises <eventname>_click with the name in lower case.
     * With no items the method returns false, so no menu appears.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        try {
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class)
                        .invoke(getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[]{menu})) {
            return true;
        }
        if (menuItems == null) {
            return false;
        }
        for (B4AMenuItem bmi : menuItems) {
            MenuItem mi = menu.add(bmi.title);
            if (bmi.drawable != null) {
                mi.setIcon(bmi.drawable);
            }
            if (Build.VERSION.SDK_INT >= 11) {
                try {
                    if (bmi.addToBar) {
                        MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button is reported as its own event rather than as a click on a menu
        // item.
        if (item.getItemId() == android.R.id.home) {
            processBA.raiseEvent(null, "activity_actionbarhomeclick");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The hook's return value is ignored and the method always returns true, so the menu is
        // always shown.
        processBA.runHook("onprepareoptionsmenu", this, new Object[]{menu});
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        processBA.runHook("onstart", this, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        processBA.runHook("onstop", this, null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The event is raised only when a handler sub exists, which avoids a dispatch on every
        // focus change.
        if (processBA.subExists("activity_windowfocuschanged")) {
            processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
        }
    }

    /**
     * Returns the class itself; _getprocessba turns it into a class-name string.
     */
    public static Class<?> getObject() {
        return actbackup.class;
    }

    /**
     * A hook that returns true consumes the key first. When an activity_keypress sub exists, Back
     * on API 18 and above is posted to run later and reported as handled at once, while other keys
     * raise the event now. Without the sub, or when the event declines the key, the platform's
     * default handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeydown", this, new Object[]{keyCode, event})) {
            return true;
        }
        if (onKeySubExist == null) {
            onKeySubExist = processBA.subExists("activity_keypress");
        }
        if (onKeySubExist) {
            if (keyCode == KeyEvent.KEYCODE_BACK && Build.VERSION.SDK_INT >= 18) {
                HandleKeyDelayed hk = new HandleKeyDelayed();
                hk.kc = keyCode;
                BA.handler.post(hk);
                return true;
            }
            // runDirectly returns false only when the event declines a key other than Back; a
            // declined Back finishes the activity inside runDirectly.
            if (new HandleKeyDelayed().runDirectly(keyCode)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeyup", this, new Object[]{keyCode, event})) {
            return true;
        }
        if (onKeyUpSubExist == null) {
            onKeyUpSubExist = processBA.subExists("activity_keyup");
        }
        if (onKeyUpSubExist) {
            // A null result counts as handled, so only an explicit false lets the key reach the
            // default handling.
            Boolean handled = (Boolean) processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
            if (handled == null || handled) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it instead of the intent the
        // activity was created with.
        this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[]{intent});
    }

    /**
     * Does nothing before the first layout, when _activity is still null, or for an instance that
     * is no longer mostCurrent. Otherwise it dismisses message boxes and raises activity_pause
     * with UserClosed taken from isFinishing. Unless dontPause is set, it marks the BA paused and
     * clears mostCurrent, so the static handlers stop reaching this instance.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (_activity == null) {
            return;
        }
        if (this != mostCurrent) {
            return;
        }
        Msgbox.dismiss(true);
        if (!dontPause) {
            BA.LogInfo("** Activity (actbackup) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        } else {
            BA.LogInfo("** Activity (actbackup) Pause event (activity is not paused). **");
        }
        if (mostCurrent != null) {
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        }
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }
        // Only an instance that may return is remembered; a finishing one is not, so onCreate has
        // nothing to finish later.
        if (!activityBA.activity.isFinishing()) {
            previousOne = new WeakReference<>(this);
        }
        Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears previousOne whichever instance it refers to.
        previousOne = null;
        processBA.runHook("ondestroy", this, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes mostCurrent back, since onPause cleared it.
        mostCurrent = this;
        Msgbox.isDismissing = false;
        // activityBA is still null while the activity waits for its first layout
        if (activityBA != null) {
            // activity_resume is posted rather than raised here, and ResumeMessage checks again
            // that this instance is still mostCurrent when it runs.
            ResumeMessage rm = new ResumeMessage(mostCurrent);
            BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to processBA first, then to the onactivityresult hook, which receives
        // only the request and result codes.
        processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[]{requestCode, resultCode});
    }

    /**
     * Raises the globals sub through processBA, which creates fresh, uninitialized view wrappers
     * for the current instance.
     */
    private static void initializeGlobals() {
        processBA.raiseEvent2(null, true, "globals", false, (Object[]) null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            // One activity_permissionresult event is raised per permission.
            Object[] o = new Object[]{permissions[i], grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED};
            // Each result is passed as a boolean for whether it equals PERMISSION_GRANTED;
            // permissions and grantResults are read at the same index.
            processBA.raiseEventFromDifferentThread(null, null, 0, "activity_permissionresult", true, o);
        }
    }

    /**
     * Calls initializeProcessGlobals on the package's main class by reflection, building the class
     * name from the package name. Any failure is rethrown unchecked, which aborts the first-layout
     * setup.
     */
    public static void initializeProcessGlobals() {
        try {
            Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals")
                    .invoke(null, (Object[]) null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Initializes each button with an event prefix, so a tap on btnBackup raises btnbackup_click
     * and so on. Every position and size is a percentage of the screen. Each action button sits
     * 1%y below the one above it, and the Done button follows with a height of 10%y. The overlay
     * is added last and brought to the front, and it stays hidden until a download runs.
     */
    public static String _activity_create(boolean _firsttime) throws Exception {
        mostCurrent._activity.setTitle(BA.ObjectToCharSequence("Vanguard ZERO Utilities"));
        mostCurrent.btnBackup.Initialize(mostCurrent.activityBA, "btnBackup");
        mostCurrent.btnBackup.setText(BA.ObjectToCharSequence("BACKUP (New Version)" + Common.CRLF + "Back up your Decks & Lists"));
        mostCurrent.btnRestore.Initialize(mostCurrent.activityBA, "btnRestore");
        mostCurrent.btnRestore.setText(BA.ObjectToCharSequence("RESTORE (New Version)" + Common.CRLF + "Restore your Decks & Lists from a Backup"));
        mostCurrent.btnLoadAllImages.Initialize(mostCurrent.activityBA, "btnLoadAllImages");
        mostCurrent.btnLoadAllImages.setText(BA.ObjectToCharSequence("DOWNLOAD LARGE CARD IMAGES" + Common.CRLF + "Download all large Card Images"));
        mostCurrent.btnClearCache.Initialize(mostCurrent.activityBA, "btnClearCache");
        mostCurrent.btnClearCache.setText(BA.ObjectToCharSequence("CLEAR CARD IMAGE CACHE" + Common.CRLF + "Delete all large Card Images"));
        mostCurrent.btnOldBackup.Initialize(mostCurrent.activityBA, "btnOldBackup");
        mostCurrent.btnOldBackup.setText(BA.ObjectToCharSequence("BACKUP (Old Version)" + Common.CRLF + "Back up your Decks & Lists"));
        mostCurrent.btnOldRestore.Initialize(mostCurrent.activityBA, "btnOldRestore");
        mostCurrent.btnOldRestore.setText(BA.ObjectToCharSequence("RESTORE (Old Version)" + Common.CRLF + "Restore your Decks & Lists from a Backup"));
        mostCurrent.btnClose.Initialize(mostCurrent.activityBA, "btnClose");
        mostCurrent.btnClose.setText(BA.ObjectToCharSequence("Done"));
        mostCurrent.overlayPanel.Initialize(mostCurrent.activityBA, "");
        // six equal buttons share the height left after the close button area and the gaps
        double contentHeight = Common.PerYToCurrent(100.0F, mostCurrent.activityBA)
                - Common.PerYToCurrent(14.0F, mostCurrent.activityBA)
                - Common.PerYToCurrent(2.0F, mostCurrent.activityBA) * 6.0F;
        // Example on a screen 1200 px tall: 1200 − 168 − 6 × 24 = 888, so each button is 148 px.
        // The tops below then work out to k × 148 + (k + 1) × 12 for k from 0, giving 12 for
        // BACKUP, 172 for RESTORE and 812 for the old-version restore.
        float buttonHeight = (float) (contentHeight / 6.0);
        // The height is cut to whole pixels while the tops below use the float, so the fraction is
        // not lost in each offset. At 1000 px the height is 740 / 6 = 123.33, shown as 123, and
        // the sixth top is int(616.67 + 60) = 676 rather than 675.
        int buttonHeightPx = (int) buttonHeight;
        mostCurrent.contentPanel.Initialize(mostCurrent.activityBA, "");
        mostCurrent._activity.AddView(mostCurrent.contentPanel.getObject(), 0, 0,
                Common.PerXToCurrent(100.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(100.0F, mostCurrent.activityBA));
        View backupView = mostCurrent.btnBackup.getObject();
        mostCurrent.contentPanel.AddView(backupView, Common.PerXToCurrent(2.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(1.0F, mostCurrent.activityBA),
                Common.PerXToCurrent(96.0F, mostCurrent.activityBA), buttonHeightPx);
        mostCurrent.contentPanel.AddView(mostCurrent.btnRestore.getObject(),
                Common.PerXToCurrent(2.0F, mostCurrent.activityBA),
                (int) (Common.PerYToCurrent(1.0F, mostCurrent.activityBA) * 2 + buttonHeight),
                Common.PerXToCurrent(96.0F, mostCurrent.activityBA), buttonHeightPx);
        mostCurrent.contentPanel.AddView(mostCurrent.btnLoadAllImages.getObject(),
                Common.PerXToCurrent(2.0F, mostCurrent.activityBA),
                (int) (buttonHeight * 2.0F + Common.PerYToCurrent(1.0F, mostCurrent.activityBA) * 3),
                Common.PerXToCurrent(96.0F, mostCurrent.activityBA), buttonHeightPx);
        mostCurrent.contentPanel.AddView(mostCurrent.btnClearCache.getObject(),
                Common.PerXToCurrent(2.0F, mostCurrent.activityBA),
                (int) (3.0F * buttonHeight + Common.PerYToCurrent(1.0F, mostCurrent.activityBA) * 4),
                Common.PerXToCurrent(96.0F, mostCurrent.activityBA), buttonHeightPx);
        mostCurrent.contentPanel.AddView(mostCurrent.btnOldBackup.getObject(),
                Common.PerXToCurrent(2.0F, mostCurrent.activityBA),
                (int) (4.0F * buttonHeight + Common.PerYToCurrent(1.0F, mostCurrent.activityBA) * 5),
                Common.PerXToCurrent(96.0F, mostCurrent.activityBA), buttonHeightPx);
        mostCurrent.contentPanel.AddView(mostCurrent.btnOldRestore.getObject(),
                Common.PerXToCurrent(2.0F, mostCurrent.activityBA),
                (int) (5.0F * buttonHeight + Common.PerYToCurrent(1.0F, mostCurrent.activityBA) * 6),
                Common.PerXToCurrent(96.0F, mostCurrent.activityBA), buttonHeightPx);
        // Done sits under the six buttons at 6 × buttonHeight + 7%y; in the 1200 px example that
        // is 972 px, with a height of 120 px.
        mostCurrent.contentPanel.AddView(mostCurrent.btnClose.getObject(),
                Common.PerXToCurrent(2.0F, mostCurrent.activityBA),
                (int) (buttonHeight * 6.0F + Common.PerYToCurrent(1.0F, mostCurrent.activityBA) * 7),
                Common.PerXToCurrent(96.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(10.0F, mostCurrent.activityBA));
        // coverButton fills the whole overlay with a light grey, half-transparent look and carries
        // the progress text that the download loop writes into it; it gets no event prefix.
        ColorDrawable btnbackgrounddrawable = new ColorDrawable();
        btnbackgrounddrawable.Initialize(Colors.LightGray, Common.DipToCurrent(20));
        mostCurrent.coverButton.Initialize(mostCurrent.activityBA, "");
        mostCurrent.coverButton.setBackground(btnbackgrounddrawable.getObject());
        mostCurrent.coverButton.setColor(Colors.ARGB(192, 192, 192, 192));
        mostCurrent.coverButton.setGravity(Gravity.CENTER);
        mostCurrent.coverButton.setTextColor(Colors.Black);
        mostCurrent.coverButton.setTextSize(24.0F);
        mostCurrent.coverButton.setTypeface(TypefaceWrapper.DEFAULT_BOLD);
        mostCurrent.overlayPanel.AddView(mostCurrent.coverButton.getObject(), 0, 0,
                Common.PerXToCurrent(100.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(100.0F, mostCurrent.activityBA));
        // The Cancel button only sets cancelRequested, which the download loop checks before each
        // card.
        mostCurrent._btncancel.Initialize(mostCurrent.activityBA, "btnCancel");
        mostCurrent._btncancel.setText(BA.ObjectToCharSequence("Cancel"));
        mostCurrent.overlayPanel.AddView(mostCurrent._btncancel.getObject(),
                Common.PerXToCurrent(25.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(90.0F, mostCurrent.activityBA),
                Common.PerXToCurrent(50.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(10.0F, mostCurrent.activityBA));
        mostCurrent._activity.AddView(mostCurrent.overlayPanel.getObject(), 0, 0,
                Common.PerXToCurrent(100.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(100.0F, mostCurrent.activityBA));
        // Added after contentPanel and brought to the front, so when it is shown it lies over
        // every action button.
        mostCurrent.overlayPanel.setVisible(false);
        mostCurrent.overlayPanel.BringToFront();
        // The CC prefix makes the chooser's result arrive as cc_result, which btnRestore's sub
        // waits for.
        contentChooser.Initialize("CC");
        return "";
    }

    public static String _activity_pause(boolean _userclosed) throws Exception {
        return "";
    }

    /**
     * Applies the static overlayVisible again, so an overlay shown by a running download is
     * visible on a recreated activity.
     */
    public static String _activity_resume() throws Exception {
        mostCurrent.overlayPanel.setVisible(overlayVisible);
        return "";
    }

    /**
     * Each click handler builds a new resumable sub with no parent and starts it at state 0; the
     * handler returns as soon as the sub first waits.
     */
    public static void _btnbackup_click() throws Exception {
        ResumableSub_btnBackup_Click rsub = new ResumableSub_btnBackup_Click(null);
        rsub.resume(processBA, null);
    }

    public static String _btncancel_click() throws Exception {
        // Only raises the flag. The download loop sees it before its next card, so a download
        // already in flight finishes first.
        cancelRequested = true;
        return "";
    }

    public static void _btnclearcache_click() throws Exception {
        ResumableSub_btnClearCache_Click rsub = new ResumableSub_btnClearCache_Click(null);
        rsub.resume(processBA, null);
    }

    public static String _btnclose_click() throws Exception {
        // Finishing makes onPause see isFinishing as true, so activity_pause reports UserClosed as
        // true.
        mostCurrent._activity.Finish();
        return "";
    }

    public static void _btnloadallimages_click() throws Exception {
        ResumableSub_btnLoadAllImages_Click rsub = new ResumableSub_btnLoadAllImages_Click(null);
        rsub.resume(processBA, null);
    }

    public static void _btnoldbackup_click() throws Exception {
        ResumableSub_btnOldBackup_Click rsub = new ResumableSub_btnOldBackup_Click(null);
        rsub.resume(processBA, null);
    }

    public static void _btnoldrestore_click() throws Exception {
        ResumableSub_btnOldRestore_Click rsub = new ResumableSub_btnOldRestore_Click(null);
        rsub.resume(processBA, null);
    }

    public static void _btnrestore_click() throws Exception {
        ResumableSub_btnRestore_Click rsub = new ResumableSub_btnRestore_Click(null);
        rsub.resume(processBA, null);
    }

    /**
     * Starts the download sub and returns it wrapped as a ResumableSubWrapper for the caller to
     * wait on with complete. The sub may already have run up to its first wait when this returns.
     */
    public static Common.ResumableSubWrapper _downloadallimages(boolean _filteredcards, boolean _nonzerocards,
            boolean _zerocards, String _msg) throws Exception {
        ResumableSub_DownloadAllImages rsub = new ResumableSub_DownloadAllImages(null, _filteredcards, _nonzerocards,
                _zerocards, _msg);
        rsub.resume(processBA, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    // Looks up this module's processBA field by reflection through JavaObject
    public static Object _getprocessba() throws Exception {
        JavaObject jo = new JavaObject();
        // getObject() as a string is "class uk.co.lanvevan.zero.actbackup", and substring(6)
        // drops "class " to leave the class name.
        jo.InitializeStatic(BA.ObjectToString(getObject()).substring(6));
        return jo.GetField("processBA");
    }

    /**
     * Creates new wrappers for the current instance; _activity_create initializes them and adds
     * them to the layout.
     */
    public static String _globals() throws Exception {
        mostCurrent.btnBackup = new ButtonWrapper();
        mostCurrent.btnRestore = new ButtonWrapper();
        mostCurrent.btnLoadAllImages = new ButtonWrapper();
        mostCurrent.btnClearCache = new ButtonWrapper();
        mostCurrent.btnClose = new ButtonWrapper();
        mostCurrent.btnOldBackup = new ButtonWrapper();
        mostCurrent.btnOldRestore = new ButtonWrapper();
        mostCurrent.overlayPanel = new PanelWrapper();
        mostCurrent.contentPanel = new PanelWrapper();
        mostCurrent.coverButton = new ButtonWrapper();
        mostCurrent._btncancel = new ButtonWrapper();
        mostCurrent.activityResultEvent = new Object();
        return "";
    }

    /**
     * Resets the cancel and overlay flags and creates a new chooser object, which _activity_create
     * then initializes.
     */
    public static String _process_globals() throws Exception {
        overlayVisible = false;
        cancelRequested = false;
        contentChooser = new Phone.ContentChooser();
        return "";
    }

    /**
     * Starts a save-as flow for the given stream and returns the running sub wrapped for a
     * complete wait. The wait yields true when the data was written to the chosen document and
     * false otherwise.
     */
    public static Common.ResumableSubWrapper _savefile(File.InputStreamWrapper _source, String _mimetype,
            String _title) throws Exception {
        ResumableSub_SaveFile rsub = new ResumableSub_SaveFile(null, _source, _mimetype, _title);
        rsub.resume(processBA, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    // Starts the intent for a result through the module's BA; the result arrives as an ion_Event
    public static String _startactivityforresult(IntentWrapper _intent) throws Exception {
        JavaObject jo = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _getprocessba());
        mostCurrent.activityResultEvent = jo.CreateEvent(processBA, "anywheresoftware.b4a.IOnActivityResult", "ion",
                Common.Null);
        jo.RunMethod("startActivityForResult", new Object[]{mostCurrent.activityResultEvent, _intent.getObject()});
        return "";
    }

    /**
     * These bodies are empty. Each event name here is one that a resumable sub below waits for
     * with WaitFor: cc_result, complete, dialog_result, inputlist_result, ion_event, jobdone or
     * msgbox_result.
     */
    public static void _cc_result(boolean _success, String _dir, String _filename) throws Exception {}

    public static void _complete(boolean _success) throws Exception {}

    public static void _dialog_result(int _result) throws Exception {}

    public static void _inputlist_result(int _result) throws Exception {}

    public static void _ion_event(String _methodname, Object[] _args) throws Exception {}

    public static void _jobdone(httpjob _job) throws Exception {}

    public static void _msgbox_result(int _result) throws Exception {}

    /**
     * Asks the system, through CREATE_DOCUMENT, for a new openable document with the given title
     * and MIME type, then waits for the ion_event that carries the activity result. On RESULT_OK
     * it copies the source stream into the document's URI through the content resolver and returns
     * true. Otherwise it returns false.
     */
    public static class ResumableSub_SaveFile extends BA.ResumableSub {
        IntentWrapper _intent = null;
        String _methodname = "";
        Object[] _args = null;
        IntentWrapper _result = null;
        JavaObject _jo = null;
        JavaObject _ctxt = null;
        File.OutputStreamWrapper _out = null;
        actbackup parent;
        File.InputStreamWrapper _source;
        String _mimetype;
        String _title;

        public ResumableSub_SaveFile(actbackup parent, File.InputStreamWrapper _source, String _mimetype,
                String _title) {
            this.parent = parent;
            this._source = _source;
            this._mimetype = _mimetype;
            this._title = _title;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            // state names the next step. Each case sets the following state and then either
            // continues the loop or returns to wait, and the runtime calls resume again with the
            // awaited event's values in result.
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;
                    case 0:
                        this.state = 1;
                        _intent = new IntentWrapper();
                        _intent.Initialize("android.intent.action.CREATE_DOCUMENT", "");
                        _intent.AddCategory("android.intent.category.OPENABLE");
                        _intent.PutExtra("android.intent.extra.TITLE", _title);
                        _intent.SetType(_mimetype);
                        actbackup._startactivityforresult(_intent);
                        // Waits for the ion_event raised through the IOnActivityResult event
                        // object; state 5 picks up its method name and argument array.
                        Common.WaitFor("ion_event", actbackup.processBA, this, null);
                        this.state = 5;
                        return;
                    case 5:
                        this.state = 1;
                        _methodname = (String) result[0];
                        _args = (Object[]) result[1];
                        continue;
                    case 1:
                        this.state = 4;
                        // args[0] is the result code and args[1] the returned Intent. Any result
                        // other than RESULT_OK, such as the user backing out, goes to state 4,
                        // which returns false.
                        if (BA.ObjectToNumber(_args[0]) == Activity.RESULT_OK) {
                            this.state = 3;
                        }
                        continue;
                    case 3:
                        this.state = 4;
                        _result = new IntentWrapper();
                        _result = (IntentWrapper) AbsObjectWrapper.ConvertToWrapper(new IntentWrapper(),
                                (Intent) _args[1]);
                        _jo = new JavaObject();
                        _jo = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _result.getObject());
                        _ctxt = new JavaObject();
                        _out = new File.OutputStreamWrapper();
                        // Opens an OutputStream on the returned document URI, read with getData,
                        // through this context's ContentResolver.
                        _out = (File.OutputStreamWrapper) AbsObjectWrapper.ConvertToWrapper(new File.OutputStreamWrapper(),
                                (OutputStream) _ctxt.InitializeContext(actbackup.processBA)
                                        .RunMethodJO("getContentResolver", (Object[]) Common.Null)
                                        .RunMethod("openOutputStream",
                                                new Object[]{_jo.RunMethod("getData", (Object[]) Common.Null)}));
                        // Copy2 copies the whole source into the document before the output is
                        // closed and true is returned.
                        File.Copy2(_source.getObject(), _out.getObject());
                        _out.Close();
                        Common.ReturnFromResumableSub(this, true);
                        return;
                    case 4:
                        this.state = -1;
                        _source.Close();
                        Common.ReturnFromResumableSub(this, false);
                        return;
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Builds a card-number query from the chosen scope, asks for confirmation with a size
     * estimate, and then walks the cursor row by row. For each card whose large image is not
     * already cached, it downloads the image. Progress shows on the overlay, each download waits
     * for jobdone, and the Cancel flag is checked before every card. All paths converge on one
     * cleanup state before returning to the caller's complete wait.
     */
    public static class ResumableSub_DownloadAllImages extends BA.ResumableSub {
        int loopLimit;
        int loopStep;
        SQL.CursorWrapper _cur = null;
        String _query = "";
        String _cardnumber = "";
        String _imgfile = "";
        common._byrefboolean _dummy = null;
        String _filter = "";
        int _sortpos = 0;
        int _i = 0;
        int _numcards = 0;
        Object _sf = null;
        int _result = 0;
        clsimagecache _cimagecache = null;
        httpjob _job = null;
        String _url = "";
        actbackup parent;
        boolean _filteredcards;
        boolean _nonzerocards;
        boolean _zerocards;
        String _msg;

        public ResumableSub_DownloadAllImages(actbackup parent, boolean _filteredcards, boolean _nonzerocards,
                boolean _zerocards, String _msg) {
            this.parent = parent;
            this._filteredcards = _filteredcards;
            this._nonzerocards = _nonzerocards;
            this._zerocards = _zerocards;
            this._msg = _msg;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;
                    case 0:
                        this.state = 1;
                        _cur = new SQL.CursorWrapper();
                        _query = "";
                        _cardnumber = "";
                        _imgfile = "";
                        _dummy = new common._byrefboolean();
                        _query = "SELECT cardnumber FROM cards";
                        continue;
                    case 1:
                        this.state = 19;
                        // The scope picks the clause that follows the base query: the saved
                        // filter, no restriction, ZERO unit types only, or all but ZERO unit
                        // types. Each branch leaves the query ready for the final rarity
                        // condition.
                        if (_filteredcards) {
                            this.state = 3;
                        } else if (_zerocards && _nonzerocards) {
                            this.state = 14;
                        } else if (_zerocards && Common.Not(_nonzerocards)) {
                            this.state = 16;
                        } else if (Common.Not(_zerocards) && _nonzerocards) {
                            this.state = 18;
                        }
                        continue;
                    case 3:
                        this.state = 4;
                        _filter = "";
                        // The saved cardFilter is cut at " ORDER BY" because SQL requires ORDER BY
                        // to come last, and an AND condition is appended after the filter.
                        _filter = statemanager._getsetting(actbackup.mostCurrent.activityBA, "cardFilter", "");
                        _sortpos = _filter.indexOf(" ORDER BY");
                        continue;
                    case 4:
                        this.state = 7;
                        if (_sortpos > -1) {
                            this.state = 6;
                        }
                        continue;
                    case 6:
                        this.state = 7;
                        _filter = _filter.substring(0, _sortpos);
                        continue;
                    case 7:
                        this.state = 12;
                        if (_filter.length() > 0) {
                            this.state = 9;
                        } else {
                            this.state = 11;
                        }
                        continue;
                    case 9:
                        this.state = 12;
                        // The filter is appended straight after the table name and followed by
                        // AND, so it has to carry its own WHERE clause; an empty filter gets WHERE
                        // instead.
                        _query = _query + _filter + " AND";
                        continue;
                    case 11:
                        this.state = 12;
                        _query = _query + " WHERE";
                        continue;
                    case 12:
                        this.state = 19;
                        continue;
                    case 14:
                        this.state = 19;
                        _query = _query + " where";
                        continue;
                    case 16:
                        this.state = 19;
                        _query = _query + " where unittype='ZERO' AND";
                        continue;
                    case 18:
                        this.state = 19;
                        _query = _query + " where not unittype='ZERO' AND";
                        continue;
                    case 19:
                        this.state = 20;
                        // Every scope ends with this condition, so rows whose rarity is [ZERO] are
                        // never fetched. For ZERO Cards Only the query becomes: SELECT cardnumber
                        // FROM cards where unittype='ZERO' AND not rarity='[ZERO]'.
                        _query = _query + " not rarity='[ZERO]'";
                        _cur = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(),
                                starter._cards_rules_sql.ExecQuery(_query));
                        _i = 0;
                        _numcards = 0;
                        _numcards = _cur.getRowCount();
                        // The estimate allows 0.1 MB per card: 250 rows append "Up to 25Mb of
                        // data" to the option label passed in as the message.
                        _msg = _msg + "\nUp to " + BA.NumberToString(_numcards / 10.0) + "Mb of data";
                        _sf = Common.Msgbox2Async(BA.ObjectToCharSequence("Confirm Download"),
                                BA.ObjectToCharSequence(_msg), "OK", "Cancel", "",
                                (CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(
                                        new CanvasWrapper.BitmapWrapper(), Common.Null),
                                actbackup.processBA, true);
                        Common.WaitFor("msgbox_result", actbackup.processBA, this, _sf);
                        this.state = 50;
                        return;
                    case 50:
                        this.state = 20;
                        // Only POSITIVE starts the download. Any other answer goes straight to
                        // cleanup, which closes the cursor already opened above.
                        _result = (Integer) result[0];
                        continue;
                    case 20:
                        this.state = 49;
                        if (_result == DialogResponse.POSITIVE) {
                            this.state = 22;
                        }
                        continue;
                    case 22:
                        this.state = 23;
                        _cimagecache = new clsimagecache();
                        _cimagecache._initialize(actbackup.processBA, "imagecache", -1);
                        _job = new httpjob();
                        _url = "";
                        // The job reports to this module, so its completion arrives as jobdone for
                        // the WaitFor below; the image server's user name and password are taken
                        // from common.
                        _job._initialize(actbackup.processBA, "job", actbackup.getObject());
                        _job._username = common.imageServerUser;
                        _job._password = common.imageServerPassword;
                        // The overlay and the static flag are set together, so a recreated
                        // activity shows the overlay again through _activity_resume.
                        actbackup.mostCurrent.overlayPanel.setVisible(true);
                        actbackup.overlayVisible = true;
                        continue;
                    case 23:
                        this.state = 48;
                        loopStep = 1;
                        // A counted loop over rows 0 to numcards − 1: state 51 tests the bound and
                        // state 52 advances i. An empty cursor makes the bound −1, so the body
                        // never runs.
                        loopLimit = _numcards - 1;
                        _i = 0;
                        this.state = 51;
                        continue;
                    case 51:
                        this.state = 48;
                        if (loopStep > 0 && _i <= loopLimit || loopStep < 0 && _i >= loopLimit) {
                            this.state = 25;
                        }
                        continue;
                    case 52:
                        this.state = 51;
                        _i = _i + 0 + loopStep;
                        continue;
                    case 25:
                        this.state = 26;
                        continue;
                    case 26:
                        this.state = 31;
                        // Checked before each card, so Cancel takes effect between downloads.
                        // State 48 leads to cleanup, which also clears the flag.
                        if (actbackup.cancelRequested) {
                            this.state = 28;
                        }
                        continue;
                    case 28:
                        this.state = 31;
                        this.state = 48;
                        continue;
                    case 31:
                        this.state = 32;
                        // Progress uses one-based counts, for example "3/250" while row 2 is
                        // processed.
                        actbackup.mostCurrent.coverButton.setText(BA.ObjectToCharSequence("Downloading Large Card Images"
                                + Common.CRLF + Common.CRLF + BA.NumberToString(_i + 1) + "/"
                                + BA.NumberToString(_numcards)));
                        _cur.setPosition(_i);
                        _cardnumber = _cur.GetString("cardnumber");
                        // _cleancardname turns the card number into a file name, which is trimmed
                        // and given .jpg. That name serves as the cache key and as the last part
                        // of the URL.
                        _imgfile = common._cleancardname(actbackup.mostCurrent.activityBA, _cardnumber, _dummy).trim();
                        _imgfile = _imgfile + ".jpg";
                        continue;
                    case 32:
                        this.state = 47;
                        // Cached images are skipped without any network check, so running it again
                        // fetches only what is missing.
                        if (Common.Not(_cimagecache._iscached(_imgfile))) {
                            this.state = 34;
                        }
                        continue;
                    case 34:
                        this.state = 35;
                        continue;
                    case 35:
                        this.state = 46;
                        // Connectivity is tested for each uncached card. Without it a toast is
                        // shown and the loop moves on to the next card rather than stopping.
                        if (common._hasnetworkconnection(actbackup.mostCurrent.activityBA)) {
                            this.state = 37;
                        } else {
                            this.state = 45;
                        }
                        continue;
                    case 37:
                        this.state = 38;
                        _url = common.imageServerUrl + _imgfile;
                        // Spaces in the file name become %20; other characters are left as they
                        // are.
                        _url = _url.replace(" ", "%20");
                        _job._download(_url);
                        // Only one download runs at a time: the sub waits for this job's jobdone
                        // before going on, and the same job object is used for every card.
                        Common.WaitFor("jobdone", actbackup.processBA, this, _job);
                        this.state = 53;
                        return;
                    case 53:
                        this.state = 38;
                        _job = (httpjob) result[0];
                        continue;
                    case 38:
                        this.state = 43;
                        // A failed download is skipped without a message; in both cases the job is
                        // released before the next card.
                        if (_job._success) {
                            this.state = 40;
                        } else {
                            this.state = 42;
                        }
                        continue;
                    case 40:
                        this.state = 43;
                        _cimagecache._savetocache(_job, _imgfile);
                        continue;
                    case 42:
                        this.state = 43;
                        continue;
                    case 43:
                        this.state = 46;
                        _job._release();
                        continue;
                    case 45:
                        this.state = 46;
                        Common.ToastMessageShow(BA.ObjectToCharSequence("Unable to connect to the Internet"), false);
                        continue;
                    case 46:
                        this.state = 47;
                        continue;
                    case 47:
                        this.state = 52;
                        continue;
                    case 48:
                        this.state = 49;
                        continue;
                    case 49:
                        this.state = -1;
                        // This runs after completion, cancel and a declined confirmation alike. It
                        // closes the cursor, hides the overlay and resets the cancel flag for the next run.
                        _cur.Close();
                        actbackup.mostCurrent.overlayPanel.setVisible(false);
                        actbackup.overlayVisible = false;
                        actbackup.cancelRequested = false;
                        Common.ReturnFromResumableSub(this, Common.Null);
                        return;
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Confirms the overwrite, lets the user pick a backup with the content chooser, and copies it
     * into a staging file, czuser.vgrs, in internal storage. Only when common._isdatabasevalid
     * accepts the staged file is the open user database closed, overwritten, reopened, upgraded
     * and given the name changes. A rejected file leaves czuser.db as it was. Every outcome ends
     * with a message box.
     */
    public static class ResumableSub_btnRestore_Click extends BA.ResumableSub {
        int _response = 0;
        Object _sf = null;
        boolean _success = false;
        String _dir = "";
        String _filename = "";
        File.InputStreamWrapper _istream = null;
        File.OutputStreamWrapper _ostream = null;
        actbackup parent;

        public ResumableSub_btnRestore_Click(actbackup parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        this.state = 1;
                        _response = 0;
                        _sf = new Object();
                        _sf = Common.Msgbox2Async(BA.ObjectToCharSequence("Are you sure?"),
                                BA.ObjectToCharSequence("Restore will overwrite your existing Card and Deck Lists"),
                                "Yes", "No", "",
                                (CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(
                                        new CanvasWrapper.BitmapWrapper(), Common.Null),
                                actbackup.processBA, true);
                        Common.WaitFor("msgbox_result", actbackup.processBA, this, _sf);
                        this.state = 17;
                        return;
                    case 17:
                        this.state = 1;
                        _response = (Integer) result[0];
                        continue;
                    case 1:
                        this.state = 4;
                        if (_response != DialogResponse.POSITIVE) {
                            this.state = 3;
                        }
                        continue;
                    case 3:
                        this.state = 4;
                        // Declining ends the flow here; no wait is registered, so nothing resumes
                        // this sub.
                        return;
                    case 4:
                        this.state = 5;
                        // Any staging file left by an earlier attempt is removed before the user
                        // picks.
                        File.Delete(File.getDirInternal(), "czuser.vgrs");
                        actbackup.contentChooser.Show(actbackup.processBA, "application/octet-stream",
                                "Select Backup file to Restore");
                        Common.WaitFor("cc_result", actbackup.processBA, this, null);
                        this.state = 18;
                        return;
                    case 18:
                        this.state = 5;
                        _success = (Boolean) result[0];
                        _dir = (String) result[1];
                        _filename = (String) result[2];
                        continue;
                    case 5:
                        this.state = 16;
                        if (_success) {
                            this.state = 7;
                        } else {
                            this.state = 15;
                        }
                        continue;
                    case 7:
                        this.state = 8;
                        _istream = new File.InputStreamWrapper();
                        _istream = File.OpenInput(_dir, _filename);
                        _ostream = new File.OutputStreamWrapper();
                        _ostream = File.OpenOutput(File.getDirInternal(), "czuser.vgrs", false);
                        // The picked file is copied in full before validation, so the check runs
                        // on the local copy rather than on the chooser's source.
                        File.Copy2(_istream.getObject(), _ostream.getObject());
                        _istream.Close();
                        _ostream.Close();
                        continue;
                    case 8:
                        this.state = 13;
                        if (common._isdatabasevalid(actbackup.mostCurrent.activityBA, File.getDirInternal(),
                                "czuser.vgrs")) {
                            this.state = 10;
                        } else {
                            this.state = 12;
                        }
                        continue;
                    case 10:
                        this.state = 13;
                        // The live connection is closed before czuser.db is overwritten and opened
                        // again on the new file; the upgrade and name changes then run against the
                        // restored data.
                        starter._fav_deck_sql.Close();
                        File.Copy(File.getDirInternal(), "czuser.vgrs", File.getDirInternal(), "czuser.db");
                        starter._fav_deck_sql.Initialize(File.getDirInternal(), "czuser.db", false);
                        common._upgradedatabase(actbackup.mostCurrent.activityBA);
                        common._applycardnamechanges(actbackup.mostCurrent.activityBA);
                        starter._currentdeckname = "";
                        starter._currentfavname = "";
                        starter._upgradeflag = true;
                        Common.MsgboxAsync(BA.ObjectToCharSequence("Restore Succeeded"),
                                BA.ObjectToCharSequence("Success"), actbackup.processBA);
                        continue;
                    case 12:
                        this.state = 13;
                        Common.MsgboxAsync(BA.ObjectToCharSequence("Selected file is not a valid backup"),
                                BA.ObjectToCharSequence("Failure"), actbackup.processBA);
                        continue;
                    case 13:
                        this.state = 16;
                        continue;
                    case 15:
                        this.state = 16;
                        Common.MsgboxAsync(BA.ObjectToCharSequence("Restore Failed"),
                                BA.ObjectToCharSequence("Failure"), actbackup.processBA);
                        continue;
                    case 16:
                        this.state = -1;
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Confirms the overwrite, lists the .vgbk files in the backups folder under common's storage
     * directory, and lets the user pick one from a list headed by CANCEL. The current czuser.db is
     * copied to czuser.dbk first, then the picked file is copied over it and reopened. If
     * reopening throws, the dbk copy is put back and reopened. The upgrade and name-change steps
     * run after either outcome, followed by a success or an incompatibility message.
     */
    public static class ResumableSub_btnOldRestore_Click extends BA.ResumableSub {
        int loopLimit;
        int loopStep;
        int _response = 0;
        Object _sf = null;
        List _allfiles = null;
        List _vgbkfiles = null;
        String _sfile = "";
        int _i = 0;
        boolean _success = false;
        actbackup parent;

        public ResumableSub_btnOldRestore_Click(actbackup parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                // The outer try lets an exception thrown in a state with a catchState jump to that
                // state instead of escaping. A catchState of 0 means there is no handler, so the
                // exception is rethrown.
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                return;
                            case 0:
                                this.state = 1;
                                _response = 0;
                                _sf = new Object();
                                _sf = Common.Msgbox2Async(BA.ObjectToCharSequence("Are you sure?"),
                                        BA.ObjectToCharSequence("Restore will overwrite your existing Card and Deck Lists"),
                                        "Yes", "No", "",
                                        (CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(
                                                new CanvasWrapper.BitmapWrapper(), Common.Null),
                                        actbackup.processBA, true);
                                Common.WaitFor("msgbox_result", actbackup.processBA, this, _sf);
                                this.state = 43;
                                return;
                            case 43:
                                this.state = 1;
                                _response = (Integer) result[0];
                                continue;
                            case 1:
                                this.state = 4;
                                if (_response != DialogResponse.POSITIVE) {
                                    this.state = 3;
                                }
                                continue;
                            case 3:
                                this.state = 4;
                                return;
                            case 4:
                                this.state = 5;
                                _allfiles = new List();
                                _allfiles.Initialize();
                                _vgbkfiles = new List();
                                _vgbkfiles.Initialize();
                                // CANCEL takes index 0, so real backups start at index 1, which
                                // the choice check below relies on.
                                _vgbkfiles.Add("CANCEL");
                                _sfile = "";
                                _i = 0;
                                continue;
                            case 5:
                                this.state = 42;
                                // When external storage is not readable, the flow ends with an
                                // "Unable to read" message and no list.
                                if (File.getExternalReadable()) {
                                    this.state = 7;
                                } else {
                                    this.state = 41;
                                }
                                continue;
                            case 7:
                                this.state = 8;
                                _allfiles = File.ListFiles(common._getstoragedir(actbackup.mostCurrent.activityBA)
                                        + "/backups");
                                continue;
                            case 8:
                                this.state = 15;
                                loopStep = 1;
                                loopLimit = _allfiles.getSize() - 1;
                                _i = 0;
                                this.state = 44;
                                continue;
                            case 44:
                                this.state = 15;
                                if (loopStep > 0 && _i <= loopLimit || loopStep < 0 && _i >= loopLimit) {
                                    this.state = 10;
                                }
                                continue;
                            case 45:
                                this.state = 44;
                                _i = _i + 0 + loopStep;
                                continue;
                            case 10:
                                this.state = 11;
                                _sfile = BA.ObjectToString(_allfiles.Get(_i));
                                continue;
                            case 11:
                                this.state = 14;
                                if (_sfile.endsWith(".vgbk")) {
                                    this.state = 13;
                                }
                                continue;
                            case 13:
                                this.state = 14;
                                // replace removes every ".vgbk", so "deck.vgbk" becomes "deck";
                                // the extension is added back when copying.
                                _sfile = _sfile.replace(".vgbk", "");
                                _vgbkfiles.Add(_sfile);
                                continue;
                            case 14:
                                this.state = 45;
                                continue;
                            case 15:
                                this.state = 39;
                                // only the CANCEL entry means no backups were found
                                if (_vgbkfiles.getSize() == 1) {
                                    this.state = 17;
                                } else {
                                    this.state = 19;
                                }
                                continue;
                            case 17:
                                this.state = 39;
                                Common.MsgboxAsync(BA.ObjectToCharSequence("No Backup Files Found"),
                                        BA.ObjectToCharSequence("Restore Failed"), actbackup.processBA);
                                continue;
                            case 19:
                                this.state = 20;
                                _sf = Common.InputListAsync(_vgbkfiles,
                                        BA.ObjectToCharSequence("Select Backup to Restore"), 0, actbackup.processBA,
                                        true);
                                Common.WaitFor("inputlist_result", actbackup.processBA, this, _sf);
                                this.state = 46;
                                return;
                            case 46:
                                this.state = 20;
                                _i = (Integer) result[0];
                                continue;
                            case 20:
                                this.state = 38;
                                // Index 0 is the CANCEL entry and DialogResponse.CANCEL means the
                                // list was dismissed, so both end without touching the database.
                                if (_i > 0 && _i != DialogResponse.CANCEL) {
                                    this.state = 22;
                                }
                                continue;
                            case 22:
                                this.state = 23;
                                _sfile = BA.ObjectToString(_vgbkfiles.Get(_i));
                                starter._fav_deck_sql.Close();
                                // czuser.dbk is the rollback copy, taken with the connection
                                // already closed, before the chosen backup replaces czuser.db.
                                File.Copy(File.getDirInternal(), "czuser.db", File.getDirInternal(), "czuser.dbk");
                                File.Copy(common._getstoragedir(actbackup.mostCurrent.activityBA) + "/backups",
                                        _sfile + ".vgbk", File.getDirInternal(), "czuser.db");
                                _success = true;
                                continue;
                            case 23:
                                this.state = 28;
                                // catchState 27 covers only the reopen: an exception there sets
                                // _success to false instead of ending the sub.
                                this.catchState = 27;
                                this.state = 25;
                                continue;
                            case 25:
                                this.state = 28;
                                this.catchState = 27;
                                starter._fav_deck_sql.Initialize(File.getDirInternal(), "czuser.db", false);
                                continue;
                            case 27:
                                this.state = 28;
                                this.catchState = 0;
                                _success = false;
                                continue;
                            case 28:
                                this.state = 31;
                                this.catchState = 0;
                                if (Common.Not(_success)) {
                                    this.state = 30;
                                }
                                continue;
                            case 30:
                                this.state = 31;
                                // Rollback: the saved copy replaces the rejected file and is then
                                // deleted, and the database is reopened on the original data.
                                File.Copy(File.getDirInternal(), "czuser.dbk", File.getDirInternal(), "czuser.db");
                                File.Delete(File.getDirInternal(), "czuser.dbk");
                                starter._fav_deck_sql.Initialize(File.getDirInternal(), "czuser.db", false);
                                continue;
                            case 31:
                                this.state = 32;
                                // These steps run after both the successful restore and the
                                // rollback.
                                common._upgradedatabase(actbackup.mostCurrent.activityBA);
                                common._applycardnamechanges(actbackup.mostCurrent.activityBA);
                                starter._currentdeckname = "";
                                starter._currentfavname = "";
                                starter._upgradeflag = true;
                                continue;
                            case 32:
                                this.state = 37;
                                if (_success) {
                                    this.state = 34;
                                } else {
                                    this.state = 36;
                                }
                                continue;
                            case 34:
                                this.state = 37;
                                Common.MsgboxAsync(BA.ObjectToCharSequence("Backup File " + _sfile + " Restored"),
                                        BA.ObjectToCharSequence("Success"), actbackup.processBA);
                                continue;
                            case 36:
                                this.state = 37;
                                Common.MsgboxAsync(BA.ObjectToCharSequence("The restore file is not compatible with this device"),
                                        BA.ObjectToCharSequence("Failure"), actbackup.processBA);
                                continue;
                            case 37:
                                this.state = 38;
                                continue;
                            case 38:
                                this.state = 39;
                                continue;
                            case 39:
                                this.state = 42;
                                continue;
                            case 41:
                                this.state = 42;
                                Common.MsgboxAsync(BA.ObjectToCharSequence("Unable to read Backup Files"),
                                        BA.ObjectToCharSequence("Failure"), actbackup.processBA);
                                continue;
                            case 42:
                                this.state = -1;
                                continue;
                            default:
                                continue;
                        }
                    }
                } catch (Exception e) {
                    if (catchState == 0) {
                        throw e;
                    }
                    this.state = catchState;
                    actbackup.processBA.setLastException(e);
                }
            }
        }
    }

    /**
     * Asks for a backup name, then copies czuser.db as <name>.vgbk into the backups folder under
     * common's storage directory. It checks that the file exists and reports its full path. The
     * database connection is closed around the copy and reopened afterwards, whether the copy
     * worked or not.
     */
    public static class ResumableSub_btnOldBackup_Click extends BA.ResumableSub {
        InputDialog _dlgbackup = null;
        String _backupname = "";
        Object _sf = null;
        int _result = 0;
        actbackup parent;

        public ResumableSub_btnOldBackup_Click(actbackup parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        this.state = 1;
                        _dlgbackup = new InputDialog();
                        _backupname = "";
                        _sf = _dlgbackup.ShowAsync("Backup Name ", "Backup (Old Version)", "OK", "Cancel", "",
                                actbackup.mostCurrent.activityBA, (Bitmap) Common.Null, true);
                        Common.WaitFor("dialog_result", actbackup.processBA, this, _sf);
                        this.state = 19;
                        return;
                    case 19:
                        this.state = 1;
                        _result = (Integer) result[0];
                        // The keyboard is hidden only after a 50 ms Sleep. Both paths then rejoin
                        // state 1 to act on the stored result.
                        Common.Sleep(actbackup.mostCurrent.activityBA, this, 50);
                        this.state = 20;
                        return;
                    case 20:
                        this.state = 1;
                        common._hidekeyboard(actbackup.mostCurrent.activityBA);
                        continue;
                    case 1:
                        this.state = 18;
                        if (_result == DialogResponse.POSITIVE) {
                            this.state = 3;
                        }
                        continue;
                    case 3:
                        this.state = 4;
                        _backupname = common._stringorempty(actbackup.mostCurrent.activityBA, _dlgbackup.getInput());
                        continue;
                    case 4:
                        this.state = 17;
                        // A name that is empty or equals CANCEL is refused; storage writability is
                        // checked only for accepted names.
                        if (_backupname.length() != 0 && !_backupname.equals("CANCEL")) {
                            if (File.getExternalWritable()) {
                                this.state = 8;
                            } else {
                                this.state = 16;
                            }
                        } else {
                            this.state = 6;
                        }
                        continue;
                    case 6:
                        this.state = 17;
                        Common.MsgboxAsync(BA.ObjectToCharSequence("Backup Name is invalid"),
                                BA.ObjectToCharSequence("Error"), actbackup.processBA);
                        continue;
                    case 8:
                        this.state = 9;
                        starter._fav_deck_sql.Close();
                        File.Copy(File.getDirInternal(), "czuser.db",
                                common._getstoragedir(actbackup.mostCurrent.activityBA) + "/backups",
                                _backupname + ".vgbk");
                        continue;
                    case 9:
                        // Success is judged only by whether the file exists afterwards, for
                        // example backups/mydeck.vgbk.
                        this.state = 14;
                        if (File.Exists(common._getstoragedir(actbackup.mostCurrent.activityBA) + "/backups",
                                _backupname + ".vgbk")) {
                            this.state = 11;
                        } else {
                            this.state = 13;
                        }
                        continue;
                    case 11:
                        this.state = 14;
                        Common.MsgboxAsync(BA.ObjectToCharSequence("Backup to " + _backupname + " completed to :-\n"
                                + common._getstoragedir(actbackup.mostCurrent.activityBA) + "/backups/" + _backupname
                                + ".vgbk\nYou should now follow the instructions on the Help screen to copy the Backup to a PC"),
                                BA.ObjectToCharSequence("Success"), actbackup.processBA);
                        continue;
                    case 13:
                        this.state = 14;
                        Common.MsgboxAsync(BA.ObjectToCharSequence("Backup to " + _backupname + " failed"),
                                BA.ObjectToCharSequence("Failure"), actbackup.processBA);
                        continue;
                    case 14:
                        this.state = 17;
                        // Reopened whether the copy succeeded or failed, because state 8 closed
                        // the connection.
                        starter._fav_deck_sql.Initialize(File.getDirInternal(), "czuser.db", false);
                        continue;
                    case 16:
                        this.state = 17;
                        Common.MsgboxAsync(BA.ObjectToCharSequence("Unable to write Backup File"),
                                BA.ObjectToCharSequence("Failure"), actbackup.processBA);
                        continue;
                    case 17:
                        this.state = 18;
                        continue;
                    case 18:
                        this.state = -1;
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Offers four download scopes in a list, maps the chosen index to the three flags that
     * DownloadAllImages takes, and waits for that sub to complete. The chosen label is passed as
     * the start of the confirmation message.
     */
    public static class ResumableSub_btnLoadAllImages_Click extends BA.ResumableSub {
        boolean _zerocards = false;
        boolean _nonzerocards = false;
        boolean _filteredcards = false;
        List _dloptions = null;
        Object _sf = null;
        int _choice = 0;
        Object _aobject = null;
        actbackup parent;

        public ResumableSub_btnLoadAllImages_Click(actbackup parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        this.state = 1;
                        _zerocards = true;
                        _nonzerocards = true;
                        _filteredcards = true;
                        _dloptions = new List();
                        _dloptions.Initialize();
                        _dloptions.Add("Filtered Cards");
                        _dloptions.Add("All Cards");
                        _dloptions.Add("All Cards Except ZERO");
                        _dloptions.Add("ZERO Cards Only");
                        _sf = Common.InputListAsync(_dloptions, BA.ObjectToCharSequence("Select Images to Download"), 0,
                                actbackup.processBA, true);
                        Common.WaitFor("inputlist_result", actbackup.processBA, this, _sf);
                        this.state = 15;
                        return;
                    case 15:
                        this.state = 1;
                        _choice = (Integer) result[0];
                        continue;
                    case 1:
                        this.state = 14;
                        // A dismissed list skips the download. For indexes 0 to 3 the initial
                        // all-true flags are always replaced below.
                        if (_choice != DialogResponse.CANCEL) {
                            this.state = 3;
                        }
                        continue;
                    case 3:
                        this.state = 4;
                        continue;
                    case 4:
                        this.state = 13;
                        // Index mapping: 0 (Filtered Cards) uses the saved filter; 1 (All Cards)
                        // sets both zero flags; 2 (All Cards Except ZERO) sets only nonzero; 3
                        // (ZERO Cards Only) sets only zero.
                        switch (_choice) {
                            case 0:
                                this.state = 6;
                                break;
                            case 1:
                                this.state = 8;
                                break;
                            case 2:
                                this.state = 10;
                                break;
                            case 3:
                                this.state = 12;
                                break;
                            default:
                                break;
                        }
                        continue;
                    case 6:
                        this.state = 13;
                        _filteredcards = true;
                        _zerocards = false;
                        _nonzerocards = false;
                        continue;
                    case 8:
                        this.state = 13;
                        _filteredcards = false;
                        _zerocards = true;
                        _nonzerocards = true;
                        continue;
                    case 10:
                        this.state = 13;
                        _filteredcards = false;
                        _zerocards = false;
                        _nonzerocards = true;
                        continue;
                    case 12:
                        this.state = 13;
                        _filteredcards = false;
                        _zerocards = true;
                        _nonzerocards = false;
                        continue;
                    case 13:
                        this.state = 14;
                        // Waits on the wrapper returned by _downloadallimages, whose complete
                        // event fires once its cleanup state has run.
                        Common.WaitFor("complete", actbackup.processBA, this,
                                actbackup._downloadallimages(_filteredcards, _nonzerocards, _zerocards,
                                        BA.ObjectToString(_dloptions.Get(_choice))));
                        this.state = 16;
                        return;
                    case 16:
                        this.state = 14;
                        _aobject = result[0];
                        continue;
                    case 14:
                        this.state = -1;
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Confirms the deletion, shows a progress dialog, deletes the cache through
     * common._deleteimagecache, hides the dialog and reports completion. The 250 ms Sleeps give
     * the message loop a turn, letting the dialog appear before the deletion runs and close before
     * the final message box.
     */
    public static class ResumableSub_btnClearCache_Click extends BA.ResumableSub {
        int _response = 0;
        Object _sf = null;
        actbackup parent;

        public ResumableSub_btnClearCache_Click(actbackup parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        this.state = 1;
                        _response = 0;
                        _sf = new Object();
                        _sf = Common.Msgbox2Async(BA.ObjectToCharSequence("Large Card Images are downloaded as required, so they can be viewed offline."
                                + Common.CRLF + "This will delete these stored images."),
                                BA.ObjectToCharSequence("Delete all large Card Images?"), "OK", "Cancel", "",
                                (CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(
                                        new CanvasWrapper.BitmapWrapper(), Common.Null),
                                actbackup.processBA, true);
                        Common.WaitFor("msgbox_result", actbackup.processBA, this, _sf);
                        this.state = 5;
                        return;
                    case 5:
                        this.state = 1;
                        _response = (Integer) result[0];
                        continue;
                    case 1:
                        this.state = 4;
                        if (_response != DialogResponse.POSITIVE) {
                            this.state = 3;
                        }
                        continue;
                    case 3:
                        this.state = 4;
                        return;
                    case 4:
                        // state −1 is set before each Sleep but replaced on the next line by the
                        // state to resume in, so the flow continues at 6 and then at 7.
                        this.state = -1;
                        Common.ProgressDialogShow(actbackup.mostCurrent.activityBA,
                                BA.ObjectToCharSequence("Clearing Image Cache"));
                        Common.Sleep(actbackup.mostCurrent.activityBA, this, 250);
                        this.state = 6;
                        return;
                    case 6:
                        this.state = -1;
                        common._deleteimagecache(actbackup.mostCurrent.activityBA);
                        Common.ProgressDialogHide();
                        Common.Sleep(actbackup.mostCurrent.activityBA, this, 250);
                        this.state = 7;
                        return;
                    case 7:
                        this.state = -1;
                        Common.MsgboxAsync(BA.ObjectToCharSequence("Card Image Cache has been cleared"),
                                BA.ObjectToCharSequence("Complete"), actbackup.processBA);
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Asks for a save name, then copies czuser.db to a snapshot, czuser.vgbk, in internal storage
     * while the connection is briefly closed. A stream of that snapshot goes to _savefile, so the
     * user chooses where <name>.vgbk is written. A message reports the result, and the snapshot is
     * deleted afterwards.
     */
    public static class ResumableSub_btnBackup_Click extends BA.ResumableSub {
        InputDialog _dlgsave = null;
        String _savename = "";
        Object _sf = null;
        int _result = 0;
        boolean _success = false;
        actbackup parent;

        public ResumableSub_btnBackup_Click(actbackup parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        this.state = 1;
                        _dlgsave = new InputDialog();
                        _savename = "";
                        _sf = _dlgsave.ShowAsync("Backup Name ", "Backup (New Version)", "OK", "Cancel", "",
                                actbackup.mostCurrent.activityBA, (Bitmap) Common.Null, true);
                        Common.WaitFor("dialog_result", actbackup.processBA, this, _sf);
                        this.state = 17;
                        return;
                    case 17:
                        this.state = 1;
                        _result = (Integer) result[0];
                        common._hidekeyboard(actbackup.mostCurrent.activityBA);
                        continue;
                    case 1:
                        this.state = 16;
                        if (_result == DialogResponse.POSITIVE) {
                            this.state = 3;
                        }
                        continue;
                    case 3:
                        this.state = 4;
                        _savename = common._stringorempty(actbackup.mostCurrent.activityBA, _dlgsave.getInput());
                        continue;
                    case 4:
                        this.state = 15;
                        // Same check as the old-version backup: names that are empty or equal
                        // CANCEL are refused.
                        if (_savename.length() != 0 && !_savename.equals("CANCEL")) {
                            this.state = 8;
                        } else {
                            this.state = 6;
                        }
                        continue;
                    case 6:
                        this.state = 15;
                        Common.MsgboxAsync(BA.ObjectToCharSequence("Save Name is invalid"),
                                BA.ObjectToCharSequence("Error"), actbackup.processBA);
                        continue;
                    case 8:
                        this.state = 9;
                        starter._fav_deck_sql.Close();
                        File.Copy(File.getDirInternal(), "czuser.db", File.getDirInternal(), "czuser.vgbk");
                        // Reopened right after the snapshot and before the picker appears, so the
                        // database is open again while the user chooses.
                        starter._fav_deck_sql.Initialize(File.getDirInternal(), "czuser.db", false);
                        Common.WaitFor("complete", actbackup.processBA, this,
                                actbackup._savefile(File.OpenInput(File.getDirInternal(), "czuser.vgbk"),
                                        "application/octet-stream", _savename + ".vgbk"));
                        this.state = 18;
                        return;
                    case 18:
                        this.state = 9;
                        // The complete event's first value is SaveFile's boolean; false covers a
                        // cancelled picker as well as any other result that is not OK.
                        _success = (Boolean) result[0];
                        continue;
                    case 9:
                        this.state = 14;
                        if (_success) {
                            this.state = 11;
                        } else {
                            this.state = 13;
                        }
                        continue;
                    case 11:
                        this.state = 14;
                        Common.MsgboxAsync(BA.ObjectToCharSequence("Backup succeeded"),
                                BA.ObjectToCharSequence("Success"), actbackup.processBA);
                        continue;
                    case 13:
                        this.state = 14;
                        Common.MsgboxAsync(BA.ObjectToCharSequence("Backup failed"),
                                BA.ObjectToCharSequence("Failure"), actbackup.processBA);
                        continue;
                    case 14:
                        this.state = 15;
                        // The snapshot is removed after both outcomes; the invalid-name path never
                        // made one.
                        File.Delete(File.getDirInternal(), "czuser.vgbk");
                        continue;
                    case 15:
                        this.state = 16;
                        continue;
                    case 16:
                        this.state = -1;
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Posted from onResume. It raises activity_resume only if the activity it was made for is
     * still mostCurrent when it runs, checked both before and after unpausing the BA. The weak
     * reference keeps the pending message from holding that activity in memory.
     */
    private static class ResumeMessage implements Runnable {
        private final WeakReference<Activity> activity;

        public ResumeMessage(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            actbackup current = mostCurrent;
            if (current == null || current != activity.get()) {
                return;
            }
            processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (actbackup) Resume **");
            if (current != mostCurrent) {
                return;
            }
            processBA.raiseEvent(current._activity, "activity_resume", (Object[]) null);
        }
    }

    /**
     * Raises activity_keypress for a key, where null or true means handled. Otherwise Back
     * finishes the activity and counts as handled, and any other key returns false, so onKeyDown
     * falls back to the default. run() serves the posted Back case, where the return value is
     * ignored.
     */
    private class HandleKeyDelayed implements Runnable {
        int kc;

        @Override
        public void run() {
            runDirectly(kc);
        }

        public boolean runDirectly(int keyCode) {
            Boolean handled = (Boolean) processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
            if (handled == null || handled) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            }
            return false;
        }
    }

    /**
     * Sends a menu tap to <eventname>_click through raiseEventFromUI, with the item title as
     * sender, and always reports the click as consumed.
     */
    private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
        private final String eventName;

        public B4AMenuItemsClickListener(String eventName) {
            this.eventName = eventName;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
            return true;
        }
    }

    /**
     * Polls every 5 ms until mostCurrent's layout has a width, then fixes the layout params to the
     * measured size and runs afterFirstLayout once. It stops quietly if the setup already ran or
     * no instance is current, for example after onPause has cleared mostCurrent.
     */
    static class WaitForLayout implements Runnable {
        @Override
        public void run() {
            if (afterFirstLayout) {
                return;
            }
            if (mostCurrent == null) {
                return;
            }
            if (mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5L);
                return;
            }
            mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
            mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
            afterFirstLayout = true;
            mostCurrent.afterFirstLayout();
        }
    }
}
