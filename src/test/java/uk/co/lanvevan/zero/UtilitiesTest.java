/*
 * Each test drives the actbackup screen by clicking its buttons with click(), filling and
 * answering the AlertDialog it shows with type() and answer(), and then reading the newest
 * dialog's message or querying the user database. Setup seeds the rows that the restore tests
 * later expect back and builds the screen from the intent that main's menu started. For flows that
 * use a document picker or chooser, the test registers a Uri with the shadow content resolver and
 * answers the started activity-for-result with receiveResult. The download tests run a local
 * HttpServer whose handler blocks on a semaphore, so the test decides when each image arrives.
 * waitFor polls until the downloads running on other threads have finished.
 */
package uk.co.lanvevan.zero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Utilities screen as main's menu opens it, with two lists and a deck in the user db. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    /**
     * answer() takes these button ids; CANCEL is the neutral button, which the download
     * confirmation dialog uses for cancelling.
     */
    private static final int OK = DialogInterface.BUTTON_POSITIVE;
    private static final int CANCEL = DialogInterface.BUTTON_NEUTRAL;
    /**
     * Built fresh for every test in openUtilities.
     */
    private actbackup screen;
    /**
     * Only the download test starts a server; it stays null otherwise, which stopServer relies on.
     */
    private HttpServer server;

    @Before
    public void openUtilities() throws Exception {
        // Storage must be writable for the old-style backups under common._getstoragedir;
        // oldBackupRefusesABadNameAndUnwritableStorage switches it to read-only later.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main m = TestApp.start();
        // Seeds L1 with Brisk Squire, L2 with Dew Healer and D1 with four Dew Healer; the restore
        // tests check that these rows come back.
        starter._fav_deck_sql.ExecNonQuery("INSERT INTO favs (name) VALUES ('L1'), ('L2')");
        starter._fav_deck_sql.ExecNonQuery("INSERT INTO favlists (cardname, favname) VALUES ('Brisk Squire', 'L1'), ('Dew Healer', 'L2')");
        starter._fav_deck_sql.ExecNonQuery("INSERT INTO decks (name) VALUES ('D1')");
        starter._fav_deck_sql.ExecNonQuery("INSERT INTO decklists (cardname, deckname, quantity) VALUES ('Dew Healer', 'D1', '4')");
        // Builds main's real options menu and clicks the item by its title, so the test does not
        // depend on item order.
        RoboMenu menu = new RoboMenu(m);
        m.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals("Utilities")) {
                ((RoboMenuItem) menu.getItem(i)).click();
            }
        }
        // Lets main's click handler run so that it starts the next activity.
        TestApp.idle();
        // getNextStartedActivity gives the intent main started, and setup() takes the new screen
        // through create, start and resume.
        screen = Robolectric.buildActivity(actbackup.class, shadowOf(m).getNextStartedActivity()).setup().get();
        // Runs anything the screen posted while it was being created.
        TestApp.idle();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void newVersionBackupThenRestoreBringsTheListsBack() throws Exception {
        // The backup is taken without a collection table, so the count of 0 checked after the
        // restore shows that restoring still leaves an empty collection table.
        starter._fav_deck_sql.ExecNonQuery("DROP TABLE collection");
        click(screen.btnBackup);
        type("mine");
        answer(OK);
        // Backup opens ACTION_CREATE_DOCUMENT with the typed name plus ".vgbk" as the suggested
        // title: "mine" becomes "mine.vgbk".
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        assertEquals("mine.vgbk", picker.intent.getStringExtra(Intent.EXTRA_TITLE));
        Uri saved = Uri.parse("content://docs/mine.vgbk");
        ByteArrayOutputStream backup = new ByteArrayOutputStream();
        // Whatever the screen writes to the saved Uri lands in this buffer, so it can be compared
        // with the database file.
        shadowOf(screen.getContentResolver()).registerOutputStream(saved, backup);
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(saved));
        TestApp.idle();
        assertEquals("Backup succeeded", message());
        // The backup must match czuser.db in the internal directory byte for byte.
        assertArrayEquals(Files.readAllBytes(internal("czuser.db").toPath()), backup.toByteArray());
        // No czuser.vgbk copy may be left in the internal directory afterwards.
        assertFalse(internal("czuser.vgbk").exists());

        // Removes the lists and deck rows and sets a current list name, so the restore has to
        // bring the rows back and reset the name.
        starter._fav_deck_sql.ExecNonQuery("DELETE FROM favs");
        starter._fav_deck_sql.ExecNonQuery("DELETE FROM decklists");
        starter._currentfavname = "L1";
        // Restore first asks for confirmation, and OK then opens the content chooser that pick()
        // answers.
        click(screen.btnRestore);
        answer(OK);
        Uri picked = Uri.parse("content://docs/picked.vgbk");
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(backup.toByteArray()));
        pick(picked);
        assertEquals("Restore Succeeded", message());
        assertEquals("L1,L2", lists());
        assertEquals("4", starter._fav_deck_sql.ExecQuerySingleResult("SELECT quantity FROM decklists WHERE deckname = 'D1'"));
        // After a restore, L1's card reads "Brisk Squire  #V" (with two spaces) instead of "Brisk
        // Squire".
        assertEquals("Brisk Squire  #V", renamed());
        assertEquals("0", starter._fav_deck_sql.ExecQuerySingleResult("SELECT count(*) FROM collection"));
        assertEquals("", starter._currentfavname);
        assertTrue(starter._upgradeflag);
    }

    @Test
    public void downloadFetchesUncachedImagesWithProgressAndCancel() throws Exception {
        // Synchronized because the server's handler threads add paths while the test thread reads
        // them.
        List<String> requests = Collections.synchronizedList(new ArrayList<>());
        // Starts with no permits, so each request waits until the test releases one; this lets the
        // test look at the progress text while a download is in flight.
        Semaphore answers = new Semaphore(0);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            try {
                // If no permit arrives within 10 seconds, the handler answers anyway.
                answers.tryAcquire(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            byte[] body = {1, 2, 3};
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Image requests go to "/img/" plus the card's file name, as the expected paths show.
        common.imageServerUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/";
        // Confirmation titles for download choices 1 to 3, indexed by choice - 1.
        String[] titles = {"All Cards\nUp to 1.3Mb of data", "All Cards Except ZERO\nUp to 1.2Mb of data",
                "ZERO Cards Only\nUp to 0.1Mb of data"};
        // For each choice, the confirmation dialog shows its scope and size, and cancelling it
        // must not show the progress overlay.
        for (int choice = 1; choice < 4; choice++) {
            click(screen.btnLoadAllImages);
            shadowOf(dialog()).clickOnItem(choice);
            TestApp.idle();
            assertEquals(titles[choice - 1], shadowOf(dialog()).getTitle().toString());
            answer(CANCEL);
            assertFalse(screen.overlayPanel.getVisible());
        }
        // The filter limits choice 0 to three cards, ordered by cardname, which fixes the order of
        // the requests.
        statemanager._setsetting(starter.processBA, "cardFilter", " WHERE nation = 'Dragon Empire' ORDER BY cardname");
        File cache = new File(common._getstoragedir(starter.processBA), "imagecache");

        // The first card's request is held at the semaphore, so the progress counter still reads
        // 1/3.
        download();
        assertTrue(screen.overlayPanel.getVisible());
        assertEquals("Downloading Large Card Images\n\n1/3", screen.coverButton.getText());
        // Cancel is pressed while the first request is still pending, and then that request is
        // allowed to finish; only that one image is fetched and cached, and no further card is
        // requested.
        click(screen._btncancel);
        answers.release();
        waitFor(() -> !screen.overlayPanel.getVisible());
        assertEquals(Arrays.asList("/img/V-BT01_015.jpg"), requests);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(cache, "V-BT01_015.jpg").toPath()));

        // The cached first card is skipped but counted, so the run starts at 2/3 and requests only
        // the other two.
        download();
        assertEquals("Downloading Large Card Images\n\n2/3", screen.coverButton.getText());
        answers.release(2);
        waitFor(() -> !screen.overlayPanel.getVisible());
        assertEquals(Arrays.asList("/img/V-BT01_015.jpg", "/img/G-BT02_040.jpg", "/img/G-BT02_001.jpg"), requests);
        assertEquals(3, cache.list().length);
        // With all three images cached, this run makes no request at all.
        download();
        waitFor(() -> !screen.overlayPanel.getVisible());
        assertEquals(3, requests.size());

        // Choice 3 fetches the single ZERO image not yet cached, which adds a fourth request.
        download(3);
        answers.release();
        waitFor(() -> !screen.overlayPanel.getVisible());
        assertEquals("/img/ZERO_002.jpg", requests.get(3));
        assertEquals(4, requests.size());
        assertTrue(new File(cache, "ZERO_002.jpg").exists());
    }

    @Test
    public void clearCacheDeletesEveryCachedImage() throws Exception {
        File cache = new File(common._getstoragedir(starter.processBA), "imagecache");
        // Two empty files are enough, since the clear only has to delete whatever is in the cache
        // directory.
        assertTrue(new File(cache, "V-BT01_001.jpg").createNewFile());
        assertTrue(new File(cache, "ZERO_001.jpg").createNewFile());
        click(screen.btnClearCache);
        answer(OK);
        // The clear finishes after a Sleep, so the delayed work must run before checking.
        settle();
        assertEquals(0, cache.list().length);
        assertEquals("Card Image Cache has been cleared", message());
    }

    @Test
    public void oldVersionBackupThenRestoreBringsTheListsBack() throws Exception {
        click(screen.btnOldBackup);
        type("old1");
        answer(OK);
        settle();
        // Old-style backups go into the backups folder of the storage directory, named after the
        // typed name plus ".vgbk"; the message shows that path.
        File backup = new File(common._getstoragedir(starter.processBA), "backups/old1.vgbk");
        assertTrue(message().toString().contains(backup.getPath()));
        assertArrayEquals(Files.readAllBytes(internal("czuser.db").toPath()), Files.readAllBytes(backup.toPath()));

        starter._fav_deck_sql.ExecNonQuery("DELETE FROM favs");
        click(screen.btnOldRestore);
        answer(OK);
        // The restore list always starts with CANCEL at index 0, followed by backup names without
        // their extension, so index 1 is old1.
        assertEquals("[CANCEL, old1]", Arrays.toString(shadowOf(dialog()).getItems()));
        shadowOf(dialog()).clickOnItem(1);
        TestApp.idle();
        assertEquals("Backup File old1 Restored", message());
        assertEquals("L1,L2", lists());
        assertEquals("Brisk Squire  #V", renamed());
        assertTrue(starter._upgradeflag);
    }

    @Test
    public void doneClosesTheScreen() {
        click(screen.btnClose);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newBackupRefusesBadNamesAndReportsACancelledPicker() throws Exception {
        // A blank name and the word CANCEL are both refused with the same message, before any
        // picker opens.
        for (String name : new String[] {" ", "CANCEL"}) {
            click(screen.btnBackup);
            type(name);
            answer(OK);
            assertEquals("Save Name is invalid", message());
        }
        click(screen.btnBackup);
        type("mine");
        answer(OK);
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // A cancelled picker returns no data; the screen reports failure and leaves no czuser.vgbk
        // behind.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        TestApp.idle();
        assertEquals("Backup failed", message());
        assertFalse(internal("czuser.vgbk").exists());
    }

    @Test
    public void newRestoreRefusesAFileThatIsNoBackupAndACancelledChooser() throws Exception {
        click(screen.btnRestore);
        answer(OK);
        Uri text = Uri.parse("content://docs/notes.txt");
        // Content that is not a database must be refused, with the lists left as they were.
        shadowOf(screen.getContentResolver()).registerInputStream(text, new ByteArrayInputStream("not a db".getBytes()));
        pick(text);
        assertEquals("Selected file is not a valid backup", message());
        assertEquals("L1,L2", lists());

        click(screen.btnRestore);
        answer(OK);
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        // Cancelling the chooser itself gives the restore failure message.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        TestApp.idle();
        assertEquals("Restore Failed", message());
    }

    @Test
    public void downloadWithoutNetworkShowsTheToastForEachCard() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network; the screen then shows one toast per card and never shows the overlay.
        shadowOf(cm).setActiveNetworkInfo(null);
        statemanager._setsetting(starter.processBA, "cardFilter", " WHERE nation = 'Dragon Empire'");
        download();
        assertFalse(screen.overlayPanel.getVisible());
        // Three toasts, one for each of the three cards the filter selects.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Unable to connect to the Internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oldBackupRefusesABadNameAndUnwritableStorage() throws Exception {
        click(screen.btnOldBackup);
        type("");
        answer(OK);
        settle();
        assertEquals("Backup Name is invalid", message());
        // Same dialog flow, but with read-only storage, so the write fails instead of the name
        // check.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        click(screen.btnOldBackup);
        type("old1");
        answer(OK);
        settle();
        assertEquals("Unable to write Backup File", message());
    }

    @Test
    public void oldRestoreReportsNoFilesAndRollsBackAnIncompatibleFile() throws Exception {
        // The backups folder has no files yet at this point.
        click(screen.btnOldRestore);
        answer(OK);
        assertEquals("No Backup Files Found", message());
        // The only file in the list, so it sits at index 1 after CANCEL.
        Files.write(new File(common._getstoragedir(starter.processBA), "backups/bad.vgbk").toPath(), "not a db".getBytes());
        click(screen.btnOldRestore);
        answer(OK);
        shadowOf(dialog()).clickOnItem(1);
        TestApp.idle();
        assertEquals("The restore file is not compatible with this device", message());
        // The lists are unchanged, so the database was not replaced by the incompatible file.
        assertEquals("L1,L2", lists());
    }

    /** Picks Filtered Cards and confirms. */
    private void download() {
        download(0);
    }

    /** Picks that download choice and confirms. */
    private void download(int choice) {
        // Clicking a choice in the list opens its confirmation dialog, and OK starts the download.
        click(screen.btnLoadAllImages);
        shadowOf(dialog()).clickOnItem(choice);
        TestApp.idle();
        answer(OK);
    }

    /** Answers the content chooser with that file. */
    private void pick(Uri uri) {
        // The screen starts a chooser that wraps the ACTION_GET_CONTENT intent in EXTRA_INTENT,
        // and the result is delivered against the chooser intent.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT,
                ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        TestApp.idle();
    }

    private static String lists() {
        // Sorting the names inside the subquery makes the result "L1,L2" no matter what order the
        // rows were inserted in.
        return starter._fav_deck_sql.ExecQuerySingleResult("SELECT group_concat(name) FROM (SELECT name FROM favs ORDER BY name)");
    }

    /** The card that L1 holds under its old name. */
    private static String renamed() {
        return starter._fav_deck_sql.ExecQuerySingleResult("SELECT cardname FROM favlists WHERE favname = 'L1'");
    }

    private static File internal(String name) {
        // Fully qualified because java.io.File is imported; the result is the directory that holds
        // czuser.db.
        return new File(anywheresoftware.b4a.objects.streams.File.getDirInternal(), name);
    }

    private static void click(anywheresoftware.b4a.objects.ButtonWrapper button) {
        ((View) button.getObject()).performClick();
        // Runs the click handler and anything it posts, such as showing a dialog.
        TestApp.idle();
    }

    private static AlertDialog dialog() {
        // Every helper below acts on the newest dialog, so each call must come after that dialog
        // is shown and before another one opens.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static CharSequence message() {
        return shadowOf(dialog()).getMessage();
    }

    private static void type(String text) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
    }

    private static void answer(int button) {
        dialog().getButton(button).performClick();
        TestApp.idle();
    }

    /** Runs what the subs' Sleep calls put off. */
    private static void settle() {
        // Moves the main looper one simulated second ahead, which runs messages delayed by up to
        // one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits for the downloads that run on other threads. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 2000 rounds of 5 ms, about 10 seconds of real time, idling the main looper each
        // round so that posts from the download threads run; the assertion after the loop fails if
        // the condition never came true.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            TestApp.idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
