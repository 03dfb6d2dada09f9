/*
 * Shows a stack of cards on an Android panel, either as a single top card (pile style) or as a
 * paged horizontal row of child pile panels (horizontal style), with the cards held in a card
 * container. Adding, taking and redrawing are passed on to a parent panel when one is set, so a
 * child pile and the row that created it stay in step. A drag runs through HandleDrag, which takes
 * the card out and marks the panel hidden on its first call and then highlights drop targets, and
 * then EndDrag, which offers the card to each drop target and puts it back if none accepts.
 * Initialize must run before any other method, since it builds the views, lists, container and
 * paging sizes. A long press opens a choice dialog whose options depend on the panel's log tag.
 */
package uk.co.lanvevan.zero;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class clscardpanel extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so every instance shares the sub table; it is loaded by the first instance to
     * initialize and reused afterwards.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // Guards against rebuilding the BA context when Initialize is called again on the same
        // object.
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "uk.co.lanvevan.zero.clscardpanel");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        // In shell mode the globals sub is invoked through reflection; otherwise it is raised as
        // an event, which in both cases resets all fields to their defaults.
        if (BA.isShellModeRuntimeCheck(ba))
			   this.getClass().getMethod("_class_globals", uk.co.lanvevan.zero.clscardpanel.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.objects.PanelWrapper _panel = null;
public uk.co.lanvevan.zero.clscardcontainer _cardcontainer = null;
public anywheresoftware.b4a.objects.ImageViewWrapper _imageview = null;
public uk.co.lanvevan.zero.clsdragcardview _dragcard = null;
public uk.co.lanvevan.zero.clsdragcardview _dragcardback = null;
public boolean _facedown = false;
public String _logtag = "";
public boolean _userearadd = false;
public uk.co.lanvevan.zero.clsgdcardview _guidecard = null;
public anywheresoftware.b4a.objects.drawable.CanvasWrapper _canvas = null;
public anywheresoftware.b4a.objects.collections.List _droptargets = null;
public int _basecolor = 0;
public int _highlightcolor = 0;
public boolean _ishidden = false;
public anywheresoftware.b4a.objects.drawable.ColorDrawable _selectedbackground = null;
public anywheresoftware.b4a.objects.drawable.ColorDrawable _normalbackground = null;
public boolean _isselected = false;
public int _cardstyle = 0;
public uk.co.lanvevan.zero.clscardpanel _parentcardpanel = null;
public anywheresoftware.b4a.objects.PanelWrapper _hostpanel = null;
public int _startindex = 0;
public int _pagesize = 0;
public int _cardwidth = 0;
public int _cardheight = 0;
public int _cardgap = 0;
public anywheresoftware.b4a.objects.ButtonWrapper _btnup = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btndown = null;
public int _buttonwidth = 0;
public anywheresoftware.b4a.objects.collections.List _cardpanellist = null;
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
/**
 * UseRearAdd picks the container call: AddCard on the container when set, AddCardToTop otherwise.
 * Either way the card is then handed to the parent's AddCard, which applies the parent's own flag
 * and forwards further up the chain.
 */
public String  _addcard(uk.co.lanvevan.zero.clscard _acard) throws Exception{
if (_userearadd) { 
_addcardtoall(_acard);
 }else {
_addcardtoself(_acard);
 };
return "";
}
public String  _addcardtoall(uk.co.lanvevan.zero.clscard _acard) throws Exception{
_cardcontainer._addcard(_acard);
if (__c.Not(_parentcardpanel== null)) { 
_parentcardpanel._addcard(_acard);
 };
return "";
}
public String  _addcardtoself(uk.co.lanvevan.zero.clscard _acard) throws Exception{
_cardcontainer._addcardtotop(_acard);
if (__c.Not(_parentcardpanel== null)) { 
_parentcardpanel._addcard(_acard);
 };
return "";
}
public String  _addchild(uk.co.lanvevan.zero.clscardpanel _cardpanel) throws Exception{
// Duplicates are ignored, so calling AddChildren repeatedly with the same list leaves a single
// entry per panel.
if (_droptargets.IndexOf(_cardpanel)==-1) { 
_droptargets.Add(_cardpanel);
 };
return "";
}
/**
 * Adds each panel in order through AddChild; an empty list adds nothing.
 */
public String  _addchildren(anywheresoftware.b4a.objects.collections.List _childpanels) throws Exception{
int _i = 0;
{
final int step2 = 1;
final int limit2 = (int) (_childpanels.getSize()-1);
for (_i = 0 ; (step2 > 0 && _i <= limit2) || (step2 < 0 && _i >= limit2); _i = ((int)(0 + _i + step2))  ) {
_addchild((uk.co.lanvevan.zero.clscardpanel)(_childpanels.Get(_i)));
 }
};
return "";
}
public int  _fitlabeltext(anywheresoftware.b4a.objects.LabelWrapper _labelview,String _labeltext) throws Exception{
// Passes this panel's small canvas and an uninitialized map wrapper, with the flag argument set to
// False.
return common._fittexttolabel(ba,_canvas,_labelview,_labeltext,__c.False,(anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(__c.Null))));
}
/**
 * StartIndex is 1-based. Example with 10 cards and a page size of 4: start 5 becomes 9, but start
 * 9 would become 13, which is above 10, so it stays at 9.
 */
