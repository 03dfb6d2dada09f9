/*
 * Runs as an Android service that sets up the shared runtime context once per process, forwards
 * each lifecycle callback to a handler found by name, and prepares storage and databases when it
 * is created. The path runs onCreate, then the service_create event, then _service_create, then
 * upgradeDatabases. upgradeDatabases opens the user database, may replace the cards database, and
 * restores the saved selections. The two SQL handles, the current names and mostCurrent are static
 * state used by the static methods. The SQL objects are assigned in _process_globals, and
 * mostCurrent in onCreate, so both must happen before upgradeDatabases runs.
 */
package uk.co.lanvevan.zero;

import android.app.Service;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.sql.SQL;

import b4a.example.dateutils;

// Service starter

public class starter extends Service {

    /**
     * Turns any broadcast it receives into a start of this service. The received intent travels as
     * an extra so the start handling can unwrap it.
     */
    public static class starter_BR extends android.content.BroadcastReceiver {

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {

            BA.LogInfo("** Receiver (starter) OnReceive **");
            android.content.Intent in = new android.content.Intent(context, starter.class);

            // With a null intent the extra is left out, but the service is still started.
            if (intent != null)
                in.putExtra("b4a_internal_intent", intent);

            anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startServiceFromReceiver (context, in, true, BA.class);
        }

    }


    /**
     * Handle to the cards database; during an upgrade it is closed, its file deleted and the
     * handle reopened on the replacement.
     */
    public static SQL _cards_rules_sql;
    public static SQL _fav_deck_sql;
    public static int baseDbVersion;
    /**
     * Cards database versions below this value trigger replacement; for example, a stored 941 with
     * the target at 942 replaces the file, while 942 does not.
     */
    public static int targetDbVersion;
    public static String _currentfavname = "";
    public static String _currentdeckname = "";
    public static String _currenttab = "";
    public static boolean _upgradeflag;
    /**
     * Becomes true only when the replacement branch in upgradeDatabases runs; _process_globals
     * sets it back to false.
     */
    public static boolean dbUpgraded;
    public static fileprovider fileProvider;
    /**
     * Set in onCreate; the static methods reach instance modules such as dbUtils and stateManager
     * through it.
     */
    static starter mostCurrent;
    public static BA processBA;
    public Common __c = null;
    public dateutils dateUtils = null;
    public main mainModule = null;
    public dbutils dbUtils = null;
    public statemanager stateManager = null;
    public common commonHelper = null;
    public acthelpscreen actHelpScreen = null;
    public actbackup actBackup = null;
    public actsearch actSearch = null;
    public actcardview actCardView = null;
    public actfiltermenu actFilterMenu = null;
    public acttestdeck actTestDeck = null;
    public httputils2service httpUtils2Service = null;
    public xuiviewsutils xuiViewsUtils = null;

    public static java.lang.Class<?> getObject() {
        return starter.class;
    }

