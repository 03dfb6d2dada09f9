/*
 * Checks the card view against a local HTTP server that serves one JPEG only to the right Basic
 * header and logs every request in requests. startApp points the app's image server settings at
 * that server, tapThumbnail opens a card view the way a user does, and the tests compare the
 * request log and the image cache directory to see when a download happened. The download runs off
 * the main thread, so waitUntil alternates real sleeps with idling the main looper until the image
 * or the toast appears.
 */
package uk.co.lanvevan.zero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The card view opened from a list: its large image downloaded once, then shown from the cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardViewTest {
    /**
     * Bound to port 0, so the system picks a free port; startApp and the ZERO test read it back
     * from getAddress.
     */
    private HttpServer server;
    /**
     * One entry per request, "path header"; a request without the header is logged with the word
     * "null", because of string concatenation.
     */
    private final List<String> requests = new ArrayList<>();

    /** Serves one 60 x 84 JPEG, as V-BT01_001.jpg, to the user "user" with the password "secret". */
    @Before
    public void serve() throws Exception {
        // The image is 60 pixels wide, so a width of 60 after decoding from the cache or the view
        // shows that this exact image went through.
        Bitmap b = Bitmap.createBitmap(60, 84, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Encoded once; every matching request is sent the same bytes.
        b.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            requests.add(ex.getRequestURI().getPath() + " " + auth);
            // Needs both the path and the exact Basic header that the settings in startApp should
            // produce; anything else, such as V-BT01_002.jpg, gets a 404.
            boolean found = ex.getRequestURI().getPath().equals("/V-BT01_001.jpg") && "Basic dXNlcjpzZWNyZXQ=".equals(auth);
            // With a length of -1, HttpServer sends the 404 with no body.
            ex.sendResponseHeaders(found ? 200 : 404, found ? jpeg.size() : -1);
            // Closing the body stream ends the exchange, in both the 200 and the 404 case.
            try (OutputStream out = ex.getResponseBody()) {
                if (found) {
                    jpeg.writeTo(out);
                }
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private main startApp() throws Exception {
        main m = TestApp.start();
        settle();
        // Set after the app start has settled and before any tap opens a card view.
        common.imageServerUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        common.imageServerUser = "user";
        common.imageServerPassword = "secret";
        return m;
    }

    private static File cached(String name) throws Exception {
        // The same path the tests pre-fill with a corrupt file and later decode, so it has to
        // match where the card view writes.
        return new File(common._getstoragedir(starter.processBA) + "/imagecache", name);
    }

    private static Bitmap shown(actcardview v) {
        // Null when the image view has no drawable yet; any drawable that is set must be a
        // BitmapDrawable for this cast.
        BitmapDrawable d = (BitmapDrawable) v._cardimage._imageview.getObject().getDrawable();
        return d == null ? null : d.getBitmap();
    }

    @Test
    public void imageIsDownloadedCachedAndThenShownOffline() throws Exception {
        main m = startApp();
        actcardview v = tapThumbnail(m, m._cardlist, "Aurora Lancer  #V");
        // Polls mostCurrent because the image arrives later, from the download thread.
        waitUntil(() -> actcardview.mostCurrent != null && shown(actcardview.mostCurrent) != null);
        assertEquals(List.of("/V-BT01_001.jpg Basic dXNlcjpzZWNyZXQ="), requests);
        assertEquals(60, BitmapFactory.decodeFile(cached("V-BT01_001.jpg").getPath()).getWidth());
        assertEquals(60, shown(v).getWidth());
        assertTrue(TestApp.texts(v.getWindow().getDecorView()).contains("Aurora Lancer  #V"));

        // Second pass: the view is closed and the server stopped, so only the cache can provide
        // the image, and the log must still hold one request.
        v.finish();
        settle();
        server.stop(0);
        v = tapThumbnail(m, m._cardlist, "Aurora Lancer  #V");
        // No waitUntil here, because a cached image is expected to be showing right after the
        // first layout.
        assertEquals(60, shown(v).getWidth());
        assertEquals(1, requests.size());
    }

    @Test
    public void imageTheServerDoesNotHaveIsNotYetAvailable() throws Exception {
        main m = startApp();
        actcardview v = tapThumbnail(m, m._cardlist, "Brisk Squire  #V");
        waitUntil(() -> "Large card image is not yet available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("/V-BT01_002.jpg Basic dXNlcjpzZWNyZXQ="), requests);
        assertNull(shown(v));
        // A failed download must not leave a file that a later open would treat as cached.
        assertFalse(cached("V-BT01_002.jpg").exists());
    }

    @Test
    public void japaneseZeroCardLoadsNoImage() throws Exception {
        // Starts the process and the starter by hand, so the card database can be changed before
        // main builds its lists.
        TestApp.newProcess();
        TestApp.startStarter();
        // Gives the ZERO/001 card a Japanese card number, which the card view must refuse to load
        // an image for.
        starter._cards_rules_sql.ExecNonQuery("UPDATE cards SET cardnumber = 'ZERO(JP)/001' WHERE cardnumber = 'ZERO/001'");
        main m = Robolectric.buildActivity(main.class).setup().get();
        settle();
        common.imageServerUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        actcardview v = tapThumbnail(m, m._cardlist, "Crimson Vow (ZERO)");
        assertEquals("Images are not displayed for Japanese ZERO cards", ShadowToast.getTextOfLatestToast());
        assertNull(shown(v));
        assertTrue(requests.isEmpty());
    }

    @Test
    public void cacheEntryThatDoesNotDecodeIsDownloadedAgain() throws Exception {
        main m = startApp();
        // Three bytes that do not decode as an image; the view has to fetch again, and the decode
        // at the end shows the file was replaced.
        Files.write(cached("V-BT01_001.jpg").toPath(), new byte[] {1, 2, 3});
        tapThumbnail(m, m._cardlist, "Aurora Lancer  #V");
        waitUntil(() -> actcardview.mostCurrent != null && shown(actcardview.mostCurrent) != null);
        assertEquals(1, requests.size());
        assertEquals(60, BitmapFactory.decodeFile(cached("V-BT01_001.jpg").getPath()).getWidth());
    }

    @Test
    public void cardRemovedThroughItsPopUpClosesTheView() throws Exception {
        main m = startApp();
        // Makes D1 current, adds two copies and refreshes, so the Decks list has a row for the
        // card.
        m._setcurrentname("deck", "D1");
        common._addcardtocurrentdeck(m.activityBA, "Brisk Squire  #V", 2);
        main._updatedeck(true);
        settle();
        actcardview v = tapThumbnail(m, m._decklist, "Brisk Squire  #V");
        v.findViewById(v._btnactions.getObject().getId()).performClick();
        settle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is the removal; picking it must close the card view and leave decklists empty.
        assertEquals("Remove from Deck 'D1'", menu.getListView().getAdapter().getItem(1).toString());
        shadowOf(menu).clickOnItem(1);
        settle();
        assertTrue(v.isFinishing());
        assertEquals("0", starter._fav_deck_sql.ExecQuerySingleResult("SELECT count(*) FROM decklists"));
    }

    /** Taps the thumbnail of the list's row for that card, and returns the card view it starts. */
    static actcardview tapThumbnail(main m, vgulv list, String cardname) throws Exception {
        int position = -1;
        // Linear search of the list's cursor that stops at the first match; if no name matches,
        // position stays -1 and assertNotNull below fails.
        for (int i = 0; i < list._cardcursor.getRowCount() && position < 0; i++) {
            list._cardcursor.setPosition(i);
            position = list._cardcursor.GetString("cardname").equals(cardname) ? i : -1;
        }
        ListView lv = list._listview.getObject();
        // Scrolls the row into view so that its view exists among the ListView's children.
        lv.setSelection(position);
        settle();
        View thumb = null;
        for (int i = 0; i < lv.getChildCount(); i++) {
            // Child 9 of a row is the thumbnail, tagged with its cursor position; the tag is
            // compared because the child index is not the list position once the list has
            // scrolled.
            View b = ((ViewGroup) lv.getChildAt(i)).getChildAt(9);
            if (((Number) b.getTag()).intValue() == position) {
                thumb = b;
            }
        }
        assertNotNull(thumb);
        thumb.performClick();
        return next(m, actcardview.class);
    }

    /** The activity that a started, after its first layout. */
    static <T extends Activity> T next(Activity a, Class<T> cls) {
        // Takes the intent the tap queued; the class check catches a tap that opened some other
        // screen.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Built with that same intent, so the new activity gets its extras.
        T started = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return started;
    }

    static void settle() {
        // Five steps of 20 ms each give the main looper 100 ms of virtual time, which runs posted
        // messages and short delays.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Lets the download thread and the main looper run until the condition holds (10 s at most). */
    static void waitUntil(BooleanSupplier condition) throws Exception {
        // Up to 500 rounds of a 20 ms real sleep (about 10 s), each followed by settle, so results
        // posted from the download thread are delivered.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            settle();
        }
        // Asserts again, so a timeout fails the test instead of passing silently.
        assertTrue(condition.getAsBoolean());
    }
}
