/*
 * Drives main's search and filter screens the way a user would. A menu sub is raised on main's
 * process BA, main pauses, the started screen's widgets are set and its button is clicked, and
 * once that screen has finished main resumes and reloads its lists. Each test begins from fresh
 * statics and a freshly started starter service. The shared controller mc must hold main before
 * open or back is called. Row names are read straight from a list's cursor and checked against the
 * list view's count, so the cursor and the shown rows must agree.
 */
package uk.co.lanvevan.zero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Search and Filter opened from main's menu, and the rows the lists then show. */
@RunWith(RobolectricTestRunner.class)
public class SearchFilterTest {
    /**
     * Controller for this test's main activity; pause and resume on it stand for leaving main and
     * returning to it from the search and filter screens.
     */
    private ActivityController<main> mc;

    private main start() throws Exception {
        TestApp.newProcess();
        TestApp.startStarter();
        mc = Robolectric.buildActivity(main.class).setup();
        CardViewTest.settle();
        return mc.get();
    }

    /** main pauses as the screen that the menu sub started comes up. */
    private <T extends Activity> T open(String menuSub, Class<T> cls) {
        // Raised with no sender, as a menu click would raise it; pausing right after gives main
        // the state it would have once the new screen covers it.
        main.processBA.raiseEvent(null, menuSub);
        mc.pause();
        return CardViewTest.next(mc.get(), cls);
    }

    /** The screen has closed itself; main resumes and reloads its lists. */
    private void back(Activity screen) {
        CardViewTest.settle();
        // Fails unless the screen's button handler has finished the activity.
        assertTrue(screen.isFinishing());
        // Resuming main is what reloads its lists, so names read after back reflect the new search
        // or filter.
        mc.resume();
        CardViewTest.settle();
    }

    private static List<String> names(vgulv list) {
        List<String> out = new ArrayList<>();
        // Walks every cursor row by position; an empty result gives an empty list, which is still
        // checked against the list view's count.
        for (int i = 0; i < list._cardcursor.getRowCount(); i++) {
            list._cardcursor.setPosition(i);
            out.add(list._cardcursor.GetString("cardname"));
        }
        assertEquals(out.size(), list._listview.getObject().getCount());
        return out;
    }

    private void search(String term, boolean withinFilters, boolean simple) {
        actsearch s = open("mnusearch_click", actsearch.class);
        s._txtsearch.setText(term);
        s._chkfilter.setChecked(withinFilters);
        s._chksimple.setChecked(simple);
        // The button is found by its view tag rather than by a field, so the layout must keep the
        // tag btnSearch (btnClear below).
        s.getWindow().getDecorView().findViewWithTag("btnSearch").performClick();
        back(s);
    }

    private void filter(String grade, String unitType, String order) {
        actfiltermenu f = open("mnufilter_click", actfiltermenu.class);
        select(f._spngrade.getObject(), grade);
        select(f._spntype.getObject(), unitType);
        select(f._spnorder.getObject(), order);
        f._btnapply.getObject().performClick();
        back(f);
    }

