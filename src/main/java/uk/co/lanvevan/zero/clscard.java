/*
 * Holds the text values of one card row and an image file name built from its card number.
 * innerInitialize attaches the object to the runtime and resets every field through class_globals.
 * Only after that does _initialize copy the cursor's columns, so the reset cannot wipe the values
 * it has read. The cursor must already be on the wanted row, because only its current row is read.
 */
package uk.co.lanvevan.zero;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.sql.SQL;

import b4a.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * One card on the test board: the values of its cards row that the board shows.
 */
public class clscard extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * Static, so every instance shares it: the first instance loads the sub table and later
     * instances reuse it.
     */
    private static HashMap<String, Method> htSubs;
    public Common __c = null;
    public String _cardname = "";
    public String _grade = "";
    public String _trigger = "";
    public String _cardtype = "";
    public String _power = "";
    public String _shield = "";
    public String _text = "";
    public String _imagename = "";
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

    private void innerInitialize(BA ba) throws Exception {
        // The runtime object is built once per instance, so a second _initialize call on the same
        // card reuses it.
        if (this.ba == null) {
            this.ba = new BA(ba, this, htSubs, "uk.co.lanvevan.zero.clscard");
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
        }
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            getClass().getMethod("_class_globals", clscard.class).invoke(this, new Object[]{null});
        } else {
            // Raising class_globals runs _class_globals, which sets every card field back to an
            // empty string.
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

    /**
     * Leaves all eight fields as empty strings rather than null, so a card that never reads a row
     * shows blanks.
     */
    public String _class_globals() throws Exception {
        _cardname = "";
        _grade = "";
        _trigger = "";
        _cardtype = "";
        _power = "";
        _shield = "";
        _text = "";
        _imagename = "";
        return "";
    }

    /**
     * Reads the cursor's current row. The image is named as the list names its thumbnails.
     */
    public String _initialize(BA ba, SQL.CursorWrapper _cursor) throws Exception {
        // Has to come before the reads, because it raises class_globals, and that would otherwise
        // blank the fields just read.
        innerInitialize(ba);
        _cardname = _cursor.GetString("cardname");
        _grade = _cursor.GetString("grade");
        _trigger = _cursor.GetString("trigger");
        // The unittype column is stored in _cardtype; every other field takes the column of its
        // own name.
        _cardtype = _cursor.GetString("unittype");
        _power = _cursor.GetString("power");
        _shield = _cursor.GetString("shield");
        _text = _cursor.GetString("text");
        // The card number goes through common._cleancardname, whose flag output is thrown away in
        // a fresh _byrefboolean, and then through common._stringorempty, and ".jpg" is appended to
        // the result.
        _imagename = common._stringorempty(ba, common._cleancardname(ba, _cursor.GetString("cardnumber"),
                new common._byrefboolean())) + ".jpg";
        return "";
    }

    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        // Stores the sender for the runtime and then reports every sub as not found, so no sub of
        // this class is reached through this dispatch.
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