public String  _btndown_click() throws Exception{
int _previousstartindex = 0;
int _cardcount = 0;
_previousstartindex = _startindex;
_cardcount = _cardcontainer._getcount();
_startindex = (int) (_startindex+_pagesize);
if (_startindex>_cardcount) { 
_startindex = _previousstartindex;
 };
_redraw(__c.True);
return "";
}
public String  _btnup_click() throws Exception{
// Example with a page size of 4: start 5 becomes 1, and start 3 becomes -1, which the check below
// clamps to 1.
_startindex = (int) (_startindex-_pagesize);
if (_startindex<1) { 
_startindex = 1;
 };
_redraw(__c.True);
return "";
}
public boolean  _acceptdrop(int _x,int _y,uk.co.lanvevan.zero.clscard _acard) throws Exception{
// Takes the dropped card if the drop point lies on this panel
if (common._ispointinview(ba,_x,_y,(anywheresoftware.b4a.objects.ConcreteViewWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.ConcreteViewWrapper(), (android.view.View)(_panel.getObject()))))) { 
// The card is added and redrawn here, up to the parent, before the background is reset, which
// undoes any highlight that CheckHover left on the panel.
_addcard(_acard);
_redraw(__c.True);
if (_isselected) { 
_showselected();
 }else {
_setbgcolor(_basecolor);
 };
return true;
 };
return false;
}
/**
 * Returns whether the point is inside the panel. A selected panel marks hover by switching to the
 * normal background, an unselected one by switching to its highlight colour; leaving the panel
 * restores the resting look.
 */
public boolean  _checkhover(int _x,int _y) throws Exception{
// Highlights this panel while a dragged card is over it
if (common._ispointinview(ba,_x,_y,(anywheresoftware.b4a.objects.ConcreteViewWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.ConcreteViewWrapper(), (android.view.View)(_panel.getObject()))))) { 
if (_isselected) { 
_shownormal();
 }else {
_setbgcolor(_highlightcolor);
 };
return true;
 }else {
if (_isselected) { 
_showselected();
 }else {
_setbgcolor(_basecolor);
 };
return false;
 }
}
/**
 * Resets every field to its default; Initialize later sets the parent reference back to Null and
 * creates the lists and views it needs.
 */
