/*
 * Static helpers that keep a user's decks, favourite lists and card collection in the user SQLite
 * database held by the starter module (_fav_deck_sql), look card details up in its separate card
 * database (_cards_rules_sql), and build the card-list SQL that list screens run. Nearly every
 * helper reaches the starter module, the database utilities and the state manager through the
 * shared mostCurrent instance, and the "current" variants act on whichever deck or favourite list
 * the starter module has selected. Query builders write their SQL into settings and save them
 * before returning it. Start-up migration needs _upgradedatabase before _applycardnamechanges,
 * because the latter overwrites the stored version that the former checks. Other helpers format
 * card text as coloured rich strings, fit text to labels, manage the image cache and adjust views.
 */
package uk.co.lanvevan.zero;

import android.graphics.drawable.Drawable;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.agraham.richstring.RichStringBuilder;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import b4a.example.dateutils;

import uk.co.martinpearman.b4a.androidresources.AndroidResources;

/**
 * Code module: every helper is static and takes a BA for context. Calls to other modules go
 * through the module fields of the single mostCurrent instance, never through an object handed in
 * by the caller.
 */
public class common {

    /**
     * The single instance whose module fields below are the route the static helpers use to reach
     * the starter module (current deck and favourite names, both database connections), dbUtils
     * and stateManager. The fields start null here, so the helpers work only once those fields
     * have been set.
     */
    private static common mostCurrent = new common();

    /**
     * Created in _process_globals together with the other static values below.
     */
    public static AndroidResources resources = null;
    /**
     * Process-wide strings assigned once in _process_globals from main.decodeString; they stay
     * empty until that runs.
     */
    public static String configStringA = "";
    public static String configStringB = "";
    /**
     * Fixed colours, also set in _process_globals: RGB(25,25,252), RGB(244,159,35) and
     * RGB(23,140,23).
     */
    public static int colorBlue = 0;
    public static int colorOrange = 0;
    public static int colorGreen = 0;
    public static String imageServerUrl = "";
    public static String imageServerUser = "";
    public static String imageServerPassword = "";
    public Common __c = null;
    public dateutils dateUtils = null;
    public main mainModule = null;
    public dbutils dbUtils = null;
    public statemanager stateManager = null;
    public acthelpscreen helpScreen = null;
    public actbackup backupScreen = null;
    public actsearch searchScreen = null;
    public actcardview cardViewScreen = null;
    public actfiltermenu filterMenu = null;
    public acttestdeck testDeckScreen = null;
    public starter starterModule = null;
    public httputils2service httpService = null;
    public xuiviewsutils xuiViewsUtils = null;

    /**
     * There is no module object to hand out, so asking for one always fails with a
     * RuntimeException.
     */
    public static Object getObject() {
        throw new RuntimeException("Code module does not support this method.");
    }

    /**
     * Adds a row for the card to whichever deck the starter module marks as current. It always
     * inserts, so a caller that wants one row per card tests with _iscardindeck first.
     */
    public static String _addcardtocurrentdeck(BA _ba,
            String _cardname,
            int _qty) throws Exception {
        String _deckname = "";

        _deckname = mostCurrent.starterModule._currentdeckname;

        _insertdeckcard(_ba, _cardname, _deckname, _qty);

        return "";
    }

    /**
     * Adds the card to the current favourite list by the same pattern as _addcardtocurrentdeck,
     * with no quantity argument.
     */
    public static String _addcardtocurrentfav(BA _ba,
            String _cardname) throws Exception {
        String _favname = "";

        _favname = mostCurrent.starterModule._currentfavname;

        _insertfavcard(_ba, _cardname, _favname);

        return "";
    }

    /**
     * Builds a one-row list of column-to-value maps, the shape dbUtils._insertrows takes, and
     * writes it to decklists in the user database. The stride column starts at "-":
     * _getdeckcardstride returns the same value when no row is found, and
     * _addstridecolumntodecklists gives the same default to older rows.
     */
    public static String _insertdeckcard(BA _ba,
            String _cardname,
            String _deckname,
            int _qty) throws Exception {
        List _cards = null;
        Map _cardrow = null;

        _cards = new List();

        _cards.Initialize();
        _cardrow = new Map();

        _cardrow.Initialize();

        _cardrow.Put("cardname", _cardname);

        _cardrow.Put("deckname", _deckname);

        _cardrow.Put("quantity", _qty);

        _cardrow.Put("stride", "-");

        _cards.Add(_cardrow.getObject());

        mostCurrent.dbUtils._insertrows(_ba, mostCurrent.starterModule._fav_deck_sql, "decklists", _cards);

        return "";
    }

    /**
     * Same one-row insert for favlists. Quantity starts at 0, which _getfavquantity reads back as
     * 0.
     */
    public static String _insertfavcard(BA _ba,
            String _cardname,
            String _favname) throws Exception {
        List _cards = null;
        Map _cardrow = null;

        _cards = new List();

        _cards.Initialize();
        _cardrow = new Map();

        _cardrow.Initialize();

        _cardrow.Put("cardname", _cardname);

        _cardrow.Put("favname", _favname);

        _cardrow.Put("quantity", 0);

        _cards.Add(_cardrow.getObject());

        mostCurrent.dbUtils._insertrows(_ba, mostCurrent.starterModule._fav_deck_sql, "favlists", _cards);

        return "";
    }

    /**
     * Describes the collection table as cardname TEXT plus quantity INTEGER and passes cardname as
     * the key column to dbUtils._createtable. _upgradedatabase calls this after it may have
     * dropped an older collection table.
     */
    public static String _createcollectiontable(BA _ba) throws Exception {
        Map _coltypes = null;

        _coltypes = new Map();

        _coltypes.Initialize();

        _coltypes.Put("cardname", "TEXT");

        _coltypes.Put("quantity", "INTEGER");

        mostCurrent.dbUtils._createtable(_ba, mostCurrent.starterModule._fav_deck_sql, "collection", _coltypes, "cardname");

        return "";
    }

    /**
     * Migration step that adds favlists.quantity only when _columnexists reports it missing, so
     * running it again changes nothing. The column is TEXT with default '0': older rows read as
     * quantity 0, and values come back as strings that _getfavquantity parses.
     */
    public static String _addquantitycolumntofavlists(BA _ba) throws Exception {
        if (anywheresoftware.b4a.keywords.Common.Not(_columnexists(_ba, mostCurrent.starterModule._fav_deck_sql, "favlists", "quantity"))) {
            mostCurrent.starterModule._fav_deck_sql.ExecNonQuery("ALTER TABLE favlists ADD COLUMN quantity TEXT DEFAULT '0'");
        }

        return "";
    }

    /**
     * Same guarded migration for decklists.stride. Existing rows get '-', the value
     * _insertdeckcard writes for new rows.
     */
    public static String _addstridecolumntodecklists(BA _ba) throws Exception {
        if (anywheresoftware.b4a.keywords.Common.Not(_columnexists(_ba, mostCurrent.starterModule._fav_deck_sql, "decklists", "stride"))) {
            mostCurrent.starterModule._fav_deck_sql.ExecNonQuery("ALTER TABLE decklists ADD COLUMN stride TEXT DEFAULT '-'");
        }

        return "";
    }

