/*
 * Tests clspopupactions, the card pop-up, mostly through long presses on vgulv rows and once by
 * building it directly, as the card view does. Each test sets up rows in the user database with
 * exec, makes L1 and D1 current with load, and switches tabs. It then picks menu items by index
 * and answers the quantity dialog. It checks the exact item list, what the pick wrote (read back
 * with db), the toast and the refreshed list or Decks button. CARD contains a quote, so every
 * database path the pop-up reaches is run with one.
 */
package uk.co.lanvevan.zero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The card pop-up, opened as a user does: a long press on a row of the Cards, Lists or Decks tab. */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    /** A name with a quote, so every query the pop-up reaches meets one. */
    private static final String CARD = "Oathkeeper's Hound";
    /**
     * The four deck-add items, for 1 to 4 copies; on the Cards tab with a list loaded they take
     * indexes 1 to 4, after "Add To List".
     */
    private static final java.util.List<String> DECK_ADDS = Arrays.asList("Add 1 To Deck 'D1'",
            "Add 2 To Deck 'D1'", "Add 3 To Deck 'D1'", "Add 4 To Deck 'D1'");
    private main app;

    @Before
    public void start() throws Exception {
        app = TestApp.start();
        TestApp.idle();
    }

    @Test
    public void cardTabAddsToDeckAndList() throws Exception {
        load();
        tab(app._btncards);
        AlertDialog menu = longPress(app._cardlist, CARD);
        assertEquals(list("Add To List 'L1'", DECK_ADDS, "CANCEL"), items(menu));
        // Index 3 is "Add 3 To Deck 'D1'", so the deck row gets quantity 3 and the button shows
        // "Decks (3)".
        pick(menu, 3);
        assertEquals("3", db("SELECT quantity FROM decklists WHERE cardname = ? AND deckname = 'D1'"));
        assertEquals(CARD + " - 3 Added to Deck 'D1'", ShadowToast.getTextOfLatestToast());
        assertEquals("Decks (3)", app._btndecks.getText());

        menu = longPress(app._cardlist, CARD);
        // Once the card is in the deck, the four add items turn into one notice, so the list add
        // is still at index 0.
        assertEquals(Arrays.asList("Add To List 'L1'", "Already In Deck 'D1'", "CANCEL"), items(menu));
        pick(menu, 0);
        assertEquals("1", db("SELECT count(*) FROM favlists WHERE cardname = ? AND favname = 'L1'"));
        assertEquals(CARD + " - Added to List 'L1'", ShadowToast.getTextOfLatestToast());
        // Adding to the list also refreshes the Lists tab's ListView to one row.
        assertEquals(1, app._favlist._listview.getObject().getCount());
    }

    @Test
    public void listTabChangesQuantityAndAddsToDeck() throws Exception {
        // Quantity '0' is what the quantity dialog must show before the new value is typed.
        exec("INSERT INTO favlists (cardname, favname, quantity) VALUES (?, 'L1', '0')");
        load();
        tab(app._btnlists);
        AlertDialog menu = longPress(app._favlist, CARD);
        assertEquals(list(DECK_ADDS, "Remove from List 'L1'", "Change Card Quantity", "CANCEL"), items(menu));
        // Index 5 on the Lists tab is "Change Card Quantity": four deck adds, then the removal,
        // then the change.
        pick(menu, 5);
        answer("0", "3");
        assertEquals("3", db("SELECT quantity FROM favlists WHERE cardname = ? AND favname = 'L1'"));
        assertEquals(CARD + " - Count Changed to 3 in List 'L1'", ShadowToast.getTextOfLatestToast());
        assertTrue(TestApp.texts(row(app._favlist, CARD)).contains("3x"));

        // Index 1 is "Add 2 To Deck 'D1'".
        pick(longPress(app._favlist, CARD), 1);
        assertEquals("2", db("SELECT quantity FROM decklists WHERE cardname = ? AND deckname = 'D1'"));
        assertEquals(CARD + " - 2 Added to Deck 'D1'", ShadowToast.getTextOfLatestToast());
        assertEquals("Decks (2)", app._btndecks.getText());
    }

    @Test
    public void deckTabAddsToListAndChangesQuantity() throws Exception {
        exec("INSERT INTO decklists (cardname, deckname, quantity) VALUES (?, 'D1', '2')");
        load();
        tab(app._btndecks);
        AlertDialog menu = longPress(app._decklist, CARD);
        assertEquals(Arrays.asList("Add To List 'L1'", "Remove from Deck 'D1'", "Change Card Quantity", "CANCEL"),
                items(menu));
        pick(menu, 0);
        assertEquals("1", db("SELECT count(*) FROM favlists WHERE cardname = ? AND favname = 'L1'"));
        // The Decks tab's toast uses its own wording, with a lowercase "added" and no dash, so the
        // text is checked exactly.
        assertEquals(CARD + " added to List 'L1'", ShadowToast.getTextOfLatestToast());
        assertEquals(1, app._favlist._listview.getObject().getCount());

        // Index 2 is "Change Card Quantity"; the dialog must show the stored 2 before 4 is typed.
        pick(longPress(app._decklist, CARD), 2);
        answer("2", "4");
        assertEquals("4", db("SELECT quantity FROM decklists WHERE cardname = ? AND deckname = 'D1'"));
        assertEquals(CARD + " - Count Changed to 4 in Deck 'D1'", ShadowToast.getTextOfLatestToast());
        assertTrue(TestApp.texts(row(app._decklist, CARD)).contains("4x"));
        assertEquals("Decks (4)", app._btndecks.getText());
    }

    @Test
    public void noticesDoNothing() throws Exception {
        // With nothing loaded, both add items are notices; picking them must write nothing and
        // show no toast, which is checked at the end.
        AlertDialog menu = longPress(app._cardlist, CARD);
        assertEquals(Arrays.asList("Can not add to List - No List is loaded", "Can not add to Deck - No Deck is loaded",
                "CANCEL"), items(menu));
        pick(menu, 0);
        pick(longPress(app._cardlist, CARD), 1);

        exec("INSERT INTO favlists (cardname, favname, quantity) VALUES (?, 'L1', '0')");
        exec("INSERT INTO decklists (cardname, deckname, quantity) VALUES (?, 'D1', '2')");
        load();
        tab(app._btncards);
        menu = longPress(app._cardlist, CARD);
        assertEquals(Arrays.asList("Already In List 'L1'", "Already In Deck 'D1'", "CANCEL"), items(menu));
        pick(menu, 0);
        pick(longPress(app._cardlist, CARD), 1);
        tab(app._btnlists);
        menu = longPress(app._favlist, CARD);
        assertEquals("Already In Deck 'D1'", items(menu).get(0));
        pick(menu, 0);
        tab(app._btndecks);
        menu = longPress(app._decklist, CARD);
        assertEquals("Already In List 'L1'", items(menu).get(0));
        pick(menu, 0);

        // Across all the notices picked above, no toast was shown and the seeded rows are
        // unchanged.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("1", db("SELECT count(*) FROM favlists WHERE cardname = ?"));
        assertEquals("2", db("SELECT group_concat(quantity) FROM decklists WHERE cardname = ?"));
    }

    @Test
    public void onlyRemovingSetsTheRemovedFlag() throws Exception {
        exec("INSERT INTO favlists (cardname, favname, quantity) VALUES (?, 'L1', '0')");
        exec("INSERT INTO decklists (cardname, deckname, quantity) VALUES (?, 'D1', '2')");
        load();
        // The flag object carries the result out of the pop-up: a quantity change must leave it
        // false.
        common._byrefboolean removed = new common._byrefboolean();
        pick(popup("deck", removed), 2);
        answer("2", "1");
        assertFalse(removed.val);

        // The same object is reused, so true here can only come from this removal; index 1 on the
        // List tab is the removal.
        pick(popup("fav", removed), 1);
        assertTrue(removed.val);
        assertEquals("0", db("SELECT count(*) FROM favlists WHERE cardname = ?"));
        assertEquals(CARD + " - Removed from List 'L1'", ShadowToast.getTextOfLatestToast());
        assertEquals(0, app._favlist._listview.getObject().getCount());

        // A new flag, so the deck removal has to set it by itself.
        removed = new common._byrefboolean();
        pick(popup("deck", removed), 1);
        assertTrue(removed.val);
        assertEquals("0", db("SELECT count(*) FROM decklists WHERE cardname = ?"));
        assertEquals(CARD + " - Removed from Deck 'D1'", ShadowToast.getTextOfLatestToast());
        assertEquals(0, app._decklist._listview.getObject().getCount());
        assertEquals("Decks (0)", app._btndecks.getText());
    }

    @Test
    public void unchangedQuantityWritesNothing() throws Exception {
        exec("INSERT INTO favlists (cardname, favname, quantity) VALUES (?, 'L1', '2')");
        load();
        tab(app._btnlists);
        // Index 5 is "Change Card Quantity"; typing the number already stored must skip both the
        // write and the toast.
        pick(longPress(app._favlist, CARD), 5);
        answer("2", "2");
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("2", db("SELECT quantity FROM favlists WHERE cardname = ?"));
    }

    @Test
    public void cancelAndDismissalDoNothing() throws Exception {
        exec("INSERT INTO favlists (cardname, favname, quantity) VALUES (?, 'L1', '2')");
        exec("INSERT INTO decklists (cardname, deckname, quantity) VALUES (?, 'D1', '2')");
        load();
        tab(app._btncards);
        // cancel() stands for dismissing the menu without picking an item.
        longPress(app._cardlist, "Aurora Lancer").cancel();
        TestApp.idle();
        // The row's add button opens the same kind of menu; its last item, CANCEL, is picked.
        addButton(app._cardlist, "Aurora Lancer");
        AlertDialog menu = latestDialog();
        pick(menu, items(menu).size() - 1);
        tab(app._btnlists);
        longPress(app._favlist, CARD).cancel();
        TestApp.idle();
        tab(app._btndecks);
        // On the Decks tab index 3 is CANCEL; index 2 then opens the quantity dialog, which the
        // neutral button closes.
        pick(longPress(app._decklist, CARD), 3);
        pick(longPress(app._decklist, CARD), 2);
        latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestApp.idle();

        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("2", db("SELECT quantity FROM favlists"));
        assertEquals("2", db("SELECT group_concat(quantity) FROM decklists"));
    }

    @Test
    public void collectionQuantityOnlyWhenPro() throws Exception {
        // Not pro by default; _paidfortest turns on the collection item.
        assertFalse(common._ispro(app.activityBA));
        common._paidfortest = true;
        AlertDialog menu = longPress(app._cardlist, CARD);
        // With nothing loaded, the pro item "Set Collection Quantity" comes after the two notices,
        // at index 2.
        assertEquals(Arrays.asList("Can not add to List - No List is loaded", "Can not add to Deck - No Deck is loaded",
                "Set Collection Quantity", "CANCEL"), items(menu));
        pick(menu, 2);
        answer("0", "2");
        assertEquals("2", db("SELECT quantity FROM collection WHERE cardname = ?"));
        assertEquals(CARD + " - Collection Quantity Changed to 2", ShadowToast.getTextOfLatestToast());
        assertTrue(TestApp.texts(row(app._cardlist, CARD)).contains("2x"));

        load();
        tab(app._btncards);
        menu = longPress(app._cardlist, CARD);
        // With L1 and D1 loaded, the item is "Change Collection Quantity" at index 5, after the
        // list add and the four deck adds.
        assertEquals(list("Add To List 'L1'", DECK_ADDS, "Change Collection Quantity", "CANCEL"), items(menu));
        pick(menu, 5);
        answer("2", "5");
        assertEquals("5", db("SELECT quantity FROM collection WHERE cardname = ?"));
        pick(longPress(app._cardlist, CARD), 5);
        // Setting 0 deletes the collection row, so the query finds no row and returns null.
        answer("5", "0");
        assertNull(db("SELECT quantity FROM collection WHERE cardname = ?"));
        // No collection step added any deck row.
        assertEquals("0", db("SELECT count(*) FROM decklists"));
    }

    // ---- the user's steps ----

    /** List L1 and deck D1 made current, as New List / New Deck leave them (on the Decks tab). */
    private void load() throws Exception {
        main._setcurrentname("fav", "L1");
        main._setcurrentname("deck", "D1");
        TestApp.idle();
    }

    /**
     * The tab buttons are clicked as views, so their click handlers decide the visible panel.
     */
    private static void tab(anywheresoftware.b4a.objects.ButtonWrapper button) {
        button.getObject().performClick();
        TestApp.idle();
    }

    /** Scrolls to the row that shows the name and presses it long; returns the menu it opens. */
    private static AlertDialog longPress(vgulv list, String name) {
        // Presses the row's view itself; the menu is the latest dialog once the looper has run.
        row(list, name).performLongClick();
        TestApp.idle();
        return latestDialog();
    }

    private static void addButton(vgulv list, String name) {
        View row = row(list, name);
        for (int i = 0; i < ((android.view.ViewGroup) row).getChildCount(); i++) {
            View v = ((android.view.ViewGroup) row).getChildAt(i);
            // Looks for the Button whose text is exactly that one character and clicks it; fails
            // if the row has none.
            if (v instanceof android.widget.Button && "\u2a01".contentEquals(((android.widget.Button) v).getText())) {
                v.performClick();
                TestApp.idle();
                return;
            }
        }
        fail("no add button on " + name);
    }

    /** The shown row with the name, scrolling down to it when it is not in view. */
    private static View row(vgulv list, String name) {
        ListView lv = list._listview.getObject();
        View row = shownRow(lv, name);
        // Moves the selection one position at a time and gives layout 50 ms, until a shown child
        // contains the name or the whole list has been passed.
        for (int pos = 0; row == null && pos < lv.getCount(); pos++) {
            lv.setSelection(pos);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            row = shownRow(lv, name);
        }
        if (row == null) {
            fail("no row shows " + name);
        }
        return row;
    }

    private static View shownRow(ListView lv, String name) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            // Matches if the name appears among the row's texts, so a partial name such as "Aurora
            // Lancer" finds its row.
            if (TestApp.texts(lv.getChildAt(i)).contains(name)) {
                return lv.getChildAt(i);
            }
        }
        return null;
    }

    /** The pop-up as the card view opens it, with a flag to read. */
    private AlertDialog popup(String tab, common._byrefboolean removed) throws Exception {
        // Built outside any list row, with a tab name and a flag, the way the card view opens it.
        clspopupactions p = new clspopupactions();
        p._initialize(app.activityBA);
        p._showcardpopup(CARD, tab, removed);
        TestApp.idle();
        return latestDialog();
    }

    private static void pick(AlertDialog menu, int index) {
        shadowOf(menu).clickOnItem(index);
        TestApp.idle();
    }

    /** Checks the number the quantity dialog shows, types another and presses OK. */
    private static void answer(String shown, String typed) {
        AlertDialog d = latestDialog();
        // The quantity dialog's view is the EditText itself; its starting text must be the stored
        // quantity.
        EditText edit = (EditText) shadowOf(d).getView();
        assertEquals(shown, edit.getText().toString());
        edit.setText(typed);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    private static AlertDialog latestDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog must still be showing, so a stale dialog from an earlier step fails
        // here.
        assertTrue(d.isShowing());
        return d;
    }

    private static java.util.List<String> items(AlertDialog menu) {
        java.util.List<String> out = new ArrayList<>();
        for (CharSequence c : shadowOf(menu).getItems()) {
            out.add(c.toString());
        }
        return out;
    }

    /**
     * Flattens strings and lists of strings, in order, into one expected item list.
     */
    private static java.util.List<String> list(Object... parts) {
        java.util.List<String> out = new ArrayList<>();
        for (Object o : parts) {
            if (o instanceof java.util.List) {
                for (Object s : (java.util.List<?>) o) {
                    out.add((String) s);
                }
            } else {
                out.add((String) o);
            }
        }
        return out;
    }

    // ---- the user db, with the card's name as the parameter ----

    private static void exec(String sql) {
        // Binds CARD as the only parameter, so each statement passed to exec has exactly one "?".
        anywheresoftware.b4a.objects.collections.List args = new anywheresoftware.b4a.objects.collections.List();
        args.Initialize();
        args.Add(CARD);
        starter._fav_deck_sql.ExecNonQuery2(sql, args);
    }

    private static String db(String sql) {
        // Passes CARD only when the SQL has a "?"; the result is null when no row matches, as the
        // collection test expects.
        return starter._fav_deck_sql.ExecQuerySingleResult2(sql, sql.contains("?") ? new String[] {CARD} : null);
    }
}