public String  _class_globals() throws Exception{
_panel = new anywheresoftware.b4a.objects.PanelWrapper();
_cardcontainer = new uk.co.lanvevan.zero.clscardcontainer();
_imageview = new anywheresoftware.b4a.objects.ImageViewWrapper();
_dragcard = new uk.co.lanvevan.zero.clsdragcardview();
_dragcardback = new uk.co.lanvevan.zero.clsdragcardview();
_facedown = false;
_logtag = "";
_userearadd = false;
_guidecard = new uk.co.lanvevan.zero.clsgdcardview();
_canvas = new anywheresoftware.b4a.objects.drawable.CanvasWrapper();
_droptargets = new anywheresoftware.b4a.objects.collections.List();
_basecolor = 0;
_highlightcolor = 0;
_ishidden = false;
_selectedbackground = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
_normalbackground = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
_isselected = false;
_cardstyle = 0;
_parentcardpanel = new uk.co.lanvevan.zero.clscardpanel();
_hostpanel = new anywheresoftware.b4a.objects.PanelWrapper();
_startindex = 0;
_pagesize = 0;
_cardwidth = 0;
_cardheight = 0;
_cardgap = 0;
_btnup = new anywheresoftware.b4a.objects.ButtonWrapper();
_btndown = new anywheresoftware.b4a.objects.ButtonWrapper();
// The button column is 40 dip wide, converted to pixels for the current screen.
_buttonwidth = __c.DipToCurrent(40);
_cardpanellist = new anywheresoftware.b4a.objects.collections.List();
return "";
}
/**
 * Only acts on a panel that HandleDrag marked hidden, so a panel that never started the drag
 * returns at once.
 */
public String  _enddrag(int _x,int _y,uk.co.lanvevan.zero.clscard _acard) throws Exception{
uk.co.lanvevan.zero.clscardpanel _cp = null;
boolean _dropped = false;
if (__c.Not(_ishidden)) { 
return "";
 };
// The first child panel under the drop point takes the card
{
final anywheresoftware.b4a.BA.IterableList group1 = _droptargets;
final int groupLen1 = group1.getSize();
for (int index1 = 0;index1 < groupLen1;index1++){
_cp = (uk.co.lanvevan.zero.clscardpanel)(group1.Get(index1));
if (_cp._acceptdrop(_x,_y,_acard)) { 
_dropped = true;
break;
 };
 }
};
// Nobody took it: put the card back
if (__c.Not(_dropped)) { 
_addcard(_acard);
 };
// Un-hiding here also clears the parent's hidden flag, so the following redraw can rebuild the
// row.
_sethidden(__c.False);
// A pile puts its guide card back where the drag began.
if (_cardstyle==starter._style_pile) { 
_guidecard._restoreposition();
 };
_redraw(__c.True);
return "";
}
/**
 * The first call for a drag takes the card out of this panel and its ancestors and hides the
 * panel. Later calls skip that block because the panel is already hidden, and only update hover
 * highlighting on every drop target.
 */
public String  _handledrag(int _x,int _y,uk.co.lanvevan.zero.clscard _acard) throws Exception{
uk.co.lanvevan.zero.clscardpanel _cp = null;
if (__c.Not(_ishidden)) { 
_takecard(_acard);
_sethidden(__c.True);
_redraw(__c.True);
 };
{
final anywheresoftware.b4a.BA.IterableList group1 = _droptargets;
final int groupLen1 = group1.getSize();
for (int index1 = 0;index1 < groupLen1;index1++){
_cp = (uk.co.lanvevan.zero.clscardpanel)(group1.Get(index1));
_cp._checkhover(_x,_y);
 }
};
return "";
}
public void  _complete(int _result) throws Exception{
}

/**
 * Starts the resumable sub; control returns to the caller once the dialog is shown, and the rest
 * runs when the dialog completes.
 */
public void  _handlelongpress(final int _xpos,final int _ypos,final uk.co.lanvevan.zero.clscard _acard) throws Exception{
ResumableSub_HandleLongPress rsub = new ResumableSub_HandleLongPress(this,_xpos,_ypos,_acard);
rsub.resume(ba, null);
}
/**
 * Each case is a state of HandleLongPress; resume runs states in a loop until one returns, either
 * to wait for the dialog (state 18 into 31) or to finish (state -1).
 */
