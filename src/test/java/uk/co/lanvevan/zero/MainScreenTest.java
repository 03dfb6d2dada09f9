/*
 * Drives the main screen through a Robolectric ActivityController: it clicks tabs and rows, opens
 * the options menu by title, and answers the name dialogs. It then checks starter's current names
 * and tab, the user database, and the list labels. Each test starts from a new process and
 * starter, so the names and settings set in one test do not carry into the next. Card queries are
 * redone by pausing and resuming main after a setting changes, and lists by calling
 * main._updatefav or main._updatedeck after writing to the database directly.
 */
package uk.co.lanvevan.zero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import anywheresoftware.b4a.BA;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen: its tabs, lists, menus and sharing, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Kept so a test can pause, resume or destroy main, both to reload queries and to rebuild the
     * screen.
     */
    private ActivityController<main> controller;
    private main a;
    private BA ba;

    @Before
    public void start() throws Exception {
        TestApp.newProcess();
        TestApp.startStarter();
        // setup runs create, start and resume, so the lists are laid out before TestApp.idle.
        controller = Robolectric.buildActivity(main.class).setup();
        TestApp.idle();
        a = controller.get();
        ba = a.activityBA;
    }

    @Test
    public void startShowsTheThreeListsAndTheTabComesBack() throws Exception {
        // 14 is the number of cards in the test card data; row 0 is the first by the default
        // order.
        assertEquals(14, a._cardlist._getrowcount());
        assertEquals("Aurora Lancer  #V", a._cardlist._getcardnames().Get(0));
        assertNull(shield(0));
        assertSame(a._cardlist._shield5000.getObject(), shield(1));
        assertTrue(a._pnlcards.getVisible());
        assertEquals("Decks (0)", a._btndecks.getText());
        // Switching to the Lists tab must hide the Cards panel and record "fav" as the current
        // tab.
        a._btnlists.getObject().performClick();
        TestApp.idle();
        assertTrue(a._pnllists.getVisible());
        assertTrue(!a._pnlcards.getVisible());
        assertTrue(a._favlist._measurelabel.getText().startsWith("NO LISTS FOUND"));
        // Destroys main and calls start() again for a new process; the Lists tab must still be the
        // current one after that.
        controller.pause().stop().destroy();
        start();
        assertEquals("fav", starter._currenttab);
        assertTrue(a._pnllists.getVisible());
    }

    /** The shield image of the card list's row at pos: "-" (Aurora Lancer) shows none, 5000 (Brisk Squire) its own. */
    private android.graphics.Bitmap shield(int pos) {
        // Child index equals list position only while the list has not scrolled, which holds right
        // after start.
        ViewGroup row = (ViewGroup) a._cardlist._listview.getObject().getChildAt(pos);
        // Child 5 is the shield image; the cast needs a BitmapDrawable on every row, and "none"
        // here means its bitmap is null.
        return ((BitmapDrawable) ((ImageView) row.getChildAt(5)).getDrawable()).getBitmap();
    }

    @Test
    public void tapExpandsAndCollapsesTheCardText() throws Exception {
        ListView lv = a._cardlist._listview.getObject();
        // Clicking row 0 expands it; child 15 is the card text, which must then show the ability
        // text.
        lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
        TestApp.idle();
        TextView text = (TextView) ((ViewGroup) lv.getChildAt(0)).getChildAt(15);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertTrue(text.getText().toString(), text.getText().toString().contains("When this unit attacks"));
        lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
        TestApp.idle();
        text = (TextView) ((ViewGroup) lv.getChildAt(0)).getChildAt(15);
        // Collapsed counts as either not visible or zero height, so the check does not depend on
        // how the row hides the text.
        assertTrue(text.getVisibility() != View.VISIBLE || text.getHeight() == 0);
    }

    @Test
    public void newAndLoadListAndDeck() throws Exception {
        // An empty name must be refused with a message and must create no list.
        newName("New List", "");
        assertEquals("List Name is invalid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals(0, common._getfavnames(ba).getSize());
        newName("New List", "L1");
        // Each new list becomes the current one and switches to the "fav" tab, so L2 (the last
        // created) is current until L1 is loaded.
        newName("New List", "L2");
        assertEquals("L2", starter._currentfavname);
        assertEquals("fav", starter._currenttab);
        loadName("Load List", "L1");
        assertEquals("L1", starter._currentfavname);
        newName("New Deck", "D1");
        newName("New Deck", "D2");
        assertEquals("deck", starter._currenttab);
        loadName("Load Deck", "D1");
        assertEquals("D1", starter._currentdeckname);
        // Both names are kept, in the order they were created.
        assertEquals("[D1, D2]", common._getdecknames(ba).getObject().toString());
        assertEquals("[L1, L2]", common._getfavnames(ba).getObject().toString());
    }

    @Test
    public void shareTheDeckAndTheListAsText() throws Exception {
        // Sharing with no deck loaded shows an alert and starts nothing.
        menu("Share Deck");
        assertNull(shadowOf(a).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        newName("New Deck", "D1");
        common._insertdeckcard(ba, "Aurora Lancer  #V", "D1", 4);
        newName("New List", "L1");
        common._insertfavcard(ba, "Brisk Squire  #V", "L1");
        // The card was written straight to the database, so the list is refreshed before it is
        // shared.
        main._updatefav(true);
        menu("Share Deck");
        String deck = sharedText();
        // (?s) lets . cross newlines: a "Deck Name : D1" line, any lines, then 4, up to two
        // non-digits and the card name.
        assertTrue(deck, deck.matches("(?s)Deck Name : D1\n.*\n4\\D{0,2}Aurora Lancer.*"));
        menu("Share List");
        String list = sharedText();
        assertTrue(list, list.startsWith("List Name : L1") && list.contains("x Brisk Squire"));
    }

    @Test
    public void helpSaysWhereOldBackupsAre() throws Exception {
        menu("Help");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(acthelpscreen.class.getName(), i.getComponent().getClassName());
        acthelpscreen h = Robolectric.buildActivity(acthelpscreen.class, i).setup().get();
        TestApp.idle();
        // The help text must name the backups folder under the app's storage directory.
        assertTrue(h._lblhelp.getText().contains(common._getstoragedir(ba) + "/backups"));
    }

    @Test
    public void testDeckNeedsALoadedDeck() throws Exception {
        menu("Test Deck");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("No Deck loaded"));
    }

    @Test
    public void cardQueryTakesSearchAndFilter() throws Exception {
        // cardFilter is a raw SQL tail appended to the card query; cardNames pauses and resumes
        // main so the query runs again.
        statemanager._setsetting(ba, "cardFilter", " WHERE grade = '0' ORDER BY cardname DESC");
        assertEquals("[Velvet Spark (ZERO), Tidecall Decree  #D, Starfall Oracle  #D, Lantern Sprite  #V, "
                + "Ember Drummer, Dew Healer]", cardNames());
        // When FilterSearch is not set, a search ignores cardFilter: Aurora Lancer and Zenith
        // Tyrant show up although they are not in the grade 0 result above.
        statemanager._setsetting(ba, "CurrentSearch", "an");
        assertEquals("[Lantern Sprite  #V, Aurora Lancer  #V, Zenith Tyrant]", cardNames());
        // With FilterSearch on, both apply: only Lantern Sprite is grade 0 and contains "an".
        statemanager._setsetting(ba, "FilterSearch", "true");
        assertEquals("[Lantern Sprite  #V]", cardNames());
        // No grade 9 cards exist, so the list is empty and its label says so.
        statemanager._setsetting(ba, "cardFilter", " WHERE grade = '9'");
        assertEquals("[]", cardNames());
        assertEquals("NO CARDS MATCH YOUR CURRENT FILTERS", a._cardlist._measurelabel.getText());
    }

    @Test
    public void listAndDeckEmptyStates() throws Exception {
        assertEquals("NO DECKS FOUND", firstLine(a._decklist));
        // Direct inserts create L1 and D1 without making them current, which gives the "not
        // loaded" state.
        starter._fav_deck_sql.ExecNonQuery("INSERT INTO favs (name) VALUES ('L1')");
        starter._fav_deck_sql.ExecNonQuery("INSERT INTO decks (name) VALUES ('D1')");
        main._updatefav(true);
        main._updatedeck(true);
        assertEquals("NO LIST LOADED", firstLine(a._favlist));
        assertEquals("NO DECK LOADED", firstLine(a._decklist));
        starter._currentfavname = "L1";
        starter._currentdeckname = "D1";
        main._updatefav(true);
        main._updatedeck(true);
        assertEquals("NO CARDS IN THIS LIST", firstLine(a._favlist));
        assertEquals("NO CARDS IN THIS DECK", firstLine(a._decklist));
        common._insertfavcard(ba, "Dew Healer", "L1");
        common._insertdeckcard(ba, "Dew Healer", "D1", 1);
        // These filters start with AND, since they are appended to a query that already has a
        // WHERE clause selecting the list or deck.
        statemanager._setsetting(ba, "favFilter", " AND grade = '3'");
        statemanager._setsetting(ba, "deckFilter", " AND grade = '3'");
        main._updatefav(true);
        main._updatedeck(true);
        assertEquals("NO CARDS IN THIS LIST MATCH YOUR CURRENT FILTERS", firstLine(a._favlist));
        assertEquals("NO CARDS IN THIS DECK MATCH YOUR CURRENT FILTERS", firstLine(a._decklist));
        // Clearing only the deck filter brings back its one row, while the list stays filtered.
        statemanager._setsetting(ba, "deckFilter", "");
        main._updatedeck(true);
        assertEquals(1, a._decklist._getrowcount());
    }

    @Test
    public void deckCountKeepsStridesApart() throws Exception {
        newName("New Deck", "D1");
        // 4 Aurora Lancer plus 1 Crimson Vow give the single count "Decks (5)".
        common._insertdeckcard(ba, "Aurora Lancer  #V", "D1", 4);
        common._insertdeckcard(ba, "Crimson Vow (ZERO)", "D1", 1);
        main._updatedeck(true);
        assertEquals("Decks (5)", a._btndecks.getText());
        // Zenith Tyrant and Quiet Colossus (1 + 2 = 3) are counted in a second term, so the button
        // reads "5 + 3" and not 8.
        common._insertdeckcard(ba, "Zenith Tyrant", "D1", 1);
        common._insertdeckcard(ba, "Quiet Colossus", "D1", 2);
        main._updatedeck(true);
        assertEquals("Decks (5 + 3)", a._btndecks.getText());
    }

    private String cardNames() throws Exception {
        // Pause and resume make main rebuild the card list from the current settings.
        controller.pause().resume();
        TestApp.idle();
        return a._cardlist._getcardnames().getObject().toString();
    }

    private static String firstLine(vgulv list) {
        // Only the first line is compared, so any text after it in the label does not affect the
        // check.
        return list._measurelabel.getText().split("\n")[0];
    }

    private void menu(String title) {
        // A fresh RoboMenu is filled by main's own onCreateOptionsMenu on each call; the test
        // fails if no item has the title.
        RoboMenu m = new RoboMenu(a);
        a.onCreateOptionsMenu(m);
        for (int i = 0; i < m.size(); i++) {
            if (m.getItem(i).getTitle().toString().equals(title)) {
                ((RoboMenuItem) m.getItem(i)).click();
                TestApp.idle();
                return;
            }
        }
        fail("No menu item " + title);
    }

    private void newName(String item, String name) {
        menu(item);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The first EditText anywhere in the dialog gets the name; OK then creates the list or
        // deck and the looper is idled.
        edit(d.getWindow().getDecorView()).setText(name);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    private void loadName(String item, String name) {
        menu(item);
        ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Picks the dialog item whose text is the name; a missing name gives index -1.
        d.clickOnItem(Arrays.asList(d.getItems()).indexOf(name));
        TestApp.idle();
    }

    /**
     * Depth-first search that returns the first EditText found, or null when there is none.
     */
    private static EditText edit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = edit(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    private String sharedText() {
        // Sharing starts a chooser that wraps an ACTION_SEND intent with plain text, and the test
        // reads the text from that inner intent.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
}
