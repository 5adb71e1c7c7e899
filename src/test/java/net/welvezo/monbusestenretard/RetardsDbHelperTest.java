/*
 * Tests RetardsDbHelper on the real SQLite file at getDatabasePath(DB_NAME): inserting, listing,
 * counting, reading by id, deleting, and opening files written by other schema versions.
 * `ancienneBase` builds such a file by hand, with or without the prev_canbt column and with a
 * chosen user version, before a helper opens it. A version 3 file keeps its row when upgraded, a
 * version 4 file is opened empty, and a file claiming a higher version is rebuilt; in both of the
 * last two cases the helper ends at version 5. Between cases the file is deleted so each one
 * starts from a fresh file.
 */
package net.welvezo.monbusestenretard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RetardsDbHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Une base laissée par une autre version de l'application, avec une ligne. */
    private SQLiteDatabase ancienneBase(int version, boolean avecCanbt) {
        File fichier = context.getDatabasePath(RetardsDbHelper.DB_NAME);
        // The databases folder may not exist before any helper has opened it.
        fichier.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(fichier, null);
        db.execSQL("CREATE TABLE retards(id INTEGER PRIMARY KEY AUTOINCREMENT, datetime_retard VARCHAR, ligne VARCHAR, "
                + "prev_parent INTEGER, tel_mob_parent VARCHAR, prev_fapeg INTEGER, prev_transporteur INTEGER"
                + (avecCanbt ? ", prev_canbt INTEGER)" : ")"));
        // Only the date and line are filled; every other column stays null.
        db.execSQL("INSERT INTO retards(datetime_retard, ligne) VALUES (?, ?)", new Object[]{"2025-03-01 07:30", "Ligne 1"});
        // Sets SQLite's user_version, which SQLiteOpenHelper compares with its own version to
        // choose create, upgrade or downgrade.
        db.setVersion(version);
        return db;
    }

    @Test
    public void stockageDesRetards() {
        RetardsDbHelper helper = new RetardsDbHelper(context);
        assertEquals(0, helper.getCountRetard());

        // Inserted out of date order, so the listing below shows that getRetards sorts by
        // datetime, earliest first.
        helper.addRetard("2026-02-10 07:30", "Ligne 2", 1, "0690123456", 0, 1, 0);
        helper.addRetard("2026-01-05 07:45", "Ligne 1", 0, null, 1, 0, 1);
        helper.addRetard("2026-03-01 08:00", "Ligne 3", 0, null, 0, 0, 0);

        List<Retard> retards = helper.getRetards();
        // The second insert has the earliest datetime and comes first; the first insert, next in
        // time, comes second.
        assertEquals("2026-01-05 07:45", retards.get(0).getDatetime_retard());
        assertEquals("Ligne 2", retards.get(1).getLigne());
        assertEquals(3, helper.getCountRetard());

        // AUTOINCREMENT ids start at 1, so id 1 is the first insert with the parent number.
        Cursor c = helper.getRetardById(1);
        assertTrue(c.moveToFirst());
        assertEquals("0690123456", c.getString(c.getColumnIndex(RetardsDbHelper.COL_TEL_MOB_PARENT)));
        // intToBool turns the stored 1 into true and 0 into false.
        assertTrue(MainActivity.intToBool(c.getInt(c.getColumnIndex(RetardsDbHelper.COL_PREV_PARENT))));
        assertFalse(MainActivity.intToBool(c.getInt(c.getColumnIndex(RetardsDbHelper.COL_PREV_FAPEG))));
        assertTrue(MainActivity.intToBool(c.getInt(c.getColumnIndex(RetardsDbHelper.COL_PREV_TRANSPORTEUR))));
        assertFalse(MainActivity.intToBool(c.getInt(c.getColumnIndex(RetardsDbHelper.COL_PREV_CANBT))));
        c.close();

        helper.deleteRetard(2);
        assertEquals(2, helper.getCountRetard());
        assertFalse(helper.getRetardById(2).moveToFirst());
        // After id 2 is gone, the remaining rows are ids 1 and 3, and by datetime the third insert
        // is now second.
        assertEquals("Ligne 3", helper.getRetards().get(1).getLigne());
    }

    @Test
    public void versionsDeLaBase() {
        SQLiteDatabase v3 = ancienneBase(3, false);
        // onUpgrade is called directly on the hand-opened database; the old row survives and the
        // added prev_canbt column is null for it.
        new RetardsDbHelper(context).onUpgrade(v3, 3, 4);
        Cursor c = v3.rawQuery("SELECT ligne, prev_canbt FROM retards", null);
        assertTrue(c.moveToFirst());
        assertEquals("Ligne 1", c.getString(0));
        assertTrue(c.isNull(1));
        c.close();
        v3.close();
        context.deleteDatabase(RetardsDbHelper.DB_NAME);

        // une base en version 3 ouverte directement en version 5
        ancienneBase(3, false).close();
        RetardsDbHelper helper3 = new RetardsDbHelper(context);
        helper3.addRetard("2026-01-05 07:45", "Ligne 2", 0, null, 1, 0, 1);
        assertEquals("Ligne 2", helper3.getRetards().get(0).getLigne());
        helper3.close();
        context.deleteDatabase(RetardsDbHelper.DB_NAME);

        ancienneBase(4, true).close();
        RetardsDbHelper helper = new RetardsDbHelper(context);
        // The version 4 file had one row, yet it opens empty.
        assertEquals(0, helper.getCountRetard());
        assertEquals(5, helper.getReadableDatabase().getVersion());
        helper.close();
    }

    @Test
    public void uneBasePlusRecenteEstReconstruite() {
        // A version higher than the helper's own.
        ancienneBase(7, true).close();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity still starts and shows an empty list.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_listeRetards)).getAdapter().getItemCount());

        RetardsDbHelper helper = new RetardsDbHelper(context);
        helper.addRetard("2026-01-05 07:45", "Ligne 1", 0, null, 1, 0, 1);
        assertEquals(1, helper.getCountRetard());
        // After the rebuild the file is back at version 5 and accepts inserts.
        assertEquals(5, helper.getReadableDatabase().getVersion());
    }
}
