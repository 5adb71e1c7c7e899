package net.welvezo.monbusestenretard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class RetardsDbHelper extends SQLiteOpenHelper
{
    // Noms de la base, de la table et des colonnes stockant les attributs des instances de la classe "Retard".
    public final static String DB_NAME ="RetardsDB", TABLE_NAME = "retards",
            COL_ID = "id", COL_DATETIME_RETARD = "datetime_retard",
            COL_LIGNE = "ligne", COL_PREV_PARENT = "prev_parent",
            COL_TEL_MOB_PARENT = "tel_mob_parent", COL_PREV_FAPEG = "prev_fapeg",
            COL_PREV_TRANSPORTEUR = "prev_transporteur", COL_PREV_CANBT = "prev_canbt";

    // Constructeur
    public RetardsDbHelper(Context context)
    {
        // DB_VERSION is declared at the end of the class. Raising it runs onUpgrade on existing
        // installs, and lowering it runs onDowngrade.
        super(context, DB_NAME, null, DB_VERSION);
    }

    /* Invoquée à la création de la base. */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDB)
    {
        // AUTOINCREMENT keeps ids of deleted rows from being given out again.
        String sql = "CREATE TABLE " + TABLE_NAME +
                "(" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_DATETIME_RETARD + " VARCHAR, "
                + COL_LIGNE + " VARCHAR, "
                + COL_PREV_PARENT + " INTEGER, "
                + COL_TEL_MOB_PARENT + " VARCHAR, "
                + COL_PREV_FAPEG + " INTEGER, "
                + COL_PREV_TRANSPORTEUR + " INTEGER, "
                + COL_PREV_CANBT + " INTEGER);";
        sqLiteDB.execSQL(sql);
    }

    // Réalisation Ad hoc des mises à jour successives de la table TABLE_NAME
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {
        // The first branch runs only for the one-step pair 3 to 4. Any older version opened at
        // version 5 gets the second branch.
        if(newVersion == 4 && oldVersion == 3)
        {
            // Rows that existed before this change get NULL in the new column.
            sqLiteDatabase.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COL_PREV_CANBT +" INTEGER");
        }
        if(newVersion == 5 && oldVersion < 5)
        {
            // Going to 5 drops every stored delay and rebuilds the table with the current
            // schema.
            String sql = "DROP TABLE IF EXISTS " +TABLE_NAME;
            sqLiteDatabase.execSQL(sql);
            onCreate(sqLiteDatabase);
        }
    }

    /*Invoquée lors d'un passage de la base vers une version inférieure :
    la table est supprimée puis recréée.*/
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){
        String sql = "DROP TABLE IF EXISTS " +TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }

    /* Ajout d'un retard donné à la base. Chaque donnée d'un tel retard est en paramètre de la méthode;
    en sortie : toujours true. */
    public boolean addRetard(String datetimeRetard, String ligneRetard, int prevParentRetard,
                   String telMobileParentRetard, int prevFapegRetard, int prevTransporteur,
                   int prevCanbt)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_DATETIME_RETARD,datetimeRetard);
        contentValues.put(COL_LIGNE,ligneRetard);
        contentValues.put(COL_PREV_PARENT,prevParentRetard);
        contentValues.put(COL_TEL_MOB_PARENT,telMobileParentRetard);
        contentValues.put(COL_PREV_FAPEG,prevFapegRetard);
        contentValues.put(COL_PREV_TRANSPORTEUR,prevTransporteur);
        contentValues.put(COL_PREV_CANBT,prevCanbt);
        db.insert(TABLE_NAME, null, contentValues);
        // The database is closed after each write. The next call reopens it.
        db.close();
        return true;
    }

    // Suppression d'un retard (connu par son identifiant), à partir de son id ; booléen en sortie.
    public boolean deleteRetard(int idRetard) {
        SQLiteDatabase db = this.getWritableDatabase();
        // An id that matches no row deletes nothing and still returns true.
        db.delete(TABLE_NAME, COL_ID + "=" + idRetard, null);
        db.close();
        return true;
    }

    // Obtention d'un curseur appuyé sur le retard encodé d'id.
    public Cursor getRetardById(int id)
    {
    SQLiteDatabase db = this.getReadableDatabase();
    String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COL_ID + "=" + id+";";
    // The database is left open because the cursor reads from it. The caller owns the cursor.
    return db.rawQuery(sql, null);
    }

    // Obtention du nombre total de retards enregistrés
    public int getCountRetard(){
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT count(*) FROM " + TABLE_NAME + ";";
        Cursor c = db.rawQuery(sql, null);
        // count(*) always yields one row, so an empty table gives 0.
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    // Obtention de la liste des retards
    public List<Retard> getRetards(){
        List<Retard> retards = new ArrayList<Retard>();
        SQLiteDatabase db = this.getWritableDatabase();
        // The datetime is sorted as text. The order is chronological only if the stored format
        // sorts that way, for example with a zero-padded year first.
        String query = "SELECT * FROM " + TABLE_NAME + " ORDER BY "+ COL_DATETIME_RETARD + " ASC";
        Cursor cursor = db.rawQuery(query, null);
        while (cursor.moveToNext()) {
            // The id column is not passed to Retard, so the returned list carries no ids.
            Retard retard = new Retard(cursor.getString(cursor.getColumnIndex(COL_DATETIME_RETARD)),
                    cursor.getString(cursor.getColumnIndex(COL_LIGNE)),
                    MainActivity.intToBool(cursor.getInt(cursor.getColumnIndex(COL_PREV_PARENT))),
                    cursor.getString(cursor.getColumnIndex(COL_TEL_MOB_PARENT)),
                    MainActivity.intToBool(cursor.getInt(cursor.getColumnIndex(COL_PREV_FAPEG))),
                    MainActivity.intToBool(cursor.getInt(cursor.getColumnIndex(COL_PREV_TRANSPORTEUR))),
                    MainActivity.intToBool(cursor.getInt(cursor.getColumnIndex(COL_PREV_CANBT))));
            retards.add(retard);
        }
        cursor.close();
        db.close();
        return retards;
    }

    // Numéro de version de la base
    private static final int DB_VERSION = 5;
}
