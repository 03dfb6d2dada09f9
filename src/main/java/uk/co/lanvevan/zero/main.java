/*
 * Launcher activity that shows three tabs (all cards, the current list and the current deck), each
 * a vgulv list in its own panel, plus an options menu. onCreate builds the process-wide runtime
 * once and starts WaitForLayout. When the layout has a size, afterFirstLayout runs process globals
 * and then globals, and raises activity_create and then activity_resume. Static subs reach the
 * views through mostCurrent, and they share the current tab, list name, deck name and user
 * database with starter. Menu subs run resumable subs that wait for a dialog or text result and
 * then call _setcurrentname, or that share the text.
 */
package uk.co.lanvevan.zero;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.agraham.dialogs.InputDialog;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.DialogResponse;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.collections.List;

import b4a.example.dateutils;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The launcher: Cards, Lists and Decks tabs, each a vgulv list, and the menu. Module state is
 * static, as in actbackup; the subs that other modules call by name are UpdateFav, UpdateDeck,
 * RefreshCardULV, RefreshFavULV and RefreshDeckULV.
 */
public class main extends Activity implements B4AActivity {
    /**
     * Set by WaitForLayout once the layout is measured; onCreate clears it, so each new instance
     * runs afterFirstLayout again.
     */
    static boolean afterFirstLayout;
    /**
     * True until the first activity_create in the process has been raised, and passed to it as the
     * first-time argument.
     */
    static boolean isFirst = true;
    /**
     * Instance in front: set on create and on resume, cleared on pause. Static subs dereference
     * it, so they must only run while an instance is current.
     */
    public static main mostCurrent;
    /**
     * A paused instance that was not finishing; a later onCreate finishes it if it is still alive
     * and is not the new instance.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * Process-wide runtime, created by the first onCreate and kept across instances; events,
     * dialogs and WaitFor calls go through it.
     */
    public static BA processBA;
    private static boolean processGlobalsRun;
    ActivityWrapper _activity;
    BA activityBA;
    BALayout layout;
    /**
     * Filled by addMenuItem while activity_create runs, then read by onCreateOptionsMenu.
     */
    ArrayList<B4AMenuItem> menuItems;
    public ButtonWrapper _btncards = null;
    public ButtonWrapper _btnlists = null;
    public ButtonWrapper _btndecks = null;
    public PanelWrapper _pnlcards = null;
    public PanelWrapper _pnllists = null;
    public PanelWrapper _pnldecks = null;
    /**
     * One list per tab, created in _globals and placed in its panel by _addtab.
     */
    public vgulv _cardlist = null;
    public vgulv _favlist = null;
    public vgulv _decklist = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        // First instance in the process: builds processBA, loads its sub table and records the
        // display density used by dip conversions.
        if (processBA == null) {
            processBA = new BA(getApplicationContext(), null, null, "uk.co.lanvevan.zero",
                    "uk.co.lanvevan.zero.main");
            processBA.loadHtSubs(this.getClass());
            BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
        } else if (previousOne != null) {
            Activity previous = previousOne.get();
            // An older instance left from a pause is closed, so only one main stays alive.
            if (previous != null && previous != this) {
                previous.finish();
            }
        }
        // Stays paused with no activity runtime until afterFirstLayout has built them.
        processBA.setActivityPaused(true);
        processBA.sharedProcessBA.activityBA = null;
        layout = new BALayout(this);
        setContentView(layout);
        afterFirstLayout = false;
        WaitForLayout waitForLayout = new WaitForLayout();
        // The starter helper is handed waitForLayout; only when it returns true is the first poll
        // posted here, 5 ms later.
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, waitForLayout, false)) {
            BA.handler.postDelayed(waitForLayout, 5L);
        }
    }

    private void afterFirstLayout() {
        // A newer instance may have become current while the layout was pending; if so, this one
        // builds nothing.
        if (this != mostCurrent) {
            return;
        }
        activityBA = new BA(this, layout, processBA, "uk.co.lanvevan.zero", "uk.co.lanvevan.zero.main");
        processBA.sharedProcessBA.activityBA = new WeakReference<>(activityBA);
        // Resets the shared view id counter before this instance adds its views.
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        // Process globals run before globals and the create event, because _activity_create and
        // _activity_resume read starter and common state that they set up.
        initializeProcessGlobals();
        initializeGlobals();
        BA.LogInfo("** Activity (main) Create " + (isFirst ? "(first time)" : "") + " **");
        // isFirst is passed and then cleared, so only the first create in the process sees true.
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
        isFirst = false;
        // The create handler can leave this instance no longer current; resume is then skipped.
        if (this != mostCurrent) {
            return;
        }
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (main) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // Menu items were added during activity_create, after the menu may already have been
        // built, so it is rebuilt.
        invalidateOptionsMenu();
    }

    @Override
    public void addMenuItem(B4AMenuItem item) {
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }
        menuItems.add(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (menuItems == null) {
            // Before activity_create has added items, no menu is shown.
            return false;
        }
        for (B4AMenuItem bmi : menuItems) {
            MenuItem mi = menu.add(bmi.title);
            // Each item raises its event name in lower case plus "_click", for example
            // "mnuNewList" fires mnunewlist_click.
            mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
        }
        return true;
    }

    public static Class<?> getObject() {
        return main.class;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause before the activity was built, or on a replaced instance, raises nothing.
        if (_activity == null || this != mostCurrent) {
            return;
        }
        BA.LogInfo("** Activity (main) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        // activity_pause saves list positions and state while mostCurrent still points here; only
        // then is mostCurrent cleared.
        processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        processBA.setActivityPaused(true);
        mostCurrent = null;
        // Only an instance that is not finishing is kept, so the next onCreate can close it.
        if (!activityBA.activity.isFinishing()) {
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
        // On a first start activityBA is still null and afterFirstLayout raises resume itself; on
        // later resumes ResumeMessage raises it once the current message has run.
        if (activityBA != null) {
            BA.handler.post(new ResumeMessage(mostCurrent));
        }
    }

    private static void initializeGlobals() {
        processBA.raiseEvent2(null, true, "globals", false, (Object[]) null);
    }

    /**
     * Runs each module's _process_globals once per process; the starter service and every
     * activity call this before their first event.
     */
    public static void initializeProcessGlobals() {
        if (processGlobalsRun) {
            return;
        }
        // The flag is set before the calls, so if one of them throws, a later call does not retry.
        processGlobalsRun = true;
        try {
            starter._process_globals();
            common._process_globals();
            actbackup._process_globals();
            acttestdeck._process_globals();
            dbutils._process_globals();
            statemanager._process_globals();
            httputils2service._process_globals();
            xuiviewsutils._process_globals();
            dateutils._process_globals();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The app's hidden strings stay hidden: nothing is decoded and the bytes are given back as
     * they are.
     */
    public static String decodeString(byte[] data, int key) {
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Three tab buttons across the top, and under them one panel per tab holding its list.
     */
    public static String _activity_create(boolean _firsttime) throws Exception {
        // The tab row is 48 dip high; each panel gets the full width and the remaining height.
        int _tabheight = Common.DipToCurrent(48);
        int _width = Common.PerXToCurrent(100.0F, mostCurrent.activityBA);
        int _height = Common.PerYToCurrent(100.0F, mostCurrent.activityBA) - _tabheight;
        _addtab(mostCurrent._btncards, "btnCards", "Cards", mostCurrent._pnlcards, mostCurrent._cardlist, "card",
                0, _width, _height, _tabheight);
        _addtab(mostCurrent._btnlists, "btnLists", "Lists", mostCurrent._pnllists, mostCurrent._favlist, "fav",
                1, _width, _height, _tabheight);
        _addtab(mostCurrent._btndecks, "btnDecks", "Decks", mostCurrent._pnldecks, mostCurrent._decklist, "deck",
                2, _width, _height, _tabheight);
        mostCurrent._activity.AddMenuItem("New List", "mnuNewList");
        mostCurrent._activity.AddMenuItem("Load List", "mnuLoadList");
        mostCurrent._activity.AddMenuItem("New Deck", "mnuNewDeck");
        mostCurrent._activity.AddMenuItem("Load Deck", "mnuLoadDeck");
        mostCurrent._activity.AddMenuItem("Share List", "mnuShareList");
        mostCurrent._activity.AddMenuItem("Share Deck", "mnuShareDeck");
        mostCurrent._activity.AddMenuItem("Search", "mnuSearch");
        mostCurrent._activity.AddMenuItem("Filter", "mnuFilter");
        mostCurrent._activity.AddMenuItem("Test Deck", "mnuTestDeck");
        mostCurrent._activity.AddMenuItem("Utilities", "mnuUtilities");
        mostCurrent._activity.AddMenuItem("Help", "mnuHelp");
        return "";
    }

    // The tab with the given index: its button in the top row, its panel below, the list inside it.
    public static String _addtab(ButtonWrapper _btn, String _eventname, String _caption, PanelWrapper _pnl,
            vgulv _list, String _type, int _index, int _width, int _height, int _tabheight) throws Exception {
        // The event name routes clicks, so "btnCards" reaches _btncards_click.
        _btn.Initialize(mostCurrent.activityBA, _eventname);
        _btn.setText(BA.ObjectToCharSequence(_caption));
        _btn.setTextColor(Colors.White);
        _btn.setTextSize(13.0F);
        common._cleartextpadding(mostCurrent.activityBA, _btn.getObject());
        // Left edge is width*index/3 and width is the next edge minus this one, so rounding leaves
        // no gap: at 1000 px the tabs start at 0, 333 and 666 with widths 333, 333 and 334.
        mostCurrent._activity.AddView(_btn.getObject(), _width * _index / 3, 0,
                _width * (_index + 1) / 3 - _width * _index / 3, _tabheight);
        _pnl.Initialize(mostCurrent.activityBA, "");
        mostCurrent._activity.AddView(_pnl.getObject(), 0, _tabheight, _width, _height);
        // The list fills its panel from 0,0 and is given its type string "card", "fav" or "deck".
        _list._initialize(mostCurrent.activityBA, _pnl, 0, 0, _width, _height, _type);
        return "";
    }

    /**
     * Before any list loads, a restore's flag is taken, so the lists start from the top once.
     */
    public static String _activity_resume() throws Exception {
        // The flag is read and cleared before any reload, so only this resume passes reset as true
        // to all three lists.
        boolean _reset = starter._upgradeflag;
        starter._upgradeflag = false;
        mostCurrent._cardlist._reloadlist(common._buildsearchquery(mostCurrent.activityBA, true), _reset);
        _updatefav(_reset);
        _updatedeck(_reset);
        // Shows the tab saved in starter, so the user returns to the tab they left.
        _showtab(starter._currenttab);
        return "";
    }

    public static String _activity_pause(boolean _userclosed) throws Exception {
        // Each list saves its first item before common._savecurrentstate persists the shared
        // state.
        mostCurrent._cardlist._savefirstitem();
        mostCurrent._favlist._savefirstitem();
        mostCurrent._decklist._savefirstitem();
        common._savecurrentstate(mostCurrent.activityBA);
        return "";
    }

    public static String _globals() throws Exception {
        // Fresh wrappers for each instance; the globals event runs this before activity_create,
        // which initializes them through _addtab.
        mostCurrent._btncards = new ButtonWrapper();
        mostCurrent._btnlists = new ButtonWrapper();
        mostCurrent._btndecks = new ButtonWrapper();
        mostCurrent._pnlcards = new PanelWrapper();
        mostCurrent._pnllists = new PanelWrapper();
        mostCurrent._pnldecks = new PanelWrapper();
        mostCurrent._cardlist = new vgulv();
        mostCurrent._favlist = new vgulv();
        mostCurrent._decklist = new vgulv();
        return "";
    }

    /**
     * Shows the panel of "card", "fav" or "deck" (anything else shows the cards) and marks its
     * button.
     */
    public static String _showtab(String _tab) throws Exception {
        // Any other value, for example "search", falls back to "card".
        if (BA.switchObjectToInt(_tab, "card", "fav", "deck") == -1) {
            _tab = "card";
        }
        // Saved in starter, so the next resume shows this tab again.
        starter._currenttab = _tab;
        mostCurrent._pnlcards.setVisible(_tab.equals("card"));
        mostCurrent._pnllists.setVisible(_tab.equals("fav"));
        mostCurrent._pnldecks.setVisible(_tab.equals("deck"));
        mostCurrent._btncards.setColor(_tab.equals("card") ? common.colorBlue : Colors.DarkGray);
        mostCurrent._btnlists.setColor(_tab.equals("fav") ? common.colorBlue : Colors.DarkGray);
        mostCurrent._btndecks.setColor(_tab.equals("deck") ? common.colorBlue : Colors.DarkGray);
        return "";
    }

    public static String _btncards_click() throws Exception {
        return _showtab("card");
    }

    public static String _btnlists_click() throws Exception {
        return _showtab("fav");
    }

    public static String _btndecks_click() throws Exception {
        return _showtab("deck");
    }

    public static String _updatefav(boolean _reset) throws Exception {
        mostCurrent._favlist._reloadlist(common._buildfavquery(mostCurrent.activityBA, true), _reset);
        return "";
    }

    public static String _updatedeck(boolean _reset) throws Exception {
        mostCurrent._decklist._reloadlist(common._buildcurrentdeckquery(mostCurrent.activityBA, true), _reset);
        // The caption follows the reload, giving for example "Decks (" plus the count text plus
        // ")".
        _updatedeckcaption();
        return "";
    }

    public static String _updatedeckcaption() throws Exception {
        mostCurrent._btndecks.setText(BA.ObjectToCharSequence("Decks (" + common._getdeckcounttext(mostCurrent.activityBA)
                + ")"));
        return "";
    }

    public static String _refreshcardulv() throws Exception {
        mostCurrent._cardlist._refreshlist();
        return "";
    }

    public static String _refreshfavulv() throws Exception {
        mostCurrent._favlist._refreshlist();
        return "";
    }

    public static String _refreshdeckulv() throws Exception {
        mostCurrent._decklist._refreshlist();
        // The caption is refreshed as well, because the deck's count text may have changed.
        _updatedeckcaption();
        return "";
    }

    /**
     * Makes the named list ("fav") or deck ("deck") current, adding it to the user db when it is
     * new, and shows its tab.
     */
    public static String _setcurrentname(String _type, String _name) throws Exception {
        List _args = new List();
        _args.Initialize();
        _args.Add(_name);
        if (_type.equals("fav")) {
            // An existing name is not inserted again, but it is still made current.
            if (common._getfavnames(mostCurrent.activityBA).IndexOf(_name) == -1) {
                starter._fav_deck_sql.ExecNonQuery2("INSERT INTO favs (name) VALUES (?)", _args);
            }
            starter._currentfavname = _name;
            // Reloads with reset true, so the newly current list opens at its start.
            _updatefav(true);
        } else {
            if (common._getdecknames(mostCurrent.activityBA).IndexOf(_name) == -1) {
                starter._fav_deck_sql.ExecNonQuery2("INSERT INTO decks (name) VALUES (?)", _args);
            }
            starter._currentdeckname = _name;
            _updatedeck(true);
        }
        _showtab(_type);
        // Persisted at once, so the choice survives even if the activity is killed before its
        // pause.
        common._savecurrentstate(mostCurrent.activityBA);
        return "";
    }

    public static void _mnunewlist_click() throws Exception {
        // The parent is null; the sub reaches views only through main.mostCurrent.
        new ResumableSub_NewName(null, "fav", "List").resume(processBA, null);
    }

    public static void _mnunewdeck_click() throws Exception {
        new ResumableSub_NewName(null, "deck", "Deck").resume(processBA, null);
    }

    public static void _mnuloadlist_click() throws Exception {
        new ResumableSub_LoadName(null, "fav", "List").resume(processBA, null);
    }

    public static void _mnuloaddeck_click() throws Exception {
        new ResumableSub_LoadName(null, "deck", "Deck").resume(processBA, null);
    }

    public static void _mnusharelist_click() throws Exception {
        new ResumableSub_Share(null, "fav", "List").resume(processBA, null);
    }

    public static void _mnusharedeck_click() throws Exception {
        new ResumableSub_Share(null, "deck", "Deck").resume(processBA, null);
    }

    public static String _mnusearch_click() throws Exception {
        Common.StartActivity(mostCurrent.activityBA, "actsearch");
        return "";
    }

    public static String _mnufilter_click() throws Exception {
        // "fav" gives 0 and "deck" gives 1; any other tab filters the cards list.
        switch (BA.switchObjectToInt(starter._currenttab, "fav", "deck")) {
            case 0:
                mostCurrent._favlist._mnufilter_click();
                break;
            case 1:
                mostCurrent._decklist._mnufilter_click();
                break;
            default:
                mostCurrent._cardlist._mnufilter_click();
                break;
        }
        return "";
    }

    public static String _mnutestdeck_click() throws Exception {
        // An empty deck name means no deck is current, so the test screen is not started.
        if (starter._currentdeckname.equals("")) {
            Common.MsgboxAsync(BA.ObjectToCharSequence("No Deck loaded" + Common.CRLF
                    + "Use 'Load Deck' or 'New Deck' first"), BA.ObjectToCharSequence("Test Deck"), processBA);
            return "";
        }
        Common.StartActivity(mostCurrent.activityBA, "acttestdeck");
        return "";
    }

    public static String _mnuutilities_click() throws Exception {
        Common.StartActivity(mostCurrent.activityBA, "actbackup");
        return "";
    }

    public static String _mnuhelp_click() throws Exception {
        Common.StartActivity(mostCurrent.activityBA, "acthelpscreen");
        return "";
    }

    /**
     * Empty event subs; these events are consumed by the WaitFor calls in the resumable subs.
     */
    public static void _complete(Object _result) throws Exception {}

    public static void _dialog_result(int _result) throws Exception {}

    public static void _inputlist_result(int _result) throws Exception {}

    /**
     * Asks a name for a new list or deck; an empty name is refused.
     */
    public static class ResumableSub_NewName extends BA.ResumableSub {
        InputDialog _dlg = null;
        Object _sf = null;
        int _result = 0;
        String _name = "";
        main parent;
        String _type;
        String _caption;

        public ResumableSub_NewName(main parent, String _type, String _caption) {
            this.parent = parent;
            this._type = _type;
            this._caption = _caption;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        // State 1 is set before waiting, so the dialog_result event resumes at
                        // case 1 with the response code in result[0].
                        this.state = 1;
                        _dlg = new InputDialog();
                        _sf = _dlg.ShowAsync(_caption + " Name", "New " + _caption, "OK", "Cancel", "",
                                main.mostCurrent.activityBA, (Bitmap) Common.Null, true);
                        Common.WaitFor("dialog_result", main.processBA, this, _sf);
                        return;
                    case 1:
                        // State -1 is set first, so each continue ends the sub when it loops back
                        // to case -1.
                        this.state = -1;
                        _result = (Integer) result[0];
                        common._hidekeyboard(main.mostCurrent.activityBA);
                        // Cancel, or any answer other than OK, ends the sub without a change.
                        if (_result != DialogResponse.POSITIVE) {
                            continue;
                        }
                        _name = common._stringorempty(main.mostCurrent.activityBA, _dlg.getInput());
                        if (_name.length() == 0) {
                            Common.MsgboxAsync(BA.ObjectToCharSequence(_caption + " Name is invalid"),
                                    BA.ObjectToCharSequence("Error"), main.processBA);
                            continue;
                        }
                        // Adds the name if it is new, makes it current, shows its tab and saves
                        // the state.
                        main._setcurrentname(_type, _name);
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Picks one of the saved lists or decks and makes it current.
     */
    public static class ResumableSub_LoadName extends BA.ResumableSub {
        List _names = null;
        Object _sf = null;
        int _i = 0;
        main parent;
        String _type;
        String _caption;

        public ResumableSub_LoadName(main parent, String _type, String _caption) {
            this.parent = parent;
            this._type = _type;
            this._caption = _caption;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        // Set to -1 first, so the no-names path ends the sub on continue.
                        this.state = -1;
                        if (_type.equals("fav")) {
                            _names = common._getfavnames(main.mostCurrent.activityBA);
                            // Index of the current name, or -1 when none is set, used to preselect
                            // the entry in the picker.
                            _i = _names.IndexOf(starter._currentfavname);
                        } else {
                            _names = common._getdecknames(main.mostCurrent.activityBA);
                            _i = _names.IndexOf(starter._currentdeckname);
                        }
                        if (_names.getSize() == 0) {
                            Common.MsgboxAsync(BA.ObjectToCharSequence("No " + _caption + "s found" + Common.CRLF
                                    + "Use 'New " + _caption + "' to create a new " + _caption),
                                    BA.ObjectToCharSequence("Load " + _caption), main.processBA);
                            continue;
                        }
                        // State 1 is set before waiting, so inputlist_result resumes at case 1
                        // with the chosen index.
                        this.state = 1;
                        _sf = Common.InputListAsync(_names, BA.ObjectToCharSequence("Load " + _caption), _i,
                                main.processBA, true);
                        Common.WaitFor("inputlist_result", main.processBA, this, _sf);
                        return;
                    case 1:
                        this.state = -1;
                        _i = (Integer) result[0];
                        // Any index outside the list, such as the result of a dismissed picker,
                        // changes nothing.
                        if (_i >= 0 && _i < _names.getSize()) {
                            main._setcurrentname(_type, BA.ObjectToString(_names.Get(_i)));
                        }
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Hands the current list or deck as text to Android's share sheet.
     */
    public static class ResumableSub_Share extends BA.ResumableSub {
        String _text = "";
        main parent;
        String _type;
        String _caption;

        public ResumableSub_Share(main parent, String _type, String _caption) {
            this.parent = parent;
            this._type = _type;
            this._caption = _caption;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        this.state = -1;
                        // Checks the current name for the chosen type; without one there is
                        // nothing to share.
                        if ((_type.equals("fav") ? starter._currentfavname : starter._currentdeckname).equals("")) {
                            Common.MsgboxAsync(BA.ObjectToCharSequence("No " + _caption + " loaded"),
                                    BA.ObjectToCharSequence("Share " + _caption), main.processBA);
                            continue;
                        }
                        // State 1 is set before either wait, so the complete event resumes at case
                        // 1 with the text in result[0].
                        this.state = 1;
                        if (_type.equals("fav")) {
                            // The list's text comes from the fav list view; the deck's text comes
                            // from common._getdecklistasync.
                            Common.WaitFor("complete", main.processBA, this,
                                    main.mostCurrent._favlist._getlistastext(false));
                        } else {
                            Common.WaitFor("complete", main.processBA, this,
                                    common._getdecklistasync(main.mostCurrent.activityBA, false));
                        }
                        return;
                    case 1:
                        this.state = -1;
                        _text = BA.ObjectToString(result[0]);
                        Intent _intent = new Intent(Intent.ACTION_SEND);
                        _intent.setType("text/plain");
                        _intent.putExtra(Intent.EXTRA_TEXT, _text);
                        // The chooser's title reads "Share List" or "Share Deck".
                        main.mostCurrent.startActivity(Intent.createChooser(_intent, "Share " + _caption));
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    private static class ResumeMessage implements Runnable {
        private final WeakReference<Activity> activity;

        public ResumeMessage(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            main current = mostCurrent;
            // Dropped if this instance was paused or replaced before the post ran.
            if (current == null || current != activity.get()) {
                return;
            }
            processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (main) Resume **");
            processBA.raiseEvent(current._activity, "activity_resume", (Object[]) null);
        }
    }

    private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
        private final String eventName;

        public B4AMenuItemsClickListener(String eventName) {
            this.eventName = eventName;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The item title is passed as the sender of the click event.
            processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
            return true;
        }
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
            // A zero width means the layout has not been measured yet, so the check runs again
            // after 5 ms.
            if (mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5L);
                return;
            }
            // Fixes the measured size in the layout params, so the percentage sizes used in
            // activity_create stay stable.
            mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
            mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
            // Set before the call, so a poll that is still queued cannot run afterFirstLayout a
            // second time.
            afterFirstLayout = true;
            mostCurrent.afterFirstLayout();
        }
    }
}
