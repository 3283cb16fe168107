package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.mirovan.isenhas.application;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The local vault: one table, Passwords, whose values are stored encrypted with the device key
 * (application.encrypt). Rows with a null type are passwords; "note" and "pix" rows are notes and
 * Pix keys. aes marks rows written encrypted.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String[] COLUMNS = {"id", "name", "password", "observation", "old", "type", "aes", "description"};

    public DatabaseHelper(Context context) {
        super(context, "isenhas.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Passwords (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, password TEXT,"
                + " observation TEXT, old TEXT, type TEXT, aes TEXT, description TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Every row; the caller closes the cursor (application.cursorToJson does). */
    public Cursor getPasswords() {
        return getReadableDatabase().query("Passwords", COLUMNS, null, null, null, null, null);
    }

    /** Stores one entry with values the caller has already encrypted. */
    public void insertPassword(String name, String password, String observation, String type, String description) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("password", password);
        values.put("observation", observation);
        values.put("type", type);
        values.put("aes", "ok");
        values.put("description", description);
        getWritableDatabase().insert("Passwords", null, values);
    }

    /** Stores the cloud list's plain entries, each value encrypted with the device key. */
    public void insertPasswords(JSONArray passwords, application app) {
        SQLiteDatabase db = getWritableDatabase();
        for (int i = 0; i < passwords.length(); i++) {
            JSONObject item = passwords.optJSONObject(i);
            if (item == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            for (String column : new String[]{"name", "password", "observation", "old", "description"}) {
                values.put(column, item.isNull(column) ? null : app.encrypt(item.optString(column)));
            }
            values.put("type", item.isNull("type") ? null : item.optString("type"));
            values.put("aes", "ok");
            db.insert("Passwords", null, values);
        }
        db.close();
    }
}
