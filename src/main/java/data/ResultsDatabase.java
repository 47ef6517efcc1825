/*
 * Keeps saved rounds in the file results.db, schema version 1, as a table of two text columns,
 * name then score; insertResult adds a row and query returns every row. Column names come from the
 * shared Columns instance, so the table, the inserts and readers agree.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores each saved round as a name and a score, both as the text that the game hands over.
 */
public final class ResultsDatabase extends SQLiteOpenHelper {
    public static final Columns columns = new Columns();
    private static final String TABLE = "results";

    public ResultsDatabase(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, "results.db", factory, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + columns.nameColumn() + " TEXT, " + columns.scoreColumn() + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertResult(String name, String score) {
        ContentValues values = new ContentValues();
        values.put(columns.nameColumn(), name);
        values.put(columns.scoreColumn(), score);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * The cursor has name at index 0 and score at index 1, as the table declares them; the caller
     * closes it.
     */
    public Cursor query() {
        return getReadableDatabase().query(TABLE, null, null, null, null, null, null);
    }

    public static final class Columns {
        public String nameColumn() {
            return "name";
        }

        public String scoreColumn() {
            return "score";
        }
    }
}