public static class ResumableSub_HandleLongPress extends BA.ResumableSub {
public ResumableSub_HandleLongPress(uk.co.lanvevan.zero.clscardpanel parent,int _xpos,int _ypos,uk.co.lanvevan.zero.clscard _acard) {
this.parent = parent;
this._xpos = _xpos;
this._ypos = _ypos;
this._acard = _acard;
}
uk.co.lanvevan.zero.clscardpanel parent;
int _xpos;
int _ypos;
uk.co.lanvevan.zero.clscard _acard;
uk.co.lanvevan.zero.b4xdialog _dialog = null;
anywheresoftware.b4a.objects.B4XViewWrapper.XUI _xui = null;
uk.co.lanvevan.zero.b4xlisttemplate _choices = null;
int _choice = 0;
Object _vardlg = null;
int _result = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
return;

case 0:
this.state = 1;
common._log(ba,parent._logtag+" HandleLongPress");
_dialog = new uk.co.lanvevan.zero.b4xdialog();
_xui = new anywheresoftware.b4a.objects.B4XViewWrapper.XUI();
_dialog._initialize(ba,(anywheresoftware.b4a.objects.B4XViewWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(), common._getactivity(ba).getObject())));
_choices = new uk.co.lanvevan.zero.b4xlisttemplate();
_choice = -1;
_choices._initialize(ba);
if (true) break;

case 1:
this.state = 4;
// The tag picks the dialog title and options: "Deck" for the deck, any tag starting with "Card"
// for a child pile, "VC" or a tag starting with "RC" for the guard areas.
if ((parent._logtag).equals("Deck")) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
_dialog._title = "Deck";
_choices._options.AddAll(parent.__c.ArrayToList(new String[]{"Shuffle","Examine","Cancel"}));
 if (true) break;

case 4:
this.state = 7;
if ((parent._logtag).startsWith("Card")) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
_dialog._title = "Card";
_choices._options.AddAll(parent.__c.ArrayToList(new String[]{"Flip","Flip All","Cancel"}));
 if (true) break;

case 7:
this.state = 16;
if ((parent._logtag).equals("VC") || (parent._logtag).startsWith("RC")) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
if (true) break;

case 10:
this.state = 15;
if ((parent._logtag).equals("VC")) { 
this.state = 12;
}else {
this.state = 14;
}if (true) break;

case 12:
this.state = 15;
_dialog._title = "Vanguard";
 if (true) break;

case 14:
this.state = 15;
_dialog._title = "Rear Guard";
 if (true) break;

case 15:
this.state = 16;
_choices._options.AddAll(parent.__c.ArrayToList(new String[]{"Flip","Rotate","Cancel"}));
 if (true) break;

case 16:
this.state = 30;
// With any other tag no options were added, so the sub ends without showing a dialog.
if (_choices._options.getSize()>0) { 
this.state = 18;
}if (true) break;

case 18:
this.state = 19;
// The list is shrunk by 100 pixels in height before it is shown.
_choices._resize(_choices._mbase.getWidth(),_choices._mbase.getHeight()-100);
_vardlg = _dialog._showtemplate(_choices,"","","");
// Suspends until the dialog raises its complete event; resume is then called again with the dialog
// result in result[0] and continues at state 31.
parent.__c.WaitFor("complete", ba, this, _vardlg);
this.state = 31;
return;

case 31:
this.state = 19;
_result = (Integer) result[0];
if (true) break;

case 19:
this.state = 22;
// Only a positive result looks up and logs the chosen index.
if (_result==parent.__c.DialogResponse.POSITIVE) { 
this.state = 21;
}if (true) break;

case 21:
this.state = 22;
_choice = _choices._options.IndexOf(_choices._selecteditem);
common._log(ba,"Choice="+BA.ObjectToString(_choices._options.Get(_choice)));
 if (true) break;

case 22:
this.state = 29;
// Dispatch goes by the selected item's text. Shuffle, Flip and Flip All map to cases 0 to 2, and
// Examine, Rotate and Cancel have no case, so they fall through to the end state.
switch (BA.switchObjectToInt(_choices._selecteditem,"Shuffle","Flip","Flip All")) {
case 0: {
this.state = 24;
if (true) break;
}
case 1: {
this.state = 26;
if (true) break;
}
case 2: {
this.state = 28;
if (true) break;
}
}
if (true) break;

case 24:
this.state = 29;
parent._cardcontainer._reordercards();
parent._redraw(parent.__c.True);
 if (true) break;

case 26:
this.state = 29;
// Flip toggles only this pile's face-down flag and redraws without touching the parent.
parent._facedown = parent.__c.Not(parent._facedown);
parent._redraw(parent.__c.False);
 if (true) break;

