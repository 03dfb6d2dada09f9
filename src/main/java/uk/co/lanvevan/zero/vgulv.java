/*
 * Shows a scrollable list of cards read from one shared SQL cursor inside a parent panel, in one
 * of three modes held in _listtype ("card", "fav" or "deck"). _initialize must run first: it
 * resets the fields, scales a fixed design row to the parent's width, loads the template bitmaps
 * from assets, and adds the list view, an empty-result message label and a scroll hint label to
 * the parent. _reloadlist runs a query into the cursor and asks the list view for that many rows.
 * The list view then calls Item_LayoutCreator to build each row's sixteen views and
 * Item_ContentFiller to fill them, which moves the shared cursor to that row. Click, long-click
 * and scroll handlers also move the cursor, and they keep the first visible item and the expanded
 * row in statemanager settings whose keys start with the list type.
 */
package uk.co.lanvevan.zero;

import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.agraham.reflection.Reflection;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.Gravity;
import anywheresoftware.b4a.keywords.constants.TypefaceWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.ImageViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.BitmapDrawable;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.drawable.ColorDrawable;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.sql.SQL;

import b4a.example.dateutils;

import flm.b4a.ultimatelistview.UltimateListViewWrapper;

import java.lang.reflect.Method;
import java.util.HashMap;