    @Override public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // Runs only for the first creation in the process; later creations reuse the same BA and
        // its table of handlers.
        if (processBA == null) {
            processBA = new BA(this, null, null, "uk.co.lanvevan.zero", "uk.co.lanvevan.zero.starter");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
            try {
                // Finds the main class from the package name and invokes its
                // initializeProcessGlobals by reflection; any failure is rethrown unchecked, which
                // aborts onCreate.
                java.lang.Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Fills processBA.htSubs with this class's handler methods, which raiseEvent and the
            // lookup in handleStart depend on.
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        // Made fresh on every creation, after the once-only block, so _service always belongs to
        // the live instance.
        _service = new ServiceHelper(this);
        processBA.service = this;
        if (BA.isShellModeRuntimeCheck(processBA)) {
            processBA.raiseEvent2(null, true, "CREATE", true, "uk.co.lanvevan.zero.starter", processBA, _service, Common.Density);
        }
        processBA.setActivityPaused(false);
        BA.LogInfo("*** Service (starter) Create ***");
        // The create handler opens and may replace the databases, so that work happens inside
        // onCreate.
        processBA.raiseEvent(null, "service_create");
        processBA.runHook("oncreate", this, null);
        ServiceHelper.StarterHelper.runWaitForLayouts();
    }

    @Override public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
        // When the helper does not run the start now, a deferred task is queued instead; it raises
        // service_create again, handles the start, then removes its wait.
        if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            @Override
            public void run() {
                handleStart(intent);
            }}))
            ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
                @Override
                public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (starter) Create **");
                    processBA.raiseEvent(null, "service_create");
                    handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
                }
            });
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
        // After being killed, the system will not restart this service by itself.
        return Service.START_NOT_STICKY;
    }

    /**
     * Forwards legacy start calls to onStartCommand.
     */
    @Override
    public void onStart(android.content.Intent intent, int startId) {
        onStartCommand(intent, 0, 0);
    }

    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        processBA.raiseEvent(null, "service_taskremoved");
    }
    private void handleStart(android.content.Intent intent) {
        BA.LogInfo("** Service (starter) Start **");
        // No service_start handler means nothing is raised. A handler that takes parameters gets
        // the intent wrapped by the helper first.
        java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
        if (startEvent != null) {
            if (startEvent.getParameterTypes().length > 0) {
                anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
                processBA.raiseEvent(null, "service_start", iw);
            }
            else {
                processBA.raiseEvent(null, "service_start");
            }
        }
    }

    @Override
    public IBinder onBind(final android.content.Intent intent) {
        return null;
    }

    // The destroy request is only logged.
    @Override public void onDestroy() {
        super.onDestroy();
        BA.LogInfo("** Service (starter) Destroy (ignored)**");

    }


    private ServiceHelper _service;

    // Creates the storage folders, opens both databases and replaces the cards database when its version is below targetDbVersion.
    public static String upgradeDatabases() throws Exception {

        // Both folders are created under the storage directory before either database is opened.
        File.MakeDir(mostCurrent.commonHelper._getstoragedir(processBA), "backups");
		File.MakeDir(mostCurrent.commonHelper._getstoragedir(processBA), "imagecache");
		
        String path = mostCurrent.dbUtils.getDbFilePath(processBA, "czuser.db", true);
        // The user database is opened and upgraded before the cards database is touched. It is
        // opened with CreateIfNecessary false, while the cards database below may be created.
        _fav_deck_sql.Initialize(path, "czuser.db", false);
                
        mostCurrent.commonHelper._upgradedatabase(processBA);
        
        path = mostCurrent.dbUtils.getDbFilePath(processBA, "czcards.db", true);
        _cards_rules_sql.Initialize(path, "czcards.db", true);
		
        // getDbVersion is called again in every check below, but the old file stays open until the
        // close further down, so all thresholds compare against the same old version. For example,
        // with 300 stored, the 361, 381 and 464 branches run and the 55, 59, 222, 248 and 269
        // branches are skipped.
        if (getDbVersion() < targetDbVersion) {
        
            dbUpgraded = true;

            if (getDbVersion() < 55) {
                mostCurrent.commonHelper._deletecachedimage(processBA, "G-BT03(JP)_103.jpg");
                mostCurrent.commonHelper._deletecachedimage(processBA, "G-BT03(JP)_102.jpg");
            }

            if (getDbVersion() < 59) {
                mostCurrent.commonHelper._deletecachedimage(processBA, "G-BT03_103.jpg");
                mostCurrent.commonHelper._deletecachedimage(processBA, "G-BT03_102.jpg");
            }

            if (getDbVersion() < 222) {
                mostCurrent.stateManager._setsetting(processBA, "3.114", BA.ObjectToString(false));
                mostCurrent.stateManager._setsetting(processBA, "fav3.114", BA.ObjectToString(false));
                mostCurrent.stateManager._setsetting(processBA, "deck3.114", BA.ObjectToString(false));
                // Persists the three flags just reset within this branch.
                mostCurrent.stateManager._savesettings(processBA);
            }

            if (getDbVersion() < 248) {
                mostCurrent.commonHelper._deletecachedimage(processBA, "G-EB03(JP)_064.jpg");
            }
            
            if (getDbVersion() < 269) {
                mostCurrent.stateManager._setsetting(processBA, "cardFilter", "");
                mostCurrent.stateManager._setsetting(processBA, "favFilter", "");
                mostCurrent.stateManager._setsetting(processBA, "deckFilter", "");
            }            

            if (getDbVersion() < 361) {
                mostCurrent.commonHelper._deletecachedimage(processBA, "V-EB02_036.jpg");
            }            

            if (getDbVersion() < 381) {
                mostCurrent.commonHelper._deletecachedimage(processBA, "V-TD09(JP)_001.jpg");
                mostCurrent.commonHelper._deletecachedimage(processBA, "V-TD09(JP)_002.jpg");
                mostCurrent.commonHelper._deletecachedimage(processBA, "V-TD09(JP)_003.jpg");
                mostCurrent.commonHelper._deletecachedimage(processBA, "V-TD09(JP)_004.jpg");
                mostCurrent.commonHelper._deletecachedimage(processBA, "V-TD09(JP)_005.jpg");
                mostCurrent.commonHelper._deletecachedimage(processBA, "V-TD09(JP)_006.jpg");
                mostCurrent.commonHelper._deletecachedimage(processBA, "V-TD09(JP)_007.jpg");
                mostCurrent.commonHelper._deletecachedimage(processBA, "V-TD09(JP)_009.jpg");
                mostCurrent.commonHelper._deletecachedimage(processBA, "V-TD09(JP)_010.jpg");
                mostCurrent.commonHelper._deletecachedimage(processBA, "V-TD09(JP)_016.jpg");
            }            
            
            if (getDbVersion() < 464) {
                mostCurrent.commonHelper._deletezeroimagecache(processBA);
            }
            
            // The handle is closed before its file is deleted.
            _cards_rules_sql.Close();
            File.Delete(path, "czcards.db");
            
            path = mostCurrent.dbUtils.getDbFilePath(processBA, "czcards.db", true);
            // Opened with CreateIfNecessary false, so a file must already exist at the path
            // returned here.
            _cards_rules_sql.Initialize(path, "czcards.db", false);

            // Runs against the new cards database, after the reopen.
            mostCurrent.commonHelper._applycardnamechanges(processBA);
        }

        // Read after any upgrade; the fav and deck names default to empty and the tab to "card".
        _currentfavname = mostCurrent.stateManager._getsetting(processBA, "CurrentFavName", "");
        _currentdeckname = mostCurrent.stateManager._getsetting(processBA, "CurrentDeckName", "");
        _currenttab = mostCurrent.stateManager._getsetting(processBA, "CurrentTab", "card");
        
        return "";
    }
    public static String _process_globals() throws Exception {
        // Only the objects are built here; upgradeDatabases opens them with Initialize.
        _fav_deck_sql = new SQL();
        _cards_rules_sql = new SQL();
        targetDbVersion = 942;
        baseDbVersion = 114;
        _currentfavname = "";
        _currentdeckname = "";
        _currenttab = "";
        _upgradeflag = false;
        dbUpgraded = false;
        fileProvider = new fileprovider();
        _style_pile = 1;
        _style_horiz = 2;
        return "";
    }

    // Reads the cards database version; a missing or blank value counts as 1.
    public static int getDbVersion() throws Exception{
        String version = "";
        // Reads a single value from DBVersion. A stored "942" gives 942, while text that is not a
        // number makes parseDouble throw.
        version = _cards_rules_sql.ExecQuerySingleResult("SELECT version FROM DBVersion");
        if (version== null) {
            version = "1";}
        if (version.trim().equals("")) {
            version = "1";}
        // Parsing as double accepts values such as "12.0", and the cast truncates, so "12.7" gives
        // 12.
        return (int) (Double.parseDouble(version));
    }
    public static String  _service_create() throws Exception{
        // The file provider is initialized before any database work.
        fileProvider._initialize(processBA);
        upgradeDatabases();
        return "";
    }
    public static String  _service_destroy() throws Exception{
        return "";
    }
    public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
        // Called on every start, so a start that came with automatic foreground mode drops it
        // again.
        mostCurrent._service.StopAutomaticForeground();
        return "";
    }
    public static String  _service_taskremoved() throws Exception{
        return "";
    }
    public static boolean  _application_error(anywheresoftware.b4a.objects.B4AException _error,String _stacktrace) throws Exception{
        // Returns true for every error without reading the error or its stack trace.
        return true;
    }
    public static int _style_horiz;
    public static int _style_pile;
}