case 28:
this.state = 29;
// Flip All toggles the parent's flag instead; a child pile built by RedrawCardsHoriz has its
// parent set, and the parent's redraw copies the flag into each new child pile.
parent._parentcardpanel._facedown = parent.__c.Not(parent._parentcardpanel._facedown);
parent._redraw(parent.__c.True);
 if (true) break;

case 29:
this.state = 30;
 if (true) break;

case 30:
this.state = -1;
 if (true) break;
            }
        }
    }
}
public String  _initialize(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.PanelWrapper _hostpanelargs,int _left,int _top,int _width,int _height,boolean _selected,int _cardstyleargs,String _logtagargs) throws Exception{
// Must run first so that the BA context exists and the globals are reset before any view is built.
innerInitialize(_ba);
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bm = null;
_hostpanel = _hostpanelargs;
_cardstyle = _cardstyleargs;
_logtag = _logtagargs;
// Clears the placeholder instance made in the globals, so a new panel has no parent until a caller
// sets one.
_parentcardpanel = (uk.co.lanvevan.zero.clscardpanel) (__c.Null);
_cardpanellist.Initialize();
_bm = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
// The canvas is backed by a tiny 2 by 2 dip bitmap and is only handed to the text-fitting helper.
_bm.InitializeMutable(__c.DipToCurrent(2),__c.DipToCurrent(2));
_canvas.Initialize2((android.graphics.Bitmap)(_bm.getObject()));
_panel.Initialize(ba,"");
_hostpanelargs.AddView((android.view.View)(_panel.getObject()),_left,_top,_width,_height);
_imageview.Initialize(ba,"");
_panel.AddView((android.view.View)(_imageview.getObject()),0,0,_width,_height);
_imageview.setGravity(__c.Gravity.FILL);
_btnup.Initialize(ba,"BtnUp");
// The up and down buttons stack in the right-hand button column, each half the panel's height;
// they start disabled and hidden, and only the horizontal style shows them.
_panel.AddView((android.view.View)(_btnup.getObject()),(int) (_width-_buttonwidth),0,_buttonwidth,(int) (_height/(double)2));
_btnup.setText(BA.ObjectToCharSequence("-"));
_btnup.setEnabled(__c.False);
_btnup.setVisible(__c.False);
common._setroundedbg(ba,_btnup.getObject());
_btndown.Initialize(ba,"BtnDown");
_panel.AddView((android.view.View)(_btndown.getObject()),(int) (_width-_buttonwidth),(int) (_height/(double)2),_buttonwidth,(int) (_height/(double)2));
_btndown.setEnabled(__c.False);
_btndown.setVisible(__c.False);
_btndown.setText(BA.ObjectToCharSequence("-"));
common._setroundedbg(ba,_btndown.getObject());
// Both drag views cover the same rectangle on the host panel as this panel and are told this panel
// is their owner.
_dragcard._initialize(ba,_hostpanelargs,_left,_top,_width,_height,this);
_dragcardback._initialize(ba,_hostpanelargs,_left,_top,_width,_height,this);
_dragcard._setcardvisible(__c.False);
_dragcardback._setcardvisible(__c.False);
_guidecard._initialize(ba,this,_hostpanel);
_droptargets.Initialize();
_cardcontainer._initialize(ba);
_sethidden(__c.False);
_isselected = _selected;
_selectedbackground.Initialize2(__c.Colors.DarkGray,10,5,__c.Colors.Green);
_normalbackground.Initialize2(__c.Colors.LightGray,10,5,__c.Colors.Green);
if (_isselected) { 
_showselected();
 };
_startindex = 1;
if (_cardstyle==starter._style_horiz) { 
_btnup.setVisible(__c.True);
_btndown.setVisible(__c.True);
 };
_cardheight = _panel.getHeight();
// Card width keeps an 80 to 117 ratio to the height: a height of 234 pixels gives a width of 160.
_cardwidth = (int) ((80*_cardheight)/(double)117);
_cardgap = __c.DipToCurrent(2);
// Page size counts the whole cards that fit beside the buttons. Example: panel width 1000, button
// width 80, card width 160, gap 4 gives floor(920 / 164) = 5.
_pagesize = (int) (__c.Floor((_panel.getWidth()-_buttonwidth)/(double)(_cardwidth+_cardgap)));
return "";
}
/**
 * Pile panels draw their top card and horizontal panels rebuild their row. The parent is redrawn
 * with False, so the redraw goes up only one level.
 */
