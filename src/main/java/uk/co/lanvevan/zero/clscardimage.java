/*
 * Shows a card's large image in a touch-enabled image view added to a caller's panel, taking the
 * bitmap from a local cache or else downloading it. `_initialize` must run first, since it sets up
 * the view and the cache that `_loadimage` uses. `_loadimage` starts a resumable state machine and
 * returns its wrapper, which finishes with true when an image was shown and false otherwise.
 * `_bitmap` is shared state: the cache fills it in place and a download replaces it. After either
 * source fills it, `_scalebitmaptoview` fits it to the view's current size.
 */
package uk.co.lanvevan.zero;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

import b4a.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;

import uk.co.martinpearman.b4a.touchimageview.TouchImageViewWrapper;

public class clscardimage extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    private static HashMap<String, Method> htSubs;
    public Common __c = null;
    public TouchImageViewWrapper _imageview = null;
    public clsimagecache _imagecache = null;
    /**
     * Holds the bitmap currently shown and is reused across loads.
     */
    public CanvasWrapper.BitmapWrapper _bitmap = null;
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
     * Builds the BA once per instance and loads the static sub table on first use. It then runs
     * `class_globals` directly in shell mode or as an event otherwise.
     */
    private void innerInitialize(BA ba) throws Exception {
        if (this.ba == null) {
            this.ba = new BA(ba, this, htSubs, "uk.co.lanvevan.zero.clscardimage");
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
        }
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            getClass().getMethod("_class_globals", clscardimage.class).invoke(this, new Object[]{null});
        } else {
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

    public String _class_globals() throws Exception {
        _imageview = new TouchImageViewWrapper();
        _imagecache = new clsimagecache();
        _bitmap = new CanvasWrapper.BitmapWrapper();
        return "";
    }

    /**
     * Maps the whole bitmap onto the whole view with "CENTER" mode, for example source
     * (0,0,400,600) onto a 200x300 view as (0,0,200,300). Does nothing until a bitmap is loaded.
     */
    public String _scalebitmaptoview() throws Exception {
        if (_bitmap.IsInitialized()) {
            CanvasWrapper.RectWrapper _src = new CanvasWrapper.RectWrapper();
            CanvasWrapper.RectWrapper _dest = new CanvasWrapper.RectWrapper();
            _src.Initialize(0, 0, _bitmap.getWidth(), _bitmap.getHeight());
            _dest.Initialize(0, 0, _imageview.getWidth(), _imageview.getHeight());
            _imageview.ScaleSrcRectToDestRect(_src.getObject(), _dest.getObject(), "CENTER");
        }
        return "";
    }

    public TouchImageViewWrapper _getimageview() throws Exception {
        return _imageview;
    }

    /**
     * The view is placed on `_view` at the given position and size. Its size is what
     * `_scalebitmaptoview` later fits the image to.
     */
    public String _initialize(BA _ba, PanelWrapper _view, int _left, int _top, int _width, int _height) throws Exception {
        innerInitialize(_ba);
        _imageview.Initialize(this.ba, "");
        _imageview.setTouchEnabled(true);
        _view.AddView(_imageview.getObject(), _left, _top, _width, _height);
        _imagecache._initialize(this.ba, "imagecache", -1);
        return "";
    }

    public Common.ResumableSubWrapper _loadimage(String _imagename) throws Exception {
        ResumableSub_LoadImage rsub = new ResumableSub_LoadImage(this, _imagename);
        // Runs the state machine at once until it either finishes or reaches the wait for the
        // download.
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    public String _setimagevisible(boolean _visible) throws Exception {
        _imageview.setVisible(_visible);
        return "";
    }

    @Override
    public Object callSub(String s, Object o, Object[] os) throws Exception {
        BA.senderHolder.set(o);
        return BA.SubDelegator.SubNotFound;
    }

    public void _jobdone(httpjob _job) throws Exception {}

    /**
     * Keeps `_ret`, `_job` and `_url` across the pause while the HTTP job runs. `parent` gives
     * access to the view, cache and bitmap.
     */
    public static class ResumableSub_LoadImage extends BA.ResumableSub {
        boolean _ret = false;
        httpjob _job = null;
        String _url = "";
        clscardimage parent;
        String _imagename;

        public ResumableSub_LoadImage(clscardimage parent, String _imagename) {
            this.parent = parent;
            this._imagename = _imagename;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            // Each case sets the next state before acting. `continue` moves to that state, and
            // `return` either ends the sub or pauses it.
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;
                    case 0:
                        state = 1;
                        _ret = false;
                        continue;
                    case 1:
                        state = 4;
                        // Names starting with "ZERO(JP)" end right away with false, before the
                        // cache or network is tried.
                        if (_imagename.startsWith("ZERO(JP)")) {
                            state = 3;
                        }
                        continue;
                    case 3:
                        state = 4;
                        Common.ToastMessageShow(BA.ObjectToCharSequence("Images are not displayed for Japanese ZERO cards"), false);
                        Common.ReturnFromResumableSub(this, false);
                        return;
                    case 4:
                        state = 21;
                        // On a cache hit the image is shown at once and no download is made. On a
                        // miss the flow goes on through state 8 to the network check.
                        if (parent._imagecache._loadbitmap(_imagename,
                                parent._bitmap)) {
                            state = 6;
                            continue;
                        }
                        state = 8;
                        continue;
                    case 6:
                        state = 21;
                        parent._imageview.SetBitmap(ba,
                                parent._bitmap.getObject());
                        parent._scalebitmaptoview();
                        _ret = true;
                        continue;
                    case 8:
                        state = 9;
                        continue;
                    case 9:
                        state = 20;
                        // Without a connection, state 19 shows a message and the result stays
                        // false.
                        if (common._hasnetworkconnection(ba)) {
                            state = 11;
                            continue;
                        }
                        state = 19;
                        continue;
                    case 11:
                        state = 12;
                        Common.ProgressDialogShow(ba, BA.ObjectToCharSequence("Loading Image From Internet..."));
                        _job = new httpjob();
                        // Spaces in the name become %20, so "A B.png" is requested as "A%20B.png".
                        // The job also carries the username and password from `common`.
                        _url = common.imageServerUrl + _imagename;
                        _job._initialize(ba, "job", parent);
                        _job._username = common.imageServerUser;
                        _job._password = common.imageServerPassword;
                        _url = _url.replace(" ", "%20");
                        _job._download(_url);
                        // Pauses until `jobdone` fires for this job. It then resumes in state 22,
                        // which takes the finished job from `result[0]` and hides the progress
                        // dialog.
                        Common.WaitFor("jobdone", ba, this, _job);
                        state = 22;
                        return;
                    case 12:
                        state = 17;
                        if (_job._success) {
                            state = 14;
                            continue;
                        }
                        state = 16;
                        continue;
                    case 14:
                        state = 17;
                        // The downloaded bitmap replaces `_bitmap`, is shown and scaled, and then
                        // the job's data is written to the cache under the image name.
                        parent._bitmap = _job._getbitmap();
                        parent._imageview.SetBitmap(ba,
                                parent._bitmap.getObject());
                        parent._scalebitmaptoview();
                        parent._imagecache._savetocache(_job,
                                _imagename);
                        _ret = true;
                        continue;
                    case 16:
                        state = 17;
                        // A failed download logs the job's error and tells the user the image is
                        // not yet available. The result is false.
                        Common.LogImpl("845482016", _job._errormessage, 0);
                        Common.ToastMessageShow(BA.ObjectToCharSequence("Large card image is not yet available"), false);
                        _ret = false;
                        continue;
                    case 17:
                        state = 20;
                        // Both the success and failure branches arrive here, so the job is
                        // released once either way.
                        _job._release();
                        continue;
                    case 19:
                        state = 20;
                        Common.ToastMessageShow(BA.ObjectToCharSequence("Unable to connect to Internet to load card image"), false);
                        _ret = false;
                        continue;
                    case 20:
                        state = 21;
                        continue;
                    // The single exit for the cache, download and no-network paths, returning
                    // `_ret`.
                    case 21:
                        state = -1;
                        Common.ReturnFromResumableSub(this, _ret);
                        return;
                    case 22:
                        // resumed after the download job finished
                        state = 12;
                        _job = (httpjob) result[0];
                        Common.ProgressDialogHide();
                        continue;
                    default:
                        continue;
                }
            }
        }
    }
}
