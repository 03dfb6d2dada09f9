/*
 * Builds a card tile inside a host panel and fills it from a card object: an image fills the tile,
 * with a semi-transparent grade label at the top and a power/shield label along the bottom.
 * _initialize must run first, because it triggers _class_globals, which creates the view wrappers
 * and the canvas that the other methods use; until then those fields are null. _bindcard then
 * writes the card values and hides both labels when the linked card panel is face down. _setimage
 * swaps the picture, and _setcardvisible and _removecard act on the whole tile panel.
 */
package uk.co.lanvevan.zero;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class clsdragcardview extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so the sub table loaded by the first instance is reused by every later one.
     */
    private static HashMap<String, Method> htSubs;
    /**
     * Creates this instance's BA only once, then runs _class_globals, directly by reflection in
     * shell mode or as an event otherwise; each call reruns it and so replaces the view wrappers.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "uk.co.lanvevan.zero.clsdragcardview");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", uk.co.lanvevan.zero.clsdragcardview.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.objects.PanelWrapper _panel = null;
public anywheresoftware.b4a.objects.ImageViewWrapper _imageview = null;
public anywheresoftware.b4a.objects.LabelWrapper _titlelabel = null;
public anywheresoftware.b4a.objects.LabelWrapper _countlabel = null;
public uk.co.lanvevan.zero.clscardpanel _cardpanel = null;
/**
 * Horizontal inset shared by both labels; it is nonzero only for square tiles.
 */
public int _margin = 0;
/**
 * Only passed to common._fittexttolabel in _bindcard.
 */
public anywheresoftware.b4a.objects.drawable.CanvasWrapper _canvas = null;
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
_panel = new anywheresoftware.b4a.objects.PanelWrapper();
_imageview = new anywheresoftware.b4a.objects.ImageViewWrapper();
_titlelabel = new anywheresoftware.b4a.objects.LabelWrapper();
_countlabel = new anywheresoftware.b4a.objects.LabelWrapper();
_cardpanel = new uk.co.lanvevan.zero.clscardpanel();
_margin = 0;
_canvas = new anywheresoftware.b4a.objects.drawable.CanvasWrapper();
return "";
}
/**
 * Shows the bitmap, then hands the bitmap now held by the image view, together with the view
 * itself, to common._resizebitmaptoview.
 */
public String  _setimage(anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bitmap) throws Exception{
_imageview.setBitmap((android.graphics.Bitmap)(_bitmap.getObject()));
uk.co.lanvevan.zero.common._resizebitmaptoview(ba,(anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper(), (android.graphics.Bitmap)(_imageview.getBitmap()))),_imageview);
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.PanelWrapper _hostpanel,int _left,int _top,int _width,int _height,uk.co.lanvevan.zero.clscardpanel _lclscardpanel) throws Exception{
innerInitialize(_ba);
// _bindcard reads _facedown from this panel, so it must be set before any bind.
_cardpanel = _lclscardpanel;
_panel.Initialize(ba,"");
_hostpanel.AddView((android.view.View)(_panel.getObject()),_left,_top,_width,_height);
_imageview.Initialize(ba,"");
_panel.AddView((android.view.View)(_imageview.getObject()),0,0,_width,_height);
_titlelabel.Initialize(ba,"");
// Square tiles inset the labels: for a width and height of 234, 234*0.6837606837606838 is 160, so
// the margin is (234-160)/2 = 37. Any other shape uses 0, and the labels span the full width.
if (_width==_height) { 
_margin = (int) ((_width-_width*0.6837606837606838)/(double)2);
 }else {
_margin = 0;
 };
// The title sits at the top-left inset, one fifth of the inner width and one fifth of the height,
// which is 32 by 46 for the 234 tile.
_panel.AddView((android.view.View)(_titlelabel.getObject()),_margin,0,(int) ((_width-2*_margin)/(double)5),(int) (_height/(double)5));
_titlelabel.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
_titlelabel.setColor(anywheresoftware.b4a.keywords.Common.Colors.ARGB(128,255,255,255));
_titlelabel.setGravity(anywheresoftware.b4a.keywords.Common.Gravity.CENTER);
_titlelabel.setTypeface(anywheresoftware.b4a.keywords.Common.Typeface.DEFAULT_BOLD);
uk.co.lanvevan.zero.common._cleartextpadding(ba,(android.widget.TextView)(_titlelabel.getObject()));
_countlabel.Initialize(ba,"");
// The count strip starts four fifths of the way down, at 187 for a height of 234, and spans the
// inner width, 160 for that tile.
_panel.AddView((android.view.View)(_countlabel.getObject()),_margin,(int) (_height*4/(double)5),(int) (_width-2*_margin),(int) (_height/(double)5));
_countlabel.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
_countlabel.setColor(anywheresoftware.b4a.keywords.Common.Colors.ARGB(128,255,255,255));
_countlabel.setGravity(anywheresoftware.b4a.keywords.Common.Gravity.CENTER);
_countlabel.setTypeface(anywheresoftware.b4a.keywords.Common.Typeface.DEFAULT_BOLD);
uk.co.lanvevan.zero.common._cleartextpadding(ba,(android.widget.TextView)(_countlabel.getObject()));
// Canvas backed by a tiny mutable bitmap
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _blankbitmap = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
// DipToCurrent scales 2 dip to pixels for the current screen.
_blankbitmap.InitializeMutable(anywheresoftware.b4a.keywords.Common.DipToCurrent(2),anywheresoftware.b4a.keywords.Common.DipToCurrent(2));
_canvas.Initialize2((android.graphics.Bitmap)(_blankbitmap.getObject()));
return "";
}
/**
 * Detaches the tile panel from its host; the fields are not cleared, so this object still
 * references the views.
 */
public String  _removecard() throws Exception{
_panel.RemoveView();
return "";
}
public String  _setcardvisible(boolean _visible) throws Exception{
_panel.setVisible(_visible);
return "";
}
/**
 * Needs _initialize to have run and a linked card panel; a null card or an unset card panel throws
 * a NullPointerException here.
 */
public String  _bindcard(uk.co.lanvevan.zero.clscard _card) throws Exception{
_titlelabel.setText(BA.ObjectToCharSequence(_card._grade));
// For example, a power of 5000 and a shield of 10000 give "5000/10000", which is then fitted to
// the label with no options map.
_countlabel.setText(BA.ObjectToCharSequence(_card._power+"/"+_card._shield));
uk.co.lanvevan.zero.common._fittexttolabel(ba,_canvas,_countlabel,_countlabel.getText(),anywheresoftware.b4a.keywords.Common.False,(anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(anywheresoftware.b4a.keywords.Common.Null))));
// Label visibility is decided only here, so a change to _facedown takes effect on the next bind.
if (_cardpanel._facedown) { 
_titlelabel.setVisible(anywheresoftware.b4a.keywords.Common.False);
_countlabel.setVisible(anywheresoftware.b4a.keywords.Common.False);
 }else {
_titlelabel.setVisible(anywheresoftware.b4a.keywords.Common.True);
_countlabel.setVisible(anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
@Override
public Object callSub(String method, Object sender, Object[] args) throws Exception {
// Stores the sender, then reports no matching sub for every name, so this object handles no calls
// by name itself.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
