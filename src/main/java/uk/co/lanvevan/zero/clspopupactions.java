/*
 * Shows an action menu for one card, with entries chosen by the tab it was opened from ("card",
 * "fav" or "deck"). The chosen action is applied through common, main is asked to refresh if it is
 * not paused, and a toast reports the change. _initialize must run first: innerInitialize creates
 * the ba that _showcardpopup hands to the resumable sub. _showcardpopup builds
 * ResumableSub_ShowCardPopup and runs its state machine until the first dialog wait. Each dialog
 * result re-enters resume at states 180–185, which store the value and jump back to the branch
 * that was waiting. When the machine finishes, the removal flag is written into the caller's
 * by-ref boolean.
 */
package uk.co.lanvevan.zero;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class clspopupactions extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so it is shared by every instance; it is filled by reflection on the first
     * instance's initialize and reused by later instances.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // The BA is built once per instance, but class globals below run on every initialize call,
        // so a repeated initialize recreates _button.
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "uk.co.lanvevan.zero.clspopupactions");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        // In shell mode _class_globals is called through reflection; otherwise it runs as the
        // class_globals event through ba.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", clspopupactions.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.objects.ButtonWrapper _button = null;
public b4a.example.dateutils _dateutils = null;
public uk.co.lanvevan.zero.main _main = null;
public uk.co.lanvevan.zero.dbutils _dbutils = null;
public uk.co.lanvevan.zero.statemanager _statemanager = null;
public uk.co.lanvevan.zero.common _common = null;
public uk.co.lanvevan.zero.acthelpscreen _acthelpscreen = null;
public uk.co.lanvevan.zero.actbackup _actbackup = null;
public uk.co.lanvevan.zero.actsearch _actsearch = null;
public uk.co.lanvevan.zero.actcardview _actcardview = null;
public uk.co.lanvevan.zero.actfiltermenu _actfiltermenu = null;
public uk.co.lanvevan.zero.acttestdeck _acttestdeck = null;
public uk.co.lanvevan.zero.starter _starter = null;
public uk.co.lanvevan.zero.httputils2service _httputils2service = null;
public uk.co.lanvevan.zero.xuiviewsutils _xuiviewsutils = null;
public String  _class_globals() throws Exception{
_button = new anywheresoftware.b4a.objects.ButtonWrapper();
return "";
}
/**
 * Empty targets whose names match the events passed to WaitFor; the dialog value reaches the
 * resumable sub as result[0] in resume instead.
 */
