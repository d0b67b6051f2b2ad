package ringo.pizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    @Test
    public void firstOpenCreatesTheProductsTableAndIndex() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        assertTrue(helper.isOpen());

        Cursor index = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND tbl_name = ?",
                new String[] {"index", DatabaseHelper.PRODUCTS_TABLE_NAME});
        assertTrue(index.moveToFirst());
        assertEquals("ID_IND", index.getString(0));

        ContentValues product = new ContentValues();
        product.put("pid", 1);
        product.put("epc", "E1001");
        product.put("type_name", "Pizza box");
        product.put("price", 6.0);
        assertEquals(1, db.insert(DatabaseHelper.PRODUCTS_TABLE_NAME, null, product));
    }
}
