/*
 * Holds an ordered list of card objects and offers adding, removing, counting, shuffling and bulk
 * loading of a deck from the rules database. `_initialize` must run before any other method,
 * because `_cards` stays null until `class_globals` creates it. `_loadcards` runs the deck query
 * and creates one card per copy of each row. G Unit cards can be routed into a second container.
 * The count methods each scan the whole list and compare one string field per card.
 */
package uk.co.lanvevan.zero;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.sql.SQL;

import b4a.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;

public class clscardcontainer extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * Static, so every instance shares the sub table that the first instance loads.
     */
    private static HashMap<String, Method> htSubs;
    public Common __c = null;
    public List _cards = null;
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
     * Creates this instance's BA once and fills the shared sub table on first use. It then runs
     * `class_globals`, by reflection in shell mode or as a raised event otherwise.
     */
    private void innerInitialize(BA ba) throws Exception {
        if (this.ba == null) {
            this.ba = new BA(ba, this, htSubs, "uk.co.lanvevan.zero.clscardcontainer");
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
        }
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            getClass().getMethod("_class_globals", clscardcontainer.class).invoke(this, new Object[]{null});
        } else {
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

    /**
     * Rejects a card already present by `IndexOf`, so only the same object counts as a duplicate.
     * Returns true only when the card was appended.
     */
    public boolean _addcard(clscard _card) throws Exception {
        boolean added;
        if (_cards.IndexOf(_card) == -1) {
            _cards.Add(_card);
            added = true;
        } else {
            added = false;
        }
        return added;
    }

    /**
     * Same duplicate rule as `_addcard`, but a new card goes in at index 0.
     */
    public boolean _addcardtotop(clscard _card) throws Exception {
        int index = _cards.IndexOf(_card);
        boolean added = false;
        if (index == -1) {
            _cards.InsertAt(0, _card);
            added = true;
        }
        return added;
    }

    /**
     * The query runs against the starter's rules database, one row per card name.
     * `_getdeckquantity` gives how many copies of that name the deck holds.
     */
    public String _loadcards(String _deck, clscardcontainer _gunits) throws Exception {
        BA activityBA = getActivityBA();
        int i = 0;
        String query = common._builddeckquery(activityBA, _deck, false);
        SQL.CursorWrapper cursor = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(),
                starter._cards_rules_sql.ExecQuery(query));
        int last = cursor.getRowCount() - 1;
        for (; i <= last; i++) {
            cursor.setPosition(i);
            // For a row with quantity 3, the inner loop builds three separate card objects from
            // the same cursor row. A quantity of 0 adds nothing.
            int copies = common._getdeckquantity(getActivityBA(), cursor.GetString("cardname"), _deck);
            for (int copy = 1; copy <= copies; copy++) {
                clscard card = new clscard();
                card._initialize(ba, cursor);
                // G Units go to the separate container when one is supplied
                if (card._cardtype.equals("G Unit")
                        && _gunits.IsInitialized()) {
                    // Bypasses `_addcard`, so no duplicate check applies here or on the line
                    // below.
                    _gunits._cards.Add(card);
                } else {
                    _cards.Add(card);
                }
            }
        }
        // Closed only after all rows are read, since each card initializes from the live cursor
        // position.
        cursor.Close();
        return "";
    }

    public String _class_globals() throws Exception {
        _cards = new List();
        return "";
    }

    public int _getcount() throws Exception {
        return _cards.getSize();
    }

    /**
     * Counts cards whose name equals `_name` exactly, with case and spaces significant.
     */
    public int _countbycardname(String _name) throws Exception {
        BA.IterableList list = _cards;
        int size = list.getSize();
        int count = 0;
        for (int index = 0; index < size; index++) {
            if (((clscard) list.Get(index))._cardname.equals(_name)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Grade is held as text, so the number is turned into a string first: 2 becomes "2" and
     * matches cards whose grade is "2".
     */
    public int _countbygrade(int _grade) throws Exception {
        BA.IterableList list = _cards;
        int size = list.getSize();
        int count = 0;
        for (int index = 0; index < size; index++) {
            if (((clscard) list.Get(index))._grade.equals(BA.NumberToString(_grade))) {
                count++;
            }
        }
        return count;
    }

    public int _countbytrigger(String _trigger) throws Exception {
        BA.IterableList list = _cards;
        int size = list.getSize();
        int count = 0;
        for (int index = 0; index < size; index++) {
            if (((clscard) list.Get(index))._trigger.equals(_trigger)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Any trigger value other than "-" counts, so "-" marks a card with no trigger.
     */
    public int _counttriggers() throws Exception {
        BA.IterableList list = _cards;
        int size = list.getSize();
        int count = 0;
        for (int index = 0; index < size; index++) {
            if (!((clscard) list.Get(index))._trigger.equals("-")) {
                count++;
            }
        }
        return count;
    }

    public boolean _hascards() throws Exception {
        return _getcount() > 0;
    }

    /**
     * `innerInitialize` must come first, because `class_globals` is what creates the List that is
     * initialized next.
     */
    public String _initialize(BA ba) throws Exception {
        innerInitialize(ba);
        _cards.Initialize();
        return "";
    }

    public boolean _removecard(clscard _card) throws Exception {
        int index = _cards.IndexOf(_card);
        boolean removed;
        // `IndexOf` gives -1 when absent, and only the first matching entry is removed.
        if (index > -1) {
            _cards.RemoveAt(index);
            removed = true;
        } else {
            removed = false;
        }
        return removed;
    }

    /**
     * Replaces the `_cards` reference with whatever `_shufflelist` returns.
     */
    public String _reordercards() throws Exception {
        _cards = common._shufflelist(getActivityBA(),
                _cards);
        return "";
    }

    @Override
    public Object callSub(String s, Object o, Object[] os) throws Exception {
        // Records the sender and answers `SubNotFound` for every sub name.
        BA.senderHolder.set(o);
        return BA.SubDelegator.SubNotFound;
    }
}
