/*
 * Checks what starting the starter service does to storage and to the databases, with fresh
 * statics between simulated starts. The first start creates the backups and imagecache folders and
 * brings the user db to version 114 with column defaults, and a later start restores the saved
 * names and tab. The second test plants an old cards db marked 250 and a deck row that uses an
 * outdated card name. The next start must replace the cards db, rename that card, delete some
 * cached images and empty the saved filter.
 */
package uk.co.lanvevan.zero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void firstStartCopiesAndUpgradesDatabasesAndRestoresNames() throws Exception {
        TestApp.newProcess();
        TestApp.startStarter();
        String storage = common._getstoragedir(starter.processBA);
        assertTrue(new File(storage, "backups").isDirectory());
        assertTrue(new File(storage, "imagecache").isDirectory());
        // getDbVersion reports 942, while the DBVersion table read through fav_deck_sql holds 114.
        assertEquals(942, starter.getDbVersion());
        assertEquals("114", starter._fav_deck_sql.ExecQuerySingleResult("SELECT version FROM DBVersion"));
        assertEquals("0", starter._fav_deck_sql.ExecQuerySingleResult("SELECT count(*) FROM collection"));
        // Rows inserted without stride or quantity show the defaults those columns now carry: '-'
        // and '0'.
        starter._fav_deck_sql.ExecNonQuery("INSERT INTO decklists (cardname, deckname) VALUES ('x', 'D1')");
        starter._fav_deck_sql.ExecNonQuery("INSERT INTO favlists (cardname, favname) VALUES ('x', 'L1')");
        assertEquals("-", starter._fav_deck_sql.ExecQuerySingleResult("SELECT stride FROM decklists"));
        assertEquals("0", starter._fav_deck_sql.ExecQuerySingleResult("SELECT quantity FROM favlists"));
        assertEquals("card", starter._currenttab);

        // The settings are saved before the restart because newProcess resets every static; only
        // what was written out can survive.
        statemanager._setsetting(starter.processBA, "CurrentFavName", "L1");
        statemanager._setsetting(starter.processBA, "CurrentDeckName", "D1");
        statemanager._setsetting(starter.processBA, "CurrentTab", "deck");
        statemanager._savesettings(starter.processBA);
        TestApp.newProcess();
        TestApp.startStarter();
        assertEquals("L1", starter._currentfavname);
        assertEquals("D1", starter._currentdeckname);
        assertEquals("deck", starter._currenttab);
    }

    @Test
    public void outdatedCardsDatabaseIsReplacedWithCacheCleanUpsAndNameChanges() throws Exception {
        TestApp.newProcess();
        TestApp.startStarter();
        String[] change = firstNameChange();
        anywheresoftware.b4a.objects.collections.List args = new anywheresoftware.b4a.objects.collections.List();
        args.Initialize();
        args.Add(change[0]);
        // Puts the old name in deck D1 with quantity 2, so the restart must carry this row over to
        // the new name.
        starter._fav_deck_sql.ExecNonQuery2("INSERT INTO decklists (cardname, deckname, quantity) VALUES (?, 'D1', '2')", args);
        // A saved filter that the restart must empty along with the cards db.
        statemanager._setsetting(starter.processBA, "cardFilter", " WHERE grade = '1'");
        statemanager._savesettings(starter.processBA);
        File cache = new File(common._getstoragedir(starter.processBA), "imagecache");
        // Empty cache files: the restart must delete the first two and keep V-BT01_001.jpg.
        for (String name : new String[] {"V-EB02_036.jpg", "ZERO_001.jpg", "V-BT01_001.jpg"}) {
            assertTrue(new File(cache, name).createNewFile());
        }
        File cards = new File(dbutils.getDbFilePath(starter.processBA, "czcards.db", true), "czcards.db");
        // Both connections are closed first, so the delete and the reopen act on the file itself.
        starter._cards_rules_sql.Close();
        starter._fav_deck_sql.Close();
        assertTrue(cards.delete());
        // The planted db holds only a DBVersion table with 250; startup must see it as older than
        // 942 and replace it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(cards, null);
        old.execSQL("CREATE TABLE DBVersion (version TEXT)");
        old.execSQL("INSERT INTO DBVersion VALUES ('250')");
        old.close();

        TestApp.newProcess();
        TestApp.startStarter();
        assertEquals(942, starter.getDbVersion());
        assertEquals("942", starter._fav_deck_sql.ExecQuerySingleResult("SELECT version FROM DBVersion"));
        assertEquals(change[1], starter._fav_deck_sql.ExecQuerySingleResult("SELECT cardname FROM decklists WHERE deckname = 'D1'"));
        assertFalse(new File(cache, "V-EB02_036.jpg").exists());
        assertFalse(new File(cache, "ZERO_001.jpg").exists());
        assertTrue(new File(cache, "V-BT01_001.jpg").exists());
        // With a default of x, an empty result proves that the setting was set to empty rather
        // than left absent.
        assertEquals("", statemanager._getsetting(starter.processBA, "cardFilter", "x"));
    }

    /** A change the shipped cards db applies to user dbs at the shipped version. */
    private static String[] firstNameChange() throws Exception {
        // The raw cursor is wrapped so that B4A's GetString can read it; position 0 takes the
        // first matching row, so the query must return at least one.
        anywheresoftware.b4a.sql.SQL.CursorWrapper c = new anywheresoftware.b4a.sql.SQL.CursorWrapper();
        c = (anywheresoftware.b4a.sql.SQL.CursorWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(c,
                starter._cards_rules_sql.ExecQuery("SELECT oldname, newname FROM NameChanges WHERE cast(userdbversion as int) >= 114"));
        c.setPosition(0);
        return new String[] {c.GetString("oldname"), c.GetString("newname")};
    }
}