public String  _redraw(boolean _redrawparent) throws Exception{
common._log(ba,_logtag+" Redraw");
if (_cardstyle==starter._style_pile) { 
_showtopcard();
 }else if(_cardstyle==starter._style_horiz) { 
_redrawcardshoriz();
 };
if (_redrawparent && __c.Not(_parentcardpanel== null)) { 
_parentcardpanel._redraw(__c.False);
 };
return "";
}
public String  _redrawcardshoriz() throws Exception{
int _i = 0;
int _j = 0;
uk.co.lanvevan.zero.clscardpanel _cp = null;
int _cardcount = 0;
common._log(ba,_logtag+" RedrawCardsHoriz");
// Skipped while hidden, which covers a child pile mid-drag because SetHidden also marks the parent
// hidden.
if (_ishidden) { 
return "";
 };
// Views of the previous page's child panels are removed before a new set is built.
_removechildren();
_cardpanellist.Clear();
_cardcount = _cardcontainer._getcount();
// If cards were taken so the start is past the end, one page back is shown: 8 cards, page size 4,
// start 9 becomes 5.
if (_startindex>1 && _startindex>_cardcount) { 
_startindex = (int) (_startindex-_pagesize);
 };
{
final int step6 = 1;
// Shows cards StartIndex through the end of the page or the last card, whichever comes first; J
// counts slots from 0 for the x positions.
final int limit6 = (int) (__c.Min(_startindex+_pagesize-1,_cardcount));
_i = _startindex ;
for (_i = _i; (step6 > 0 && _i <= limit6) || (step6 < 0 && _i >= limit6); _i = ((int)(0 + _i + step6)) ) {
_cp = new uk.co.lanvevan.zero.clscardpanel();
// Each slot's left edge is J times (card width plus gap) plus one gap, so slot 0 starts one gap
// in.
_cp._initialize(ba,_hostpanel,(int) (_cardwidth*_j+_cardgap*_j+_cardgap),_panel.getTop(),_cardwidth,_cardheight,__c.False,starter._style_pile,"Card "+BA.NumberToString(_i));
_cp._parentcardpanel = this;
_cp._cardcontainer._addcardtotop((uk.co.lanvevan.zero.clscard)(_cardcontainer._cards.Get((int) (_i-1))));
// Each child shares this panel's drop targets and has this panel as its parent, so drags from it
// update this row.
_cp._addchildren(_droptargets);
_cp._facedown = _facedown;
_cp._redraw(__c.False);
_cardpanellist.Add(_cp);
_j = (int) (_j+1);
 }
};
_updatebuttons();
return "";
}
public String  _removecard() throws Exception{
_panel.RemoveView();
_dragcard._removecard();
_dragcardback._removecard();
return "";
}
/**
 * Hidden child panels keep their views; only the others are removed from the screen.
 */
public String  _removechildren() throws Exception{
uk.co.lanvevan.zero.clscardpanel _cp = null;
{
final anywheresoftware.b4a.BA.IterableList group1 = _cardpanellist;
final int groupLen1 = group1.getSize();
for (int index1 = 0;index1 < groupLen1;index1++){
_cp = (uk.co.lanvevan.zero.clscardpanel)(group1.Get(index1));
if (__c.Not(_cp._ishidden)) { 
_cp._removecard();
 };
 }
};
return "";
}
/**
 * Removes the card from this container and then from each ancestor in turn.
 */