    /**
     * Cleans and migrates card names in the user database. It deletes favourites, decks and list
     * entries whose name is empty, reads rename pairs from the card database, applies each pair to
     * decklists, favlists and collection, and then stores the starter module's target version so
     * those pairs are skipped next time. The version it reads must still be the user's old one, so
     * _upgradedatabase, which also reads it, has to run first.
     */
    public static String _applycardnamechanges(BA _ba) throws Exception {
        Map _filtermap = null;
        Map _listfiltermap = null;
        List _oldnames = null;
        List _newnames = null;
        int _userdbv = 0;
        String _sql = "";
        anywheresoftware.b4a.sql.SQL.CursorWrapper _c = null;
        int _i = 0;
        String _oldname = "";
        String _newname = "";
        int step36 = 0;
        int limit36 = 0;

        _filtermap = new Map();

        _listfiltermap = new Map();

        /* Remove favs, decks and their entries that have an empty name */
        _filtermap.Initialize();
        _filtermap.Put("name", "");
        mostCurrent.dbUtils._deleterows(_ba, mostCurrent.starterModule._fav_deck_sql, "favs", _filtermap);

        _listfiltermap.Initialize();
        _listfiltermap.Put("favname", "");
        mostCurrent.dbUtils._deleterows(_ba, mostCurrent.starterModule._fav_deck_sql, "favlists", _listfiltermap);

        _filtermap.Initialize();
        _filtermap.Put("name", "");
        mostCurrent.dbUtils._deleterows(_ba, mostCurrent.starterModule._fav_deck_sql, "decks", _filtermap);

        // Initialize clears the map, so the favname key set for the favlists delete does not carry
        // over. Without this the decklists delete would filter on both favname and deckname.
        _listfiltermap.Initialize();
        _listfiltermap.Put("deckname", "");
        mostCurrent.dbUtils._deleterows(_ba, mostCurrent.starterModule._fav_deck_sql, "decklists", _listfiltermap);

        _oldnames = new List();
        _newnames = new List();
        _oldnames.Initialize();
        _newnames.Initialize();
        // Only rename pairs tagged with this stored user version or a later one are applied.
        _userdbv = _getdbversion(_ba);

        _c = new anywheresoftware.b4a.sql.SQL.CursorWrapper();
        // userdbversion is cast to int for both the filter and the sort, so "10" sorts after "9"
        // rather than before it. Ascending order lets chained renames work: pairs A to B at
        // version 5 and B to C at version 6 first turn A rows into B, then turn those into C.
        _sql = "SELECT oldname,newname FROM NameChanges "
                + "WHERE cast(userdbversion as int)>=" + BA.NumberToString(_userdbv) + " ORDER BY cast(userdbversion as int)";
        /* Rows of oldname,newname pairs */
        _c = (anywheresoftware.b4a.sql.SQL.CursorWrapper) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.CursorWrapper(), (android.database.Cursor) (mostCurrent.starterModule._cards_rules_sql.ExecQuery(_sql))));

        /* Split into two lists, each old name at the same index as its new name */
        limit36 = (int) ((double) ((_c.getRowCount() - 1)));
        // With no matching rows the limit is -1, so the loop body never runs and both lists stay
        // empty.
        step36 = 1;
        while ((step36 > 0 && _i <= limit36) || (step36 < 0 && _i >= limit36)) {
            // Both columns are read from the same cursor row, so each old name sits at the same
            // index as its new name.
            _c.setPosition(_i);
            _oldname = _c.GetString("oldname");

            _newname = _c.GetString("newname");

            _oldnames.Add(_oldname);
            _newnames.Add(_newname);

            _i = (int) (_i + step36 * 1);
        }
        ;
        // The cursor is closed once every pair has been copied into the two lists; the update loop
        // below works only from those lists.
        _c.Close();

        /* Iterate through all elements in list and update existing tables */
        _i = 0;
        // _i was reset just above because the first loop left it at the row count. With no pairs
        // the limit is -1 and no table is touched.
        limit36 = _oldnames.getSize() - 1;
        step36 = 1;
        while ((step36 > 0 && _i <= limit36) || (step36 < 0 && _i >= limit36)) {
            // The same filter map is re-initialized on each pass, so each update matches only rows
            // whose cardname equals this pass's old name.
            _filtermap.Initialize();

            _filtermap.Put("cardname", _oldnames.Get(_i));

            _newname = BA.ObjectToString(_newnames.Get(_i));

            // The rename is applied to all three user tables that store card names, so decks,
            // favourites and collection keep pointing at the same card.
            mostCurrent.dbUtils._updaterows(_ba, mostCurrent.starterModule._fav_deck_sql, "decklists", "cardname", _newname, _filtermap);

            mostCurrent.dbUtils._updaterows(_ba, mostCurrent.starterModule._fav_deck_sql, "favlists", "cardname", _newname, _filtermap);

            mostCurrent.dbUtils._updaterows(_ba, mostCurrent.starterModule._fav_deck_sql, "collection", "cardname", _newname, _filtermap);

            _i = (int) (_i + step36 * 1);
        }
        ;

        /* Update user db version, so the oldname-newname entries are not processed again */
        _setdbversion(_ba, mostCurrent.starterModule.targetDbVersion);

        return "";
    }

    /**
     * Sets the label's text and returns the largest whole text size at which the text fits both
     * the label's height when wrapped and its width on one line, leaving that size applied. The
     * result is at most 49, because 50 is never tried, and it is 4 when even 5 is too large. With
     * _usecache true, results are stored in _cache keyed by the text alone, so one cache should
     * serve only labels of one size and typeface. With _usecache false, _cache is never read, so
     * it may be null.
     */
    public static int _fittexttolabel(BA _ba,
            anywheresoftware.b4a.objects.drawable.CanvasWrapper _cvs,
            anywheresoftware.b4a.objects.LabelWrapper _lbl,
            String _txt,
            boolean _usecache,
            anywheresoftware.b4a.objects.collections.Map _cache) throws Exception {
        int _size = 0;
        int _fittedsize = 0;
        int _lastsize = 0;
        int _lowsize = 0;
        int _highsize = 0;
        anywheresoftware.b4a.objects.StringUtils _su = null;

        _lbl.setText(BA.ObjectToCharSequence(_txt));
        if (!_usecache || !_cache.ContainsKey(_txt)) {
            _su = new anywheresoftware.b4a.objects.StringUtils();
            /* binary search for the largest text size that fits */

            _size = 5;
            // lastsize starts different from size, so the loop runs at least once.
            _lastsize = 0;
            _lowsize = 5;
            _highsize = 50;
            // Binary search: each midpoint that is too large becomes the new high, and each one
            // that fits becomes the new low. The loop stops when a midpoint repeats, which happens
            // once the range closes to neighbours. Example: the first pass tries 27 (55/2
            // truncated); if it fits, the next try is 38; if 38 is too large, the next is 32, and
            // so on.
            while (_size != _lastsize) {
                _lastsize = _size;
                _size = (int) ((_lowsize + _highsize) / 2.0);
                _lbl.setTextSize(_size);
                // A size fails if the wrapped height exceeds the label height or the one-line
                // width exceeds the label width, so a long text is sized to fit on a single line
                // as well.
                if (_su.MeasureMultilineTextHeight(_lbl.getObject(), BA.ObjectToCharSequence(_lbl.getText())) > _lbl.getHeight()
                        || _cvs.MeasureStringWidth(_lbl.getText(), _lbl.getTypeface(), _size) > _lbl.getWidth()) {
                    _highsize = _size;
                } else {
                    _lowsize = _size;
                }
            }

            /* step down once more if it still does not fit */

            _fittedsize = (int) (_size + 0.5);
            // _size is already an int, so adding 0.5 and truncating leaves it unchanged.
            _lbl.setTextSize(_fittedsize);
            // The search can end on a size that does not fit only when every try, down to 5, was
            // too large. In that case this check fails once more and (int)(5 - 0.5) gives 4.
            if (_cvs.MeasureStringWidth(_lbl.getText(), _lbl.getTypeface(), _fittedsize) > _lbl.getWidth()
                    || _su.MeasureMultilineTextHeight(_lbl.getObject(), BA.ObjectToCharSequence(_lbl.getText())) > _lbl.getHeight()) {
                _fittedsize = (int) (_fittedsize - 0.5);
                _lbl.setTextSize(_fittedsize);
            }

            if (_usecache) {
                _cache.Put(_txt, _fittedsize);
            }

            return _fittedsize;
        } else {
            /* use the cached size */
            _lbl.setTextSize((float) BA.ObjectToNumber(_cache.Get(_txt)));
        }
        return (int) BA.ObjectToNumber(_cache.Get(_txt));
    }

    /**
     * Builds the card-list SQL from saved settings: the search term CurrentSearch, the
     * FilterSearch flag for combining term and filter, the saved cardFilter (read only when
     * _usefilter is true) and SimpleSearch. The saved filter is appended straight after "SELECT *
     * FROM cards", so it must begin with a space and its own WHERE clause and may end with an
     * ORDER BY.
     */
    public static String _buildsearchquery(BA _ba,
            boolean _usefilter) throws Exception {
        anywheresoftware.b4a.keywords.StringBuilderWrapper _csb = null;
        String _searchterm = "";
        String _filterqry = "";
        boolean _isfiltered = false;
        boolean _simplesearch = false;
        int _sortpos = 0;
        String _sortorder = "";

        _csb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();

        _csb.Initialize();
        _searchterm = mostCurrent.stateManager._getsetting(_ba, "CurrentSearch", "");
        /* search term to build query */

        _isfiltered = BA.ObjectToBoolean(mostCurrent.stateManager._getsetting(_ba, "FilterSearch", BA.ObjectToString(anywheresoftware.b4a.keywords.Common.False)));
        /* if filtered, filter search results */

        _csb.Append("SELECT * FROM cards");
        /* Partial default query */
        _filterqry = "";
        if (_usefilter) {
            _filterqry = mostCurrent.stateManager._getsetting(_ba, "cardFilter", "");
        }

        // No search term: the result is the filter alone, or every card sorted by name ignoring
        // case.
        if ((_searchterm).equals("")) {
            if (_filterqry.length() > 0) {
                _csb.Append(_filterqry);
            } else {
                /* else, use default order */

                _csb.Append(" ORDER BY cardname COLLATE NOCASE");
            }
            ;

        } else {
            /* add filter query to search query if query search has been done */

            if (_isfiltered) {
                // The search condition has to go inside the filter's WHERE clause, so a trailing
                // ORDER BY is cut off here and appended again after it. Example: filter " WHERE
                // grade='3' ORDER BY power" with term "blade" gives "SELECT * FROM cards WHERE
                // grade='3' AND cardname LIKE '%blade%' ORDER BY power". Only the exact text "
                // ORDER BY" is recognised. With _usefilter false the filter is empty, so only "
                // WHERE cardname LIKE ..." is added.
                _sortpos = _filterqry.indexOf(" ORDER BY");
                /* Is there a sort order in the query */

                _sortorder = "";
                if (_sortpos > -1) {
                    _sortorder = _filterqry.substring(_sortpos);

                    _filterqry = _filterqry.substring(0, _sortpos);

                }
                ;
                if (_filterqry.length() > 0) {
                    _csb.Append(_filterqry).Append(" AND");
                } else {
                    /* filter is empty, don't add "AND" */

                    _csb.Append(" WHERE");
                }
                ;
                // Quotes in the term are doubled by _escapesqlquote, so a term like Dragon's stays
                // inside the string literal.
                _csb.Append(" cardname LIKE '%").Append(_escapesqlquote(_ba, _searchterm)).Append("%'");
                _csb.Append(_sortorder);
            } else {
                _csb.Append(" WHERE cardname LIKE '%").Append(_escapesqlquote(_ba, _searchterm)).Append("%'");

                _simplesearch = BA.ObjectToBoolean(mostCurrent.stateManager._getsetting(_ba, "SimpleSearch", BA.ObjectToString(anywheresoftware.b4a.keywords.Common.False)));
                // INSTR ranks names by where the term first appears, so names that start with the
                // term come before names that contain it later, and ties fall back to name order.
                // INSTR needs SQLite 3.7.15 or newer, which _issqliteversionok checks. On an older
                // engine, or when SimpleSearch is on, plain name order is used instead.
                if (_issqliteversionok(_ba) && anywheresoftware.b4a.keywords.Common.Not(_simplesearch)) {
                    _csb.Append(" ORDER BY INSTR(LOWER(cardname),LOWER('").Append(_escapesqlquote(_ba, _searchterm)).Append("')),cardname");
                } else {
                    _csb.Append(" ORDER BY cardname");
                }
            }
            ;

        }
        ;
        // The query is stored under cardQuery and written out with _savesettings before the same
        // text is returned.
        mostCurrent.stateManager._setsetting(_ba, "cardQuery", BA.ObjectToString(_csb));
        mostCurrent.stateManager._savesettings(_ba);
        return BA.ObjectToString(("" + BA.ObjectToString(_csb)));
    }

    /**
     * Deck query for the deck that the starter module marks as current.
     */
    public static String _buildcurrentdeckquery(BA _ba,
            boolean _usefilter) throws Exception {
        String _qry = "";

        _qry = _builddeckquery(_ba, mostCurrent.starterModule._currentdeckname, _usefilter);

        return _qry;
    }

    /**
     * Puts the current favourite list's card names into an IN clause, quoting each name and
     * doubling its quotes, then adds the saved favFilter or a case-insensitive name order. The
     * filter follows the IN clause that already opened the WHERE, so it has to continue that
     * clause, for example by starting with " AND" or " ORDER BY". Example: cards A and B'C give
     * "SELECT * FROM cards WHERE cardname IN ('A','B''C') ORDER BY cardname COLLATE NOCASE". The
     * result is stored under favQuery and the settings are saved.
     */
    public static String _buildfavquery(BA _ba,
            boolean _usefilter) throws Exception {
        anywheresoftware.b4a.keywords.StringBuilderWrapper _favlist = null;
        anywheresoftware.b4a.objects.collections.List _favs = null;
        int _i = 0;
        anywheresoftware.b4a.keywords.StringBuilderWrapper _csb = null;
        String _filterqry = "";

        _favlist = new anywheresoftware.b4a.keywords.StringBuilderWrapper();

        _favlist.Initialize();
        _favs = new anywheresoftware.b4a.objects.collections.List();

        _favs = _getfavcardnames(_ba);

        _favlist.Append(" cardname IN (");
        {
            final int step4 = 1;
            final int limit4 = (int) (_favs.getSize() - 1);
            for (_i = 0; (step4 > 0 && _i <= limit4) || (step4 < 0 && _i >= limit4); _i = ((int) (0 + _i + step4))) {
                _favlist.Append("'").Append(_escapesqlquote(_ba, BA.ObjectToString(_favs.Get(_i)))).Append("'");
                // The comma goes only between names, never after the last one.
                if (_i < _favs.getSize() - 1) {
                    _favlist.Append(",");
                }
            }
        }
        ;

        _favlist.Append(")");
        _csb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();

        _csb.Initialize();
        _csb.Append("SELECT * FROM cards WHERE");
        _csb.Append(BA.ObjectToString(_favlist));
        _filterqry = "";
        if (_usefilter) {
            _filterqry = mostCurrent.stateManager._getsetting(_ba, "favFilter", "");
        }
        if (_filterqry.length() > 0) {
            _csb.Append(_filterqry);
            /* add fav filter */
        } else {
            /* else default order */

            _csb.Append(" ORDER BY cardname COLLATE NOCASE");
            /* add default fav order */
        }
        ;
        mostCurrent.stateManager._setsetting(_ba, "favQuery", BA.ObjectToString(_csb));
        mostCurrent.stateManager._savesettings(_ba);
        return BA.ObjectToString(("" + BA.ObjectToString(_csb)));
    }

    /**
     * Built the same way as _buildfavquery, but from the named deck's card names, using the
     * deckFilter setting and storing the result under deckQuery. A card listed twice in the deck
     * appears twice in the IN list, and that does not duplicate result rows.
     */
    public static String _builddeckquery(BA _ba,
            String _deckname,
            boolean _usefilter) throws Exception {
        anywheresoftware.b4a.keywords.StringBuilderWrapper _decklist = null;
        anywheresoftware.b4a.objects.collections.List _deck = null;
        int _i = 0;
        anywheresoftware.b4a.keywords.StringBuilderWrapper _csb = null;
        String _filterqry = "";

        _decklist = new anywheresoftware.b4a.keywords.StringBuilderWrapper();

        _decklist.Initialize();
        _deck = new anywheresoftware.b4a.objects.collections.List();

        _filterqry = "";
        // An empty order string means the names come back with no ORDER BY; the final query sets
        // its own order.
        _deck = _getsorteddeckcardnames(_ba, _deckname, "");

        _decklist.Append(" cardname IN (");
        {
            final int step5 = 1;
            final int limit5 = (int) (_deck.getSize() - 1);
            for (_i = 0; (step5 > 0 && _i <= limit5) || (step5 < 0 && _i >= limit5); _i = ((int) (0 + _i + step5))) {
                _decklist.Append("'").Append(_escapesqlquote(_ba, BA.ObjectToString(_deck.Get(_i)))).Append("'");
                if (_i < _deck.getSize() - 1) {
                    _decklist.Append(",");
                }
            }
        }
        ;

        _decklist.Append(")");
        _csb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();

        _csb.Initialize();
        _csb.Append("SELECT * FROM cards WHERE");
        _csb.Append(BA.ObjectToString(_decklist));
        if (_usefilter) {
            _filterqry = mostCurrent.stateManager._getsetting(_ba, "deckFilter", "");
        }
        if (_filterqry.length() > 0) {
            _csb.Append(_filterqry);
            /* add deck filter */
        } else {
            /* else default order */

            _csb.Append(" ORDER BY cardname COLLATE NOCASE");
            /* add default deck order */
        }
        ;
        mostCurrent.stateManager._setsetting(_ba, "deckQuery", BA.ObjectToString(_csb));
        mostCurrent.stateManager._savesettings(_ba);
        return BA.ObjectToString(("" + BA.ObjectToString(_csb)));
    }

    /**
     * Counts the current deck, summing stride cards' quantities apart from all others. Example:
     * normal cards totalling 50 plus strides totalling 8 give "50 + 8"; with no strides the result
     * is just "50". Each listed card costs one quantity query on the user database and one or two
     * queries on the card database.
     */
    public static String _getdeckcounttext(BA _ba) throws Exception {
        anywheresoftware.b4a.objects.collections.List _cards = null;
        int _i = 0;
        int _cardcount = 0;
        int _strides = 0;
        String _cardname = "";
        int _qty = 0;
        String _text = "";

        _cards = new anywheresoftware.b4a.objects.collections.List();

        _cards = _getdeckcardnames(_ba, "");
        _cardcount = 0;
        _strides = 0;

        {
            final int step5 = 1;
            final int limit5 = (int) (_cards.getSize() - 1);
            for (_i = 0; (step5 > 0 && _i <= limit5) || (step5 < 0 && _i >= limit5); _i = ((int) (0 + _i + step5))) {
                _cardname = BA.ObjectToString(_cards.Get(_i));

                _qty = _getcurrentdeckquantity(_ba, _cardname);
                if (_isstridecard(_ba, _cardname)) {
                    _strides = _strides + _qty;
                } else {
                    _cardcount = (int) (_cardcount + _qty);
                }
            }
        }
        ;
        _text = BA.NumberToString(_cardcount);

        if (_strides > 0) {
            _text = _text + " + " + BA.NumberToString(_strides);
        }
        return _text;
    }

    /**
     * True when decklists has at least one row for this card in this deck. Both names are
     * quote-escaped, and LIMIT 1 along with the row limit of 1 keeps the lookup to a single row.
     */
    public static boolean _iscardindeck(BA _ba,
            String _cardname,
            String _deckname) throws Exception {
        String _cardquery = "";
        anywheresoftware.b4a.objects.collections.List _cardlist = null;
        boolean _cardfound = false;

        _cardquery = "";
        _cardlist = new anywheresoftware.b4a.objects.collections.List();

        _cardlist.Initialize();
        _cardquery = "SELECT cardname FROM decklists WHERE (cardname='" + _escapesqlquote(_ba, _cardname) + "') AND (deckname='" + _escapesqlquote(_ba, _deckname) + "') LIMIT 1";

        _cardlist = mostCurrent.dbUtils._queryrows(_ba, mostCurrent.starterModule._fav_deck_sql, _cardquery, (String[]) (anywheresoftware.b4a.keywords.Common.Null), 1);

        _cardfound = _cardlist.getSize() > 0;

        return _cardfound;
    }

    /**
     * Same single-row existence test as _iscardindeck, made against favlists and favname.
     */
    public static boolean _iscardinfav(BA _ba,
            String _cardname,
            String _favname) throws Exception {
        String _cardquery = "";
        anywheresoftware.b4a.objects.collections.List _cardlist = null;
        boolean _cardfound = false;

        _cardquery = "";
        _cardlist = new anywheresoftware.b4a.objects.collections.List();

        _cardlist.Initialize();
        _cardquery = "SELECT cardname FROM favlists WHERE "
                + "(cardname='" + _escapesqlquote(_ba, _cardname) + "') AND (favname='" + _escapesqlquote(_ba, _favname) + "') LIMIT 1";

        _cardlist = mostCurrent.dbUtils._queryrows(_ba, mostCurrent.starterModule._fav_deck_sql, _cardquery, (String[]) (anywheresoftware.b4a.keywords.Common.Null), 1);

        _cardfound = _cardlist.getSize() > 0;

        return _cardfound;
    }

    /**
     * Checks a database file before it is used. It must open (the false argument means a missing
     * file is not created, so opening fails) and it must contain the six listed tables, matched
     * case-insensitively by _tableexists. Each table check runs only while every earlier check has
     * passed. A failed open is stored as the last exception and reported as false, not thrown.
     */
    public static boolean _isdatabasevalid(BA _ba,
            String _dir,
            String _name) throws Exception {
        anywheresoftware.b4a.sql.SQL _db = null;
        boolean _ok = false;

        _db = new anywheresoftware.b4a.sql.SQL();
        _ok = true;
        try {
            _db.Initialize(_dir, _name, false);
        } catch (Exception e9) {
            (_ba.processBA == null ? _ba : _ba.processBA).setLastException(e9);
            _ok = false;
        }
        if (_ok) {
            /* Database needs tables android_metadata, DBVersion, decklists, decks, favlists and favs */
            if (_ok) {
                _ok = _ok && _tableexists(_ba, _db, "android_metadata");
            }
            if (_ok) {
                _ok = _ok && _tableexists(_ba, _db, "DBVersion");
            }
            if (_ok) {
                _ok = _ok && _tableexists(_ba, _db, "decklists");
            }
            if (_ok) {
                _ok = _ok && _tableexists(_ba, _db, "decks");
            }
            if (_ok) {
                _ok = _ok && _tableexists(_ba, _db, "favlists");
            }
            if (_ok) {
                _ok = _ok && _tableexists(_ba, _db, "favs");
            }
        }
        ;
        _db.Close();
        return _ok;
    }

    /**
     * Opens a server socket on port 21341 only to read the device's addresses, then closes it. The
     * device counts as connected when the Wi-Fi address is non-empty or the local address is
     * anything other than 127.0.0.1.
     */
    public static boolean _hasnetworkconnection(BA _ba) throws Exception {
        anywheresoftware.b4a.objects.SocketWrapper.ServerSocketWrapper _soc = null;
        String _localip = "";
        String _wifiip = "";
        boolean _conntest = false;

        _soc = new anywheresoftware.b4a.objects.SocketWrapper.ServerSocketWrapper();
        _soc.Initialize(_ba.processBA != null ? _ba.processBA : _ba, 21341, "Net");

        _localip = _soc.GetMyIP();

        _wifiip = _soc.GetMyWifiIP();

        _soc.Close();
        /* offline, the local address is the loopback one */
        _conntest = !(_wifiip).equals("") || !(_localip).equals("127.0.0.1");

        return _conntest;
    }

    /**
     * Null becomes "" and any other string is trimmed, so "  4 " gives "4". It is used on
     * single-result queries, which give null when no row matches.
     */
    public static String _stringorempty(BA _ba,
            String _str) throws Exception {
        if (_str != null) {
            return _str.trim();
        } else {
            return "";
        }

    }

    /**
     * Scales each of red, green and blue toward 0 by the factor _f and drops alpha, so the result
     * is opaque. Example: pure red with 0.5 gives 255 - 127.5 = 127.5, truncated to 127, so
     * RGB(127,0,0).
     */
    public static int _darkencolor(BA _ba,
            int _c,
            float _f) throws Exception {
        int[] _cols = null;

        _cols = _getcolors(_ba, _c);
        return anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (_cols[1] - _cols[1] * _f), (int) (_cols[2] - _cols[2] * _f), (int) (_cols[3] - _cols[3] * _f));
    }

    /**
     * Deletes every file listed in the imagecache folder under _getstoragedir; the folder itself
     * is kept.
     */
    public static String _deleteimagecache(BA _ba) throws Exception {
        anywheresoftware.b4a.objects.collections.List _filenames = null;
        String _dir = "";
        int _i = 0;
        String _name = "";
        _filenames = new anywheresoftware.b4a.objects.collections.List();

        _filenames.Initialize();
        _dir = _getstoragedir(_ba) + "/imagecache";

        _filenames = anywheresoftware.b4a.keywords.Common.File.ListFiles(_dir);
        {
            final int step3 = 1;
            final int limit3 = _filenames.getSize() - 1;
            for (_i = 0; (step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3); _i = ((int) (0 + _i + step3))) {
                _name = BA.ObjectToString(_filenames.Get(_i));

                /* delete card image */
                anywheresoftware.b4a.keywords.Common.File.Delete(_dir, _name);
            }
        }
        ;

        return "";
    }

    /**
     * Deletes only names that begin with exactly "ZERO" or "zero"; a name that begins with "Zero"
     * is kept.
     */
    public static String _deletezeroimagecache(BA _ba) throws Exception {
        anywheresoftware.b4a.objects.collections.List _filenames = null;
        String _dir = "";
        boolean _zero = false;
        int _i = 0;
        String _name = "";
        _filenames = new anywheresoftware.b4a.objects.collections.List();

        _filenames.Initialize();
        _dir = _getstoragedir(_ba) + "/imagecache";

        _filenames = anywheresoftware.b4a.keywords.Common.File.ListFiles(_dir);
        {
            final int step3 = 1;
            final int limit3 = _filenames.getSize() - 1;
            for (_i = 0; (step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3); _i = ((int) (0 + _i + step3))) {
                _name = BA.ObjectToString(_filenames.Get(_i));

                _zero = _name.startsWith("ZERO") || _name.startsWith("zero");

                if (_zero) {
                    /* delete ZERO card image */
                    anywheresoftware.b4a.keywords.Common.File.Delete(_dir, _name);
                }
            }
        }
        ;

        return "";
    }

    /**
     * The key is used directly as the file name inside imagecache; when no such file exists
     * nothing happens.
     */
    public static String _deletecachedimage(BA _ba,
            String _filekey) throws Exception {
        if (anywheresoftware.b4a.keywords.Common.File.Exists(_getstoragedir(_ba) + "/imagecache", _filekey)) {
            anywheresoftware.b4a.keywords.Common.File.Delete(_getstoragedir(_ba) + "/imagecache", _filekey);
        }
        ;
        return "";
    }

    /**
     * Uses the app's own external folder from RuntimePermissions when external storage is
     * writable, and the internal folder otherwise, so the image cache path can differ from one
     * call to the next if storage state changes.
     */
    public static String _getstoragedir(BA _ba) throws Exception {
        anywheresoftware.b4a.objects.RuntimePermissions _r = null;
        String _directory = "";

        _r = new anywheresoftware.b4a.objects.RuntimePermissions();

        _directory = "";
        if (anywheresoftware.b4a.keywords.Common.File.getExternalWritable()) {
            _directory = _r.GetSafeDirDefaultExternal("");
        } else {
            _directory = anywheresoftware.b4a.keywords.Common.File.getDirInternal();
        }
        ;
        return _directory;
    }

    /**
     * Reports whether a table has a column, comparing names case-insensitively, so asking for
     * "Quantity" matches a column named quantity.
     */
    public static boolean _columnexists(BA _ba,
            anywheresoftware.b4a.sql.SQL _db,
            String _table,
            String _column) throws Exception {
        anywheresoftware.b4a.objects.collections.List _colnames = null;
        int _i = 0;
        String[] _columninfo = null;
        boolean _colexists = false;

        _colnames = new anywheresoftware.b4a.objects.collections.List();

        _colnames = mostCurrent.dbUtils._queryrows(_ba, _db, "PRAGMA table_info ('" + _table + "')", (String[]) (anywheresoftware.b4a.keywords.Common.Null), 0);

        _colexists = false;

        {
            final int step5 = 1;
            final int limit5 = (int) (_colnames.getSize() - 1);
            for (_i = 0; (step5 > 0 && _i <= limit5) || (step5 < 0 && _i >= limit5); _i = ((int) (0 + _i + step5))) {
                _columninfo = (String[]) (_colnames.Get(_i));

                /* second column of table_info is the column name */
                if (_columninfo[1].toLowerCase().equals(_column.toLowerCase())) {
                    _colexists = true;
                    break;
                }
            }
        }
        ;
        return _colexists;
    }

    /**
     * Resizes the bitmap to the image view's current width and height and shows the resized copy,
     * so the view must already be laid out with a non-zero size.
     */
    public static String _resizebitmaptoview(BA _ba,
            anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmp,
            anywheresoftware.b4a.objects.ImageViewWrapper _iv) throws Exception {
        anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _resized = null;

        _resized = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();

        _resized = _bmp.Resize(_iv.getWidth(), _iv.getHeight(), true);
        _iv.setBitmap((android.graphics.Bitmap) (_resized.getObject()));
        return "";
    }

    /**
     * Turns card text into a RichString. Keywords are first wrapped in paired markers such as
     * {White}...{White}, and at the end each Color2, BackColor2, Style2 or Underscore2 call
     * colours or styles the text between a pair of its marker and removes the markers. With
     * _details false only the main text is kept; with true, two line breaks are added and then
     * effect and flavour lines and any errata follow.
     */
    public static RichStringBuilder.RichString _formatcardtext(BA _ba,
            String _txt,
            String _effect,
            String _flavor,
            String _errata,
            boolean _details) throws Exception {
        String _formattedtxt = "";
        String[] _tag = null;
        int _i = 0;
        String[] _effects = null;
        String[] _flavors = null;
        RichStringBuilder.RichString _rt = null;

        _formattedtxt = "";

        // A text of "-" stands for a card without text.
        if ((_txt).equals("-")) {
            _formattedtxt = "(This card has no text)";
        } else {
            _formattedtxt = "" + _txt;
            /* Remove ~ symbols in card text */
            if (_details) {
                _formattedtxt = (_formattedtxt).replace("~", "");

            } else {
                _formattedtxt = (_formattedtxt).replace("~", "");

            }
            ;

        }
        ;
        if (_details) {
            _formattedtxt = _formattedtxt + anywheresoftware.b4a.keywords.Common.CRLF + anywheresoftware.b4a.keywords.Common.CRLF;
            // Flavour starting with "[ZERO" is shown whole with its brackets removed, so "[ZERO
            // Text]" becomes "ZERO Text".
            if ((_flavor).startsWith("[ZERO")) {
                _formattedtxt = _formattedtxt + (_flavor).replace("[", "").replace("]", "");
            } else {
                _effect = (_effect).replace("", "");
                // Effect and flavour are split on " - " and paired by position, one pair per line;
                // extra parts of the longer one are dropped. Example: effect "A - B" with flavour
                // "[x] - [y] - [z]" gives "A x", a newline, then "B y".
                _effects = anywheresoftware.b4a.keywords.Common.Regex.Split(" - ", _effect);
                _flavors = anywheresoftware.b4a.keywords.Common.Regex.Split(" - ", _flavor);
                {
                    final double step13 = 1;
                    final double limit13 = (double) (anywheresoftware.b4a.keywords.Common.Min(_flavors.length, _effects.length) - 1);
                    for (_i = 0; (step13 > 0 && _i <= limit13) || (step13 < 0 && _i >= limit13); _i = (int) (_i + step13)) {
                        _formattedtxt = _formattedtxt
                                + _effects[_i]
                                + " "
                                + (_flavors[_i]).replace("[", "").replace("]", "");
                        /* add newline to all but last line of flavor text */
                        if (_i < anywheresoftware.b4a.keywords.Common.Min(_flavors.length, _effects.length) - 1) {
                            _formattedtxt = _formattedtxt + "\n";
                        }
                    }
                }
                ;
            }
            ;
            // A ~ inside the errata becomes a line break.
            if (!(_errata).equals("")) {
                /* Add errata as normal line in effect text */
                _formattedtxt = _formattedtxt + "\n" + (_errata).replace("~", "\n");
            }
        }
        ;
        /* Replace tags with text colour tag placeholders, as pairs of search and replacement */
        _tag = new String[]{"[AUTO]",
                "{White}{bkGreen}AUTO{bkGreen}{White}",
                "[ACT]",
                "{White}{bkDarkPurple}ACT{bkDarkPurple}{White}",
                "[CONT]",
                "{White}{bkDarkRed}CONT{bkDarkRed}{White}",
                "",
                "({PureYellow}{bkBlack}RC{bkBlack}{PureYellow})",
                "",
                "({Yellow}{bkBlack}VC{bkBlack}{Yellow})",
                "",
                "({Yellow}{bkBlack}VC{bkBlack}{Yellow}/{PureYellow}{bkBlack}RC{bkBlack}{PureYellow})",
                "",
                "({PureYellow}{bkBlack}GC{bkBlack}{PureYellow})",
                "([Boost])", /* Hide Boost tag */
                "",
                "Power",
                "{Black}{bkWhite}Power{bkWhite}{Black}",
                "Stand",
                "{Black}{bkWhite}Stand{bkWhite}{Black}"};

        // The table holds search and replacement pairs side by side, so the loop visits only even
        // indexes: _i++ in the header plus _i = _i + 1 in the body move on by two. Skipping an
        // empty search matters because Java's replace with an empty target inserts the replacement
        // between every character.
        for (_i = 0; _i <= _tag.length - 1; _i++) {
            /* find and replace original keywords, skipping empty ones */
            if (!_tag[_i].isEmpty()) _formattedtxt = (_formattedtxt).replace(_tag[_i], _tag[_i + 1]);

            _i = _i + 1;
        }
        ;
        /* Leave "Rest" alone when the text mentions Restraint */
        if (anywheresoftware.b4a.keywords.Common.Not((_formattedtxt).contains("Restraint"))) {
            // "Rest" is the start of "Restraint", so replacing it there would split that word;
            // when the text contains Restraint, no "Rest" in it is marked.
            _formattedtxt = (_formattedtxt).replace("Rest", "{Black}{bkWhite}Rest{bkWhite}{Black}");
        }

        // Order matters, because each replacement runs over the text produced by the earlier ones.
        // "Ultimate Stride" becomes "Ultimate STRIDE" before the plain "Stride" entry runs, and
        // the upper-case STRIDE no longer matches that entry, so the phrase is marked only once.
        _tag = new String[]{"Heal",
                "{Black}{bkPastelGreen}Heal{bkPastelGreen}{Black}",
                "HEAL",
                "{Black}{bkPastelGreen}Heal{bkPastelGreen}{Black}",
                "Critical",
                "{Black}{bkPastelYellow}Critical{bkPastelYellow}{Black}",
                "Shield",
                "{Black}{bkWhite}Shield{bkWhite}{Black}",
                "([Intercept])", /* Hide Intercept tag */
                "",
                "Limit Break",
                "{White}{bkBlack}Limit Break{bkBlack}{White}",
                "Counter Blast",
                "{White}{bkBlue}Counter BLAST{bkBlue}{White}",
                "Soul Blast",
                "{White}{bkDarkRed}Soul BLAST{bkDarkRed}{White}",
                "Soul Charge",
                "{Red}{bkWhite}Soul CHARGE{bkWhite}{Red}",
                "Counter-Blast",
                "{White}{bkBlue}Counter BLAST{bkBlue}{White}",
                "Soul-Blast",
                "{White}{bkDarkRed}Soul BLAST{bkDarkRed}{White}",
                "Soul-Charge",
                "{Red}{bkWhite}Soul CHARGE{bkWhite}{Red}",
                "Cross Ride",
                "{Red}{bkBlack}Cross Ride{bkBlack}{Red}",
                "Legion",
                "{White}{bkBlack}Legion{bkBlack}{White}",
                "Ultimate Stride",
                "{PureYellow}{bkBlack}Ultimate STRIDE{bkBlack}{PureYellow}",
                "Stride",
                "{PureYellow}{bkBlack}Stride{bkBlack}{PureYellow}",
                "Generation Break",
                "{White}{bkDarkRed}Generation Break{bkDarkRed}{White}",
                "1/Turn",
                "{White}{bkPurple}1/Turn{bkPurple}{White}",
                "Counter Charge",
                "{Blue}{bkWhite}Counter CHARGE{bkWhite}{Blue}",
                "Counter-Charge",
                "{Blue}{bkWhite}Counter CHARGE{bkWhite}{Blue}",
                "G guardian",
                "{PureYellow}{bkBlack}G guardian{bkBlack}{PureYellow}",
                "COST",
                "{White}{bkBlack}COST{bkBlack}{White}",
                "\u266aMelody",
                "{DarkCyan}\u266aMelody{DarkCyan}",
                "[overDress]",
                "{PureYellow}{bkBlack}overDress{bkBlack}{PureYellow}",
                "[OverSoul]",
                "{bkDarkRed}{Cyan}O{Cyan}{PureYellow}ver{PureYellow}{Cyan}S{Cyan}{PureYellow}oul{PureYellow}{bkDarkRed}",
                "[Glitter]",
                "{White}{bkMetBlue}Glitter{bkMetBlue}{White}",
                "[Volund]",
                "{Green}{bkBlack}Volund{bkBlack}{Green}",
                "[X-overDress]",
                "{Silver}{bkBlack}X-overDress{bkBlack}{Silver}"};

        // Same two-step walk over pairs as the first table; every search string in this table is
        // non-empty, so no skip test is needed.
        for (_i = 0; _i <= _tag.length - 1; _i++) {
            /* find and replace original keywords */
            _formattedtxt = (_formattedtxt).replace(_tag[_i], _tag[_i + 1]);

            _i = _i + 1;
        }
        ;
        // Trims whitespace and line breaks at both ends of the finished text before it becomes a
        // RichString.
        _formattedtxt = _stringorempty(_ba, _formattedtxt);

        _rt = new RichStringBuilder.RichString();

        _rt.Initialize(BA.ObjectToCharSequence(_formattedtxt));

        _rt.Style2(1, "{stBold}"); /* Bold text between {stBold} markers */
        // Each colour call acts on every span between a pair of its marker and removes those
        // markers, so the marker strings here must match the ones written by the replacement
        // tables exactly.
        _rt.Color2(anywheresoftware.b4a.keywords.Common.Colors.RGB(0, 170, 0), "{Green}");
        _rt.Color2(anywheresoftware.b4a.keywords.Common.Colors.RGB(195, 52, 187), "{Purple}");
        // {Red} is pure red darkened by half: 255 - 127.5 truncates to 127, giving RGB(127,0,0).
        // {bkDarkRed} below uses the same value.
        _rt.Color2(_darkencolor(_ba, anywheresoftware.b4a.keywords.Common.Colors.Red, (float) (0.5)), "{Red}");
        _rt.Color2(anywheresoftware.b4a.keywords.Common.Colors.RGB(251, 175, 93), "{Yellow}");
        _rt.Color2(anywheresoftware.b4a.keywords.Common.Colors.Cyan, "{Cyan}");
        _rt.Color2(anywheresoftware.b4a.keywords.Common.Colors.RGB(192, 192, 192), "{Silver}");
        _rt.Color2(anywheresoftware.b4a.keywords.Common.Colors.Yellow, "{PureYellow}");
        _rt.Color2(anywheresoftware.b4a.keywords.Common.Colors.RGB(25, 15, 75), "{DarkPurple}"); /* dark blue-purple color */
        _rt.Color2(anywheresoftware.b4a.keywords.Common.Colors.Blue, "{Blue}");
        _rt.Color2(anywheresoftware.b4a.keywords.Common.Colors.White, "{White}");
        _rt.Color2(anywheresoftware.b4a.keywords.Common.Colors.Black, "{Black}");
        _rt.Color2(anywheresoftware.b4a.keywords.Common.Colors.RGB(50, 150, 150), "{DarkCyan}");
        _rt.BackColor2(_darkencolor(_ba, anywheresoftware.b4a.keywords.Common.Colors.Red, (float) (0.5)), "{bkDarkRed}");
        _rt.BackColor2(_darkencolor(_ba, anywheresoftware.b4a.keywords.Common.Colors.Green, (float) (0.5)), "{bkGreen}");
        _rt.BackColor2(anywheresoftware.b4a.keywords.Common.Colors.Black, "{bkBlack}");
        _rt.BackColor2(anywheresoftware.b4a.keywords.Common.Colors.White, "{bkWhite}");
        _rt.BackColor2(_darkencolor(_ba, anywheresoftware.b4a.keywords.Common.Colors.RGB(195, 52, 187), (float) (0.5)), "{bkPurple}");
        _rt.BackColor2(anywheresoftware.b4a.keywords.Common.Colors.RGB(25, 15, 75), "{bkDarkPurple}"); /* dark blue-purple color */
        _rt.BackColor2(_darkencolor(_ba, anywheresoftware.b4a.keywords.Common.Colors.Blue, (float) (0.5)), "{bkBlue}");
        // Yellow darkened by a quarter: 255 - 63.75 truncates to 191 for both red and green,
        // giving RGB(191,191,0).
        _rt.BackColor2(_darkencolor(_ba, anywheresoftware.b4a.keywords.Common.Colors.Yellow, (float) (0.25)), "{bkDarkYellow}");
        // Green darkened by an eighth: 255 - 31.875 truncates to 223, giving RGB(0,223,0).
        _rt.BackColor2(_darkencolor(_ba, anywheresoftware.b4a.keywords.Common.Colors.Green, (float) (0.125)), "{bkDarkGreen}");
        _rt.BackColor2(anywheresoftware.b4a.keywords.Common.Colors.RGB(253, 253, 150), "{bkPastelYellow}");
        _rt.BackColor2(anywheresoftware.b4a.keywords.Common.Colors.RGB(119, 221, 119), "{bkPastelGreen}");
        _rt.BackColor2(anywheresoftware.b4a.keywords.Common.Colors.Cyan, "{bkCyan}");
        if (!"".isEmpty()) _rt.BackColor2(anywheresoftware.b4a.keywords.Common.Colors.RGB(79, 115, 142), "");
        _rt.Underscore2("{Underline}"); /* Underline text between {Underline} markers */
        return _rt;
    }

    /**
     * Asks the ads library for an adaptive banner size anchored to the current orientation and as
     * wide as the screen, then reads that size back in pixels. Native keeps the library's own size
     * object for the code that creates the banner.
     */
    public static common._adsize _getadsize(BA _ba) throws Exception {
        anywheresoftware.b4j.object.JavaObject _adr = null;
        anywheresoftware.b4j.object.JavaObject _adrfactory = null;
        common._adsize _asi = null;
        anywheresoftware.b4j.object.JavaObject _as = null;

        _adr = new anywheresoftware.b4j.object.JavaObject();

        _adr.InitializeContext(_ba.processBA == null ? _ba : _ba.processBA);
        _adrfactory = new anywheresoftware.b4j.object.JavaObject();

        _asi = new common._adsize();

        /* Adaptive banner size for the full screen width, given in dip */
        _asi.Native = _adrfactory.InitializeStatic("com.google.android.gms.ads.AdSize").RunMethod("getCurrentOrientationAnchoredAdaptiveBannerAdSize", new Object[]{_adr.getObject(), (int) ((double) anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100), _ba) / (double) anywheresoftware.b4a.keywords.Common.GetDeviceLayoutValues(_ba).Scale)});
        _as = new anywheresoftware.b4j.object.JavaObject();

        _as = (anywheresoftware.b4j.object.JavaObject) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _asi.Native));
        // Width and Height are read back in pixels using the same context, so they can size a view
        // directly.
        _asi.Width = (int) BA.ObjectToNumber(_as.RunMethod("getWidthInPixels", new Object[]{_adr.getObject()}));
        _asi.Height = (int) BA.ObjectToNumber(_as.RunMethod("getHeightInPixels", new Object[]{_adr.getObject()}));
        return _asi;
    }

    /**
     * Splits a packed colour into alpha, red, green and blue at indexes 0 to 3. Example:
     * 0xFF3366CC gives 255, 51, 102 and 204. The unsigned shift keeps alpha in 0 to 255 even
     * though a high alpha makes the packed int negative.
     */
    public static int[] _getcolors(BA _ba,
            int _c) throws Exception {
        int[] _cols = null;

        _cols = new int[]{0, 0, 0, 0};

        /* alpha, red, green, blue */
        _cols[0] = anywheresoftware.b4a.keywords.Common.Bit.UnsignedShiftRight(anywheresoftware.b4a.keywords.Common.Bit.And(_c, 0xff000000), 24);
        _cols[1] = anywheresoftware.b4a.keywords.Common.Bit.UnsignedShiftRight(anywheresoftware.b4a.keywords.Common.Bit.And(_c, 0x00ff0000), 16);
        _cols[2] = anywheresoftware.b4a.keywords.Common.Bit.UnsignedShiftRight(anywheresoftware.b4a.keywords.Common.Bit.And(_c, 0x0000ff00), 8);
        _cols[3] = anywheresoftware.b4a.keywords.Common.Bit.And(_c, 0x000000ff);
        return _cols;
    }

    /**
     * Reads the collection quantity for a card. A missing row gives null and is counted as 0; the
     * value is parsed as a double and truncated, so "3" gives 3.
     */
    public static int _getcollectionquantity(BA _ba,
            String _cardname) throws Exception {
        String _cardquery = "";
        String _qty = "";

        _cardquery = "";
        _cardquery = "SELECT quantity FROM collection WHERE cardname = '" + _escapesqlquote(_ba, _cardname) + "'";

        _qty = mostCurrent.starterModule._fav_deck_sql.ExecQuerySingleResult(_cardquery);

        if (_qty == null) {
            _qty = "0";
        }

        return (int) (Double.parseDouble(_qty));
    }

    /**
     * Quantity of the card in the deck that the starter module marks as current.
     */
    public static int _getcurrentdeckquantity(BA _ba,
            String _cardname) throws Exception {
        int _qty = 0;

        _qty = 0;
        _qty = _getdeckquantity(_ba, _cardname, mostCurrent.starterModule._currentdeckname);

        return _qty;
    }

    /**
     * Quantity of the card in the current favourite list.
     */
    public static int _getcurrentfavquantity(BA _ba,
            String _cardname) throws Exception {
        int _qty = 0;

        _qty = 0;
        _qty = _getfavquantity(_ba, _cardname, mostCurrent.starterModule._currentfavname);

        return _qty;
    }

    /**
     * No matching row gives 0. With several rows for the same card and deck only the first counts,
     * because the query result is limited to one row. The value is parsed as a double and
     * truncated, so "4" and "4.0" both give 4, and a non-numeric value throws
     * NumberFormatException to the caller.
     */
    public static int _getdeckquantity(BA _ba,
            String _cardname,
            String _deckname) throws Exception {
        String _cardquery = "";
        anywheresoftware.b4a.objects.collections.List _cardlist = null;
        String[] _row = null;
        int _cqty = 0;

        _cardquery = "";
        _cardlist = new anywheresoftware.b4a.objects.collections.List();

        _row = new String[]{};
        _cqty = 0;
        _cardquery = "SELECT quantity FROM decklists WHERE cardname = '" + _escapesqlquote(_ba, _cardname) + "' "
                + "AND deckname= '" + _escapesqlquote(_ba, _deckname) + "'";
        _cardlist = mostCurrent.dbUtils._queryrows(_ba, mostCurrent.starterModule._fav_deck_sql, _cardquery, (String[]) (anywheresoftware.b4a.keywords.Common.Null), 1);

        if (_cardlist.getSize() > 0) {
            _row = (String[]) (_cardlist.Get(0));
            _cqty = (int) (Double.parseDouble(_row[0]));
        }
        ;
        return _cqty;
    }

    /**
     * Works like _getdeckquantity against favlists. The column was added as TEXT, so values arrive
     * as strings, and no matching row gives 0.
     */
    public static int _getfavquantity(BA _ba,
            String _cardname,
            String _favname) throws Exception {
        String _cardquery = "";
        anywheresoftware.b4a.objects.collections.List _cardlist = null;
        String[] _row = null;
        int _cqty = 0;

        _cardquery = "";
        _cardlist = new anywheresoftware.b4a.objects.collections.List();

        _row = new String[]{};
        _cqty = 0;
        _cardquery = "SELECT quantity FROM favlists WHERE "
                + "cardname = '" + _escapesqlquote(_ba, _cardname) + "' AND favname= '" + _escapesqlquote(_ba, _favname) + "'";
        _cardlist = mostCurrent.dbUtils._queryrows(_ba, mostCurrent.starterModule._fav_deck_sql, _cardquery, (String[]) (anywheresoftware.b4a.keywords.Common.Null), 1);

        if (_cardlist.getSize() > 0) {
            _row = (String[]) (_cardlist.Get(0));

            try {
                _cqty = (int) (Double.parseDouble(_row[0]));
            } catch (Exception e18) {
                (_ba.processBA != null ? _ba.processBA : _ba).setLastException(e18);
                /* unreadable quantity counts as one */
                _cqty = 1;
            }

        } else {
            _cqty = 0;
        }
        ;
        return _cqty;
    }

    /**
     * Gets the activity's BA through reflection and wraps its "vg" field, a BALayout, as an
     * ActivityWrapper, so code that only holds a BA can reach the activity's views.
     */
    public static anywheresoftware.b4a.objects.ActivityWrapper _getactivity(BA _ba) throws Exception {
        anywheresoftware.b4a.agraham.reflection.Reflection _r = null;

        _r = new anywheresoftware.b4a.agraham.reflection.Reflection();

        _r.Target = _r.GetActivityBA(_ba.processBA != null ? _ba.processBA : _ba);
        return (anywheresoftware.b4a.objects.ActivityWrapper) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.ActivityWrapper(), (anywheresoftware.b4a.BALayout) (_r.GetField("vg"))));
    }

    /**
     * Card names of the current deck. _orderby goes into the SQL unchanged, and "" means no ORDER
     * BY.
     */
    public static anywheresoftware.b4a.objects.collections.List _getdeckcardnames(BA _ba,
            String _orderby) throws Exception {
        String _deckname = "";
        anywheresoftware.b4a.objects.collections.List _cards = null;

        _deckname = mostCurrent.starterModule._currentdeckname;

        _cards = new anywheresoftware.b4a.objects.collections.List();

        _cards.Initialize();
        _cards = _getsorteddeckcardnames(_ba, _deckname, _orderby);
        return _cards;
    }

    /**
     * Each row from _queryrows is a String array of columns; only column 0, the card name, is
     * kept. A card listed more than once in the favourite list is returned more than once.
     */
    public static anywheresoftware.b4a.objects.collections.List _getfavcardnames(BA _ba) throws Exception {
        anywheresoftware.b4a.objects.collections.List _favs2 = null;
        anywheresoftware.b4a.objects.collections.List _favs = null;
        String[] _item2 = null;
        int _i = 0;

        _favs2 = new anywheresoftware.b4a.objects.collections.List();

        _favs = new anywheresoftware.b4a.objects.collections.List();

        _item2 = new String[]{};
        String _favquery = "SELECT cardname FROM favlists WHERE favname='" + _escapesqlquote(_ba, mostCurrent.starterModule._currentfavname) + "'";
        ;
        _favs2 = mostCurrent.dbUtils._queryrows(_ba, mostCurrent.starterModule._fav_deck_sql, _favquery, (String[]) (anywheresoftware.b4a.keywords.Common.Null), 0);

        _favs.Initialize();
        {
            final int step6 = 1;
            final int limit6 = (int) (_favs2.getSize() - 1);
            for (_i = 0; (step6 > 0 && _i <= limit6) || (step6 < 0 && _i >= limit6); _i = ((int) (0 + _i + step6))) {
                _item2 = (String[]) (_favs2.Get(_i));

                _favs.Add(_item2[0]);
            }
        }
        ;
        return _favs;
    }

    /**
     * DISTINCT folds duplicate deck rows into one name, and the names come back sorted.
     */
    public static anywheresoftware.b4a.objects.collections.List _getdecknames(BA _ba) throws Exception {
        anywheresoftware.b4a.objects.collections.List _decks2 = null;
        anywheresoftware.b4a.objects.collections.List _decks = null;
        String[] _item2 = null;
        int _i = 0;

        _decks2 = new anywheresoftware.b4a.objects.collections.List();

        _decks = new anywheresoftware.b4a.objects.collections.List();

        _item2 = new String[]{};
        _decks2 = mostCurrent.dbUtils._queryrows(_ba, mostCurrent.starterModule._fav_deck_sql, "SELECT DISTINCT name FROM decks ORDER BY name", (String[]) (anywheresoftware.b4a.keywords.Common.Null), 0);

        _decks.Initialize();
        {
            final int step4 = 1;
            final int limit4 = (int) (_decks2.getSize() - 1);
            for (_i = 0; (step4 > 0 && _i <= limit4) || (step4 < 0 && _i >= limit4); _i = ((int) (0 + _i + step4))) {
                _item2 = (String[]) (_decks2.Get(_i));

                _decks.Add(_item2[0]);
            }
        }
        ;
        return _decks;
    }

    /**
     * Same as _getdecknames for the favs table.
     */
    public static anywheresoftware.b4a.objects.collections.List _getfavnames(BA _ba) throws Exception {
        anywheresoftware.b4a.objects.collections.List _favs2 = null;
        anywheresoftware.b4a.objects.collections.List _favs = null;
        String[] _item2 = null;
        int _i = 0;

        _favs2 = new anywheresoftware.b4a.objects.collections.List();

        _favs = new anywheresoftware.b4a.objects.collections.List();

        _item2 = new String[]{};
        _favs2 = mostCurrent.dbUtils._queryrows(_ba, mostCurrent.starterModule._fav_deck_sql, "SELECT DISTINCT name FROM favs ORDER BY name", (String[]) (anywheresoftware.b4a.keywords.Common.Null), 0);

        _favs.Initialize();
        {
            final int step4 = 1;
            final int limit4 = (int) (_favs2.getSize() - 1);
            for (_i = 0; (step4 > 0 && _i <= limit4) || (step4 < 0 && _i >= limit4); _i = ((int) (0 + _i + step4))) {
                _item2 = (String[]) (_favs2.Get(_i));

                _favs.Add(_item2[0]);
            }
        }
        ;
        return _favs;
    }

    /**
     * Returns the current deck's card names, in name order, whose grade matches _grade as trimmed
     * text, so callers pass "0" to "4" as strings. A card missing from the card database reads as
     * "" and matches no non-empty grade.
     */
    public static anywheresoftware.b4a.objects.collections.List _getcardnamesbygrade(BA _ba,
            String _grade,
            boolean _excludestrides) throws Exception {
        anywheresoftware.b4a.objects.collections.List _allcards = null;
        int _i = 0;
        String _cardname = "";
        anywheresoftware.b4a.objects.collections.List _cardlist = null;
        String _cardgrade = "";
        String _cardquery = "";

        _allcards = new anywheresoftware.b4a.objects.collections.List();

        _cardlist = new anywheresoftware.b4a.objects.collections.List();

        _cardlist.Initialize();

        _allcards.Initialize();

        _allcards = _getdeckcardnames(_ba, "cardname");

        {
            final int step6 = 1;
            final int limit6 = (int) (_allcards.getSize() - 1);
            for (_i = 0; (step6 > 0 && _i <= limit6) || (step6 < 0 && _i >= limit6); _i = ((int) (0 + _i + step6))) {
                _cardname = BA.ObjectToString(_allcards.Get(_i));
                if (_excludestrides && _isstridecard(_ba, _cardname)) {
                    continue;
                }
                _cardgrade = "";
                _cardquery = "SELECT grade FROM cards WHERE cardname = '" + _escapesqlquote(_ba, _cardname) + "'";
                if (_excludestrides) {
                    // With strides excluded, G Unit cards are also dropped: the query finds no row
                    // for them, which gives "", so they never match.
                    _cardquery = _cardquery + " AND NOT(unittype='G Unit')";
                }
                ;
                _cardgrade = _stringorempty(_ba, mostCurrent.starterModule._cards_rules_sql.ExecQuerySingleResult(_cardquery));
                if ((_cardgrade).equals(_grade)) {
                    _cardlist.Add(_cardname);
                }
            }
        }
        ;
        return _cardlist;
    }

    /**
     * Keeps the current deck's cards, in name order, that _isstridecard accepts; each card costs
     * one or two card-database queries.
     */
    public static anywheresoftware.b4a.objects.collections.List _getstridecardnames(BA _ba) throws Exception {
        anywheresoftware.b4a.objects.collections.List _allcards = null;
        int _i = 0;
        String _cardname = "";
        anywheresoftware.b4a.objects.collections.List _cardlist = null;

        _allcards = new anywheresoftware.b4a.objects.collections.List();

        _cardlist = new anywheresoftware.b4a.objects.collections.List();

        _cardlist.Initialize();
        /* get strides only from deck list */
        _allcards.Initialize();

        _allcards = _getdeckcardnames(_ba, "cardname");

        {
            final int step5 = 1;
            final int limit5 = (int) (_allcards.getSize() - 1);
            for (_i = 0; (step5 > 0 && _i <= limit5) || (step5 < 0 && _i >= limit5); _i = ((int) (0 + _i + step5))) {
                _cardname = BA.ObjectToString(_allcards.Get(_i));

                if (_isstridecard(_ba, _cardname)) {
                    _cardlist.Add(_cardname);
                }
            }
        }
        ;
        return _cardlist;
    }

    /**
     * Strips a generic prefix and any " -" suffix from a card name and removes characters unsuited
     * to file names. The flag object reports whether the prefix was found. Example: "Other-Card A
     * - Promo" gives "Card A" with the flag set to true.
     */
    public static String _cleancardname(BA _ba,
            String _name,
            common._byrefboolean _generic) throws Exception {
        _generic.val = false;
        String _newname = "";

        _newname = _name;

        // "Other(JP)-" is 10 characters long and "Other-" is 6, so exactly the prefix is cut off;
        // the longer prefix is tested first.
        if (_name.startsWith("Other(JP)-")) {
            _newname = _newname.substring(10);
            _generic.val = true;
        } else if (_name.startsWith("Other-")) {
            _newname = _newname.substring(6);
            _generic.val = true;
        }
        ;
        // Everything from the first " -" onward is dropped, so "Card A - Promo" becomes "Card A".
        if ((_newname).contains(" -")) {
            _newname = _newname.substring(0, _newname.indexOf(" -"));

        }
        ;
        if (!"".isEmpty() && (_newname).endsWith("") || !"".isEmpty() && (_newname).endsWith("")) {
            _newname = (_newname).substring(0, _newname.length() - 2);

        }
        ;
        if (!"".isEmpty() && (_newname).endsWith("") || !"".isEmpty() && (_newname).endsWith("")) {
            _newname = (_newname).substring(0, _newname.length() - 4);

        }
        ;
        /* replace all illegal characters */
        _newname = (_newname).replace("/", "_");

        _newname = (_newname).replace("", "");

        // Colons are removed outright, while slashes became underscores just above, so "A/B: C"
        // gives "A_B C".
        _newname = (_newname).replace(":", "");

        _newname = (_newname).replace("", "");

        return _newname;
    }

    /**
     * Starts the deck-list builder and returns its wrapper straight away; the text arrives when
     * the resumable sub finishes, so callers wait on the wrapper for the result.
     */
    public static anywheresoftware.b4a.keywords.Common.ResumableSubWrapper _getdecklistasync(BA _ba,
            boolean _doevts) throws Exception {
        ResumableSub_GetDeckListAsync _sub = null;

        _sub = new ResumableSub_GetDeckListAsync(null, _ba, _doevts);
        _sub.resume(_ba.processBA != null ? _ba.processBA : _ba, null);
        return (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), _sub));
    }

    /**
     * Each row is a String array with the card name first. _orderby is appended to the SQL without
     * escaping, so callers pass only column names.
     */
    public static anywheresoftware.b4a.objects.collections.List _getsorteddeckcardnames(BA _ba,
            String _deckname,
            String _orderby) throws Exception {
        anywheresoftware.b4a.objects.collections.List _cards2 = null;
        anywheresoftware.b4a.objects.collections.List _cards = null;
        String[] _item2 = null;
        int _i = 0;

        _cards2 = new anywheresoftware.b4a.objects.collections.List();

        _cards = new anywheresoftware.b4a.objects.collections.List();

        _item2 = new String[]{};
        String _deckquery = "SELECT cardname FROM decklists WHERE deckname='" + _escapesqlquote(_ba, _deckname) + "'";
        if (!(_orderby).equals("")) {
            _deckquery = _deckquery + " ORDER BY " + _orderby;
        }
        _cards2 = mostCurrent.dbUtils._queryrows(_ba, mostCurrent.starterModule._fav_deck_sql, _deckquery, (String[]) (anywheresoftware.b4a.keywords.Common.Null), 0);

        _cards.Initialize();

        {
            final int step8 = 1;
            final int limit8 = (int) (_cards2.getSize() - 1);
            for (_i = 0; (step8 > 0 && _i <= limit8) || (step8 < 0 && _i >= limit8); _i = ((int) (0 + _i + step8))) {
                _item2 = (String[]) (_cards2.Get(_i));

                _cards.Add(_item2[0]);
            }
        }
        ;
        return _cards;
    }

    /**
     * Maps a set name to its display colour by exact match, tested top to bottom, and several
     * names share a colour. A name containing "/" that matches none of the exact names gets
     * RGB(230,190,138); any other unknown name gets 0, a fully transparent colour.
     */
    public static int _getsetcolor(BA _ba,
            String _setname) throws Exception {
        int _c = 0;
        _c = 0;

        if ((_setname).equals("United Sanctuary")) {
            _c = anywheresoftware.b4a.keywords.Common.Colors.RGB(255, 192, 0);
        } else if ((_setname).equals("Dragon Empire")) {
            _c = anywheresoftware.b4a.keywords.Common.Colors.RGB(192, 0, 0);
        } else if ((_setname).equals("Dark Zone")) {
            _c = anywheresoftware.b4a.keywords.Common.Colors.RGB(112, 48, 160);
        } else if ((_setname).equals("Magallanica")) {
            _c = anywheresoftware.b4a.keywords.Common.Colors.RGB(68, 114, 196);
        } else if ((_setname).equals("")) {
            _c = anywheresoftware.b4a.keywords.Common.Colors.RGB(0, 176, 80);
        } else if ((_setname).equals("Star Gate")) {
            _c = anywheresoftware.b4a.keywords.Common.Colors.RGB(165, 165, 165);
        } else if ((_setname).equals("*")) {
            _c = anywheresoftware.b4a.keywords.Common.Colors.RGB(255, 182, 193);
        } else if ((_setname).equals("-")) {
            _c = anywheresoftware.b4a.keywords.Common.Colors.RGB(255, 182, 193);
        } else if ((_setname).equals("Keter Sanctuary")) {
            _c = anywheresoftware.b4a.keywords.Common.Colors.RGB(255, 192, 0);
        } else if ((_setname).equals("Brandt Gate")) {
            _c = anywheresoftware.b4a.keywords.Common.Colors.RGB(165, 165, 165);
        } else if ((_setname).equals("Dark States")) {
            _c = anywheresoftware.b4a.keywords.Common.Colors.RGB(112, 48, 160);
        } else if ((_setname).equals("Stoicheia")) {
            _c = anywheresoftware.b4a.keywords.Common.Colors.RGB(0, 153, 153);
        } else if ((_setname).equals("Lyrical Monasterio")) {
            _c = anywheresoftware.b4a.keywords.Common.Colors.RGB(255, 91, 216);
        } else if ((_setname).equals("Touken Ranbu")) {
            _c = anywheresoftware.b4a.keywords.Common.Colors.RGB(255, 136, 192);
        } else if ((_setname).equals("Monster Strike")) {
            _c = anywheresoftware.b4a.keywords.Common.Colors.RGB(200, 100, 50);
        } else if ((_setname).equals("Record of Ragnarok")) {
            _c = anywheresoftware.b4a.keywords.Common.Colors.RGB(134, 101, 169);
        } else if ((_setname).equals("SHAMAN KING")) {
            _c = anywheresoftware.b4a.keywords.Common.Colors.RGB(242, 143, 0);
        } else if ((_setname).contains("/")) {
            _c = anywheresoftware.b4a.keywords.Common.Colors.RGB(230, 190, 138);
        }
        ;
        return _c;
    }

    /**
     * Looks the drawable up by resource name through AndroidResources. When none is found the
     * wrapper holds null, so callers check IsInitialized before using it.
     */
    public static anywheresoftware.b4a.objects.drawable.BitmapDrawable _getdrawablebyname(BA _ba,
            String _drawablename) throws Exception {
        anywheresoftware.b4a.objects.drawable.BitmapDrawable _drbyname = null;
        Drawable _gdrawable = null;

        _drbyname = new anywheresoftware.b4a.objects.drawable.BitmapDrawable();

        _gdrawable = AndroidResources.GetAndroidDrawable(_drawablename);
        if (_gdrawable == null) {
            _drbyname = (anywheresoftware.b4a.objects.drawable.BitmapDrawable) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.drawable.BitmapDrawable(), (android.graphics.drawable.BitmapDrawable) (anywheresoftware.b4a.keywords.Common.Null)));
        } else {
            _drbyname = (anywheresoftware.b4a.objects.drawable.BitmapDrawable) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.drawable.BitmapDrawable(), (android.graphics.drawable.BitmapDrawable) (_gdrawable)));
        }
        ;
        return _drbyname;
    }

    /**
     * The resource drawable is cast to a BitmapDrawable, so an id that names some other kind of
     * drawable throws ClassCastException.
     */
    public static anywheresoftware.b4a.objects.drawable.BitmapDrawable _getresourcedrawable(BA _ba,
            int _id) throws Exception {
        anywheresoftware.b4a.objects.drawable.BitmapDrawable _drawable = null;
        anywheresoftware.b4a.phone.Phone _p = null;

        _drawable = new anywheresoftware.b4a.objects.drawable.BitmapDrawable();

        _p = new anywheresoftware.b4a.phone.Phone();

        _drawable = (anywheresoftware.b4a.objects.drawable.BitmapDrawable) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.drawable.BitmapDrawable(), (android.graphics.drawable.BitmapDrawable) (_p.GetResourceDrawable(_id))));
        return _drawable;
    }

    /**
     * Builds a lower-case file key from the name as cleaned by _cleancardname.
     */
    public static String _getimagefilekey(BA _ba,
            String _cardname) throws Exception {
        String _filekey = "";
        common._byrefboolean _generic = null;

        _generic = new common._byrefboolean();
        _filekey = _cleancardname(_ba, _cardname, _generic).toLowerCase();
        if ((_filekey).startsWith("") || (_filekey).startsWith("") || (_filekey).startsWith("") || (_filekey).startsWith("") || (_filekey).startsWith("")
                || (_filekey).startsWith("") || (_filekey).startsWith("") || (_filekey).startsWith("") || (_filekey).startsWith("")) {
            _filekey = _filekey.substring(0, 5) + "_" + _filekey.substring(5);
        } else if (((_filekey).startsWith("") || (_filekey).startsWith("") || (_filekey).startsWith("")) && anywheresoftware.b4a.keywords.Common.Not((_filekey).startsWith("")) && anywheresoftware.b4a.keywords.Common.Not((_filekey).startsWith(""))) {
            _filekey = _filekey.substring(0, 4) + "_" + _filekey.substring(4);
        } else if (anywheresoftware.b4a.keywords.Common.Not((_filekey).startsWith("")) && anywheresoftware.b4a.keywords.Common.Not((_filekey).startsWith("")) && anywheresoftware.b4a.keywords.Common.Not((_filekey).startsWith("")) && anywheresoftware.b4a.keywords.Common.Not((_filekey).startsWith(""))
                && anywheresoftware.b4a.keywords.Common.Not((_filekey).startsWith("")) && anywheresoftware.b4a.keywords.Common.Not(_generic.val) && anywheresoftware.b4a.keywords.Common.Not((_filekey).startsWith("")) && anywheresoftware.b4a.keywords.Common.Not((_filekey).startsWith("zero"))) {
            _filekey = _filekey.substring(0, 2) + "_" + _filekey.substring(2);
        }
        return _filekey;
    }

    /**
     * Returns _version unchanged when the query gives no row, so callers pass their fallback value
     * in.
     */
    public static String _getsqliteversion(BA _ba,
            String _version) throws Exception {
        anywheresoftware.b4a.sql.SQL _asql = null;
        anywheresoftware.b4a.sql.SQL.CursorWrapper _resultset = null;

        _asql = new anywheresoftware.b4a.sql.SQL();

        _resultset = new anywheresoftware.b4a.sql.SQL.CursorWrapper();

        /* in-memory database, only used to ask for the engine version */
        _asql.Initialize("", "", false);
        _resultset = (anywheresoftware.b4a.sql.SQL.CursorWrapper) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.CursorWrapper(), (android.database.Cursor) (_asql.ExecQuery("SELECT SQLite_version() as sqliteversion"))));
        if (_resultset.getRowCount() > 0) {
            _resultset.setPosition(0);
            _version = _resultset.GetString("sqliteversion");
        }
        ;
        _resultset.Close();
        _asql.Close();
        return _version;
    }

    /**
     * Stride value of the card in the current deck.
     */
    public static String _getcardstride(BA _ba,
            String _cardname) throws Exception {
        String _stride = "";
        _stride = _getdeckcardstride(_ba, _cardname, mostCurrent.starterModule._currentdeckname);
        return _stride;
    }

    /**
     * Returns the card's stride value in that deck, or "-" when the card is not listed there, the
     * same default new rows receive.
     */
    public static String _getdeckcardstride(BA _ba,
            String _cardname,
            String _deckname) throws Exception {
        String _cardquery = "";
        anywheresoftware.b4a.objects.collections.List _cardlist = null;
        String[] _item = null;
        String _strd = "";

        _cardquery = "";
        _cardlist = new anywheresoftware.b4a.objects.collections.List();

        _item = new String[]{};
        _strd = "-";
        _cardquery = "SELECT stride FROM decklists WHERE cardname = '" + _escapesqlquote(_ba, _cardname) + "' "
                + "AND deckname= '" + _escapesqlquote(_ba, _deckname) + "'";
        _cardlist = mostCurrent.dbUtils._queryrows(_ba, mostCurrent.starterModule._fav_deck_sql, _cardquery, (String[]) (anywheresoftware.b4a.keywords.Common.Null), 1);

        if (_cardlist.getSize() > 0) {
            _item = (String[]) (_cardlist.Get(0));
            _strd = _item[0];
        }
        ;
        return _strd;
    }

    /**
     * Starts the resumable sub without waiting, so the keyboard is hidden about 50 ms after this
     * call has already returned.
     */
    public static void _hidekeyboard(BA _ba) throws Exception {
        new ResumableSub_HideKeyboard(null, _ba).resume(_ba.processBA != null ? _ba.processBA : _ba, null);
    }

    /**
     * A card missing from the card database reads as grade "", so it is never a stride card. The
     * text check is case-sensitive, so text that mentions only "stride" in lower case does not
     * count.
     */
    public static boolean _isstridecard(BA _ba,
            String _cardname) throws Exception {
        String _cardquery = "";
        String _grade = "";
        String _cardtext = "";

        _cardquery = "";
        /* A stride card is a grade 4 card whose text mentions Stride */
        _cardquery = "SELECT grade FROM cards WHERE cardname = '" + _escapesqlquote(_ba, _cardname) + "'";

        _grade = _stringorempty(_ba, mostCurrent.starterModule._cards_rules_sql.ExecQuerySingleResult(_cardquery));

        if ((_grade).equals("4")) {
            _cardquery = "SELECT text FROM cards WHERE cardname = '" + _escapesqlquote(_ba, _cardname) + "'";
            _cardtext = _stringorempty(_ba, mostCurrent.starterModule._cards_rules_sql.ExecQuerySingleResult(_cardquery));
            if (_cardtext.contains("Stride")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves each of red, green and blue toward 255 by the factor _f and drops alpha. Example: pure
     * blue with 0.5 gives 0 + 127.5, truncated to 127, so RGB(127,127,255).
     */
    public static int _lightencolor(BA _ba,
            int _c,
            float _f) throws Exception {
        int[] _cols = null;

        _cols = _getcolors(_ba, _c);
        return anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (_cols[1] + (255 - _cols[1]) * _f), (int) (_cols[2] + (255 - _cols[2]) * _f),
                (int) (_cols[3] + (255 - _cols[3]) * _f));
    }

    /**
     * Returns the file names in a folder ordered by last-modified time, oldest first. Each name is
     * paired with its time in a _fileandtime so the sort can use the Time field.
     */
    public static anywheresoftware.b4a.objects.collections.List _listfilessortedbytime(BA _ba,
            String _dir) throws Exception {
        anywheresoftware.b4a.objects.collections.List _files = null;
        anywheresoftware.b4a.objects.collections.List _filetimes = null;
        int _i = 0;
        common._fileandtime _ft = null;
        anywheresoftware.b4a.objects.collections.List _res = null;

        _files = new anywheresoftware.b4a.objects.collections.List();
        _files = anywheresoftware.b4a.keywords.Common.File.ListFiles(_dir);
        _filetimes = new anywheresoftware.b4a.objects.collections.List();
        _filetimes.Initialize();
        {
            final int step3 = 1;
            final int limit3 = (int) (_files.getSize() - 1);
            for (_i = 0; (step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3); _i = ((int) (0 + _i + step3))) {
                _ft = new common._fileandtime();

                _ft.Name = BA.ObjectToString(_files.Get(_i));
                _ft.Time = anywheresoftware.b4a.keywords.Common.File.LastModified(_dir, _ft.Name);
                _filetimes.Add(_ft);
            }
        }
        ;
        // true means ascending, so the oldest file comes first.
        _filetimes.SortType("Time", true);
        _res = new anywheresoftware.b4a.objects.collections.List();
        _res.Initialize();
        {
            final int step9 = 1;
            final int limit9 = (int) (_filetimes.getSize() - 1);
            for (_i = 0; (step9 > 0 && _i <= limit9) || (step9 < 0 && _i >= limit9); _i = ((int) (0 + _i + step9))) {
                _ft = (common._fileandtime) (_filetimes.Get(_i));

                _res.Add(_ft.Name);
            }
        }
        ;
        return _res;
    }

    /**
     * Edges are excluded because every comparison is strict. Left and top are the view's position
     * in its parent, so x and y must use the parent's coordinates: a view at left 10 and width 100
     * accepts x from 11 to 109.
     */
    public static boolean _ispointinview(BA _ba,
            int _x,
            int _y,
            anywheresoftware.b4a.objects.ConcreteViewWrapper _v) throws Exception {
        if (_x > _v.getLeft() && _x < _v.getLeft() + _v.getWidth() && _y > _v.getTop() && _y < _v.getTop() + _v.getHeight()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Sets the process-wide fields once, when the process starts.
     */
    public static String _process_globals() throws Exception {
        resources = new AndroidResources();
        configStringA = main.decodeString(new byte[]{}, 396544);
        configStringB = main.decodeString(new byte[]{}, 546979);
        colorBlue = anywheresoftware.b4a.keywords.Common.Colors.RGB(25, 25, 252);
        colorOrange = anywheresoftware.b4a.keywords.Common.Colors.RGB(244, 159, 35);
        colorGreen = anywheresoftware.b4a.keywords.Common.Colors.RGB(23, 140, 23);
        imageServerUrl = main.decodeString(new byte[]{}, 233668);
        imageServerUser = main.decodeString(new byte[]{}, 402666);
        imageServerPassword = main.decodeString(new byte[]{}, 714130);
        return "";
    }

    /**
     * Reads the stored user database version. No row, or blank text, counts as version 1; the text
     * is parsed as a double and truncated, so "70" and "70.0" both give 70.
     */
    public static int _getdbversion(BA _ba) throws Exception {
        String _versions = "";
        int _dbversion = 0;

        _versions = mostCurrent.starterModule._fav_deck_sql.ExecQuerySingleResult("SELECT version FROM DBVersion");
        if (_versions == null) {
            _versions = "1";
        }
        _dbversion = (int) (Double.parseDouble(_versions.trim().equals("") ? "1" : _versions));
        return _dbversion;
    }

    /**
     * Removes the card from the deck that the starter module marks as current.
     */
    public static String _removecardfromcurrentdeck(BA _ba,
            String _cardname) throws Exception {
        String _deckname = "";

        _deckname = mostCurrent.starterModule._currentdeckname;

        _removecardfromdeck(_ba, _cardname, _deckname);

        return "";
    }

    /**
     * Removes the card from the current favourite list.
     */
    public static String _removecardfromcurrentfav(BA _ba,
            String _cardname) throws Exception {
        String _favname = "";

        _favname = mostCurrent.starterModule._currentfavname;

        _removecardfromfav(_ba, _cardname, _favname);

        return "";
    }

    /**
     * Deletes every decklists row for this card and deck, duplicates included.
     */
    public static String _removecardfromdeck(BA _ba,
            String _cardname,
            String _deckname) throws Exception {
        Map _filtermap = null;

        _filtermap = new Map();

        _filtermap.Initialize();

        _filtermap.Put("cardname", _cardname);

        _filtermap.Put("deckname", _deckname);

        mostCurrent.dbUtils._deleterows(_ba, mostCurrent.starterModule._fav_deck_sql, "decklists", _filtermap);

        return "";
    }

    /**
     * Deletes every favlists row for this card and favourite list.
     */
    public static String _removecardfromfav(BA _ba,
            String _cardname,
            String _favname) throws Exception {
        Map _filtermap = null;

        _filtermap = new Map();

        _filtermap.Initialize();

        _filtermap.Put("cardname", _cardname);

        _filtermap.Put("favname", _favname);

        mostCurrent.dbUtils._deleterows(_ba, mostCurrent.starterModule._fav_deck_sql, "favlists", _filtermap);

        return "";
    }

    /**
     * Doubles single quotes for use inside a '...' SQL literal, so "Dragon's" becomes "Dragon''s".
     * A null argument throws NullPointerException.
     */
    public static String _escapesqlquote(BA _ba,
            String _txt) throws Exception {
        return (_txt).replace("'", "''");
    }

    /**
     * Stores the current favourite list, deck and tab in settings, then saves once after all three
     * are set.
     */
    public static String _savecurrentstate(BA _ba) throws Exception {
        mostCurrent.stateManager._setsetting(_ba, "CurrentFavName", mostCurrent.starterModule._currentfavname);
        mostCurrent.stateManager._setsetting(_ba, "CurrentDeckName", mostCurrent.starterModule._currentdeckname);
        mostCurrent.stateManager._setsetting(_ba, "CurrentTab", mostCurrent.starterModule._currenttab);
        mostCurrent.stateManager._savesettings(_ba);
        return "";
    }

    /**
     * Keeps collection rows only for positive quantities. A card that already has a quantity above
     * 0 is updated when _qty is above 0 and deleted otherwise. A card with no row, read as 0, is
     * inserted only when _qty is above 0; otherwise nothing happens.
     */
    public static String _setcardquantity(BA _ba,
            String _cardname,
            int _qty) throws Exception {
        List _cards = null;
        Map _cardrow = null;

        if (_getcollectionquantity(_ba, _cardname) > 0) {
            if (_qty > 0) {
                mostCurrent.dbUtils._updaterows(_ba, mostCurrent.starterModule._fav_deck_sql, "collection", "quantity", _qty, anywheresoftware.b4a.keywords.Common.createMap(new Object[]{"cardname", _cardname}));
            } else {
                mostCurrent.dbUtils._deleterows(_ba, mostCurrent.starterModule._fav_deck_sql, "collection", anywheresoftware.b4a.keywords.Common.createMap(new Object[]{"cardname", _cardname}));
            }
        } else if (_qty > 0) {
            _cards = new List();

            _cards.Initialize();
            _cardrow = new Map();

            _cardrow.Initialize();

            _cardrow.Put("cardname", _cardname);

            _cardrow.Put("quantity", _qty);

            _cards.Add(_cardrow.getObject());

            mostCurrent.dbUtils._insertrows(_ba, mostCurrent.starterModule._fav_deck_sql, "collection", _cards);
        }
        ;
        return "";
    }

    /**
     * Sets the quantity of the card in the current deck.
     */
    public static String _setcurrentdeckquantity(BA _ba,
            String _cardname,
            int _qty) throws Exception {
        String _deckname = "";

        _deckname = mostCurrent.starterModule._currentdeckname;

        _setdeckcardquantity(_ba, _cardname, _deckname, _qty);

        return "";
    }

    /**
     * Sets the quantity of the card in the current favourite list.
     */
    public static String _setcurrentfavquantity(BA _ba,
            String _cardname,
            int _qty) throws Exception {
        String _favname = "";

        _favname = mostCurrent.starterModule._currentfavname;

        _setfavcardquantity(_ba, _cardname, _favname, _qty);

        return "";
    }

    /**
     * Only updates rows that already exist: for a card not yet in the deck nothing changes, so it
     * is added with _insertdeckcard first. Every duplicate row for the card receives the new
     * quantity.
     */
    public static String _setdeckcardquantity(BA _ba,
            String _cardname,
            String _deckname,
            int _qty) throws Exception {
        Map _filtermap = null;

        _filtermap = new Map();

        _filtermap.Initialize();

        _filtermap.Put("cardname", _cardname);

        _filtermap.Put("deckname", _deckname);

        mostCurrent.dbUtils._updaterows(_ba, mostCurrent.starterModule._fav_deck_sql, "decklists", "quantity", _qty, _filtermap);

        return "";
    }

    /**
     * Same update-only rule for favlists.
     */
    public static String _setfavcardquantity(BA _ba,
            String _cardname,
            String _favname,
            int _qty) throws Exception {
        Map _filtermap = null;

        _filtermap = new Map();

        _filtermap.Initialize();

        _filtermap.Put("cardname", _cardname);

        _filtermap.Put("favname", _favname);

        mostCurrent.dbUtils._updaterows(_ba, mostCurrent.starterModule._fav_deck_sql, "favlists", "quantity", _qty, _filtermap);

        return "";
    }

    /**
     * Sets the stride value of the card in the current deck.
     */
    public static String _setcurrentdeckstride(BA _ba,
            String _cardname,
            String _stride) throws Exception {
        String _deckname = "";

        _deckname = mostCurrent.starterModule._currentdeckname;

        _setdeckcardstride(_ba, _cardname, _deckname, _stride);

        return "";
    }

    /**
     * Update-only, like _setdeckcardquantity; a card not in the deck keeps having no stride row,
     * and _getdeckcardstride returns "-" for it.
     */
    public static String _setdeckcardstride(BA _ba,
            String _cardname,
            String _deckname,
            String _stride) throws Exception {
        Map _filtermap = null;

        _filtermap = new Map();

        _filtermap.Initialize();

        _filtermap.Put("cardname", _cardname);

        _filtermap.Put("deckname", _deckname);

        mostCurrent.dbUtils._updaterows(_ba, mostCurrent.starterModule._fav_deck_sql, "decklists", "stride", _stride, _filtermap);

        return "";
    }

    /**
     * Updates every row of DBVersion. If the table has no row nothing is stored, and _getdbversion
     * keeps reading 1.
     */
    public static String _setdbversion(BA _ba,
            int _version) throws Exception {
        String _sql = "";

        _sql = "UPDATE DBVersion set version = " + BA.NumberToString(_version);
        mostCurrent.starterModule._fav_deck_sql.ExecNonQuery(_sql);
        return "";
    }

    /**
     * Calls the view's setPivotX through JavaObject; the pivot is the point that rotation and
     * scaling turn around.
     */
    public static String _setviewpivotx(BA _ba,
            anywheresoftware.b4a.objects.ConcreteViewWrapper _v,
            float _pivotx) throws Exception {
        anywheresoftware.b4j.object.JavaObject _jof = null;

        _jof = new anywheresoftware.b4j.object.JavaObject();

        _jof = (anywheresoftware.b4j.object.JavaObject) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _v.getObject()));
        _jof.RunMethod("setPivotX", new Object[]{_pivotx});
        return "";
    }

    public static String _setviewpivoty(BA _ba,
            anywheresoftware.b4a.objects.ConcreteViewWrapper _v,
            float _pivoty) throws Exception {
        anywheresoftware.b4j.object.JavaObject _jof = null;

        _jof = new anywheresoftware.b4j.object.JavaObject();

        _jof = (anywheresoftware.b4j.object.JavaObject) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _v.getObject()));
        _jof.RunMethod("setPivotY", new Object[]{_pivoty});
        return "";
    }

    /**
     * Calls the view's setRotation through JavaObject; the angle is in degrees around the pivot
     * set by the two helpers above.
     */
    public static String _setviewrotation(BA _ba,
            anywheresoftware.b4a.objects.ConcreteViewWrapper _v,
            float _rotation) throws Exception {
        anywheresoftware.b4j.object.JavaObject _jof = null;

        _jof = new anywheresoftware.b4j.object.JavaObject();

        _jof = (anywheresoftware.b4j.object.JavaObject) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _v.getObject()));
        _jof.RunMethod("setRotation", new Object[]{_rotation});
        return "";
    }

    /**
     * Calls setPadding(0,0,0,0) and setIncludeFontPadding(false) by reflection. The target
     * therefore has to be a view with both methods, such as a TextView or one of its subclasses.
     */
    public static String _cleartextpadding(BA _ba,
            Object _v) throws Exception {
        anywheresoftware.b4a.agraham.reflection.Reflection _r = null;

        _r = new anywheresoftware.b4a.agraham.reflection.Reflection();

        _r.Target = _v;

        _r.RunMethod4("setPadding", new Object[]{0, 0, 0, 0}, new String[]{"java.lang.int", "java.lang.int", "java.lang.int", "java.lang.int"});
        _r.RunMethod4("setIncludeFontPadding", new Object[]{false}, new String[]{"java.lang.boolean"});
        return "";
    }

    /**
     * Rnd's upper bound is exclusive, so Rnd(0, i + 1) picks an index from 0 to i. Example with
     * [a,b,c]: i = 2 swaps c with a random slot 0 to 2, i = 1 picks between the first two, and i =
     * 0 swaps item 0 with itself. The list passed in is changed, and the same list is returned.
     */
    public static anywheresoftware.b4a.objects.collections.List _shufflelist(BA _ba,
            anywheresoftware.b4a.objects.collections.List _lst) throws Exception {
        int _j = 0;
        Object _o = null;

        /* Shuffle the list in place by swapping each item with a random earlier or same position */
        for (int _i = _lst.getSize() - 1; _i >= 0; _i--) {
            _j = anywheresoftware.b4a.keywords.Common.Rnd(0, _i + 1);
            _o = _lst.Get(_j);
            _lst.Set(_j, _lst.Get(_i));
            _lst.Set(_i, _o);
        }
        return _lst;
    }

    /**
     * True when the SQLite engine is at least 3.7.15, the version INSTR needs in
     * _buildsearchquery. Examples: "3.7.15", "3.8.0" and "3.22.0" pass, "3.7.14" fails. A version
     * with fewer than three dot-separated parts, including the "0.0.0" fallback's engine failing
     * to answer, is judged only by the parts present; fewer than three always fails.
     */
    public static boolean _issqliteversionok(BA _ba) throws Exception {
        boolean _versionok = false;
        String _sqliteversion = "";
        String[] _split = null;

        _versionok = false;
        _sqliteversion = "0.0.0"; /* fallback when the version query returns no row */
        _sqliteversion = _getsqliteversion(_ba, _sqliteversion);

        _split = anywheresoftware.b4a.keywords.Common.Regex.Split("\\.", _sqliteversion);
        if (_split.length >= 3) {
            _versionok = Double.parseDouble(_split[0]) > 3
                    || (!(Double.parseDouble(_split[1]) < 3) && (Double.parseDouble(_split[1]) > 7
                    || !(Double.parseDouble(_split[1]) < 7) && !(Double.parseDouble(_split[2]) < 15)));
        } else {
            _versionok = false;
        }

        return _versionok;
    }

    /**
     * The table name is passed as a bound parameter, so it needs no quoting. A count of 1 or more
     * means the table exists.
     */
    public static boolean _tableexists(BA _ba,
            anywheresoftware.b4a.sql.SQL _db,
            String _table) throws Exception {
        String _sql = "";
        String _result = "";
        boolean _found = false;

        _sql = "SELECT count(name) FROM sqlite_master WHERE type='table' AND name=? COLLATE NOCASE";
        /* Use COLLATE to make case-insensitive */
        _result = _db.ExecQuerySingleResult2(_sql, new String[]{_table});
        _found = (int) (Double.parseDouble(_result)) > 0;
        return _found;
    }

    /**
     * Brings an older user database up to date. A version below 70 loses its collection table,
     * which _createcollectiontable then rebuilds, while the two column additions are guarded and
     * do nothing when the columns already exist. It reads the stored version, so it must run
     * before _applycardnamechanges overwrites it.
     */
    public static String _upgradedatabase(BA _ba) throws Exception {
        int _userdbv = 0;

        /* Bring an older user database up to the current layout */
        _userdbv = _getdbversion(_ba);

        if (_userdbv < 70) {
            mostCurrent.dbUtils._droptable(_ba, mostCurrent.starterModule._fav_deck_sql, "collection");
        }
        ;

        _createcollectiontable(_ba);

        _addquantitycolumntofavlists(_ba);

        _addstridecolumntodecklists(_ba);

        return "";
    }

    /**
     * Ignores its argument and returns "".
     */
    public static String _dothesubs(BA _ba,
            String _subarray) throws Exception {
        return "";
    }

    /**
     * Always reports false.
     */
    public static boolean _isdisabled(BA _ba) throws Exception {
        return false;
    }

    /* Set only by a test's own call: no purchase flow exists, so the app runs unpaid */
    public static boolean _paidfortest = false;

    public static boolean _ispro(BA _ba) throws Exception {
        return _paidfortest;
    }

    /**
     * Writes the text to the log and returns "".
     */
    public static String _log(BA _ba,
            String _text) throws Exception {
        BA.Log(_text);
        return "";
    }

    /**
     * The object is wrapped as a plain View, so any view type can be passed. The background is
     * solid gray with corners of 8 dip, converted to pixels for the current screen.
     */
    public static String _setroundedbg(BA _ba,
            Object _v) throws Exception {
        anywheresoftware.b4a.objects.drawable.ColorDrawable _cd = null;
        anywheresoftware.b4a.objects.ConcreteViewWrapper _cv = null;

        _cd = new anywheresoftware.b4a.objects.drawable.ColorDrawable();

        /* solid grey with rounded corners */
        _cd.Initialize(anywheresoftware.b4a.keywords.Common.Colors.Gray, anywheresoftware.b4a.keywords.Common.DipToCurrent(8));
        _cv = (anywheresoftware.b4a.objects.ConcreteViewWrapper) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.ConcreteViewWrapper(), (android.view.View) (_v)));
        _cv.setBackground((android.graphics.drawable.Drawable) (_cd.getObject()));
        return "";
    }

    /**
     * Two-step state machine. State 0 schedules Sleep(50) and returns; Sleep calls resume again
     * with state 1, which hides the keyboard, and state -1 then ends it.
     */
    public static class ResumableSub_HideKeyboard extends BA.ResumableSub {
        public ResumableSub_HideKeyboard(uk.co.lanvevan.zero.common parent, BA _ba) {
            this.parent = parent;
            this._ba = _ba;
        }
        uk.co.lanvevan.zero.common parent;
        BA _ba;
        anywheresoftware.b4a.objects.IME _im = null;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {

            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        /* wait briefly before hiding the keyboard */
                        this.state = -1;
                        anywheresoftware.b4a.keywords.Common.Sleep(_ba, this, 50);
                        this.state = 1;
                        return;
                    case 1:
                        this.state = -1;
                        _im = new anywheresoftware.b4a.objects.IME();
                        _im.Initialize("");
                        _im.HideKeyboard(_ba);
                        if (true) break;
                }
            }
        }
    }
    /**
     * Builds a plain-text deck list. It starts with a "Deck Name : " header; for each grade from 0
     * to 4 it writes a "GRADE n" heading and one quantity-and-name line per non-stride card of
     * that grade; then it writes a "G-DECK" heading and the stride cards. A heading appears only
     * for a group that has cards. Each call to resume runs cases until it reaches a Sleep or the
     * end, and the finished text is handed to ReturnFromResumableSub.
     */
    public static class ResumableSub_GetDeckListAsync extends BA.ResumableSub {
        public ResumableSub_GetDeckListAsync(uk.co.lanvevan.zero.common parent, BA _ba, boolean _doevts) {
            this.parent = parent;
            this._ba = _ba;
            this._doevts = _doevts;
        }
        uk.co.lanvevan.zero.common parent;
        BA _ba;
        boolean _doevts;
        anywheresoftware.b4a.keywords.StringBuilderWrapper _decklist = null;
        anywheresoftware.b4a.objects.collections.List _cardlist = null;
        String _cardname = "";
        int _i = 0;
        int _grade = 0;
        String _sgrade = "";
        String _showcardname = "";
        /**
         * Loop counters and bounds are fields rather than locals because the loops pause at Sleep
         * and continue in a later call to resume.
         */
        int step10;
        int limit10;
        int step15;
        int limit15;
        int step29;
        int limit29;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {

            while (true) {
                switch (state) {
                    case -1:
                        anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, null);return;
                    case 0:
                        state = 1;
_decklist = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_decklist.Initialize();
_cardlist = new anywheresoftware.b4a.objects.collections.List();
_cardlist.Initialize();
_cardname = "";
_i = 0;
_grade = 0;
_sgrade = "";
_decklist.Append("Deck Name : ").Append(mostCurrent.starterModule._currentdeckname).Append(anywheresoftware.b4a.keywords.Common.CRLF);
                        /* grades 0 to 4 */
if (true) break;

                    // Grade loop from 0 to 4; state 33 tests the bound and sends control to state
                    // 3 for each grade or to state 18 when the grades are done.
                    case 1:
                        this.state = 18;
                        step10 = 1;
                        limit10 = 4;
                        _grade = 0 ;
                        this.state = 33;
                        if (true) break;

                    case 3:
                        this.state = 4;
_sgrade = BA.NumberToString(_grade);
                        /* deck cards of this grade, without strides */
_cardlist = _getcardnamesbygrade(_ba,_sgrade,anywheresoftware.b4a.keywords.Common.True);
                        if (true) break;

                    case 4:
                        this.state = 17;
                        // A grade with no cards jumps straight to the next grade, so no empty
                        // heading is written.
                        if (_cardlist.getSize()>0) { 
                            this.state = 6;
                        }if (true) break;

                    case 6:
                        this.state = 7;
_decklist.Append("GRADE ").Append(_sgrade).Append(anywheresoftware.b4a.keywords.Common.CRLF);
                        if (true) break;

                    case 7:
                        this.state = 16;
                        step15 = 1;
                        limit15 = (int) (_cardlist.getSize()-1);
                        _i = 0 ;
                        this.state = 35;
                        if (true) break;

                    case 9:
                        this.state = 10;
_cardname = BA.ObjectToString(_cardlist.Get(_i));
// Each line starts with the card's quantity in the current deck, followed by its name.
_decklist.Append(BA.NumberToString(_getcurrentdeckquantity(_ba,_cardname))).Append("");
_showcardname = _cardname;
// "(ZERO)" is removed and the ends trimmed, so "Card A (ZERO)" is shown as "Card A".
_showcardname = _showcardname.replace("(ZERO)","").trim();
_decklist.Append(_showcardname+anywheresoftware.b4a.keywords.Common.CRLF);
                        if (true) break;

                    case 10:
                        this.state = 15;
                        // With _doevts, Sleep(0) after each card gives control back so the UI can
                        // handle pending events, and the loop continues at state 37; without it
                        // the whole list is built in one call.
                        if (_doevts) { 
                            this.state = 12;
                        }if (true) break;

                    case 12:
                        this.state = 15;
anywheresoftware.b4a.keywords.Common.Sleep(_ba,this,0);
                        this.state = 37;
                        return;
                    case 37:
                        this.state = 15;
                        ;
                        if (true) break;

                    case 15:
                        this.state = 36;
                        ;
if (true) break;

                    case 36:
                        this.state = 35;
                        _i = ((int) (0 + _i + step15)) ;
                        if (true) break;
                    case 35:
                        this.state = 16;
                        // Loop test for the cards of one grade: while _i is within the list it
                        // goes to state 9, otherwise to state 16 and on to the next grade.
                        if ((step15 > 0 && _i <= limit15) || (step15 < 0 && _i >= limit15)) this.state = 9;
                        if (true) break;

                    case 16:
                        this.state = 17;
                        ;
                        if (true) break;

                    case 17:
                        this.state = 34;
                        ;
if (true) break;

                    case 34:
                        this.state = 33;
                        _grade = ((int) (0 + _grade + step10)) ;
                        if (true) break;
                    case 33:
                        this.state = 18;
                        if ((step10 > 0 && _grade <= limit10) || (step10 < 0 && _grade >= limit10)) this.state = 3;
                        if (true) break;

                    case 18:
                        this.state = 19;
                        ;
// Stride cards were kept out of the grade sections, so they appear only in this section.
_cardlist = _getstridecardnames(_ba);
if (true) break;

                    case 19:
                        this.state = 32;
                        if (_cardlist.getSize()>0) { 
                            this.state = 21;
                        }if (true) break;

                    case 21:
                        this.state = 22;
_decklist.Append("G-DECK ").Append(anywheresoftware.b4a.keywords.Common.CRLF);
                        if (true) break;

                    case 22:
                        this.state = 31;
                        step29 = 1;
                        limit29 = (int) (_cardlist.getSize()-1);
                        _i = 0 ;
                        this.state = 38;
                        if (true) break;

                    case 24:
                        this.state = 25;
_cardname = BA.ObjectToString(_cardlist.Get(_i));
_showcardname = _cardname;
_showcardname = _showcardname.replace("(ZERO)","").trim();
_decklist.Append(BA.NumberToString(_getcurrentdeckquantity(_ba,_cardname))).Append("").Append(_showcardname+anywheresoftware.b4a.keywords.Common.CRLF);
if (true) break;

                    case 25:
                        this.state = 30;
                        if (_doevts) { 
                            this.state = 27;
                        }if (true) break;

                    case 27:
                        this.state = 30;
                        anywheresoftware.b4a.keywords.Common.Sleep(_ba,this,0);
                        this.state = 40;
                        return;
                    case 40:
                        this.state = 30;
                        ;
                        if (true) break;

                    case 30:
                        this.state = 39;
                        ;
if (true) break;

                    case 39:
                        this.state = 38;
                        _i = ((int) (0 + _i + step29)) ;
                        if (true) break;
                    case 38:
                        this.state = 31;
                        // Same loop test for the stride cards, going to state 24 for each card and
                        // to state 31 when done.
                        if ((step29 > 0 && _i <= limit29) || (step29 < 0 && _i >= limit29)) this.state = 24;
                        if (true) break;

                    case 31:
                        this.state = 32;
                        ;
                        if (true) break;

                    case 32:
                        this.state = -1;
                        ;
                        // The finished text becomes the result of the wrapper returned by
                        // _getdecklistasync.
                        anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, _decklist.ToString());
                        return;
                }
            }
        }
    }
    /**
     * Result of _getadsize: Native holds the ads library's size object, and Width and Height are
     * in pixels.
     */
    public static class _adsize{
        public boolean IsInitialized;
        public Object Native;
        public int Width;
        public int Height;
        public void Initialize() {
            IsInitialized = true;
            Native = new Object();
            Width = 0;
            Height = 0;
        }

        @Override
        public String toString() {
            return BA.TypeToString(this, false);
        }}
    /**
     * Mutable flag that lets _cleancardname return the generic flag alongside its string result;
     * _cleancardname resets it to false on every call.
     */
    public static class _byrefboolean{
        public boolean IsInitialized;
        public boolean val;
        public void Initialize() {
            IsInitialized = true;
            val = false;
        }

        @Override
        public String toString() {
            return BA.TypeToString(this, false);
        }}
    /**
     * One entry for _listfilessortedbytime: Time is File.LastModified for the named file, and the
     * list is sorted on it.
     */
    public static class _fileandtime{
        public boolean IsInitialized;
        public String Name;
        public long Time;
        public void Initialize() {
            IsInitialized = true;
            Name = "";
            Time = 0L;
        }

        @Override
        public String toString() {
            return BA.TypeToString(this, false);
        }}
}
