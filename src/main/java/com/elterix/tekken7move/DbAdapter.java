/*
 * Opens a named SQLite database file and wraps the queries the screens run against it. open() must
 * run before any fetch or update, and close() releases the handle. Opening "Tekken" first opens
 * and closes "AppSetting" to learn which language copy to install. Each fetch returns a raw Cursor
 * that the caller has to close.
 */
package com.elterix.tekken7move;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;

/**
 * Opens one of the app's SQLite databases, "Tekken" (the move data in the language in use) or
 * "AppSetting" (the languages). The file of database NAME is DATABASE_PATH + NAME +
 * DATABASE_VERSION; a missing file is replaced by the bundled copy from the assets folder DB/.
 */
public class DbAdapter {

    /**
     * Static and rewritten by every constructor, so all instances share the last value: the parent
     * folder of getDatabasePath(name) plus a trailing slash.
     */
    public static String DATABASE_PATH;
    /**
     * Appended to the file name, so "Tekken" becomes the file "Tekken1" and "AppSetting" becomes
     * "AppSetting1".
     */
    public static final int DATABASE_VERSION = 1;

    private final Context mCtx;
    private final String mName;
    /**
     * Stays null until open(), which is why close() checks it.
     */
    private SQLiteDatabase mDb;

    public DbAdapter(Context ctx, String name) {
        mCtx = ctx;
        mName = name;
        DATABASE_PATH = ctx.getDatabasePath(name).getParent() + "/";
    }

    public DbAdapter open() {
        String path = DATABASE_PATH + mName + DATABASE_VERSION;
        // An existing file is opened as it is, so the asset is copied only on the first open of
        // each name.
        if (!new File(path).exists()) {
            try {
                // For example "DB/Tekken_en.db" when English is in use, or "DB/AppSetting.db".
                UntilHelper.copyFile(mCtx, "DB/" + bundledName() + ".db", path);
            } catch (IOException e) {
                // Rethrown unchecked, so a caller such as MainActivity.onCreate fails here instead
                // of reaching openDatabase on a missing file.
                throw new IllegalStateException("cannot put database " + mName + " in place", e);
            }
        }
        // Without the create flag this needs the file to exist, which is why the copy step comes
        // first.
        mDb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        return this;
    }

    // The Tekken database is bundled once per language: take the one marked in use.
    private String bundledName() {
        if (!mName.equals("Tekken"))
            return mName;
        // Kept when no language row has IsUsing = 1.
        String code = "en";
        // The nested adapter goes through open() too, so it installs AppSetting's own asset if
        // needed, and it rewrites DATABASE_PATH to the same folder.
        DbAdapter setting = new DbAdapter(mCtx, "AppSetting").open();
        Cursor cur = setting.fetchAllLanguage();
        // If several rows are marked, the last one read wins.
        while (cur.moveToNext())
            if (cur.getInt(cur.getColumnIndex("IsUsing")) == 1)
                code = cur.getString(cur.getColumnIndex("Code"));
        cur.close();
        setting.close();
        return "Tekken_" + code;
    }

    public void close() {
        if (mDb != null)
            mDb.close();
    }

    public boolean isOpen() {
        return mDb != null && mDb.isOpen();
    }

    public Cursor fetchAllCharacter() {
        return mDb.rawQuery("SELECT CharacterID, Name FROM Character ORDER BY CharacterID", null);
    }

    public Cursor fetchAllMoveByCharacter(long id) {
        // Returns one row per action, so a move with three actions gives three rows that repeat
        // the move columns. The ordering keeps a move's rows together and groups moves by type.
        // Because of the inner joins, a move with no Action row is left out.
        return mDb.rawQuery("SELECT m.MoveTypeID, t.MoveTypeName, m.MoveID, m.Name, m.VideoLink, m.IsNew,"
                + " m.Homing, m.Bound, m.Jumping, m.Crouching, m.Tag, m.Suppress, m.Delay, m.Frame,"
                + " a.Sequence, a.Command, a.FontID, a.HR"
                + " FROM Move m JOIN MoveType t ON t.MoveTypeID = m.MoveTypeID JOIN Action a ON a.MoveID = m.MoveID"
                + " WHERE m.CharacterID = ? ORDER BY m.MoveTypeID, m.MoveID, a.Sequence",
                new String[] { String.valueOf(id) });
    }

    public Cursor fetchAllSavedConfig() {
        return mDb.rawQuery("SELECT ShowMoveName, ShowVideoRef FROM SavedConfig", null);
    }

    public void updateSavedConfig(int showMoveName, int showVideoRef) {
        ContentValues values = new ContentValues();
        values.put("ShowMoveName", showMoveName);
        values.put("ShowVideoRef", showVideoRef);
        // The null where clause updates every row of SavedConfig.
        mDb.update("SavedConfig", values, null, null);
    }

    public Cursor fetchAllSettingDisplay() {
        return mDb.rawQuery("SELECT SettingName, DisplayName FROM SettingDisplay", null);
    }

    public Cursor fetchAllMoveFilter() {
        return mDb.rawQuery("SELECT DisplayValue, SearchValue FROM MoveFilter ORDER BY FilterID", null);
    }

    public Cursor fetchAllLanguage() {
        return mDb.rawQuery("SELECT Code, Display, IsUsing FROM Language", null);
    }

    public void updateLanguage(String code, int isUsing) {
        ContentValues values = new ContentValues();
        values.put("IsUsing", isUsing);
        // Only the row with this code changes, and other rows keep their IsUsing.
        mDb.update("Language", values, "Code = ?", new String[] { code });
    }
}