public String  _takecard(uk.co.lanvevan.zero.clscard _acard) throws Exception{
_cardcontainer._removecard(_acard);
if (__c.Not(_parentcardpanel== null)) { 
_parentcardpanel._takecard(_acard);
 };
return "";
}
public String  _setbackground(anywheresoftware.b4a.objects.drawable.ColorDrawable _bgcolor) throws Exception{
_panel.setBackground((android.graphics.drawable.Drawable)(_bgcolor.getObject()));
return "";
}
public String  _setbgcolor(int _color) throws Exception{
_panel.setColor(_color);
return "";
}
public String  _setbitmap(anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bm) throws Exception{
_imageview.setBitmap((android.graphics.Bitmap)(_bm.getObject()));
return "";
}
public String  _setcardcontainer(uk.co.lanvevan.zero.clscardcontainer _cc) throws Exception{
_cardcontainer = _cc;
_redraw(__c.True);
return "";
}
public String  _setcolorvalue(int _color) throws Exception{
_panel.setColor(_color);
_basecolor = _color;
// The highlight colour is the base colour lightened by a factor of 0.5, and CheckHover uses it.
_highlightcolor = (int) (common._lightencolor(ba,_basecolor,(float) (0.5)));
return "";
}
/**
 * Sets the parent's flag directly, one level up and without a redraw.
 */
public String  _sethidden(boolean _hide) throws Exception{
_ishidden = _hide;
if (__c.Not(_parentcardpanel== null)) { 
_parentcardpanel._ishidden = _hide;
 };
return "";
}
public String  _shownormal() throws Exception{
_setbackground(_normalbackground);
return "";
}
public String  _showselected() throws Exception{
_setbackground(_selectedbackground);
return "";
}
public String  _showtopcard() throws Exception{
uk.co.lanvevan.zero.clscard _acard = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bm = null;
uk.co.lanvevan.zero.clsdragcardview _dragcardhost = null;
common._log(ba,_logtag+" ShowTopCard");
_dragcardhost = new uk.co.lanvevan.zero.clsdragcardview();
// A hidden panel draws its top card into the back drag view and an unhidden one into the front
// view; the guide card follows the front view only.
if (_ishidden) { 
_dragcardhost = _dragcardback;
 }else {
_dragcardhost = _dragcard;
 };
if (_cardcontainer._hascards()==__c.True) { 
// The top card is whatever sits at index 0 of the container's list.
_acard = (uk.co.lanvevan.zero.clscard)(_cardcontainer._cards.Get(0));
_bm = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
if (_facedown) { 
_bm.Initialize(__c.File.getDirAssets(),"card_back.jpg");
 }else {
_bm.Initialize(__c.File.getDirAssets(),_acard._imagename);
 };
_dragcardhost._setimage(_bm);
_dragcardhost._bindcard(_acard);
_dragcardhost._setcardvisible(__c.True);
if (_ishidden==__c.False) { 
_guidecard._setcardview((anywheresoftware.b4a.objects.ConcreteViewWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.ConcreteViewWrapper(), (android.view.View)(_dragcardhost._panel.getObject()))));
_guidecard._setcard(_acard);
 };
 }else {
// With no cards, the back view is always hidden, but the front view is hidden only when the panel
// is not hidden.
if (_ishidden==__c.False) { 
_dragcard._setcardvisible(__c.False);
 };
_dragcardback._setcardvisible(__c.False);
 };
return "";
}
public String  _updatebuttons() throws Exception{
int _pos = 0;
// Button labels are page numbers. Example with a page size of 4 and 10 cards at start 5: up shows
// floor(5 / 4) = 1, and down, since 9 is not above 10, shows floor(9 / 4) + 1 = 3.
if (_startindex==1) { 
_btnup.setEnabled(__c.False);
_btnup.setText(BA.ObjectToCharSequence("-"));
 }else {
_btnup.setEnabled(__c.True);
_btnup.setText(BA.ObjectToCharSequence(Integer.valueOf((int) (__c.Floor(_startindex/(double)_pagesize)))));
 };
_pos = (int) (_startindex+_pagesize);
if (_pos>_cardcontainer._getcount()) { 
_btndown.setEnabled(__c.False);
_btndown.setText(BA.ObjectToCharSequence("-"));
 }else {
_btndown.setEnabled(__c.True);
_btndown.setText(BA.ObjectToCharSequence(Integer.valueOf((int) (__c.Floor(_pos/(double)_pagesize)+1.0))));
 };
return "";
}
/**
 * Records the sender and reports every sub as not found, so calls by name are never answered here.
 */
@Override
public Object callSub(String method, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
