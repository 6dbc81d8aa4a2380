/*
 * Wraps a local SQLite database with two tables: one row per level holding its name, lock value,
 * image and content addresses and rating, and a summary table of question, right answer, wrong
 * answer, right-or-wrong and timer text. The helper creates both tables when the database file is
 * first made. open() must run before any insert, query or update, since every data method goes
 * through the static odb handle. Because odb is static, all instances and the two static checks
 * share whichever database the last open() produced, and after close() that handle points at a
 * closed database until open() runs again.
 */
package com.ixvoro.general.knowledge.quiz.mind.game.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBclass {

    private static final String DATABASE_NAME = "LevelData";
    private static final String DATABASE_SECTION_TABLE = "SectionLevel";
    private static final String DATABASE_SECTION_TABLE_SUMMARY = "QuestionSummary";
    /**
     * onUpgrade is empty, so raising this number keeps the existing tables and rows unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String KEY_ROW_ID = "_id";
    public static final String KEY_LEVEL = "LevelName";
    public static final String KEY_SUMMARY_ID = "_id";
    public static final String KEY_SUMMARY_QUESTIONS = "Summary_Questions";
    public static final String KEY_SUMMARY_RIGHT_ANSWER = "Summary_Right_Answer";
    public static final String KEY_SUMMARY_WRONG_ANSWER = "Summary_Wrong_Answer";
    public static final String KEY_SUMMARY_RIGHT_OR_WRONG_ANSWER = "Summary_Right_Or_Wrong_Answer";
    public static final String KEY_SUMMARY_TIMER = "Summary_Timer";

    public static final String KEY_LOCKER = "Level_Locker";
    public static final String KEY_IMAGE_URL = "Level_Image_URL";
    public static final String KEY_URL = "Level_URL";
    public static final String KEY_RATINGS = "Ratings";

    /**
     * The level table's _id is a plain INTEGER with no key or uniqueness, so inserting the same id
     * twice gives two rows; CheckIdDataAlreadyInDBorNot can be used to test first.
     */
    private static final String USER_CREATE_LEVEL = "CREATE TABLE IF NOT EXISTS " + DATABASE_SECTION_TABLE + "(" +KEY_ROW_ID + " INTEGER," + KEY_LEVEL + " VARCHAR(255), " + KEY_LOCKER + " VARCHAR(255), " + KEY_IMAGE_URL + " VARCHAR(255), " + KEY_URL + " VARCHAR(255), " + KEY_RATINGS + " VARCHAR(255) )";
    /**
     * Summary ids come from SQLite, so sorting by _id returns rows in insertion order.
     */
    private static final String USER_CREATE_SUMMARY_QUESTIONS = "CREATE TABLE IF NOT EXISTS " + DATABASE_SECTION_TABLE_SUMMARY + "(" + KEY_SUMMARY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_SUMMARY_QUESTIONS + " VARCHAR(255), " + KEY_SUMMARY_RIGHT_ANSWER + " VARCHAR(255), " + KEY_SUMMARY_WRONG_ANSWER + " VARCHAR(255), " + KEY_SUMMARY_RIGHT_OR_WRONG_ANSWER + " VARCHAR(255), " + KEY_SUMMARY_TIMER + " VARCHAR(255) )";




    private final Context ourContext;
    private static SQLiteDatabase odb;
    private DbHelper dbh;

    /**
     * onCreate runs only when the database file does not yet exist.
     */
    private static class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(USER_CREATE_LEVEL);
            db.execSQL(USER_CREATE_SUMMARY_QUESTIONS);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    public DBclass(Context c) {
        this.ourContext = c;
        dbh = new DbHelper(this.ourContext);
    }

    /**
     * Returns this so construction and opening can be chained.
     */
    public DBclass open() throws SQLException {
        odb = dbh.getWritableDatabase();
        return this;
    }

    public void close() {
        dbh.close();
    }

    /**
     * The id arrives as a String, but INTEGER affinity stores numeric text such as "3" as the
     * number 3, which is what the int comparisons in the lock methods match. Returns the new row
     * id, or -1 if the insert fails.
     */
    public long InsertLevel(String id, String level_name, String level_url, String level_locker, String level_image_url, String level_ratings) throws SQLException {
        ContentValues cv = new ContentValues();

        cv.put(KEY_ROW_ID, id);
        cv.put(KEY_LEVEL, level_name);
        cv.put(KEY_LOCKER, level_locker);
        cv.put(KEY_IMAGE_URL, level_image_url);
        cv.put(KEY_URL, level_url);
        cv.put(KEY_RATINGS, level_ratings);

        return odb.insert(DATABASE_SECTION_TABLE, null, cv);
    }


    /**
     * The timer parameter comes before the right-or-wrong parameter, unlike the column order, so
     * callers must pass them in this order.
     */
    public long InsertQuestionSummary(String summary_Questions, String summary_Right_Answer, String summary_Wrong_Answer, String summary_Timer, String summary_right_or_wrong_answer) throws SQLException {
        ContentValues cv = new ContentValues();

        cv.put(KEY_SUMMARY_QUESTIONS, summary_Questions);
        cv.put(KEY_SUMMARY_RIGHT_ANSWER, summary_Right_Answer);
        cv.put(KEY_SUMMARY_WRONG_ANSWER, summary_Wrong_Answer);
        cv.put(KEY_SUMMARY_RIGHT_OR_WRONG_ANSWER, summary_right_or_wrong_answer);
        cv.put(KEY_SUMMARY_TIMER, summary_Timer);

        return odb.insert(DATABASE_SECTION_TABLE_SUMMARY, null, cv);
    }


    /**
     * Only reports whether at least one row has this name, closing the cursor on both paths.
     * String.valueOf turns a null name into the text "null".
     */
    public static boolean CheckIsDataAlreadyInDBorNot(String levelName) {
        String Query = "SELECT * FROM " + DATABASE_SECTION_TABLE + " WHERE " + KEY_LEVEL + " = ?";
        Cursor cursor = odb.rawQuery(Query, new String[]{String.valueOf(levelName)});
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }


    /**
     * The caller owns the returned cursor and must close it; rows come out by ascending id.
     */
    public Cursor getAllLevelSection() {
        Cursor cursor = odb.rawQuery("select * from " + DATABASE_SECTION_TABLE + " ORDER BY " + KEY_ROW_ID + " ASC" , null);
        return cursor;
    }


    public Cursor getAllQuestionSummary() {
        Cursor cursor = odb.rawQuery("select * from " + DATABASE_SECTION_TABLE_SUMMARY + " ORDER BY " + KEY_SUMMARY_ID + " ASC" , null);
        return cursor;
    }


    /**
     * Changes every row with this name, since names are not unique; the VARCHAR column has text
     * affinity, so a rating of 4 reads back as "4".
     */
    public void Update_Level_Section_Ratings(String levelName, int ratings) {
        String where = KEY_LEVEL + " = ?";
        ContentValues cv = new ContentValues();
        cv.put(KEY_RATINGS, ratings);
        odb.update(DATABASE_SECTION_TABLE, cv, where, new String[]{String.valueOf(levelName)});
    }


    /**
     * The int id is joined into the WHERE clause directly, and every row sharing that id is
     * updated.
     */
    public void Update_Level_Section_Locker(int id, String level_locker) {
        String where = KEY_ROW_ID + " = " + id;
        ContentValues cv = new ContentValues();
        cv.put(KEY_LOCKER, level_locker);
        odb.update(DATABASE_SECTION_TABLE, cv, where, null);
    }



    /**
     * Gives a one-column cursor of lock values, empty when no level has the id; the caller must
     * close it.
     */
    public Cursor Check_Lock_Or_Unlock(int id) {
        String Query = "SELECT " + KEY_LOCKER + " FROM " + DATABASE_SECTION_TABLE + " WHERE " + KEY_ROW_ID + " = " + id;
        return odb.rawQuery(Query, null);
    }


    public static boolean CheckIdDataAlreadyInDBorNot(int id) {
        String Query = "SELECT " + KEY_ROW_ID + " FROM " + DATABASE_SECTION_TABLE + " WHERE " + KEY_ROW_ID + " = " + id;
        Cursor cursor = odb.rawQuery(Query, null);
        if(cursor.moveToFirst()){
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }


    /**
     * Clears only the question summary table; level rows keep their lock and rating values.
     */
    public void DeleteAll() {
        odb.delete(DATABASE_SECTION_TABLE_SUMMARY, null, null);
    }


}
