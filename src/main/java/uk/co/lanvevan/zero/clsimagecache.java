/*
 * Caches downloaded images as files in one directory under the app's storage dir, with an optional
 * cap on the number of files. _initialize builds the directory path and creates it when storage is
 * writable. _savetocache may delete one listed file when the count is over the cap, then streams
 * an HTTP job's body into the named file. _iscached and _loadbitmap look in the same directory,
 * and _loadbitmap deletes entries that fail to load. When external storage is not writable, saving
 * does nothing, and when it is not readable, both lookups return false.
 */
package uk.co.lanvevan.zero;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.streams.File;

import b4a.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;

public class clsimagecache extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    private static HashMap<String, Method> htSubs;
    public Common __c = null;
    public String _cachedir = "";
    public int _maxcachefiles = 0;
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
        if (this.ba == null) {
            this.ba = new BA(ba, this, htSubs, "uk.co.lanvevan.zero.clsimagecache");
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
        }
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            getClass().getMethod("_class_globals", clsimagecache.class).invoke(this, new Object[]{null});
        } else {
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

    public String _savetocache(httpjob _job, String _filename) throws Exception {
        if (__c.File.getExternalWritable()) {
            // if set to -1, no limit
            if (_maxcachefiles > -1) {
                // Only the first entry of the list that _listfilessortedbytime returns is deleted.
                List _files = common._listfilessortedbytime(getActivityBA(), _cachedir);
                // The test is strictly greater, so with a cap of 3, four files drop to three and
                // the new save brings them back to four; with three files present nothing is
                // deleted.
                if (_files.getSize() > _maxcachefiles) {
                    __c.File.Delete(_cachedir, BA.ObjectToString(_files.Get(0)));
                }
            }
            // false means no append, so an existing file with the same name is overwritten.
            File.OutputStreamWrapper _outputstream = __c.File.OpenOutput(_cachedir, _filename, false);
            try {
                __c.File.Copy2(_job._getinputstream().getObject(), _outputstream.getObject());
            } catch (Exception e) {
                // A partial file would later be taken as the cached image.
                _outputstream.Close();
                __c.File.Delete(_cachedir, _filename);
                // Rethrows after the cleanup, so the caller still sees the failed download.
                throw e;
            }
            _outputstream.Close();
        }
        return "";
    }

    public String _class_globals() throws Exception {
        _cachedir = "";
        _maxcachefiles = 0;
        return "";
    }

    public boolean _loadbitmap(String _filename, CanvasWrapper.BitmapWrapper _bitmap) throws Exception {
        boolean _fileloaded = false;
        // Checking Exists first makes a missing file return false without raising an exception.
        if (__c.File.getExternalReadable() && __c.File.Exists(_cachedir, _filename)) {
            try {
                _bitmap.Initialize(_cachedir, _filename);
                _fileloaded = true;
            } catch (Exception e) {
                // Keeps the exception for the caller to inspect, while the method itself returns
                // false.
                ba.setLastException(e);
                // unreadable cache entry: remove it
                __c.File.Delete(_cachedir, _filename);
            }
        }
        return _fileloaded;
    }

    public boolean _iscached(String _filename) throws Exception {
        // Only checks presence, so a file that is cached but cannot be decoded still counts as
        // cached.
        return __c.File.getExternalReadable() && __c.File.Exists(_cachedir, _filename);
    }

    public String _initialize(BA ba, String _dirname, int _maxfiles) throws Exception {
        innerInitialize(ba);
        // _maxfiles of -1 disables the limit. The directory is made only when storage is writable.
        _cachedir = common._getstoragedir(getActivityBA()) + "/" + _dirname;
        _maxcachefiles = _maxfiles;
        if (__c.File.getExternalWritable()) {
            __c.File.MakeDir(common._getstoragedir(getActivityBA()), _dirname);
        }
        return "";
    }

    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