    private static void select(Spinner s, String item) {
        // No break, so with duplicate items the last match is selected; with no match the
        // selection stays and the assertion names the missing item.
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).equals(item)) {
                s.setSelection(i);
            }
        }
        assertEquals(item, s.getSelectedItem());
    }

    @Test
    public void searchShowsMatchingCardsFromTheFirstRowAndClearShowsAll() throws Exception {
        main m = start();
        // Scrolls the card list to row 10 first, so the check below proves that a new search jumps
        // back to the first row.
        m._cardlist._listview.JumpTo(10, false);
        CardViewTest.settle();
        // btnlists is clicked before searching; the assertions require the search to make the
        // cards panel visible again.
        m._btnlists.getObject().performClick();
        search("e", false, false);
        assertEquals(List.of("Ember Drummer", "Dew Healer", "Velvet Spark (ZERO)"), names(m._cardlist).subList(0, 3));
        assertEquals(0, m._cardlist._listview.GetFirstVisiblePosition());
        assertTrue(m._pnlcards.getVisible());

        search("an", false, true);
        assertEquals(List.of("Aurora Lancer  #V", "Lantern Sprite  #V", "Zenith Tyrant"), names(m._cardlist));

        // Reopening the search screen must restore the last term and the simple box; Clear then
        // brings back all 14 cards.
        actsearch s = open("mnusearch_click", actsearch.class);
        assertEquals("an", s._txtsearch.getText());
        assertTrue(s._chksimple.getChecked());
        s.getWindow().getDecorView().findViewWithTag("btnClear").performClick();
        back(s);
        assertEquals(14, names(m._cardlist).size());
    }

    @Test
    public void filterOnTheDeckTabShowsTheDecksCardsOfThatGradeInPowerOrderAndClearShowsAll() throws Exception {
        main m = start();
        // Builds deck D1 from four cards through common's helper and refreshes the deck list
        // before filtering.
        m._setcurrentname("deck", "D1");
        for (String card : new String[] {"Aurora Lancer  #V", "Brisk Squire  #V", "Oathkeeper's Hound", "Null Herald"}) {
            common._addcardtocurrentdeck(m.activityBA, card, 1);
        }
        main._updatedeck(true);
        // Grade 1 in power order leaves only Oathkeeper's Hound ahead of Brisk Squire, while the
        // card list keeps all 14 rows.
        filter("1", "Any Unit Type", "Order by Power");
        assertEquals(List.of("Oathkeeper's Hound", "Brisk Squire  #V"), names(m._decklist));
        assertEquals(14, names(m._cardlist).size());

        actfiltermenu f = open("mnufilter_click", actfiltermenu.class);
        f._btnclear.getObject().performClick();
        back(f);
        // After Clear all four deck cards come back in name order.
        assertEquals(List.of("Aurora Lancer  #V", "Brisk Squire  #V", "Null Herald", "Oathkeeper's Hound"),
                names(m._decklist));
    }

    @Test
    public void filterOnTheListsTabAppliesToTheCurrentList() throws Exception {
        main m = start();
        m._setcurrentname("fav", "L1");
        for (String card : new String[] {"Zenith Tyrant", "Quiet Colossus", "Null Herald"}) {
            common._addcardtocurrentfav(m.activityBA, card);
        }
        main._updatefav(true);
        // G Unit in name order keeps two of list L1's three cards.
        filter("Any Grade", "G Unit", "Order by Name");
        assertEquals(List.of("Quiet Colossus", "Zenith Tyrant"), names(m._favlist));
    }

    @Test
    public void searchWithinFiltersKeepsTheFilterAndItsOrderAndWithoutThemIgnoresIt() throws Exception {
        main m = start();
        // Searching within filters keeps the Trigger Unit filter and its name order, so only
        // trigger units that match e remain.
        filter("Any Grade", "Trigger Unit", "Order by Name");
        search("e", true, false);
        assertEquals(List.of("Dew Healer", "Ember Drummer", "Lantern Sprite  #V", "Starfall Oracle  #D"),
                names(m._cardlist));

        // Without filters the search for an also drops the name order: Lantern Sprite comes before
        // Aurora Lancer.
        search("an", false, false);
        assertEquals(List.of("Lantern Sprite  #V", "Aurora Lancer  #V", "Zenith Tyrant"), names(m._cardlist));
    }

    @Test
    public void failingFilterFallsBackToTheUnfilteredCards() throws Exception {
        main m = start();
        // The bad filter is written while main is paused, so resuming rebuilds the card query with
        // a column that does not exist.
        mc.pause();
        statemanager._setsetting(m.activityBA, "cardFilter", " WHERE nosuchcolumn = 1");
        mc.resume();
        CardViewTest.settle();
        assertEquals(14, names(m._cardlist).size());
        // The failure shows an alert titled for the Cards list, and the stored cardQuery is reset
        // to the plain query in name order.
        assertEquals("Error getting cards for Cards", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("SELECT * FROM cards ORDER BY cardname COLLATE NOCASE",
                statemanager._getsetting(m.activityBA, "cardQuery", ""));
    }
}