public void  _dialog_result(int _result) throws Exception{
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
public void  _inputlist_result(int _p) throws Exception{
}
@Override
public Object callSub(String method, Object sender, Object[] args) throws Exception{
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
/**
 * The first resume runs synchronously up to the first dialog, or to the end if the tab id matches
 * nothing; the returned wrapper lets callers wait for completion and then read _removedcard.
 */
public anywheresoftware.b4a.keywords.Common.ResumableSubWrapper  _showcardpopup(String _cardname,String _tabid,uk.co.lanvevan.zero.common._byrefboolean _removedcard) throws Exception{
ResumableSub_ShowCardPopup rsub = new ResumableSub_ShowCardPopup(this,_cardname,_tabid,_removedcard);
rsub.resume(ba, null);
return (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), rsub);
}
/**
 * Holds the sub's locals as fields so they survive between resume calls; state selects where
 * execution continues.
 */
public static class ResumableSub_ShowCardPopup extends BA.ResumableSub {
public ResumableSub_ShowCardPopup(uk.co.lanvevan.zero.clspopupactions parent,String _cardname,String _tabid,uk.co.lanvevan.zero.common._byrefboolean _removedcard) {
this.parent = parent;
this._cardname = _cardname;
this._tabid = _tabid;
this._removedcard = _removedcard;
}
uk.co.lanvevan.zero.clspopupactions parent;
String _cardname;
String _tabid;
uk.co.lanvevan.zero.common._byrefboolean _removedcard;
/**
 * Indexes of informational menu entries ("Can not add…", "Already In…"); picking one of them does
 * nothing.
 */
anywheresoftware.b4a.objects.collections.List _ignore = null;
/**
 * Index of the CANCEL entry, which depends on how many entries were added before it.
 */
int _poscancel = 0;
int _posremove = 0;
int _posqty = 0;
/**
 * Set only by the two remove branches and copied into _removedcard at state 179.
 */
boolean _cardremoved = false;
/**
 * Stays empty when nothing changed, which suppresses the toast.
 */
String _toastmsg = "";
anywheresoftware.b4a.objects.collections.List _items = null;
int _qty = 0;
String _msg = "";
int _p = 0;
Object _sf = null;
anywheresoftware.b4a.agraham.dialogs.InputDialog.NumberDialog _qtydialog = null;
int _count = 0;
int _oldcount = 0;
int _result = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // Each case sets the next state and breaks back into this loop; the method only returns to
    // wait for a dialog or when the sub has finished.
    while (true) {
        switch (state) {
            case -1:
parent.__c.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = 1;
_ignore = new anywheresoftware.b4a.objects.collections.List();
_poscancel = 0;
_posremove = 0;
_posqty = 0;
_cardremoved = parent.__c.False;
_toastmsg = "";
_ignore.Initialize();
_items = new anywheresoftware.b4a.objects.collections.List();
_items.Initialize();
if (true) break;

// state is set to 176 before the switch, so an unmatched tab id shows no menu and ends with
// _removedcard set to false.
case 1:
// choose the menu by the tab the card was opened from
this.state = 176;
switch (BA.switchObjectToInt(_tabid,"card","fav","deck")) {
case 0: {
this.state = 3;
;
 break; }
case 1: {
this.state = 75;
;
 break; }
case 2: {
this.state = 127;
;
 break; }
}
if (true) break;

case 3:
this.state = 4;
if (true) break;

case 4:
this.state = 11;
// Card tab: the list entry always takes index 0, whichever of the three texts it gets.
if ((parent._starter._currentfavname).equals("")) { 
this.state = 6;
}else if(parent._common._iscardinfav /*boolean*/ (ba,_cardname,parent._starter._currentfavname)) { 
this.state = 8;
}else {
this.state = 10;
}if (true) break;

case 6:
this.state = 11;
_items.Add("Can not add to List - No List is loaded");
_ignore.Add(0);
 if (true) break;

case 8:
this.state = 11;
_items.Add("Already In List '"+parent._starter._currentfavname+"'");
_ignore.Add(0);
 if (true) break;

case 10:
this.state = 11;
_items.Add("Add To List '"+parent._starter._currentfavname+"'");
 if (true) break;

case 11:
this.state = 18;
// The deck entries follow the list entry, starting at index 1.
if ((parent._starter._currentdeckname).equals("")) { 
this.state = 13;
}else if(parent._common._iscardindeck /*boolean*/ (ba,_cardname,parent._starter._currentdeckname)) { 
this.state = 15;
}else {
this.state = 17;
}if (true) break;

case 13:
this.state = 18;
_items.Add("Can not add to Deck - No Deck is loaded");
_ignore.Add(1);
// One deck line sits at index 1, so the next free slot is 2. If the quantity entry is added, it
// takes 2 and CANCEL moves to 3.
_poscancel = 2;
 if (true) break;

case 15:
this.state = 18;
_items.Add("Already In Deck '"+parent._starter._currentdeckname+"'");
_ignore.Add(1);
_poscancel = 2;
 if (true) break;

case 17:
this.state = 18;
_items.Add("Add 1 To Deck '"+parent._starter._currentdeckname+"'");
_items.Add("Add 2 To Deck '"+parent._starter._currentdeckname+"'");
_items.Add("Add 3 To Deck '"+parent._starter._currentdeckname+"'");
_items.Add("Add 4 To Deck '"+parent._starter._currentdeckname+"'");
// Add 1–4 take indexes 1–4, so CANCEL would sit at 5, or at 6 when the quantity entry is added.
_poscancel = 5;
 if (true) break;

case 18:
this.state = 19;
_qty = 0;
_msg = "";
// Read here because it sets the quantity entry's text and, later, the starting value of the
// quantity dialog.
_qty = parent._common._getcollectionquantity /*int*/ (ba,_cardname);
 if (true) break;

case 19:
this.state = 24;
if (_qty==0) { 
this.state = 21;
}else {
this.state = 23;
}if (true) break;

case 21:
this.state = 24;
_msg = "Set Collection Quantity";
 if (true) break;

case 23:
this.state = 24;
_msg = "Change Collection Quantity";
 if (true) break;

case 24:
// the collection quantity entry is only offered when this returns true
this.state = 27;
if (parent._common._ispro /*boolean*/ (ba)) { 
this.state = 26;
}if (true) break;

case 26:
this.state = 27;
_items.Add(_msg);
// The quantity entry took CANCEL's slot, so CANCEL moves down one; e.g. 5 becomes 6.
_poscancel = (int) (_poscancel+1);
 if (true) break;

case 27:
this.state = 28;
_items.Add("CANCEL");
_p = 0;
// _poscancel is the checked index, so the CANCEL entry starts selected; the final True lets the
// list be dismissed.
_sf = parent.__c.InputListAsync(_items,BA.ObjectToCharSequence(_cardname),_poscancel,ba,parent.__c.True);
parent.__c.WaitFor("inputlist_result", ba, this, _sf);
// Resume point 180 copies the chosen index into _p and continues at state 28.
this.state = 180;
return;

case 28:
this.state = 73;
// The order of checks matters: dismissing the list and picking the CANCEL entry both do nothing,
// index 0 is the list action, and every other index is checked in state 47.
switch (BA.switchObjectToInt(_p,parent.__c.DialogResponse.CANCEL,_poscancel,0)) {
case 0: {
this.state = 30;
;
 break; }
case 1: {
this.state = 32;
;
 break; }
case 2: {
this.state = 34;
;
 break; }
default: {
this.state = 46;
;
 break; }
}
if (true) break;

case 30:
this.state = 73;
if (true) break;

case 32:
this.state = 73;
if (true) break;

case 34:
this.state = 35;
if (true) break;

case 35:
this.state = 44;
// Index 0 is ignored when no list is loaded or the card is already in it.
if (_ignore.IndexOf(0)==-1) { 
this.state = 37;
}if (true) break;

case 37:
this.state = 38;
parent._common._addcardtocurrentfav /*void*/ (ba,_cardname);
if (true) break;

case 38:
this.state = 43;
// The change is saved either way; main is only told to refresh while it is not paused.
if (parent.__c.IsPaused(ba,parent._main.getObject())==parent.__c.False) { 
this.state = 40;
}if (true) break;

case 40:
this.state = 43;
parent.__c.CallSubNew2(ba,parent._main.getObject(),"UpdateFav",parent.__c.True);
 if (true) break;

case 43:
this.state = 44;
_toastmsg = _cardname+" - Added to List '"+parent._starter._currentfavname+"'";
 if (true) break;

case 44:
this.state = 73;
 if (true) break;

case 46:
this.state = 47;
if (true) break;

case 47:
// the entry just above CANCEL is the collection quantity, the others add to the deck
this.state = 72;
if (parent._common._ispro /*boolean*/ (ba) && _p==_poscancel-1) { 
this.state = 49;
}else if(_ignore.IndexOf(_p)==-1) { 
this.state = 65;
}if (true) break;

case 49:
this.state = 50;
_qtydialog = new anywheresoftware.b4a.agraham.dialogs.InputDialog.NumberDialog();
// Two digits without a sign limit the entry to 0–99.
_qtydialog.setDigits(2);
_qtydialog.setShowSign(parent.__c.False);
_count = 0;
_oldcount = 0;
// Reuses the collection quantity read in state 18, so the dialog opens with the current value.
_oldcount = _qty;
_qtydialog.setNumber(_oldcount);
_sf = _qtydialog.ShowAsync("Collection Quantity -"+_cardname,"OK","Cancel","",ba,(android.graphics.Bitmap)(parent.__c.Null),parent.__c.True);
parent.__c.WaitFor("dialog_result", ba, this, _sf);
this.state = 181;
return;

case 50:
this.state = 63;
// Anything other than OK leaves the quantity untouched and shows no toast.
if (_result==parent.__c.DialogResponse.POSITIVE) { 
this.state = 52;
}if (true) break;

case 52:
this.state = 53;
_count = _qtydialog.getNumber();
if (true) break;

case 53:
this.state = 62;
// An unchanged number skips the write, the refresh and the toast.
if (_count!=_oldcount) { 
this.state = 55;
}if (true) break;

case 55:
this.state = 56;
parent._common._setcardquantity /*void*/ (ba,_cardname,_count);
if (true) break;

case 56:
this.state = 61;
if (parent.__c.IsPaused(ba,parent._main.getObject())==parent.__c.False) { 
this.state = 58;
}if (true) break;

case 58:
this.state = 61;
parent.__c.CallSubNew(ba,parent._main.getObject(),"RefreshCardULV");
 if (true) break;

case 61:
this.state = 62;
_toastmsg = _cardname+" - Collection Quantity Changed to "+BA.NumberToString(_count);
 if (true) break;

case 62:
this.state = 63;
 if (true) break;

case 63:
this.state = 72;
 if (true) break;

case 65:
this.state = 66;
// In the card tab the add entries start at index 1, so index p adds exactly p copies; e.g. "Add 3"
// at index 3 passes 3.
parent._common._addcardtocurrentdeck /*void*/ (ba,_cardname,_p);
if (true) break;

case 66:
this.state = 71;
if (parent.__c.IsPaused(ba,parent._main.getObject())==parent.__c.False) { 
this.state = 68;
}if (true) break;

case 68:
this.state = 71;
parent.__c.CallSubNew2(ba,parent._main.getObject(),"UpdateDeck",parent.__c.True);
 if (true) break;

case 71:
this.state = 72;
// The count shown is p, matching the number of copies passed to the add call above.
_toastmsg = _cardname+" - "+BA.NumberToString(_p)+" Added to Deck '"+parent._starter._currentdeckname+"'";
 if (true) break;

case 72:
this.state = 73;
 if (true) break;

case 73:
this.state = 176;
 if (true) break;

case 75:
this.state = 76;
if (true) break;

case 76:
this.state = 83;
// Fav tab: the deck entries come first, starting at index 0.
if ((parent._starter._currentdeckname).equals("")) { 
this.state = 78;
}else if(parent._common._iscardindeck /*boolean*/ (ba,_cardname,parent._starter._currentdeckname)) { 
this.state = 80;
}else {
this.state = 82;
}if (true) break;

case 78:
this.state = 83;
_items.Add("Can not add to Deck - No Deck is loaded");
_ignore.Add(0);
// One informational entry at 0 puts remove at 1, quantity at 2 and CANCEL at 3.
_poscancel = 3;
 if (true) break;

case 80:
this.state = 83;
_items.Add("Already In Deck '"+parent._starter._currentdeckname+"'");
_ignore.Add(0);
_poscancel = 3;
 if (true) break;

case 82:
this.state = 83;
_items.Add("Add 1 To Deck '"+parent._starter._currentdeckname+"'");
_items.Add("Add 2 To Deck '"+parent._starter._currentdeckname+"'");
_items.Add("Add 3 To Deck '"+parent._starter._currentdeckname+"'");
_items.Add("Add 4 To Deck '"+parent._starter._currentdeckname+"'");
// Add 1–4 at 0–3 put remove at 4, quantity at 5 and CANCEL at 6.
_poscancel = 6;
 if (true) break;

case 83:
// remove and quantity entries sit just above CANCEL
this.state = 84;
_posremove = (int) (_poscancel-2);
_posqty = (int) (_poscancel-1);
_items.Add("Remove from List '"+parent._starter._currentfavname+"'");
_items.Add("Change Card Quantity");
_items.Add("CANCEL");
_p = 0;
// As in the card tab, CANCEL starts selected; resume point 182 brings the choice back to state 84.
_sf = parent.__c.InputListAsync(_items,BA.ObjectToCharSequence(_cardname),_poscancel,ba,parent.__c.True);
parent.__c.WaitFor("inputlist_result", ba, this, _sf);
this.state = 182;
return;

case 84:
this.state = 125;
// Remove and quantity are matched before the default case, so only deck entries reach the default
// branch.
switch (BA.switchObjectToInt(_p,parent.__c.DialogResponse.CANCEL,_poscancel,_posremove,_posqty)) {
case 0: {
this.state = 86;
;
 break; }
case 1: {
this.state = 88;
;
 break; }
case 2: {
this.state = 90;
;
 break; }
case 3: {
this.state = 98;
;
 break; }
default: {
this.state = 114;
;
 break; }
}
if (true) break;

case 86:
this.state = 125;
if (true) break;

case 88:
this.state = 125;
 if (true) break;

case 90:
this.state = 91;
parent._common._removecardfromcurrentfav /*void*/ (ba,_cardname);
// Tells the caller that the card left the list shown in this tab.
_cardremoved = parent.__c.True;
if (true) break;

case 91:
this.state = 96;
if (parent.__c.IsPaused(ba,parent._main.getObject())==parent.__c.False) { 
this.state = 93;
}if (true) break;

case 93:
this.state = 96;
parent.__c.CallSubNew2(ba,parent._main.getObject(),"UpdateFav",parent.__c.True);
 if (true) break;

case 96:
this.state = 125;
_toastmsg = _cardname+" - Removed from List '"+parent._starter._currentfavname+"'";
 if (true) break;

case 98:
this.state = 99;
_qtydialog = new anywheresoftware.b4a.agraham.dialogs.InputDialog.NumberDialog();
_qtydialog.setDigits(2);
_qtydialog.setShowSign(parent.__c.False);
_count = 0;
_oldcount = 0;
// The quantity here is the card's count within the current list, not its collection quantity.
_oldcount = parent._common._getcurrentfavquantity /*int*/ (ba,_cardname);
_qtydialog.setNumber(_oldcount);
_sf = _qtydialog.ShowAsync("Quantity -"+_cardname,"OK","Cancel","",ba,(android.graphics.Bitmap)(parent.__c.Null),parent.__c.True);
parent.__c.WaitFor("dialog_result", ba, this, _sf);
this.state = 183;
return;

case 99:
this.state = 112;
if (_result==parent.__c.DialogResponse.POSITIVE) { 
this.state = 101;
}if (true) break;

case 101:
this.state = 102;
_count = _qtydialog.getNumber();
if (true) break;

case 102:
this.state = 111;
if (_count!=_oldcount) { 
this.state = 104;
}if (true) break;

case 104:
this.state = 105;
// Saved before the refresh so main reads the new count.
parent._common._setcurrentfavquantity /*void*/ (ba,_cardname,_count);
if (true) break;

case 105:
this.state = 110;
if (parent.__c.IsPaused(ba,parent._main.getObject())==parent.__c.False) { 
this.state = 107;
}if (true) break;

case 107:
this.state = 110;
parent.__c.CallSubNew(ba,parent._main.getObject(),"RefreshFavULV");
 if (true) break;

case 110:
this.state = 111;
_toastmsg = _cardname+" - Count Changed to "+BA.NumberToString(_count)+" in List '"+parent._starter._currentfavname+"'";
 if (true) break;

case 111:
this.state = 112;
 if (true) break;

case 112:
this.state = 125;
 if (true) break;

case 114:
this.state = 115;
if (true) break;

case 115:
this.state = 124;
// An informational deck entry at index 0 leaves this branch without adding or showing a toast.
if (_ignore.IndexOf(_p)==-1) { 
this.state = 117;
}if (true) break;

case 117:
// list index is zero based, so index p adds p+1 copies
this.state = 118;
parent._common._addcardtocurrentdeck /*void*/ (ba,_cardname,(int) (_p+1));
if (true) break;

case 118:
this.state = 123;
if (parent.__c.IsPaused(ba,parent._main.getObject())==parent.__c.False) { 
this.state = 120;
}if (true) break;

case 120:
this.state = 123;
parent.__c.CallSubNew2(ba,parent._main.getObject(),"UpdateDeck",parent.__c.True);
 if (true) break;

case 123:
this.state = 124;
// Uses p+1 to match the number of copies passed to the add call above.
_toastmsg = _cardname+" - "+BA.NumberToString((_p+1))+" Added to Deck '"+parent._starter._currentdeckname+"'";
 if (true) break;

case 124:
this.state = 125;
 if (true) break;

case 125:
this.state = 176;
 if (true) break;

case 127:
this.state = 128;
if (true) break;

case 128:
this.state = 135;
// Deck tab: the list entry takes index 0, so remove, quantity and CANCEL sit at fixed indexes 1, 2
// and 3.
if ((parent._starter._currentfavname).equals("")) { 
this.state = 130;
}else if(parent._common._iscardinfav /*boolean*/ (ba,_cardname,parent._starter._currentfavname)) { 
this.state = 132;
}else {
this.state = 134;
}if (true) break;

case 130:
this.state = 135;
_items.Add("Can not add to List - No List is loaded");
_ignore.Add(0);
 if (true) break;

case 132:
this.state = 135;
_items.Add("Already In List '"+parent._starter._currentfavname+"'");
_ignore.Add(0);
 if (true) break;

case 134:
this.state = 135;
_items.Add("Add To List '"+parent._starter._currentfavname+"'");
 if (true) break;

case 135:
this.state = 136;
_items.Add("Remove from Deck '"+parent._starter._currentdeckname+"'");
_items.Add("Change Card Quantity");
_items.Add("CANCEL");
_p = 0;
// CANCEL is always at index 3 here, so the literal replaces _poscancel.
_sf = parent.__c.InputListAsync(_items,BA.ObjectToCharSequence(_cardname),3,ba,parent.__c.True);
parent.__c.WaitFor("inputlist_result", ba, this, _sf);
this.state = 184;
return;

case 136:
this.state = 175;
// Index 3 has no case, so picking CANCEL leaves state at 175 and ends like a dismissal.
switch (BA.switchObjectToInt(_p,parent.__c.DialogResponse.CANCEL,0,1,2)) {
case 0: {
this.state = 138;
;
 break; }
case 1: {
this.state = 140;
;
 break; }
case 2: {
this.state = 152;
;
 break; }
case 3: {
this.state = 160;
;
 break; }
}
if (true) break;

case 138:
this.state = 175;
if (true) break;

case 140:
this.state = 141;
if (true) break;

case 141:
this.state = 150;
// The list entry does nothing when it was marked informational.
if (_ignore.IndexOf(0)==-1) { 
this.state = 143;
}if (true) break;

case 143:
this.state = 144;
parent._common._addcardtocurrentfav /*void*/ (ba,_cardname);
if (true) break;

case 144:
this.state = 149;
if (parent.__c.IsPaused(ba,parent._main.getObject())==parent.__c.False) { 
this.state = 146;
}if (true) break;

case 146:
this.state = 149;
parent.__c.CallSubNew2(ba,parent._main.getObject(),"UpdateFav",parent.__c.True);
 if (true) break;

case 149:
this.state = 150;
_toastmsg = _cardname+" added to List '"+parent._starter._currentfavname+"'";
 if (true) break;

case 150:
this.state = 175;
 if (true) break;

case 152:
this.state = 153;
parent._common._removecardfromcurrentdeck /*void*/ (ba,_cardname);
// Reported to the caller so it can react to the card leaving the deck.
_cardremoved = parent.__c.True;
if (true) break;

case 153:
this.state = 158;
if (parent.__c.IsPaused(ba,parent._main.getObject())==parent.__c.False) { 
this.state = 155;
}if (true) break;

case 155:
this.state = 158;
parent.__c.CallSubNew2(ba,parent._main.getObject(),"UpdateDeck",parent.__c.True);
 if (true) break;

case 158:
this.state = 175;
_toastmsg = _cardname+" - Removed from Deck '"+parent._starter._currentdeckname+"'";
 if (true) break;

case 160:
this.state = 161;
_qtydialog = new anywheresoftware.b4a.agraham.dialogs.InputDialog.NumberDialog();
_qtydialog.setDigits(2);
_qtydialog.setShowSign(parent.__c.False);
_count = 0;
_oldcount = 0;
// Starts the dialog from the card's count in the current deck.
_oldcount = parent._common._getcurrentdeckquantity /*int*/ (ba,_cardname);
_qtydialog.setNumber(_oldcount);
_sf = _qtydialog.ShowAsync("Quantity -"+_cardname,"OK","Cancel","",ba,(android.graphics.Bitmap)(parent.__c.Null),parent.__c.True);
parent.__c.WaitFor("dialog_result", ba, this, _sf);
this.state = 185;
return;

case 161:
this.state = 174;
// Only OK applies; the new value must also differ from the old one, as checked next.
if (_result==parent.__c.DialogResponse.POSITIVE) { 
this.state = 163;
}if (true) break;

case 163:
this.state = 164;
_count = _qtydialog.getNumber();
if (true) break;

case 164:
this.state = 173;
if (_count!=_oldcount) { 
this.state = 166;
}if (true) break;

case 166:
this.state = 167;
parent._common._setcurrentdeckquantity /*void*/ (ba,_cardname,_count);
if (true) break;

case 167:
this.state = 172;
if (parent.__c.IsPaused(ba,parent._main.getObject())==parent.__c.False) { 
this.state = 169;
}if (true) break;

case 169:
this.state = 172;
// Refresh is requested only while main is not paused; the new count is already stored.
parent.__c.CallSubNew(ba,parent._main.getObject(),"RefreshDeckULV");
 if (true) break;

case 172:
this.state = 173;
_toastmsg = _cardname+" - Count Changed to "+BA.NumberToString(_count)+" in Deck '"+parent._starter._currentdeckname+"'";
 if (true) break;

case 173:
this.state = 174;
 if (true) break;

case 174:
this.state = 175;
 if (true) break;

case 175:
this.state = 176;
 if (true) break;

case 176:
this.state = 179;
// Every branch passes through here, but only the ones that changed data have set a message.
if (!_toastmsg.equals("")) { 
this.state = 178;
}if (true) break;

case 178:
this.state = 179;
parent.__c.ToastMessageShow(BA.ObjectToCharSequence(_toastmsg),parent.__c.False);
 if (true) break;

case 179:
this.state = -1;
// Written just before returning, so a caller waiting on the wrapper sees the final value.
_removedcard.val = _cardremoved;
parent.__c.ReturnFromResumableSub(this,parent.__c.Null);
return;

// resume points after the awaited dialogs
case 180:
this.state = 28;
// result[0] is the index returned by the list, boxed as Integer, which state 28 switches on.
_p = ((Integer) result[0]);
if (true) break;

case 181:
this.state = 50;
// result[0] is the number dialog's response code, compared with POSITIVE in state 50.
_result = ((Integer) result[0]);
if (true) break;

case 182:
this.state = 84;
// Fav tab choice, dispatched in state 84.
_p = ((Integer) result[0]);
if (true) break;

case 183:
this.state = 99;
// Fav quantity dialog response, checked in state 99.
_result = ((Integer) result[0]);
if (true) break;

case 184:
this.state = 136;
// Deck tab choice, dispatched in state 136.
_p = ((Integer) result[0]);
if (true) break;

case 185:
this.state = 161;
// Deck quantity dialog response, checked in state 161.
_result = ((Integer) result[0]);
if (true) break;

}
}
}
}
}
