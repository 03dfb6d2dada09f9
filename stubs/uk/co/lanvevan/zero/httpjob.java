// Stand-in for the toolkit's HTTP job class library module, compiled into the app package: one download
// whose body httputils2service saves to a temp file, then reports with a jobdone event on the target.
// Own code, written from this app's callers.
package uk.co.lanvevan.zero;

import android.graphics.BitmapFactory;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.streams.File;

import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.HashMap;

public class httpjob extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    private static HashMap<String, Method> htSubs;
    public String _jobname = "";
    public boolean _success = false;
    public String _username = "";
    public String _password = "";
    public String _errormessage = "";
    /** The module class or class instance that gets jobdone. */
    public Object _target = null;
    public String _link = "";
    /** The temp file that holds the downloaded body. */
    public String _tempfile = "";

    private void innerInitialize(BA ba) throws Exception {
        if (this.ba == null) {
            this.ba = new BA(ba, this, htSubs, "uk.co.lanvevan.zero.httpjob");
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
        }
        this.ba.raiseEvent2(null, true, "class_globals", false);
    }

    public String _class_globals() throws Exception {
        _jobname = "";
        _success = false;
        _username = "";
        _password = "";
        _errormessage = "";
        _target = null;
        _link = "";
        _tempfile = "";
        return "";
    }

    public String _initialize(BA ba, String _name, Object _targetmodule) throws Exception {
        innerInitialize(ba);
        _jobname = _name;
        _target = _targetmodule;
        return "";
    }

    /** Starts a GET of the link; jobdone follows on the main thread. */
    public String _download(String _url) throws Exception {
        _link = _url;
        // The job is submitted at once in this stub, unlike HttpJob, which hands it to the service
        // through CallSubDelayed2.
        httputils2service._submitjob(ba, this);
        return "";
    }

    public CanvasWrapper.BitmapWrapper _getbitmap() throws Exception {
        return (CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(),
                BitmapFactory.decodeFile(_tempfile));
    }

    public File.InputStreamWrapper _getinputstream() throws Exception {
        return (File.InputStreamWrapper) AbsObjectWrapper.ConvertToWrapper(new File.InputStreamWrapper(),
                new FileInputStream(_tempfile));
    }

    /** Deletes the downloaded body. */
    public String _release() throws Exception {
        new java.io.File(_tempfile).delete();
        return "";
    }

    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