public class vgulv extends B4AClass.ImplB4AClass implements BA.SubDelegator
{
    /**
     * Static sub table shared by every instance; the first innerInitialize fills it from this
     * class's methods and later instances reuse it.
     */
    private static HashMap<String, Method> htSubs;
    public Common __c = null;
    public UltimateListViewWrapper _listview = null;
    /**
     * Row background bitmaps, loaded from assets in _initialize; Item_ContentFiller picks one by
     * unit type and by the "critical" column.
     */
    public CanvasWrapper.BitmapWrapper _triggertemplate = null;
    public CanvasWrapper.BitmapWrapper _normaltemplate = null;
    public CanvasWrapper.BitmapWrapper _gunittemplate = null;
    public CanvasWrapper.BitmapWrapper _ggunittemplate = null;
    public CanvasWrapper.BitmapWrapper _neutraltemplate = null;
    public CanvasWrapper.BitmapWrapper _normaltemplatecrit2 = null;
    public CanvasWrapper.BitmapWrapper _normaltemplatecrit0 = null;
    public CanvasWrapper.BitmapWrapper _triggertemplatecrit0 = null;
    public CanvasWrapper.BitmapWrapper _zerotemplate = null;
    /**
     * Shield column bitmaps, chosen in Item_ContentFiller by an exact match on the cursor's
     * "shield" string.
     */
    public CanvasWrapper.BitmapWrapper _shield0 = null;
    public CanvasWrapper.BitmapWrapper _shield5000 = null;
    public CanvasWrapper.BitmapWrapper _shield10000 = null;
    public CanvasWrapper.BitmapWrapper _shield15000 = null;
    public CanvasWrapper.BitmapWrapper _shield20000 = null;
    public CanvasWrapper.BitmapWrapper _shield30000 = null;
    public CanvasWrapper.BitmapWrapper _shield50000 = null;
    /**
     * Grade column bitmaps; grade 1 and grade 4 each have variants picked by skill, and grade 4
     * also by the no-meta case.
     */
    public CanvasWrapper.BitmapWrapper _grade0 = null;
    public CanvasWrapper.BitmapWrapper _grade1 = null;
    public CanvasWrapper.BitmapWrapper _grade1intercept = null;
    public CanvasWrapper.BitmapWrapper _grade2 = null;
    public CanvasWrapper.BitmapWrapper _grade3 = null;
    public CanvasWrapper.BitmapWrapper _grade4 = null;
    public CanvasWrapper.BitmapWrapper _grade4triple = null;
    public CanvasWrapper.BitmapWrapper _grade4none = null;
    /**
     * Row geometry in pixels: _initialize sets these from design sizes, multiplies them by
     * _layoutscale, and Item_LayoutCreator then places each view at these positions.
     */
    public int _rowwidth = 0;
    public int _itemheight = 0;
    public int _cardnameleft = 0;
    public int _cardnametop = 0;
    public int _cardnamewidth = 0;
    public int _cardnameheight = 0;
    public int _clanleft = 0;
    public int _clantop = 0;
    public int _clanwidth = 0;
    public int _clanheight = 0;
    public int _powerleft = 0;
    public int _powertop = 0;
    public int _powerwidth = 0;
    public int _powerheight = 0;
    public int _raceleft = 0;
    public int _racetop = 0;
    public int _racewidth = 0;
    public int _raceheight = 0;
    public int _shieldleft = 0;
    public int _shieldtop = 0;
    public int _shieldwidth = 0;
    public int _shieldheight = 0;
    public int _gradeleft = 0;
    public int _gradetop = 0;
    public int _gradewidth = 0;
    public int _gradeheight = 0;
    public int _triggerleft = 0;
    public int _triggertop = 0;
    public int _triggerwidth = 0;
    public int _triggerheight = 0;
    public int _thumbwidth = 0;
    public int _thumbheight = 0;
    public int _margin = 0;
    /**
     * Parent panel width divided by the design row width; every design size is multiplied by it.
     */
    public float _layoutscale = 0.0F;
    /**
     * Covers the whole list area; it is hidden when rows exist and otherwise shows the message for
     * the empty result, and a long click on it opens the filter menu.
     */
    public LabelWrapper _measurelabel = null;
    /**
     * Rounded overlay in the middle of the list that shows the first two letters of the top
     * visible card while the list scrolls.
     */
    public LabelWrapper _scrollhintlabel = null;
    /**
     * First visible position at the last scroll event; starting at -1 makes the first event always
     * update the hint.
     */
    public int _lastscrolleditem = 0;
    /**
     * When true, the next scroll event is ignored and the flag is cleared.
     */
    public boolean _skipnextscroll = false;
    /**
     * One cursor shared by all handlers and by actcardview, so any code that reads a column must
     * set the position first.
     */
    public SQL.CursorWrapper _cardcursor = null;
    /**
     * List position of the row whose card text is expanded, or -1 when no row is expanded; item
     * click toggles it and _initialize restores it from the "<type>TextedItem" setting.
     */
    public int _selectedposition = 0;
    /**
     * One-shot timer that hides the scroll hint once its interval passes with no scroll event.
     */
    public Timer _disaptimer = null;
    public int _thumbleft = 0;
    /**
     * Selects queries, messages and quantity lookups, and prefixes the settings keys; for example
     * "deck" reads and writes "deckFirstItem".
     */
    public String _listtype = "";
    /**
     * Passed to common._fittexttolabel on every _formatlabel call, so the same text in the same
     * label need not be measured twice when the cache flag is set.
     */
    public Map _textsizecache = null;
    /**
     * Drawing target for text measurement, backed by a tiny bitmap made in _initialize.
     */
    public CanvasWrapper _measurecanvas = null;
    public boolean _forcequeryerror = false;
    public boolean _forceerroronce = false;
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
     * Creates the BA once per instance and then always runs class_globals, so every field is reset
     * to its default; any value set on a field before _initialize is lost.
     */
    private void innerInitialize(BA _ba) throws Exception
    {
        if (this.ba == null)
        {
            this.ba = new BA(_ba, this, htSubs, "uk.co.lanvevan.zero.vgulv");
            if (htSubs == null)
            {
                // Only the first instance fills the static table; the new BA then points at it.
                this.ba.loadHtSubs(this.getClass());
                htSubs = this.ba.htSubs;
            }
        }
        // Shell mode calls _class_globals by reflection, and other modes reach the same sub by
        // raising the "class_globals" event.
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            this.getClass().getMethod("_class_globals", vgulv.class).invoke(this, new Object[] {null});
        } else {
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

    /**
     * All text fitting shares the one measuring canvas and the text size cache.
     */
    public int _formatlabel(LabelWrapper _lbltext, String _originaltext, boolean _usecache) throws Exception {
        // All text fitting in this class goes through here; the int result from
        // common._fittexttolabel is passed straight back, and no caller in this class uses it.
        return common._fittexttolabel(ba, _measurecanvas, _lbltext, _originaltext, _usecache, _textsizecache);
    }

    /**
     * Starts the resumable sub, which runs until it waits for the popup and then returns here; the
     * rest runs when the popup's "complete" event fires.
     */
    public void _btnadd_click() throws Exception {
        ResumableSub_btnAdd_Click rsub = new ResumableSub_btnAdd_Click(this);
        rsub.resume(ba, null);
    }

    public String _btnimage_click() throws Exception {
        // actcardview is handed the same cursor object and list type before it starts, so it opens
        // on the row chosen below.
        actcardview._cardcursor = _cardcursor;
        actcardview._listtype = _listtype;
        new ButtonWrapper().Initialize(ba, "");
        ButtonWrapper _b = (ButtonWrapper) AbsObjectWrapper.ConvertToWrapper(new ButtonWrapper(),
                (Button) Common.Sender(ba));
        // The tag is the item id that Item_ContentFiller stored on this row's thumbnail button
        // (view 9), which is also the cursor row.
        _cardcursor.setPosition((int) BA.ObjectToNumber(_b.getTag()));
        Common.StartActivity(ba, "actCardView");
        return "";
    }

    /**
     * Replaces the list contents with the result of _sql and returns the row count as text. The
     * list view stops loading, clears, and closes then reopens its disk cache before the old
     * cursor is dropped. _reset true starts at the top; false keeps the cursor, the expanded row
     * and the saved first item, clamped to the new row count.
     */
    public String _reloadlist(String _sql, boolean _reset) throws Exception {
        _listview.StopAsyncLoading();
        _listview.ClearContent(ba);
        _listview.CloseCache(true);
        _listview.ReopenDiskCache(ba);
        new List().Initialize();
        String _listtypename = _listtype;
        // Plural display name used only in the error dialog; a list type outside the three known
        // ones keeps its raw value.
        switch (BA.switchObjectToInt(_listtype, "card", "fav", "deck")) {
            case 0:
                _listtypename = "Cards";
                break;
            case 1:
                _listtypename = "Lists";
                break;
            case 2:
                _listtypename = "Decks";
                break;
        }
        // The old cursor is closed before a new query replaces it; on the first load the cursor
        // object has never been opened, so the check skips it.
        if (_cardcursor.IsInitialized()) {
            _cardcursor.Close();
        }
        // Debug switches that exercise the fallback for a failing query
        if (_forcequeryerror) {
            _sql = "Force Error";
            if (_forceerroronce) {
                _cardcursor = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(),
                        starter._cards_rules_sql.ExecQuery("Force Error"));
            }
        }
        // If the query throws, the saved query for this list type is rebuilt with a false argument
        // and stored under "cardQuery", "favQuery" or "deckQuery". The user is told, and the query
        // runs once more outside the try, so a second failure reaches the caller. _reset is then
        // forced true.
        try {
            _cardcursor = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(),
                    starter._cards_rules_sql.ExecQuery(_sql));
        } catch (Exception e) {
            ba.setLastException(e);
            switch (BA.switchObjectToInt(_listtype, "card", "fav", "deck")) {
                case 0:
                    _sql = common._buildsearchquery(ba, false);
                    statemanager._setsetting(ba, "cardQuery", _sql);
                    break;
                case 1:
                    _sql = common._buildfavquery(ba, false);
                    statemanager._setsetting(ba, "favQuery", _sql);
                    break;
                case 2:
                    _sql = common._buildcurrentdeckquery(ba, false);
                    statemanager._setsetting(ba, "deckQuery", _sql);
                    break;
            }
            // MsgboxAsync does not block, so the retry below runs while the dialog is still
            // showing.
            Common.MsgboxAsync(BA.ObjectToCharSequence("The app will now try again without Filters\nPlease check your Filters for "
                    + _listtypename), BA.ObjectToCharSequence("Error getting cards for " + _listtypename), ba);
            _cardcursor = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(),
                    starter._cards_rules_sql.ExecQuery(_sql));
            _reset = true;
        }
        int _rowcount = _cardcursor.getRowCount();
        // A reset moves the cursor to row 0, collapses any expanded row, and stores 0 as the first
        // visible item.
        if (_reset) {
            _cardcursor.setPosition(0);
            _selectedposition = -1;
            statemanager._setsetting(ba, _listtype + "FirstItem", BA.NumberToString(0));
        } else {
            // Clamp example: 5 rows gives _lastrow 4, so a cursor left at 7 moves to 4. With 0
            // rows _lastrow is -1: the cursor goes to -1 and then back to 0 by the next check.
            int _lastrow = _rowcount - 1;
            if (_cardcursor.getPosition() > _lastrow) {
                _cardcursor.setPosition(_lastrow);
            }
            if (_cardcursor.getPosition() < 0) {
                _cardcursor.setPosition(0);
            }
            // An expanded row beyond the new end no longer exists, so nothing stays expanded.
            if (_selectedposition > _lastrow) {
                _selectedposition = -1;
            }
            // Both checks test the value read here, so at most one rewrite happens; the setting is
            // read again for JumpTo. With 0 rows and a stored 0, the setting becomes -1 and is
            // corrected to 0 on the next load.
            int _firstitem = (int) Double.parseDouble(statemanager._getsetting(ba, _listtype + "FirstItem",
                    BA.NumberToString(0)));
            if (_firstitem < 0) {
                statemanager._setsetting(ba, _listtype + "FirstItem", BA.NumberToString(0));
            }
            if (_firstitem > _lastrow) {
                statemanager._setsetting(ba, _listtype + "FirstItem", BA.NumberToString(_lastrow));
            }
        }
        // Settings are written out after every reload, whether or not it was a reset.
        statemanager._savesettings(ba);
        String _rowcounttext = BA.NumberToString(_rowcount);
        // Item_ContentFiller treats each item id as a cursor row, so the number of items must
        // equal the cursor's row count.
        if (_rowcount > 0) {
            _measurelabel.setVisible(false);
            _measurelabel.SendToBack();
            _listview.BulkAddItems(_rowcount, "CardListLayout", 0);
            _listview.JumpTo((int) Double.parseDouble(statemanager._getsetting(ba,
                    _listtype + "FirstItem", BA.NumberToString(0))), false);
        } else {
            // The empty-result message depends on the list type and, for lists and decks, on
            // whether one is loaded, whether any exist, and whether the loaded one has cards at
            // all.
            if (_listtype.equals("card")) {
                _measurelabel.setText(BA.ObjectToCharSequence("NO CARDS MATCH YOUR CURRENT FILTERS"));
            } else if (_listtype.equals("fav")) {
                if (starter._currentfavname.equals("")) {
                    if (common._getfavnames(ba).getSize() == 0) {
                        _measurelabel.setText(BA.ObjectToCharSequence("NO LISTS FOUND" + "\n"
                                + "Use 'New List' to create a new List"));
                    } else {
                        _measurelabel.setText(BA.ObjectToCharSequence("NO LIST LOADED" + "\n"
                                + "Use 'Load List' to load an existing List" + "\n"
                                + "Use 'New List' to create a new List"));
                    }
                } else if (common._getfavcardnames(ba).getSize() == 0) {
                    _measurelabel.setText(BA.ObjectToCharSequence("NO CARDS IN THIS LIST" + "\n"
                            + "To add a card to this List 'Press and Hold' on a card from the main Cards or from a Deck and select 'Add to List'"
                            + "\n"
                            + "To modify a card when it is in this List 'Press and Hold' on the card"));
                } else {
                    _measurelabel.setText(BA.ObjectToCharSequence("NO CARDS IN THIS LIST MATCH YOUR CURRENT FILTERS"));
                }
            } else if (_listtype.equals("deck")) {
                if (starter._currentdeckname.equals("")) {
                    if (common._getdecknames(ba).getSize() == 0) {
                        _measurelabel.setText(BA.ObjectToCharSequence("NO DECKS FOUND" + "\n"
                                + "Use 'New Deck' to create a new Deck"));
                    } else {
                        _measurelabel.setText(BA.ObjectToCharSequence("NO DECK LOADED" + "\n"
                                + "Use 'Load Deck' to load an existing Deck" + "\n"
                                + "Use 'New Deck' to create a new Deck"));
                    }
                } else if (common._getdeckcardnames(ba, "").getSize() == 0) {
                    _measurelabel.setText(BA.ObjectToCharSequence("NO CARDS IN THIS DECK" + "\n"
                            + "To add a card to this Deck 'Press and Hold' on a card from the main Cards or from a List and select 'Add to Deck'"
                            + "\n"
                            + "To modify a card when it is in this Deck 'Press and Hold' on the card"));
                } else {
                    _measurelabel.setText(BA.ObjectToCharSequence("NO CARDS IN THIS DECK MATCH YOUR CURRENT FILTERS"));
                }
            }
            // Shown above the list so it covers the empty list view.
            _measurelabel.setVisible(true);
            _measurelabel.BringToFront();
        }
        return _rowcounttext;
    }

    /**
     * Default value for every field, run by innerInitialize on each initialization; the last
     * scrolled item and the selected position start at -1, and all other ints at 0.
     */
    public String _class_globals() throws Exception {
        _listview = new UltimateListViewWrapper();
        _triggertemplate = new CanvasWrapper.BitmapWrapper();
        _normaltemplate = new CanvasWrapper.BitmapWrapper();
        _gunittemplate = new CanvasWrapper.BitmapWrapper();
        _ggunittemplate = new CanvasWrapper.BitmapWrapper();
        _neutraltemplate = new CanvasWrapper.BitmapWrapper();
        _normaltemplatecrit2 = new CanvasWrapper.BitmapWrapper();
        _normaltemplatecrit0 = new CanvasWrapper.BitmapWrapper();
        _triggertemplatecrit0 = new CanvasWrapper.BitmapWrapper();
        _zerotemplate = new CanvasWrapper.BitmapWrapper();
        _shield0 = new CanvasWrapper.BitmapWrapper();
        _shield5000 = new CanvasWrapper.BitmapWrapper();
        _shield10000 = new CanvasWrapper.BitmapWrapper();
        _shield15000 = new CanvasWrapper.BitmapWrapper();
        _shield20000 = new CanvasWrapper.BitmapWrapper();
        _shield30000 = new CanvasWrapper.BitmapWrapper();
        _shield50000 = new CanvasWrapper.BitmapWrapper();
        _grade0 = new CanvasWrapper.BitmapWrapper();
        _grade1 = new CanvasWrapper.BitmapWrapper();
        _grade1intercept = new CanvasWrapper.BitmapWrapper();
        _grade2 = new CanvasWrapper.BitmapWrapper();
        _grade3 = new CanvasWrapper.BitmapWrapper();
        _grade4 = new CanvasWrapper.BitmapWrapper();
        _grade4triple = new CanvasWrapper.BitmapWrapper();
        _grade4none = new CanvasWrapper.BitmapWrapper();
        _rowwidth = 0;
        _itemheight = 0;
        _cardnameleft = 0;
        _cardnametop = 0;
        _cardnamewidth = 0;
        _cardnameheight = 0;
        _clanleft = 0;
        _clantop = 0;
        _clanwidth = 0;
        _clanheight = 0;
        _powerleft = 0;
        _powertop = 0;
        _powerwidth = 0;
        _powerheight = 0;
        _raceleft = 0;
        _racetop = 0;
        _racewidth = 0;
        _raceheight = 0;
        _shieldleft = 0;
        _shieldtop = 0;
        _shieldwidth = 0;
        _shieldheight = 0;
        _gradeleft = 0;
        _gradetop = 0;
        _gradewidth = 0;
        _gradeheight = 0;
        _triggerleft = 0;
        _triggertop = 0;
        _triggerwidth = 0;
        _triggerheight = 0;
        _thumbwidth = 0;
        _thumbheight = 0;
        _margin = 0;
        _layoutscale = 0.0F;
        _measurelabel = new LabelWrapper();
        _scrollhintlabel = new LabelWrapper();
        _lastscrolleditem = -1;
        _skipnextscroll = false;
        _cardcursor = new SQL.CursorWrapper();
        _selectedposition = -1;
        _disaptimer = new Timer();
        _thumbleft = 0;
        _listtype = "";
        _textsizecache = new Map();
        _measurecanvas = new CanvasWrapper();
        _forcequeryerror = false;
        _forceerroronce = false;
        return "";
    }

    public String _disaptimer_tick() throws Exception {
        // Disabling first makes the timer fire once per scroll pause instead of repeating.
        _disaptimer.setEnabled(false);
        _scrollhintlabel.setVisible(false);
        return "";
    }

    public int _getrowcount() throws Exception {
        return _cardcursor.getRowCount();
    }

    public int _getfirstvisibleindex() throws Exception {
        return _listview.GetFirstVisiblePosition();
    }

    /**
     * Returns a wrapper that callers can Wait For; its result is the text that
     * ResumableSub_GetListAsText builds.
     */
    public Common.ResumableSubWrapper _getlistastext(boolean _doevts) throws Exception {
        ResumableSub_GetListAsText rsub = new ResumableSub_GetListAsText(this, _doevts);
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    /**
     * Reads the "cardname" of every cursor row in order and returns them, putting the cursor back
     * where it was. A duplicate is still added but also shows a non-blocking dialog; for example,
     * rows A, B, A give a list of three and one dialog.
     */
    public List _getcardnames() throws Exception {
        List _cardnames = new List();
        _cardnames.Initialize();
        int _saveposition = _cardcursor.getPosition();
        int _rw = _cardcursor.getRowCount() - 1;
        for (int _x = 0; _x <= _rw; _x++) {
            _cardcursor.setPosition(_x);
            String _cname = _cardcursor.GetString("cardname");
            if (_cardnames.IndexOf(_cname) > -1) {
                Common.MsgboxAsync(BA.ObjectToCharSequence(_cname), BA.ObjectToCharSequence("Repeat CardName"), ba);
            }
            _cardnames.Add(_cname);
        }
        _cardcursor.setPosition(_saveposition);
        return _cardnames;
    }

    /**
     * Builds the whole view inside _parent at the given bounds for list type _type.
     * innerInitialize must come first, because it resets every field that the steps below then
     * set.
     */
    public String _initialize(BA _ba, PanelWrapper _parent, int _left, int _top, int _width, int _height, String _type) throws Exception {
        innerInitialize(_ba);
        _textsizecache.Initialize();
        CanvasWrapper.BitmapWrapper _measurebitmap = new CanvasWrapper.BitmapWrapper();
        // A 2 by 2 dip bitmap is enough, since the canvas is used only to measure text and never
        // shown.
        _measurebitmap.InitializeMutable(Common.DipToCurrent(2), Common.DipToCurrent(2));
        _measurecanvas.Initialize2(_measurebitmap.getObject());
        // Its event prefix "lblMeasure" routes long clicks to _lblmeasure_longclick.
        _measurelabel.Initialize(this.ba, "lblMeasure");
        _measurelabel.setTextSize(15.0F);
        TypefaceWrapper _labelfont = (TypefaceWrapper) AbsObjectWrapper.ConvertToWrapper(new TypefaceWrapper(),
                TypefaceWrapper.CreateNew(TypefaceWrapper.SANS_SERIF, 0));
        _measurelabel.setTypeface(_labelfont.getObject());
        _measurelabel.setColor(Colors.Black);
        _measurelabel.setTextColor(Colors.White);
        _measurelabel.setVisible(false);
        _measurelabel.setGravity(Bit.Or(Gravity.CENTER_VERTICAL, Gravity.CENTER_HORIZONTAL));
        common._cleartextpadding(this.ba, _measurelabel.getObject());
        _listtype = _type;
        // Restores the expanded row saved under "<type>TextedItem", where -1 means none; the
        // stored text is parsed as a double and truncated.
        _selectedposition = (int) Double.parseDouble(statemanager._getsetting(this.ba,
                _listtype + "TextedItem", BA.NumberToString(-1)));
        _margin = 0;
        // Design sizes of a row; the parts right of the thumbnail are shifted by its width and margins
        float _offset = _margin * 2 + 80;
        // With _margin 0 the offset is 0*2+80 = 80, so the design row is 560 wide and the card
        // name starts at 102+80 = 182.
        _rowwidth = (int) (480.0F + _offset);
        _itemheight = (int) 117.0F;
        _cardnameleft = (int) (102.0F + _offset);
        _cardnametop = (int) 12.0F;
        _cardnamewidth = (int) 316.5F;
        _cardnameheight = (int) 30.0F;
        _clanleft = (int) (268.5F + _offset);
        _clantop = (int) 49.5F;
        _clanwidth = (int) 138.0F;
        _clanheight = (int) 21.0F;
        _powerleft = (int) (84.0F + _offset);
        _powertop = (int) 46.5F;
        _powerwidth = (int) 90.0F;
        _powerheight = (int) 36.0F;
        _raceleft = (int) (271.5F + _offset);
        _racetop = (int) 73.5F;
        _racewidth = (int) 132.0F;
        _raceheight = (int) 18.0F;
        _shieldleft = (int) (0.0F + _offset);
        _shieldtop = (int) 0.0F;
        // The shield column takes the design card-name height (30) as its width and the full item
        // height (117).
        _shieldwidth = _cardnameheight;
        _shieldheight = _itemheight;
        _gradeleft = (int) (429.0F + _offset);
        _gradetop = _shieldtop;
        _gradeheight = _itemheight;
        _gradewidth = (int) 52.5F;
        _triggerleft = (int) (145.5F + _offset);
        _triggertop = (int) 94.5F;
        _triggerwidth = (int) 153.0F;
        _triggerheight = (int) 24.0F;
        // The thumbnail's design size is 80 by 117, matching the 80 added to the offset above and
        // the item height.
        _thumbwidth = 80;
        _thumbheight = 117;
        int _panelwidth = _parent.getWidth();
        _thumbleft = 0;
        // Scale all design sizes to the width of the parent panel
        _layoutscale = (float) ((double) _panelwidth / (double) _rowwidth);
        // Example: a parent 1120 px wide gives scale 2.0, so the row is 1120, the item 234, and
        // the thumbnail 160 by 234. Each int cast truncates, and a parent of width 0 gives scale 0
        // and zero sizes.
        _rowwidth = (int) (_rowwidth * _layoutscale);
        _itemheight = (int) (_itemheight * _layoutscale);
        _cardnameleft = (int) (_cardnameleft * _layoutscale);
        _cardnametop = (int) (_cardnametop * _layoutscale);
        _cardnamewidth = (int) (_cardnamewidth * _layoutscale);
        _cardnameheight = (int) (_cardnameheight * _layoutscale);
        _clanleft = (int) (_clanleft * _layoutscale);
        _clantop = (int) (_clantop * _layoutscale);
        _clanwidth = (int) (_clanwidth * _layoutscale);
        _clanheight = (int) (_clanheight * _layoutscale);
        _powerleft = (int) (_powerleft * _layoutscale);
        _powertop = (int) (_powertop * _layoutscale);
        _powerwidth = (int) (_powerwidth * _layoutscale);
        _powerheight = (int) (_powerheight * _layoutscale);
        _raceleft = (int) (_raceleft * _layoutscale);
        _racetop = (int) (_racetop * _layoutscale);
        _racewidth = (int) (_racewidth * _layoutscale);
        _raceheight = (int) (_raceheight * _layoutscale);
        _shieldleft = (int) (_shieldleft * _layoutscale);
        _shieldtop = (int) (_shieldtop * _layoutscale);
        _shieldwidth = (int) (_shieldwidth * _layoutscale);
        _shieldheight = (int) (_shieldheight * _layoutscale);
        _gradeleft = (int) (_gradeleft * _layoutscale);
        _gradetop = (int) (_gradetop * _layoutscale);
        _gradewidth = (int) (_gradewidth * _layoutscale);
        _gradeheight = (int) (_gradeheight * _layoutscale);
        _triggerleft = (int) (_triggerleft * _layoutscale);
        _triggertop = (int) (_triggertop * _layoutscale);
        _triggerwidth = (int) (_triggerwidth * _layoutscale);
        _triggerheight = (int) (_triggerheight * _layoutscale);
        _thumbwidth = (int) (_thumbwidth * _layoutscale);
        _thumbheight = (int) (_thumbheight * _layoutscale);
        _margin = (int) (_margin * _layoutscale);
        // Each Initialize reads an asset file, so a missing template throws here and ends
        // _initialize.
        _triggertemplate.Initialize(File.getDirAssets(), "trigger_template.png");
        _normaltemplate.Initialize(File.getDirAssets(), "normal_template.png");
        _gunittemplate.Initialize(File.getDirAssets(), "gunit_template.png");
        _ggunittemplate.Initialize(File.getDirAssets(), "ggunit_template.png");
        _neutraltemplate.Initialize(File.getDirAssets(), "neutral_template.png");
        _shield0.Initialize(File.getDirAssets(), "shield_0.png");
        _shield5000.Initialize(File.getDirAssets(), "shield_5000.png");
        _shield10000.Initialize(File.getDirAssets(), "shield_10000.png");
        _shield15000.Initialize(File.getDirAssets(), "shield_15000.png");
        _shield20000.Initialize(File.getDirAssets(), "shield_20000.png");
        _shield30000.Initialize(File.getDirAssets(), "shield_30000.png");
        _shield50000.Initialize(File.getDirAssets(), "shield_50000.png");
        _normaltemplatecrit2.Initialize(File.getDirAssets(), "normal_template_crit2.png");
        _normaltemplatecrit0.Initialize(File.getDirAssets(), "normal_template_crit0.png");
        _triggertemplatecrit0.Initialize(File.getDirAssets(), "trigger_template_crit0.png");
        _zerotemplate.Initialize(File.getDirAssets(), "zero_template.png");
        _grade0.Initialize(File.getDirAssets(), "grade_0.png");
        _grade1.Initialize(File.getDirAssets(), "grade_1.png");
        _grade1intercept.Initialize(File.getDirAssets(), "grade_1intercept.png");
        _grade2.Initialize(File.getDirAssets(), "grade_2.png");
        _grade3.Initialize(File.getDirAssets(), "grade_3.png");
        _grade4.Initialize(File.getDirAssets(), "grade_4.png");
        _grade4triple.Initialize(File.getDirAssets(), "grade_4Triple.png");
        _grade4none.Initialize(File.getDirAssets(), "grade_4None.png");
        // The "ULV" event prefix routes the list view's events to the _ulv_* handlers below.
        _listview.Initialize(this.ba, (byte) 0, 0, "", "ULV");
        _listview.FastScroller(true);
        // Each row of layout "CardListLayout" is built by Item_LayoutCreator and filled by
        // Item_ContentFiller, with the scaled item height as its base height.
        _listview.AddLayout("CardListLayout", "Item_LayoutCreator", "Item_ContentFiller",
                _itemheight, true);
        _listview.setDividerHeight(Common.DipToCurrent(4));
        _listview.setColor(Colors.Black);
        _listview.FadingEdges(false);
        BitmapDrawable _divider = new BitmapDrawable();
        _divider.Initialize(Common.LoadBitmap(File.getDirAssets(), "splitter.png").getObject());
        _listview.setDividerDrawable(_divider.getObject());
        ColorDrawable _hintbackground = new ColorDrawable();
        // The hint label's background is light gray with 20 dip corner radius.
        _hintbackground.Initialize(Colors.LightGray, Common.DipToCurrent(20));
        _scrollhintlabel.Initialize(this.ba, "");
        _scrollhintlabel.setBackground(_hintbackground.getObject());
        _scrollhintlabel.setColor(Colors.ARGB(192, 192, 192, 192));
        _scrollhintlabel.setGravity(Gravity.CENTER);
        _scrollhintlabel.setTextColor(Colors.Black);
        _scrollhintlabel.setTextSize(24.0F);
        _scrollhintlabel.setTypeface(TypefaceWrapper.DEFAULT_BOLD);
        _scrollhintlabel.setVisible(false);
        // Added in this order, the message label sits above the list and the hint label above
        // both.
        _parent.AddView(_listview.getObject(), _left, _top, _width, _height);
        _parent.AddView(_measurelabel.getObject(), 0, 0, _width, _height);
        // Centers a 70 by 60 dip hint box in the given area: its left is width/2 minus 35 dip and
        // its top is height/2 minus 30 dip.
        _parent.AddView(_scrollhintlabel.getObject(), (int) (_width / 2.0 - Common.DipToCurrent(35)),
                (int) (_height / 2.0 - Common.DipToCurrent(30)), Common.DipToCurrent(70),
                Common.DipToCurrent(60));
        Reflection _r = new Reflection();
        // ViewConfiguration.get(context) is called by reflection so that getScrollDefaultDelay can
        // be read from it below.
        _r.Target = _r.RunStaticMethod("android.view.ViewConfiguration", "get",
                new Object[] {_r.GetContext(this.ba)}, new String[] {"android.content.Context"});
        // The hint timer waits for the system's scroll delay.
        if (Common.Not(_disaptimer.IsInitialized())) {
            // The check leaves the timer and its interval unchanged when a second _initialize runs
            // on the same instance.
            _disaptimer.Initialize(this.ba, "DisapTimer",
                    BA.ObjectToLongNumber(_r.RunMethod("getScrollDefaultDelay")));
        }
        return "";
    }

    /**
     * Called by the list view for each row shown. It moves the shared cursor to the row's item id
     * and fills views 0 to 15 by index. The indexes must match the order in which
     * Item_LayoutCreator adds the views.
     */
    public String _item_contentfiller(long _itemid, String _lyt, PanelWrapper _p, int _position) throws Exception {
        _cardcursor.setPosition((int) _itemid);
        String _skill = _cardcursor.GetString("skill");
        new ImageViewWrapper().Initialize(ba, "");
        ImageViewWrapper _bg = (ImageViewWrapper) AbsObjectWrapper.ConvertToWrapper(new ImageViewWrapper(),
                (ImageView) _p.GetView(0).getObject());
        String _unittype = _cardcursor.GetString("unittype");
        boolean _nometa;
        // Background by unit type: a "Normal Unit" with critical "2" uses the crit2 template. A "G
        // Unit" whose skill is "-" sets _nometa, which uses the other G template, hides power and
        // later picks the no-meta grade 4 image.
        switch (BA.switchObjectToInt(_unittype, "Normal Unit", "Trigger Unit", "G Unit", "ZERO")) {
            case 0: {
                String _critical = _cardcursor.GetString("critical");
                if (_critical.equals("2")) {
                    _bg.setBitmap(_normaltemplatecrit2.getObject());
                } else if (_critical.equals("0")) {
                    _bg.setBitmap(_normaltemplatecrit0.getObject());
                } else {
                    _bg.setBitmap(_normaltemplate.getObject());
                }
                _nometa = false;
                break;
            }
            case 1:
                // A trigger unit whose critical is anything other than "1" gets the critical-0
                // trigger template.
                if (_cardcursor.GetString("critical").equals("1")) {
                    _bg.setBitmap(_triggertemplate.getObject());
                } else {
                    _bg.setBitmap(_triggertemplatecrit0.getObject());
                }
                _nometa = false;
                break;
            case 2:
                _nometa = _skill.equals("-");
                if (_nometa) {
                    _bg.setBitmap(_ggunittemplate.getObject());
                } else {
                    _bg.setBitmap(_gunittemplate.getObject());
                }
                break;
            case 3:
                _bg.setBitmap(_zerotemplate.getObject());
                _nometa = false;
                break;
            default:
                _bg.setBitmap(_neutraltemplate.getObject());
                _nometa = false;
                break;
        }
        String _cardname = _cardcursor.GetString("cardname");
        // Marks are matched with two leading spaces; "Foo (ZERO)  #V" sets the V and zero flags
        // and is shown as "Foo", since the name is cut at "  #" and "(ZERO)" is removed.
        boolean _hasvmark = _cardname.contains("  #V");
        boolean _hasdmark = _cardname.contains("  #D");
        boolean _haszero = _cardname.contains("(ZERO)");
        String _clanname = _cardcursor.GetString("clan");
        String _nation = _cardcursor.GetString("nation");
        new LabelWrapper().Initialize(ba, "");
        LabelWrapper _clan = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(),
                (TextView) _p.GetView(1).getObject());
        _clan.setColor(common._getsetcolor(ba, _nation));
        // The clan's background color comes from the nation, and the text color depends only on
        // the clan name.
        if (_clanname.equals("Link Joker")) {
            _clan.setTextColor(Colors.Red);
        } else {
            _clan.setTextColor(Colors.White);
        }
        // D-marked cards show "nation/clan", or only the nation when the clan name is shorter than
        // two characters.
        if (_hasdmark) {
            if (_clanname.length() < 2) {
                _formatlabel(_clan, _nation, true);
            } else {
                _formatlabel(_clan, _nation + "/" + _clanname, true);
            }
        } else {
            _formatlabel(_clan, _clanname, true);
        }
        int _pos1 = _cardname.indexOf("  #");
        String _tempcard = _pos1 > -1 ? _cardname.substring(0, _pos1) : _cardname;
        new LabelWrapper().Initialize(ba, "");
        LabelWrapper _namelabel = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(),
                (TextView) _p.GetView(2).getObject());
        _namelabel.setTextColor(Colors.Black);
        // The name label passes false, so the text cache is not used for card names.
        _formatlabel(_namelabel, _tempcard.replace("(ZERO)", "").trim(), false);
        String _power = _cardcursor.GetString("power");
        new LabelWrapper().Initialize(ba, "");
        LabelWrapper _powerlabel = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(),
                (TextView) _p.GetView(3).getObject());
        if (_nometa) {
            _powerlabel.setVisible(false);
        } else {
            _powerlabel.setVisible(true);
            _formatlabel(_powerlabel, _power, true);
        }
        String _race = _cardcursor.GetString("race");
        new LabelWrapper().Initialize(ba, "");
        _formatlabel((LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(),
                (TextView) _p.GetView(4).getObject()), _race, true);
        new ImageViewWrapper().Initialize(ba, "");
        ImageViewWrapper _shield = (ImageViewWrapper) AbsObjectWrapper.ConvertToWrapper(new ImageViewWrapper(),
                (ImageView) _p.GetView(5).getObject());
        // Any shield text outside the seven listed values clears the image instead of leaving a
        // recycled row's old bitmap.
        switch (BA.switchObjectToInt(_cardcursor.GetString("shield"), "0", "5000", "10000", "15000", "20000", "30000", "50000")) {
            case 0:
                _shield.setBitmap(_shield0.getObject());
                break;
            case 1:
                _shield.setBitmap(_shield5000.getObject());
                break;
            case 2:
                _shield.setBitmap(_shield10000.getObject());
                break;
            case 3:
                _shield.setBitmap(_shield15000.getObject());
                break;
            case 4:
                _shield.setBitmap(_shield20000.getObject());
                break;
            case 5:
                _shield.setBitmap(_shield30000.getObject());
                break;
            case 6:
                _shield.setBitmap(_shield50000.getObject());
                break;
            default:
                _shield.setBitmap((Bitmap) Common.Null);
                break;
        }
        new ImageViewWrapper().Initialize(ba, "");
        ImageViewWrapper _igrade = (ImageViewWrapper) AbsObjectWrapper.ConvertToWrapper(new ImageViewWrapper(),
                (ImageView) _p.GetView(6).getObject());
        // Grade 1 with skill "Intercept" and grade 4 by skill or the no-meta case get their own
        // images; other grades clear the image.
        switch (BA.switchObjectToInt(_cardcursor.GetString("grade"), "0", "1", "2", "3", "4")) {
            case 0:
                _igrade.setBitmap(_grade0.getObject());
                break;
            case 1:
                if (_skill.equals("Intercept")) {
                    _igrade.setBitmap(_grade1intercept.getObject());
                } else {
                    _igrade.setBitmap(_grade1.getObject());
                }
                break;
            case 2:
                _igrade.setBitmap(_grade2.getObject());
                break;
            case 3:
                _igrade.setBitmap(_grade3.getObject());
                break;
            case 4:
                if (_nometa) {
                    _igrade.setBitmap(_grade4none.getObject());
                } else if (_cardcursor.GetString("skill").equals("Triple Drive")) {
                    _igrade.setBitmap(_grade4triple.getObject());
                } else {
                    _igrade.setBitmap(_grade4.getObject());
                }
                break;
            default:
                _igrade.setBitmap((Bitmap) Common.Null);
                break;
        }
        String _rarity = _cardcursor.GetString("rarity");
        String _trigger = _cardcursor.GetString("trigger");
        new LabelWrapper().Initialize(ba, "");
        LabelWrapper _triggerlabel = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(),
                (TextView) _p.GetView(7).getObject());
        _triggerlabel.setTextColor(Colors.White);
        // Trigger text order: a zero card gets +5000, then "Over" gets +100000000. With no V or D
        // mark, card numbers starting V-SS01 or V-SS05 get +10000 and others +5000; marked cards
        // get +10000. Example: "Heal" on an unmarked V-SS05 card shows "HEAL +10000".
        if (!_trigger.equals("-")) {
            String _triggertext;
            if (_haszero) {
                _triggertext = _trigger + " +5000";
            } else if (_trigger.equals("Over")) {
                _triggertext = _trigger + " +100000000";
            } else if (!_hasvmark && !_hasdmark) {
                String _cnumber = _cardcursor.GetString("cardnumber");
                if (_cnumber.startsWith("V-SS01") || _cnumber.startsWith("V-SS05")) {
                    _triggertext = _trigger + " +10000";
                } else {
                    _triggertext = _trigger + " +5000";
                }
            } else {
                _triggertext = _trigger + " +10000";
            }
            _formatlabel(_triggerlabel, _triggertext.toUpperCase(), true);
        } else if (_unittype.equals("Token Unit")) {
            _formatlabel(_triggerlabel, "TOKEN", true);
        } else if (_unittype.startsWith("Normal Order")) {
            _formatlabel(_triggerlabel, _unittype.toUpperCase(), true);
        } else if (_unittype.startsWith("Blitz Order")) {
            _formatlabel(_triggerlabel, _unittype.toUpperCase(), true);
        } else if (_unittype.startsWith("Set Order")) {
            _formatlabel(_triggerlabel, _unittype.toUpperCase(), true);
        } else if (_rarity.equals("[ZERO]")) {
            _formatlabel(_triggerlabel, "JAPANESE", true);
        } else if (_skill.contains("Persona")) {
            _formatlabel(_triggerlabel, "PERSONA RIDE", true);
        } else {
            _triggerlabel.setText(BA.ObjectToCharSequence(""));
        }
        String _cardnumber = _cardcursor.GetString("cardnumber");
        new ImageViewWrapper().Initialize(ba, "");
        ImageViewWrapper _imgv = (ImageViewWrapper) AbsObjectWrapper.ConvertToWrapper(new ImageViewWrapper(),
                (ImageView) _p.GetView(8).getObject());
        CanvasWrapper.BitmapWrapper _cardimage = new CanvasWrapper.BitmapWrapper();
        // The image name is the cleaned card number plus ".jpg"; if loading throws, card_back.jpg
        // is shown instead.
        String _imagebase = common._cleancardname(ba, _cardnumber, new common._byrefboolean());
        String _imgname = common._stringorempty(ba, _imagebase) + ".jpg";
        try {
            _cardimage.Initialize(File.getDirAssets(), _imgname);
            _imgv.setBitmap(_cardimage.getObject());
        } catch (Exception e) {
            ba.setLastException(e);
            _cardimage.Initialize(File.getDirAssets(), "card_back.jpg");
            _imgv.setBitmap(_cardimage.getObject());
        }
        // Tags the thumbnail button (view 9) with the item id that _btnimage_click reads back.
        new ButtonWrapper().Initialize(ba, "");
        ((ButtonWrapper) AbsObjectWrapper.ConvertToWrapper(new ButtonWrapper(), (Button) _p.GetView(9).getObject()))
                .setTag(_itemid);
        // View 10, the "R" label, is always hidden here.
        new LabelWrapper().Initialize(ba, "");
        ((LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(),
                (TextView) _p.GetView(10).getObject())).setVisible(false);
        // The V and D badges share one position, and each shows only when its mark is in the card
        // name.
        new LabelWrapper().Initialize(ba, "");
        LabelWrapper _vlabel = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(),
                (TextView) _p.GetView(11).getObject());
        if (_hasvmark) {
            _vlabel.setVisible(true);
        } else {
            _vlabel.setVisible(false);
        }
        new LabelWrapper().Initialize(ba, "");
        LabelWrapper _dlabel = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(),
                (TextView) _p.GetView(12).getObject());
        if (_hasdmark) {
            _dlabel.setVisible(true);
        } else {
            _dlabel.setVisible(false);
        }
        // Tags the add button (view 13) with the item id that ResumableSub_btnAdd_Click reads
        // back.
        new ButtonWrapper().Initialize(ba, "");
        ((ButtonWrapper) AbsObjectWrapper.ConvertToWrapper(new ButtonWrapper(),
                (Button) _p.GetView(13).getObject())).setTag(_itemid);
        // Deck rows only log the stride value for the card; nothing on screen uses it.
        if (_listtype.equals("deck")) {
            String _stride = common._getcardstride(ba, _cardname);
            common._log(ba, "stride=" + _stride);
        }
        new LabelWrapper().Initialize(ba, "");
        LabelWrapper _cqty = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(),
                (TextView) _p.GetView(14).getObject());
        // Quantity comes from the current deck or list, or from the collection for card lists when
        // common._ispro is true; 0 hides the label, and 3 shows "3x".
        int _qty;
        if (_listtype.equals("deck")) {
            _qty = common._getcurrentdeckquantity(ba, _cardname);
        } else if (_listtype.equals("fav")) {
            _qty = common._getcurrentfavquantity(ba, _cardname);
        } else if (_listtype.equals("card") && common._ispro(ba)) {
            _qty = common._getcollectionquantity(ba, _cardname);
        } else {
            _qty = 0;
        }
        if (_qty == 0) {
            _cqty.setVisible(false);
        } else {
            _cqty.setVisible(true);
            _formatlabel(_cqty, BA.NumberToString(_qty) + "x", true);
        }
        new LabelWrapper().Initialize(ba, "");
        LabelWrapper _ltext = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(),
                (TextView) _p.GetView(15).getObject());
        // The expanded row gets formatted card text, and the panel grows by the measured text
        // height. Other rows collapse only if their label is visible, which resets a recycled
        // panel that last showed an expanded row.
        if (_selectedposition == _position) {
            String _ctext = _cardcursor.GetString("text");
            String _cnumber = _cardcursor.GetString("cardnumber");
            String _crarity = _cardcursor.GetString("rarity");
            _ltext.setText(BA.ObjectToCharSequence(common._formatcardtext(ba, _ctext, _cnumber, _crarity, "", true).getObject()));
            StringUtils _su = new StringUtils();
            // On API 28 and later, fallback line spacing is turned off by reflection before
            // measuring, so the height used for the panel matches the text drawn; if that call
            // fails, only a log entry is written.
            if (Phone.getSdkVersion() >= 28) {
                try {
                    Reflection _r = new Reflection();
                    _r.Target = _ltext.getObject();
                    _r.RunMethod2("setFallbackLineSpacing", "False", "java.lang.boolean");
                } catch (Exception e) {
                    ba.setLastException(e);
                    Common.LogImpl("828049793", "Error 28", 0);
                }
            }
            int _height = _su.MeasureMultilineTextHeight(_ltext.getObject(),
                    BA.ObjectToCharSequence(_ltext.getText()));
            _p.setHeight(_itemheight + _height);
            _ltext.setHeight(_height);
            _ltext.setVisible(true);
        } else if (_ltext.getVisible()) {
            _p.setHeight(_itemheight);
            _ltext.setText(BA.ObjectToCharSequence(""));
            _ltext.setHeight(0);
            _ltext.setVisible(false);
        }
        return "";
    }

    /**
     * Builds one row panel by adding sixteen views in a fixed order: background, clan, name,
     * power, race, shield, grade, trigger, thumbnail, thumbnail button, R, V, D, add button,
     * quantity and card text. Item_ContentFiller reaches them by these indexes 0 to 15.
     */
    public String _item_layoutcreator(String _lyt, PanelWrapper _p) throws Exception {
        TypefaceWrapper _boldfont = (TypefaceWrapper) AbsObjectWrapper.ConvertToWrapper(new TypefaceWrapper(),
                TypefaceWrapper.CreateNew(TypefaceWrapper.SANS_SERIF, 1));
        ImageViewWrapper _bg = new ImageViewWrapper();
        _bg.Initialize(ba, "");
        _bg.setGravity(Gravity.FILL);
        // The background starts right of the thumbnail and its margins, and spans the rest of the
        // row width.
        _p.AddView(_bg.getObject(), _margin * 2 + _thumbwidth + _thumbleft, 0, _rowwidth - _thumbwidth - _margin * 2,
                _itemheight);
        LabelWrapper _clan = new LabelWrapper();
        _clan.Initialize(ba, "");
        _clan.setGravity(Bit.Or(Gravity.CENTER_VERTICAL, Gravity.CENTER_HORIZONTAL));
        _clan.setTextColor(Colors.White);
        _clan.setTypeface(_boldfont.getObject());
        common._cleartextpadding(ba, _clan.getObject());
        _p.AddView(_clan.getObject(), _clanleft, _clantop, _clanwidth, _clanheight);
        LabelWrapper _namelabel = new LabelWrapper();
        _namelabel.Initialize(ba, "");
        _namelabel.setGravity(Bit.Or(Gravity.CENTER_VERTICAL, Gravity.CENTER_HORIZONTAL));
        _namelabel.setTextColor(Colors.Black);
        _namelabel.setTypeface(_boldfont.getObject());
        common._cleartextpadding(ba, _namelabel.getObject());
        _p.AddView(_namelabel.getObject(), _cardnameleft, _cardnametop, _cardnamewidth, _cardnameheight);
        LabelWrapper _powerlabel = new LabelWrapper();
        _powerlabel.Initialize(ba, "");
        _powerlabel.setGravity(Bit.Or(Gravity.CENTER_VERTICAL, Gravity.CENTER_HORIZONTAL));
        _powerlabel.setTextColor(Colors.Yellow);
        _powerlabel.setTypeface(_boldfont.getObject());
        common._cleartextpadding(ba, _powerlabel.getObject());
        _p.AddView(_powerlabel.getObject(), _powerleft, _powertop, _powerwidth, _powerheight);
        LabelWrapper _racelabel = new LabelWrapper();
        _racelabel.Initialize(ba, "");
        _racelabel.setGravity(Bit.Or(Gravity.CENTER_VERTICAL, Gravity.CENTER_HORIZONTAL));
        _racelabel.setColor(Colors.DarkGray);
        _racelabel.setTextColor(Colors.White);
        _racelabel.setTypeface(_boldfont.getObject());
        common._cleartextpadding(ba, _racelabel.getObject());
        _p.AddView(_racelabel.getObject(), _raceleft, _racetop, _racewidth, _raceheight);
        ImageViewWrapper _shield = new ImageViewWrapper();
        _shield.Initialize(ba, "");
        _shield.setGravity(Gravity.FILL);
        _p.AddView(_shield.getObject(), _shieldleft, _shieldtop, _shieldwidth, _shieldheight);
        ImageViewWrapper _igrade = new ImageViewWrapper();
        _igrade.Initialize(ba, "");
        _igrade.setGravity(Gravity.FILL);
        _p.AddView(_igrade.getObject(), _gradeleft, _gradetop, _gradewidth, _gradeheight);
        LabelWrapper _triggerlabel = new LabelWrapper();
        _triggerlabel.Initialize(ba, "");
        _triggerlabel.setGravity(Bit.Or(Gravity.CENTER_VERTICAL, Gravity.CENTER_HORIZONTAL));
        _triggerlabel.setTextColor(Colors.White);
        _triggerlabel.setTypeface(_boldfont.getObject());
        common._cleartextpadding(ba, _triggerlabel.getObject());
        _p.AddView(_triggerlabel.getObject(), _triggerleft, _triggertop, _triggerwidth, _triggerheight);
        ImageViewWrapper _imgv = new ImageViewWrapper();
        _imgv.Initialize(ba, "");
        _imgv.setGravity(Gravity.FILL);
        _p.AddView(_imgv.getObject(), _thumbleft + _margin, 0, _thumbwidth, _thumbheight);
        ButtonWrapper _btn = new ButtonWrapper();
        // Its event name "btnImage" routes taps to _btnimage_click; it is transparent and laid
        // over the thumbnail.
        _btn.Initialize(ba, "btnImage");
        _btn.setColor(Colors.Transparent);
        _p.AddView(_btn.getObject(), _thumbleft + _margin, 0, _thumbwidth, _thumbheight);
        LabelWrapper _rlabel = new LabelWrapper();
        _rlabel.Initialize(ba, "");
        _rlabel.setGravity(Bit.Or(Gravity.CENTER_VERTICAL, Gravity.CENTER_HORIZONTAL));
        _rlabel.setColor(Colors.ARGB(128, 64, 64, 64));
        _rlabel.setTextColor(Colors.Yellow);
        common._cleartextpadding(ba, _rlabel.getObject());
        // The R, V and D badges are squares half the thumbnail width along the top; V and D take
        // the same spot.
        _p.AddView(_rlabel.getObject(), _margin, 0, (int) (_thumbwidth / 2.0), (int) (_thumbwidth / 2.0));
        _formatlabel(_rlabel, "R", true);
        _rlabel.setText(BA.ObjectToCharSequence("R"));
        LabelWrapper _vlabel = new LabelWrapper();
        _vlabel.Initialize(ba, "");
        _vlabel.setGravity(Bit.Or(Gravity.CENTER_VERTICAL, Gravity.CENTER_HORIZONTAL));
        _vlabel.setColor(Colors.ARGB(128, 64, 64, 64));
        _vlabel.setTextColor(Colors.White);
        common._cleartextpadding(ba, _vlabel.getObject());
        _p.AddView(_vlabel.getObject(), (int) (_margin + _thumbwidth / 2.0), 0, (int) (_thumbwidth / 2.0),
                (int) (_thumbwidth / 2.0));
        _formatlabel(_vlabel, "V", true);
        _vlabel.setText(BA.ObjectToCharSequence("V"));
        LabelWrapper _dlabel = new LabelWrapper();
        _dlabel.Initialize(ba, "");
        _dlabel.setGravity(Bit.Or(Gravity.CENTER_VERTICAL, Gravity.CENTER_HORIZONTAL));
        _dlabel.setColor(Colors.ARGB(128, 64, 64, 64));
        _dlabel.setTextColor(Colors.White);
        common._cleartextpadding(ba, _dlabel.getObject());
        _p.AddView(_dlabel.getObject(), (int) (_margin + _thumbwidth / 2.0), 0, (int) (_thumbwidth / 2.0),
                (int) (_thumbwidth / 2.0));
        _formatlabel(_dlabel, "D", true);
        _dlabel.setText(BA.ObjectToCharSequence("D"));
        ButtonWrapper _addbutton = new ButtonWrapper();
        int _buttonsize = Common.DipToCurrent(40);
        _addbutton.Initialize(ba, "btnAdd");
        _addbutton.setGravity(Bit.Or(Gravity.CENTER_VERTICAL, Gravity.CENTER_HORIZONTAL));
        _addbutton.setColor(Colors.ARGB(128, 64, 64, 64));
        _addbutton.setTextColor(Colors.White);
        common._cleartextpadding(ba, _addbutton.getObject());
        // A 40 dip add button sits just right of the shield column, with its bottom edge on the
        // shield's bottom edge.
        _p.AddView(_addbutton.getObject(), _shieldleft + _shieldwidth,
                _shieldheight - _buttonsize, _buttonsize, _buttonsize);
        // The button is sized as a label so the same text fitting applies to its symbol.
        _formatlabel((LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(),
                (TextView) _addbutton.getObject()), "\u2a01", true);
        LabelWrapper _cqty = new LabelWrapper();
        _cqty.Initialize(ba, "");
        _cqty.setGravity(Bit.Or(Gravity.CENTER_VERTICAL, Gravity.CENTER_HORIZONTAL));
        _cqty.setColor(Colors.ARGB(128, 128, 128, 128));
        _cqty.setTextColor(Colors.Black);
        // The quantity label covers the thumbnail below the top band where the badges sit.
        _p.AddView(_cqty.getObject(), _thumbleft + _margin, (int) (_thumbwidth / 2.0), _thumbwidth,
                (int) (_thumbheight - _thumbwidth / 2.0));
        LabelWrapper _ltext = new LabelWrapper();
        _ltext.Initialize(ba, "");
        _ltext.setColor(Colors.LightGray);
        _ltext.setTextColor(Colors.Black);
        _ltext.setTextSize(15.0F);
        _ltext.setTypeface(((TypefaceWrapper) AbsObjectWrapper.ConvertToWrapper(new TypefaceWrapper(),
                TypefaceWrapper.CreateNew(TypefaceWrapper.SANS_SERIF, 0))).getObject());
        common._cleartextpadding(ba, _ltext.getObject());
        // The card text label starts below the base row with zero height; Item_ContentFiller grows
        // it and the panel when the row is expanded.
        _p.AddView(_ltext.getObject(), 0, _itemheight, _p.getWidth(), 0);
        _ltext.setVisible(false);
        return "";
    }

    /**
     * A long click on the empty-result message opens the filter menu.
     */
    public String _lblmeasure_longclick() throws Exception {
        _mnufilter_click();
        return "";
    }

    public String _mnufilter_click() throws Exception {
        Common.StartActivity(ba, "actFilterMenu");
        return "";
    }

    public String _refreshlist() throws Exception {
        _listview.RefreshContent();
        return "";
    }

    /**
     * Stores the first visible position under the key for the current list type; for any other
     * type nothing is stored, but the settings are still saved.
     */
    public String _savefirstitem() throws Exception {
        if (_listtype.equals("card")) {
            statemanager._setsetting(ba, "cardFirstItem", BA.NumberToString(_getfirstvisibleindex()));
        } else if (_listtype.equals("fav")) {
            statemanager._setsetting(ba, "favFirstItem", BA.NumberToString(_getfirstvisibleindex()));
        } else if (_listtype.equals("deck")) {
            statemanager._setsetting(ba, "deckFirstItem", BA.NumberToString(_getfirstvisibleindex()));
        }
        statemanager._savesettings(ba);
        return "";
    }

    /**
     * Tapping the expanded row collapses it, and tapping any other row expands that one instead.
     * The refresh re-runs the filler with the new state, and the jump brings the tapped row back
     * to the top.
     */
    public String _ulv_itemclick(long _itemid, int _position, PanelWrapper _clickedpanel) throws Exception {
        if (_selectedposition == _position) {
            _selectedposition = -1;
        } else {
            _selectedposition = _position;
        }
        _listview.RefreshContent();
        _listview.JumpTo(_position, false);
        return "";
    }

    /**
     * Starts the popup flow and returns once it is waiting; the rest runs after the popup's
     * "complete" event.
     */
    public void _ulv_itemlongclick(long _itemid, int _position, PanelWrapper _clickedpanel) throws Exception {
        ResumableSub_ULV_ItemLongClick rsub = new ResumableSub_ULV_ItemLongClick(this, _itemid, _position, _clickedpanel);
        rsub.resume(ba, null);
    }

    /**
     * Out-of-memory from the list view: the message is non-blocking, so the app exits at once,
     * without waiting for the user.
     */
    public String _ulv_outofmemoryerror() throws Exception {
        Common.MsgboxAsync(BA.ObjectToCharSequence("CF ZERO Database has received an Out Of Memory error from your device, and will now close down."
                + "\n" + "Try re-booting your device"),
                BA.ObjectToCharSequence("Out of Memory"), ba);
        Common.ExitApplication();
        return "";
    }

    /**
     * Updates the scroll hint. It stops early when skipping, when the cursor is closed or empty,
     * or when the row is out of range; in those cases the hide timer stays off. Otherwise the
     * timer is restarted, so the hint hides one delay after the last scroll event.
     */
    public String _ulv_scrolled(int _firstvisibleitem, int _visibleitemcount, int _totalitemcount, boolean _firedbyuser, boolean _initialscroll) throws Exception {
        if (_skipnextscroll) {
            _skipnextscroll = false;
            return "";
        }
        if (Common.Not(_cardcursor.IsInitialized())) {
            return "";
        }
        if (_cardcursor.getRowCount() == 0) {
            return "";
        }
        _disaptimer.setEnabled(false);
        if (_firstvisibleitem != _lastscrolleditem) {
            _lastscrolleditem = _firstvisibleitem;
            // For an item with layout "TEXT" the cursor row is one less than its id; the range
            // check then drops ids that map outside the cursor.
            int _cursorrow = (int) _listview.GetItemID(_firstvisibleitem);
            if (_listview.GetItemLayoutName(_firstvisibleitem).equals("TEXT")) {
                _cursorrow--;
            }
            if (_cursorrow < 0 || _cursorrow > _cardcursor.getRowCount() - 1) {
                return "";
            }
            _cardcursor.setPosition(_cursorrow);
            // The hint is the first two characters of the card name in upper case, so "vanguard"
            // shows "VA".
            String _hinttext = _cardcursor.GetString("cardname").substring(0, 2).toUpperCase();
            _scrollhintlabel.setText(BA.ObjectToCharSequence(_hinttext));
            _scrollhintlabel.setVisible(true);
        }
        _disaptimer.setEnabled(true);
        return "";
    }

    /**
     * Sets the sender for Sender calls and returns SubNotFound, so this class handles no sub by
     * name here.
     */
    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }

    // Target of the "complete" event awaited after the card popup
    public void _complete(Object _result) throws Exception {}

    /**
     * Long-click flow as a resumable sub: state 0 moves the cursor to the row, saves the first
     * visible item, and waits for the popup's "complete" event; state 1 takes the result and ends.
     */
    public static class ResumableSub_ULV_ItemLongClick extends BA.ResumableSub {
        String _name = "";
        List _ignore = null;
        common._byrefboolean _dummy = null;
        clspopupactions _popup = null;
        Object _result = null;
        vgulv parent;
        long _itemid;
        int _position;
        PanelWrapper _clickedpanel;

        public ResumableSub_ULV_ItemLongClick(vgulv parent, long _itemid, int _position, PanelWrapper _clickedpanel) {
            this.parent = parent;
            this._itemid = _itemid;
            this._position = _position;
            this._clickedpanel = _clickedpanel;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        this.state = -1;
                        _name = "";
                        _ignore = new List();
                        _ignore.Initialize();
                        parent._cardcursor.setPosition((int) _itemid);
                        _name = parent._cardcursor.GetString("cardname");
                        // Saving the first visible item before the popup lets the next reload jump
                        // back to the same place.
                        parent._savefirstitem();
                        _dummy = new common._byrefboolean();
                        _popup = new clspopupactions();
                        _popup._initialize(ba);
                        Common.WaitFor("complete", ba, this,
                                _popup._showcardpopup(_name, parent._listtype, _dummy));
                        this.state = 1;
                        return;
                    case 1:
                        this.state = -1;
                        _result = result[0];
                        break;
                }
            }
        }
    }

    /**
     * Builds the list as text: a "List Name : ..." header, then one "<qty>x <name>" line per
     * cursor row, using the current list's quantities and names without "(ZERO)". The sub then
     * restores the cursor and returns the text. States 11, 3, 4 and 12 form the loop over rows 0
     * to rowcount-1.
     */
    public static class ResumableSub_GetListAsText extends BA.ResumableSub {
        int limit10;
        int step10;
        int _curpos = 0;
        StringBuilderWrapper _textlist = null;
        List _cardlist = null;
        String _cardname = "";
        int _cardqty = 0;
        int _i = 0;
        String _showcardname = "";
        vgulv parent;
        boolean _doevts;

        public ResumableSub_GetListAsText(vgulv parent, boolean _doevts) {
            this.parent = parent;
            this._doevts = _doevts;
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
                        // Remembers the cursor position so that the row chosen before the export
                        // is restored in state 10.
                        _curpos = parent._cardcursor.getPosition();
                        _textlist = new StringBuilderWrapper();
                        _textlist.Initialize();
                        _cardlist = new List();
                        _cardlist.Initialize();
                        _cardname = "";
                        _cardqty = 0;
                        _i = 0;
                        _textlist.Append("List Name : ").Append(starter._currentfavname).Append("\n");
                        break;
                    case 1:
                        this.state = 10;
                        step10 = 1;
                        // With no rows the limit is -1, so state 11 goes straight to 10 and only
                        // the header is returned.
                        limit10 = parent._cardcursor.getRowCount() - 1;
                        _i = 0;
                        this.state = 11;
                        break;
                    case 3:
                        this.state = 4;
                        // Each pass sets the position again before reading, since during a pause
                        // other handlers may move the shared cursor.
                        parent._cardcursor.setPosition(_i);
                        _cardname = parent._cardcursor.GetString("cardname");
                        _cardqty = common._getcurrentfavquantity(ba, _cardname);
                        _textlist.Append(BA.NumberToString(_cardqty)).Append("x ");
                        _showcardname = _cardname;
                        _showcardname = _showcardname.replace("(ZERO)", "").trim();
                        _textlist.Append(_showcardname).Append("\n");
                        break;
                    case 4:
                        this.state = 9;
                        // With _doevts the loop pauses after each row; otherwise it runs straight
                        // through.
                        if (_doevts) {
                            this.state = 6;
                        }
                        break;
                    case 6:
                        this.state = 9;
                        // Sleep(0) gives control back to the message loop; the sub resumes in
                        // state 13, which leads to 9 and then the increment in 12.
                        Common.Sleep(ba, this, 0);
                        this.state = 13;
                        return;
                    case 9:
                        this.state = 12;
                        break;
                    case 10:
                        this.state = -1;
                        parent._cardcursor.setPosition(_curpos);
                        Common.ReturnFromResumableSub(this, _textlist.ToString());
                        return;
                    case 11:
                        this.state = 10;
                        // The test covers both step signs, though step10 is always 1 here.
                        if (step10 > 0 && _i <= limit10 || step10 < 0 && _i >= limit10) {
                            this.state = 3;
                        }
                        break;
                    case 12:
                        this.state = 11;
                        _i = _i + 0 + step10;
                        break;
                    case 13:
                        this.state = 9;
                        break;
                }
            }
        }
    }

    /**
     * Add-button flow, the same as the long-click flow except that the row comes from the tag of
     * the button that raised the event.
     */
    public static class ResumableSub_btnAdd_Click extends BA.ResumableSub {
        String _name = "";
        ButtonWrapper _btn = null;
        long _itemid = 0L;
        common._byrefboolean _dummy = null;
        clspopupactions _popup = null;
        Object _result = null;
        vgulv parent;

        public ResumableSub_btnAdd_Click(vgulv parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        this.state = -1;
                        _name = "";
                        _btn = new ButtonWrapper();
                        _btn.Initialize(ba, "");
                        _btn = (ButtonWrapper) AbsObjectWrapper.ConvertToWrapper(new ButtonWrapper(),
                                (Button) Common.Sender(ba));
                        // The tag is the item id that Item_ContentFiller stored on view 13, which
                        // is also the cursor row.
                        _itemid = BA.ObjectToLongNumber(_btn.getTag());
                        parent._cardcursor.setPosition((int) _itemid);
                        _name = parent._cardcursor.GetString("cardname");
                        parent._savefirstitem();
                        _dummy = new common._byrefboolean();
                        _popup = new clspopupactions();
                        _popup._initialize(ba);
                        Common.WaitFor("complete", ba, this,
                                _popup._showcardpopup(_name, parent._listtype, _dummy));
                        this.state = 1;
                        return;
                    case 1:
                        this.state = -1;
                        _result = result[0];
                        break;
                }
            }
        }
    }
}
