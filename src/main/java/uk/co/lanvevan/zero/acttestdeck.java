/*
 * Builds a test board for the current deck, with piles of cards that can be dragged between each
 * other. After the layout wait, afterFirstLayout runs the process globals of main and raises
 * "globals" through initializeGlobals. It then raises "activity_create", which places a green
 * board and an info label and creates clscardpanel piles sized from the board height. That create
 * step also makes every pile a drop target of every other and loads the deck and its G units into
 * two containers. _panels holds every pile, and the named fields keep the ones that get containers
 * or need reaching later. _displaycardinfo fills the label when a card is touched.
 */
package uk.co.lanvevan.zero;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.collections.List;

import b4a.example.dateutils;

import java.lang.ref.WeakReference;

/**
 * Test deck board: the current deck laid out as piles on one panel, with the touched card's details
 * below it. Cards move between the piles by dragging (clscardpanel).
 */
public class acttestdeck extends Activity implements B4AActivity {
    static boolean afterFirstLayout;
    static boolean isFirst = true;
    public static acttestdeck mostCurrent;
    public static BA processBA;
    ActivityWrapper _activity;
    BA activityBA;
    BALayout layout;
    public Common __c = null;
    public PanelWrapper _board = null;
    public LabelWrapper _lblinfo = null;
    /**
     * Every pile in creation order; it is used to link each pile to every other.
     */
    public List _panels = null;
    public clscardpanel _deckpanel = null;
    public clscardpanel _handpanel = null;
    public clscardpanel _vcpanel = null;
    public clscardpanel _gunitpanel = null;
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
    public starter _starter = null;
    public httputils2service _httputils2service = null;
    public xuiviewsutils _xuiviewsutils = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        // The process BA and the device scale are set up only by the first creation in a process.
        if (processBA == null) {
            processBA = new BA(getApplicationContext(), null, null, "uk.co.lanvevan.zero",
                    "uk.co.lanvevan.zero.acttestdeck");
            processBA.loadHtSubs(this.getClass());
            BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
        }
        // Events stay paused until afterFirstLayout has built the activity BA.
        processBA.setActivityPaused(true);
        processBA.sharedProcessBA.activityBA = null;
        layout = new BALayout(this);
        setContentView(layout);
        afterFirstLayout = false;
        WaitForLayout waitForLayout = new WaitForLayout();
        // When the starter helper returns true, the layout poll begins here after 5 ms.
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, waitForLayout, false)) {
            BA.handler.postDelayed(waitForLayout, 5L);
        }
    }

    private void afterFirstLayout() {
        // Only the current instance builds the board.
        if (this != mostCurrent) {
            return;
        }
        activityBA = new BA(this, layout, processBA, "uk.co.lanvevan.zero", "uk.co.lanvevan.zero.acttestdeck");
        processBA.sharedProcessBA.activityBA = new WeakReference<>(activityBA);
        _activity = new ActivityWrapper(activityBA, "activity");
        // The process globals of main come first, then "globals" allocates the board, the label
        // and _panels that _activity_create uses.
        initializeProcessGlobals();
        initializeGlobals();
        BA.LogInfo("** Activity (acttestdeck) Create " + (isFirst ? "(first time)" : "") + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
        isFirst = false;
        // The create event may leave another instance current; in that case events stay paused.
        if (this != mostCurrent) {
            return;
        }
        processBA.setActivityPaused(false);
    }

    @Override
    public void addMenuItem(B4AMenuItem item) {
    }

    public static Class<?> getObject() {
        return acttestdeck.class;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A null _activity means the board was never built.
        if (_activity == null || this != mostCurrent) {
            return;
        }
        processBA.setActivityPaused(true);
        mostCurrent = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mostCurrent = this;
        // activityBA is null until afterFirstLayout, which unpauses events itself.
        if (activityBA != null) {
            processBA.setActivityPaused(false);
        }
    }

    private static void initializeGlobals() {
        processBA.raiseEvent2(null, true, "globals", false, (Object[]) null);
    }

    public static void initializeProcessGlobals() {
        try {
            // Looks up the class main in the app's package by name and calls its static
            // initializeProcessGlobals. Any failure, such as a missing class or method or an
            // exception thrown inside, is rethrown unchecked.
            Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals")
                    .invoke(null, (Object[]) null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Two rows of piles (RC1 VC RC2 Deck / RC3 RC4 RC5 G units) above the hand row, then the card
     * info. The current deck fills the face-down Deck pile, its G units the G pile.
     */
    public static String _activity_create(boolean _firsttime) throws Exception {
        BA ba = mostCurrent.activityBA;
        mostCurrent._activity.setTitle(BA.ObjectToCharSequence("Test Deck"));
        mostCurrent._board.Initialize(ba, "");
        // The board is dark green (0, 64, 0), and each pile is set to a lighter green (0, 112, 0)
        // in _addpanel.
        mostCurrent._board.setColor(Colors.RGB(0, 64, 0));
        mostCurrent._activity.AddView(mostCurrent._board.getObject(), 0, 0,
                Common.PerXToCurrent(100.0F, ba), Common.PerYToCurrent(72.0F, ba));
        mostCurrent._lblinfo.Initialize(ba, "");
        mostCurrent._activity.AddView(mostCurrent._lblinfo.getObject(), Common.DipToCurrent(4),
                Common.PerYToCurrent(72.0F, ba), Common.PerXToCurrent(100.0F, ba) - Common.DipToCurrent(8),
                Common.PerYToCurrent(28.0F, ba));
        // Cards are 80:117; three rows of them fill the board.
        int gap = Common.DipToCurrent(4);
        // Three card rows and four gaps fill the board height. For a 1000 px board with a 4 px
        // gap, h = (1000 - 16) / 3 = 328 and w = 80 * 328 / 117 = 224, after integer division.
        int h = (Common.PerYToCurrent(72.0F, ba) - 4 * gap) / 3;
        int w = 80 * h / 117;
        // Deck and G Units sit one gap in from the right edge, whatever the screen width.
        int right = Common.PerXToCurrent(100.0F, ba) - w - gap;
        mostCurrent._panels.Initialize();
        _addpanel(gap, gap, w, h, starter._style_pile, "RC1");
        // VC is in the second column, at x = 2 * gap + w.
        mostCurrent._vcpanel = _addpanel(2 * gap + w, gap, w, h, starter._style_pile, "VC");
        _addpanel(3 * gap + 2 * w, gap, w, h, starter._style_pile, "RC2");
        mostCurrent._deckpanel = _addpanel(right, gap, w, h, starter._style_pile, "Deck");
        // i = 0 to 2 gives RC3 to RC5 on the second row, at x = gap + i * (gap + w).
        for (int i = 0; i < 3; i++) {
            _addpanel(gap + i * (gap + w), 2 * gap + h, w, h, starter._style_pile, "RC" + (i + 3));
        }
        mostCurrent._gunitpanel = _addpanel(right, 2 * gap + h, w, h, starter._style_pile, "G Units");
        // The hand spans the full width on the third row, at y = 3 * gap + 2 * h, in the
        // horizontal style.
        mostCurrent._handpanel = _addpanel(0, 3 * gap + 2 * h, Common.PerXToCurrent(100.0F, ba), h,
                starter._style_horiz, "Hand");
        // Every panel takes drops from the others.
        for (int i = 0; i < mostCurrent._panels.getSize(); i++) {
            for (int j = 0; j < mostCurrent._panels.getSize(); j++) {
                if (i != j) {
                    ((clscardpanel) mostCurrent._panels.Get(i))._addchild((clscardpanel) mostCurrent._panels.Get(j));
                }
            }
        }
        clscardcontainer deck = new clscardcontainer();
        deck._initialize(ba);
        clscardcontainer gunits = new clscardcontainer();
        gunits._initialize(ba);
        // _loadcards fills deck and is also given gunits, then each container is attached to its
        // pile. _facedown is set before the deck's container is attached.
        deck._loadcards(starter._currentdeckname, gunits);
        mostCurrent._deckpanel._facedown = true;
        mostCurrent._deckpanel._setcardcontainer(deck);
        mostCurrent._gunitpanel._setcardcontainer(gunits);
        return "";
    }

    public static clscardpanel _addpanel(int _left, int _top, int _width, int _height, int _style, String _tag)
            throws Exception {
        clscardpanel cp = new clscardpanel();
        // Every pile goes on _board. The false flag and the style are passed as they stand, and
        // the tag names the pile.
        cp._initialize(mostCurrent.activityBA, mostCurrent._board, _left, _top, _width, _height, false, _style, _tag);
        cp._setcolorvalue(Colors.RGB(0, 112, 0));
        // Every pile joins _panels here, so callers keep the returned pile only when they need it
        // by name.
        mostCurrent._panels.Add(cp);
        return cp;
    }

    /**
     * Called by name from clsgdcardview when a card is touched.
     */
    public static String _displaycardinfo(clscard _card) throws Exception {
        // TextUtils.concat keeps the styling of the formatted text after the plain lines for name,
        // grade and power. The card number, rarity and flag arguments are passed as empty or
        // false.
        mostCurrent._lblinfo.setText(android.text.TextUtils.concat(_card._cardname + Common.CRLF + "Grade " + _card._grade
                + "   Power " + _card._power + Common.CRLF,
                common._formatcardtext(mostCurrent.activityBA, _card._text, "", "", "", false).getObject()));
        return "";
    }

    public static String _globals() throws Exception {
        mostCurrent._board = new PanelWrapper();
        mostCurrent._lblinfo = new LabelWrapper();
        mostCurrent._panels = new List();
        return "";
    }

    /**
     * This screen has no process-wide variables to set.
     */
    public static String _process_globals() throws Exception {
        return "";
    }

    static class WaitForLayout implements Runnable {
        @Override
        public void run() {
            // Stops once the layout has been handled for this creation.
            if (afterFirstLayout) {
                return;
            }
            // No instance is current while paused, so the poll ends.
            if (mostCurrent == null) {
                return;
            }
            // The layout is unmeasured, so the check retries in 5 ms.
            if (mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5L);
                return;
            }
            // The layout params are set to the measured size before the board is sized from
            // percentages.
            mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
            mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
            // The flag is set before the call, so a queued re-run returns at once.
            afterFirstLayout = true;
            mostCurrent.afterFirstLayout();
        }
    }
}
