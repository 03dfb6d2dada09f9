/*
 * Shows one card from a shared cursor: a title, an image panel, the name, the formatted text and
 * an actions button. onCreate only builds an empty BALayout and starts WaitForLayout, which polls
 * until the layout has a width and then calls afterFirstLayout. afterFirstLayout creates the
 * activity BA and raises "globals", which allocates the wrappers, then "activity_create", which
 * initializes and places them, so the two must run in that order. Every static handler reaches the
 * views through mostCurrent. The button runs a resumable sub that waits for the pop-up's
 * "complete" event and may finish the activity.
 */
package uk.co.lanvevan.zero;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.sql.SQL;

import java.lang.ref.WeakReference;

/**
 * One card: its large image, name and text, and its pop-up. vgulv sets _cardcursor (at the card's
 * row) and _listtype before starting this activity. The lifecycle is actbackup's, cut to the parts
 * used here.
 */
public class actcardview extends Activity {
    /**
     * Shared by all instances and never moved here, so it must already sit on the card's row;
     * _activity_create reads cardname, text, cardnumber and rarity from it.
     */
    public static SQL.CursorWrapper _cardcursor;
    public static String _listtype = "";
    static boolean afterFirstLayout;
    static boolean isFirst = true;
    /**
     * The instance that static handlers act on; it is null from onPause until the next onResume or
     * onCreate.
     */
    public static actcardview mostCurrent;
    /**
     * A paused instance held weakly; the next onCreate finishes it, so only one card view stays
     * open.
     */
    public static WeakReference<Activity> previousOne;
    public static BA processBA;
    ActivityWrapper _activity;
    BA activityBA;
    BALayout layout;
    public String _cardname = "";
    public PanelWrapper _pnlimage = null;
    public clscardimage _cardimage = null;
    public LabelWrapper _lblname = null;
    public LabelWrapper _lbltext = null;
    public ButtonWrapper _btnactions = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        // The first creation in a process builds the process BA and loads the subs of this class
        // once; later creations close a still-open older instance instead.
        if (processBA == null) {
            processBA = new BA(getApplicationContext(), null, null, "uk.co.lanvevan.zero",
                    "uk.co.lanvevan.zero.actcardview");
            processBA.loadHtSubs(this.getClass());
            BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
        } else if (previousOne != null) {
            Activity previous = previousOne.get();
            if (previous != null && previous != this) {
                previous.finish();
            }
        }
        // Events stay paused, and no activity BA is shared, until afterFirstLayout has built a new
        // one.
        processBA.setActivityPaused(true);
        processBA.sharedProcessBA.activityBA = null;
        layout = new BALayout(this);
        setContentView(layout);
        afterFirstLayout = false;
        WaitForLayout waitForLayout = new WaitForLayout();
        // When this returns true the poll is posted here; waitForLayout is also handed to the
        // starter helper for the other case.
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, waitForLayout, false)) {
            BA.handler.postDelayed(waitForLayout, 5L);
        }
    }

    private void afterFirstLayout() {
        // A newer instance may have become current while the poll waited; only the current one
        // builds views.
        if (this != mostCurrent) {
            return;
        }
        activityBA = new BA(this, layout, processBA, "uk.co.lanvevan.zero", "uk.co.lanvevan.zero.actcardview");
        processBA.sharedProcessBA.activityBA = new WeakReference<>(activityBA);
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        main.initializeProcessGlobals();
        // "globals" must come before "activity_create", because it creates the wrappers that
        // _activity_create initializes; without it those fields are still null.
        processBA.raiseEvent2(null, true, "globals", false, (Object[]) null);
        BA.LogInfo("** Activity (actcardview) Create " + (isFirst ? "(first time)" : "") + " **");
        // isFirst is true only for the first create in this process, and it is cleared right
        // after.
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
        isFirst = false;
        // The create event can leave another instance current; in that case this one must not
        // unpause events.
        if (this != mostCurrent) {
            return;
        }
        processBA.setActivityPaused(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A null _activity means afterFirstLayout never ran, so there is nothing to pause.
        if (_activity == null || this != mostCurrent) {
            return;
        }
        Msgbox.dismiss(true);
        processBA.setActivityPaused(true);
        mostCurrent = null;
        // A finishing instance is not remembered, so the next onCreate has nothing to close.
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
        // activityBA stays null until afterFirstLayout, which unpauses events itself.
        if (activityBA != null) {
            processBA.setActivityPaused(false);
        }
    }

    /**
     * The image fills the top 60%, then the name, the formatted text and the pop-up button. The
     * image file is named as the download names it: the cleaned card number plus ".jpg".
     */
    public static String _activity_create(boolean _firsttime) throws Exception {
        // The name becomes both the title and the name label.
        mostCurrent._cardname = _cardcursor.GetString("cardname");
        mostCurrent._activity.setTitle(BA.ObjectToCharSequence(mostCurrent._cardname));
        // The image panel and clscardimage share the rectangle 0,0 to full width by 60% of the
        // height.
        int _width = Common.PerXToCurrent(100.0F, mostCurrent.activityBA);
        mostCurrent._pnlimage.Initialize(mostCurrent.activityBA, "");
        mostCurrent._activity.AddView(mostCurrent._pnlimage.getObject(), 0, 0, _width,
                Common.PerYToCurrent(60.0F, mostCurrent.activityBA));
        mostCurrent._cardimage._initialize(mostCurrent.activityBA, mostCurrent._pnlimage, 0, 0, _width,
                Common.PerYToCurrent(60.0F, mostCurrent.activityBA));
        mostCurrent._lblname.Initialize(mostCurrent.activityBA, "");
        mostCurrent._lblname.setText(BA.ObjectToCharSequence(mostCurrent._cardname));
        mostCurrent._lblname.setTextSize(18.0F);
        // The bands are given as percentages of the height: name 61 to 67, text 67 to 89, button
        // 90 to 99. On a 1000 px tall screen the text label starts at 670 px and is 220 px high.
        mostCurrent._activity.AddView(mostCurrent._lblname.getObject(), Common.PerXToCurrent(2.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(61.0F, mostCurrent.activityBA), Common.PerXToCurrent(96.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(6.0F, mostCurrent.activityBA));
        mostCurrent._lbltext.Initialize(mostCurrent.activityBA, "");
        mostCurrent._lbltext.setText(BA.ObjectToCharSequence(common._formatcardtext(mostCurrent.activityBA,
                _cardcursor.GetString("text"), _cardcursor.GetString("cardnumber"), _cardcursor.GetString("rarity"),
                "", true).getObject()));
        mostCurrent._activity.AddView(mostCurrent._lbltext.getObject(), Common.PerXToCurrent(2.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(67.0F, mostCurrent.activityBA), Common.PerXToCurrent(96.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(22.0F, mostCurrent.activityBA));
        // The event prefix "btnActions" routes clicks to _btnactions_click.
        mostCurrent._btnactions.Initialize(mostCurrent.activityBA, "btnActions");
        mostCurrent._btnactions.setText(BA.ObjectToCharSequence("Card Actions"));
        mostCurrent._activity.AddView(mostCurrent._btnactions.getObject(), Common.PerXToCurrent(2.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(90.0F, mostCurrent.activityBA), Common.PerXToCurrent(96.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(9.0F, mostCurrent.activityBA));
        // The image loads after every view is placed. The byref flag is new, and its result is not
        // read here. The cleaned number is trimmed before ".jpg" is added.
        mostCurrent._cardimage._loadimage(common._cleancardname(mostCurrent.activityBA,
                _cardcursor.GetString("cardnumber"), new common._byrefboolean()).trim() + ".jpg");
        return "";
    }

    public static void _btnactions_click() throws Exception {
        // Each click makes a fresh sub at state 0 with a null parent; the sub reaches the activity
        // through mostCurrent, not parent.
        ResumableSub_btnActions_Click rsub = new ResumableSub_btnActions_Click(null);
        rsub.resume(processBA, null);
    }

    public static String _globals() throws Exception {
        mostCurrent._cardname = "";
        mostCurrent._pnlimage = new PanelWrapper();
        mostCurrent._cardimage = new clscardimage();
        mostCurrent._lblname = new LabelWrapper();
        mostCurrent._lbltext = new LabelWrapper();
        mostCurrent._btnactions = new ButtonWrapper();
        return "";
    }

    /**
     * Shows the card pop-up for the tab the card was opened from, and closes the view when the
     * pop-up removed the card from that list or deck.
     */
    public static class ResumableSub_btnActions_Click extends BA.ResumableSub {
        /**
         * Set by the pop-up and read only after "complete" has fired.
         */
        common._byrefboolean _removed = null;
        clspopupactions _popup = null;
        actcardview parent;

        public ResumableSub_btnActions_Click(actcardview parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                // State 0 shows the pop-up and returns. The framework calls resume again at state
                // 1 when "complete" fires. State -1 ends the sub.
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        this.state = 1;
                        _removed = new common._byrefboolean();
                        _popup = new clspopupactions();
                        _popup._initialize(actcardview.mostCurrent.activityBA);
                        // WaitFor ties this sub to the "complete" event of the object that
                        // _showcardpopup returns. The return after it hands control back to the UI
                        // thread.
                        Common.WaitFor("complete", actcardview.processBA, this,
                                _popup._showcardpopup(actcardview.mostCurrent._cardname, _listtype, _removed));
                        return;
                    case 1:
                        this.state = -1;
                        // The activity may have been paused while the pop-up was open, which
                        // leaves mostCurrent null.
                        if (_removed.val && actcardview.mostCurrent != null) {
                            actcardview.mostCurrent._activity.Finish();
                        }
                        // This loops back into case -1, which returns.
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Polls every 5 ms until the layout has a width, then runs afterFirstLayout once.
     */
    static class WaitForLayout implements Runnable {
        @Override
        public void run() {
            // Stops once the layout has been handled, or when the activity is paused and
            // mostCurrent is null.
            if (afterFirstLayout || mostCurrent == null) {
                return;
            }
            // A width of 0 means the layout is not yet measured, so the check retries in 5 ms.
            if (mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5L);
                return;
            }
            // The layout params are set to the measured size before any percentage-based view is
            // added.
            mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
            mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
            // The flag is set before the call, so any queued re-run returns at once.
            afterFirstLayout = true;
            mostCurrent.afterFirstLayout();
        }
    }
}
