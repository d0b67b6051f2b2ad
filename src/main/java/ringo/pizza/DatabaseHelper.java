/*
 * Opens the local SQLite database ringo.db. Its only table, products, holds one row per product
 * with pid, epc, type name and price, plus an index on the ID key. A version change drops both and
 * rebuilds them empty, and onOpen records that an open happened so isOpen can report it.
 */
package ringo.pizza;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final int DB_VERSION = 1;
    public static final String PRODUCTS_TABLE_NAME = "products";

    private boolean dbOpened = false;

    public DatabaseHelper(Context context) {
        super(context, "ringo.db", null, DB_VERSION);
    }

    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("CREATE TABLE " + PRODUCTS_TABLE_NAME + " ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "pid INTEGER ," +
                "epc VARCHAR(255), " +
                "type_name VARCHAR(255), " +
                "price REAL );");
        sQLiteDatabase.execSQL("CREATE INDEX " + "ID_IND" + " ON " + PRODUCTS_TABLE_NAME + " (" + "ID" + ");");

    }

    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVer, int newVer) {
        Log.w("RINGO", "Upgrading from version " + oldVer + " to " + newVer);
        sQLiteDatabase.execSQL("DROP INDEX " + "ID_IND");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS " + PRODUCTS_TABLE_NAME);
        // Rebuilding through onCreate after the drops discards every stored product row.
        onCreate(sQLiteDatabase);
    }

    @Override
    public void onOpen (SQLiteDatabase db){
        super.onOpen(db);
        // Nothing in this class resets the flag, so it stays true after the first open.
        dbOpened = db.isOpen();
    }
    public boolean isOpen(){
        return dbOpened;
    }
}
