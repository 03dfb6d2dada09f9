/*
 * Exercises the test-deck board with simulated touches. Before each test, deck Test is written
 * into the user db with six names making eight cards, main's menu sub is called, and the activity
 * it started is built from the captured intent. Drags send a down, two moves and an up through a
 * view's own touch handling, with points turned from board into view coordinates. Long presses
 * wait out the platform timeout so a menu dialog appears, and an item is then clicked by its text.
 * Assertions read the board's panels, their card containers and the hand's child panels.
 */
package uk.co.lanvevan.zero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.objects.PanelWrapper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TestDeckTest {
    /** 8 cards, one of them a G unit. */
    private static final String[][] DECK = {{"Aurora Lancer  #V", "2"}, {"Brisk Squire  #V", "2"},
            {"Oathkeeper's Hound", "1"}, {"Null Herald", "1"}, {"Dew Healer", "1"}, {"Zenith Tyrant", "1"}};
    /**
     * The board activity each test works on; openBoard sets it afresh.
     */
    private acttestdeck board;
    /**
     * Time of the last ACTION_DOWN; the events after it reuse it so that each gesture reads as one
     * touch sequence.
     */
    private long downTime;

    @Before
    public void openBoard() throws Exception {
        main m = TestApp.start();
        starter._fav_deck_sql.ExecNonQuery("INSERT INTO decks (name) VALUES ('Test')");
        for (String[] row : DECK) {
            anywheresoftware.b4a.objects.collections.List args = new anywheresoftware.b4a.objects.collections.List();
            args.Initialize();
            args.Add(row[0]);
            args.Add(row[1]);
            starter._fav_deck_sql.ExecNonQuery2(
                    "INSERT INTO decklists (cardname, deckname, quantity) VALUES (?, 'Test', ?)", args);
        }
        // Making Test the current deck is what lets the menu sub open the board on it.
        starter._currentdeckname = "Test";
        main._mnutestdeck_click();
        // The sub starts the board with an intent; building from that intent gives the board
        // whatever the sub put in it.
        Intent intent = shadowOf(m).getNextStartedActivity();
        board = Robolectric.buildActivity(acttestdeck.class, intent).setup().get();
        TestApp.idle();
    }

    @Test
    public void dragTopCardToHandThenToVanguard() throws Exception {
        // Dragging the top card onto the hand's centre takes it from the 7-card pile, leaving 6,
        // and the hand shows it in its first child panel.
        clscard top = card(board._deckpanel, 0);
        drag(topView(board._deckpanel), centerX(board._handpanel), centerY(board._handpanel));
        assertEquals(6, board._deckpanel._cardcontainer._getcount());
        assertEquals(1, board._handpanel._cardcontainer._getcount());
        assertSame(top, card(child(0), 0));
        assertTrue(board._lblinfo.getText().contains(top._cardname));

        // This drag starts from the hand child's view and drops on the vanguard panel, which
        // empties both the hand container and its child panels.
        drag(topView(child(0)), centerX(board._vcpanel), centerY(board._vcpanel));
        assertEquals(0, board._handpanel._cardcontainer._getcount());
        assertEquals(0, board._handpanel._cardpanellist.getSize());
        assertSame(top, card(board._vcpanel, 0));
        assertTrue(board._vcpanel._dragcard._panel.getVisible());

        // A bare down on the placed card shows its details: name, grade and power, then the
        // formatted card text, with no [ or ~ left.
        topView(board._vcpanel).dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
        TestApp.idle();
        String text = board._lblinfo.getText();
        assertEquals(top._cardname + "\nGrade " + top._grade + "   Power " + top._power + "\n"
                + common._formatcardtext(board.activityBA, top._text, "", "", "", false).getObject(), text);
        assertFalse(text.contains("[") || text.contains("~"));
    }

    @Test
    public void dropOutsideEveryTargetPutsTheCardBack() throws Exception {
        View view = topView(board._deckpanel);
        BALayout.LayoutParams start = (BALayout.LayoutParams) view.getLayoutParams();
        int left = start.left;
        int top = start.top;
        clscard card = card(board._deckpanel, 0);
        PanelWrapper rc2 = panel("RC2")._panel;
        // Drops halfway between RC2's right edge and the deck panel's left edge, a point this test
        // treats as outside every target.
        drag(view, (rc2.getLeft() + rc2.getWidth() + board._deckpanel._panel.getLeft()) / 2, centerY(board._deckpanel));
        assertEquals(7, board._deckpanel._cardcontainer._getcount());
        assertSame(card, card(board._deckpanel, 0));
        assertFalse(board._deckpanel._ishidden);
        // The view's layout params must be back where the drag began.
        assertEquals(left, ((BALayout.LayoutParams) view.getLayoutParams()).left);
        assertEquals(top, ((BALayout.LayoutParams) view.getLayoutParams()).top);
        for (int i = 0; i < board._panels.getSize(); i++) {
            clscardpanel p = (clscardpanel) board._panels.Get(i);
            // Only the deck and G unit piles may hold cards; the panel's log tag names any other
            // panel that does.
            if (p != board._deckpanel && p != board._gunitpanel) {
                assertEquals(p._logtag, 0, p._cardcontainer._getcount());
            }
        }
    }

    @Test
    public void handPagesWithItsButtons() throws Exception {
        clscardpanel hand = board._handpanel;
        // One card more than a page, so the hand needs a second page.
        int page = hand._pagesize;
        for (int i = 0; i <= page; i++) {
            drag(topView(board._deckpanel), centerX(hand), centerY(hand));
        }
        // With a page of 5, for example, the first page shows cards 1 to 5 with up disabled, and
        // down shows card 6 alone with down disabled.
        assertShows(1, page);
        assertFalse(hand._btnup.getEnabled());
        hand._btndown.getObject().performClick();
        assertShows(page + 1, 1);
        assertFalse(hand._btndown.getEnabled());
        hand._btnup.getObject().performClick();
        assertShows(1, page);
    }

    @Test
    public void shuffleKeepsTheCards() throws Exception {
        ArrayList<Object> before = cards(board._deckpanel);
        ArrayList<Object> after = before;
        // A shuffle can leave the order unchanged, so up to three are tried; three unchanged
        // results fail the next assertion.
        for (int i = 0; i < 3 && after.equals(before); i++) {
            longPressAndPick(topView(board._deckpanel), "Shuffle");
            after = cards(board._deckpanel);
        }
        assertNotEquals(before, after);
        // The same set with no duplicates means the shuffle only reordered the cards; the guide
        // card must show the new top card.
        assertEquals(new HashSet<>(before), new HashSet<>(after));
        assertEquals(after.size(), new HashSet<>(after).size());
        assertSame(after.get(0), board._deckpanel._guidecard._card);
    }

    @Test
    public void flipOneHandCardThenFlipAll() throws Exception {
        clscardpanel hand = board._handpanel;
        drag(topView(board._deckpanel), centerX(hand), centerY(hand));
        drag(topView(board._deckpanel), centerX(hand), centerY(hand));
        // Flipping one card hides only its title; the second card stays face up.
        longPressAndPick(topView(child(0)), "Flip");
        assertFalse(child(0)._dragcard._titlelabel.getVisible());
        assertTrue(child(1)._dragcard._titlelabel.getVisible());

        // Flip All from any hand card turns the hand and every child face down, hiding their title
        // and count labels.
        longPressAndPick(topView(child(1)), "Flip All");
        assertTrue(hand._facedown);
        for (int i = 0; i < 2; i++) {
            assertTrue(child(i)._facedown);
            assertFalse(child(i)._dragcard._titlelabel.getVisible());
            assertFalse(child(i)._dragcard._countlabel.getVisible());
        }
    }

    @Test
    public void gUnitsLieApartOneCardACopy() throws Exception {
        clscardcontainer deck = board._deckpanel._cardcontainer;
        clscardcontainer gunits = board._gunitpanel._cardcontainer;
        // The eight cards split into 7 in the deck pile (2+2+1+1+1) and the single Zenith Tyrant
        // apart; each copy is its own object, so there are 7 distinct objects.
        assertEquals(7, deck._getcount());
        assertEquals(1, gunits._getcount());
        assertEquals("Zenith Tyrant", ((clscard) gunits._cards.Get(0))._cardname);
        assertEquals(0, deck._countbycardname("Zenith Tyrant"));
        assertEquals(2, deck._countbycardname("Aurora Lancer  #V"));
        assertEquals(7, new HashSet<>(cards(board._deckpanel)).size());
    }

    /**
     * Expects count child panels tagged from Card first upward, holding the container's cards from
     * index first-1; first 6 with count 1 expects tag Card 6 with container index 5.
     */
    private void assertShows(int first, int count) throws Exception {
        clscardpanel hand = board._handpanel;
        assertEquals(count, hand._cardpanellist.getSize());
        for (int i = 0; i < count; i++) {
            assertEquals("Card " + (first + i), child(i)._logtag);
            assertSame(hand._cardcontainer._cards.Get(first - 1 + i), card(child(i), 0));
        }
    }

    private void longPressAndPick(View view, String item) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
        // The clock is advanced 100 ms past the long-press timeout before the up, so the long
        // press fires and its menu becomes the latest alert dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1, 1));
        TestApp.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadow = shadowOf(dialog);
        int index = -1;
        // No break, so the last item with that text is picked; with no match index stays -1.
        for (int i = 0; i < shadow.getItems().length; i++) {
            if (shadow.getItems()[i].toString().equals(item)) {
                index = i;
            }
        }
        shadow.clickOnItem(index);
        TestApp.idle();
    }

    /** Down on the view's centre, two moves and up at the board point (x, y). */
    private void drag(View view, int x, int y) {
        BALayout.LayoutParams lp = (BALayout.LayoutParams) view.getLayoutParams();
        // The drag starts at the view's centre in board coordinates, read from its BALayout
        // params.
        int x0 = lp.left + lp.width / 2;
        int y0 = lp.top + lp.height / 2;
        // A move halfway, a move onto the target, then the up at the same point.
        int[][] points = {{x0, y0}, {(x0 + x) / 2, (y0 + y) / 2}, {x, y}, {x, y}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        for (int i = 0; i < points.length; i++) {
            // Params are reread every step because the drag moves the view; subtracting them gives
            // view coordinates, so board x 300 with left 250 becomes 50.
            lp = (BALayout.LayoutParams) view.getLayoutParams();
            MotionEvent e = event(actions[i], points[i][0], points[i][1]);
            e.setLocation(points[i][0] - lp.left, points[i][1] - lp.top);
            view.dispatchTouchEvent(e);
        }
        TestApp.idle();
    }

    private MotionEvent event(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // Metastate 0; drag replaces x and y afterwards through setLocation.
        return MotionEvent.obtain(downTime, now, action, x, y, 0);
    }

    private static View topView(clscardpanel pile) {
        // A pile's guide card view is where touches on that pile start.
        return pile._guidecard._cardview.getObject();
    }

    private static clscard card(clscardpanel panel, int index) {
        return (clscard) panel._cardcontainer._cards.Get(index);
    }

    private static ArrayList<Object> cards(clscardpanel panel) throws Exception {
        ArrayList<Object> out = new ArrayList<>();
        for (int i = 0; i < panel._cardcontainer._getcount(); i++) {
            out.add(card(panel, i));
        }
        return out;
    }

    private clscardpanel child(int index) {
        // The hand's child panels for the shown page, index 0 first.
        return (clscardpanel) board._handpanel._cardpanellist.Get(index);
    }

    private clscardpanel panel(String tag) {
        for (int i = 0; i < board._panels.getSize(); i++) {
            if (((clscardpanel) board._panels.Get(i))._logtag.equals(tag)) {
                return (clscardpanel) board._panels.Get(i);
            }
        }
        // Fails the test with the unknown tag as its message.
        throw new AssertionError(tag);
    }

    private static int centerX(clscardpanel p) {
        // Centre of the panel in board coordinates, taken from its left edge and width (top and
        // height below).
        return p._panel.getLeft() + p._panel.getWidth() / 2;
    }

    private static int centerY(clscardpanel p) {
        return p._panel.getTop() + p._panel.getHeight() / 2;
    }
}
