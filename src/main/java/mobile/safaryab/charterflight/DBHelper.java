/*
 * Stores the app's local flight data in one SQLite database: flight alarms, saved passengers, the
 * user's reservations, received messages and recent searches. Each table has an insert method and
 * a select method, and most also have delete and count methods. Each method opens the database
 * through SQLiteOpenHelper, so onCreate builds every table on first use and onUpgrade rebuilds
 * them when the version changes. In the select methods an id of -1 means all rows. Cursors they
 * return belong to the caller, who must close them; the existence and count helpers close their
 * own.
 */
package mobile.safaryab.charterflight;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * The file name of the database on the device; opening a different name starts from a new,
     * empty database.
     */
    public static final String DATABASE_NAME = "DBRF.db";

    //Alarm flight
    public static final String TABLE_ALARMFLIGHT_TABLE_NAME = "tbl_alarm_flight";
    /**
     * Every table's "integer primary key" id is an alias for SQLite's rowid, so the insert methods
     * leave it out and SQLite assigns it.
     */
    public static final String TABLE_ALARMFLIGHT_ID = "id";
    public static final String TABLE_ALARMFLIGHT_DEP_NAME = "dep_name";
    public static final String TABLE_ALARMFLIGHT_DEP_TITLE = "dep_title";
    public static final String TABLE_ALARMFLIGHT_DES_NAME = "des_name";
    public static final String TABLE_ALARMFLIGHT_DES_TITLE = "des_title";
    /**
     * The alarm time and fee are stored as text, so any ordering or arithmetic on them must happen
     * after reading.
     */
    public static final String TABLE_ALARMFLIGHT_ALARM_DUE = "alarm_due";
    public static final String TABLE_ALARMFLIGHT_FLIGHT_FEE = "flight_fee";

    //Passengers
    public static final String TABLE_PASSENGERS_TABLE_NAME = "tbl_passengers";
    public static final String TABLE_PASSENGERS_ID = "id";
    public static final String TABLE_PASSENGERS_FIRST_NAME = "first_name";
    public static final String TABLE_PASSENGERS_LAST_NAME = "last_name";
    public static final String TABLE_PASSENGERS_FIRST_NAME_EN = "first_name_en";
    public static final String TABLE_PASSENGERS_LAST_NAME_EN = "last_name_en";
    public static final String TABLE_PASSENGERS_NID = "nid";
    public static final String TABLE_PASSENGERS_BIRTH_DATE = "birthdate";
    public static final String TABLE_PASSENGERS_GENDER = "gender";
    public static final String TABLE_PASSENGERS_NATIONALITY = "nationality";
    public static final String TABLE_PASSENGERS_PASSPORT_EXPIRE_DATE = "passport_expire_date";
    /**
     * The only integer column in this table; PassengersInsert evicts the row with the smallest
     * rank when the table is full.
     */
    public static final String TABLE_PASSENGERS_RANK = "rank";

    //My Reserve List
    public static final String TABLE_MY_RESERVE_LIST_TABLE_NAME = "tbl_my_reserve_list";
    public static final String TABLE_MY_RESERVE_LIST_ID = "id";
    public static final String TABLE_MY_RESERVE_LIST_REQUEST_ID = "request_id";
    public static final String TABLE_MY_RESERVE_LIST_FAKTOR_ID = "faktor_id";
    public static final String TABLE_MY_RESERVE_LIST_TOTAL_PRICE = "total_price";
    public static final String TABLE_MY_RESERVE_LIST_RESERVE_DATE = "reserve_date";
    public static final String TABLE_MY_RESERVE_LIST_DEP_DES = "dep_des";
    public static final String TABLE_MY_RESERVE_LIST_TICKET_LINK = "ticket_link";

    //Messages
    public static final String TABLE_MESSAGES_TABLE_NAME = "tbl_messages";
    public static final String TABLE_MESSAGES_ID = "id";
    public static final String TABLE_MESSAGES_ID_MESSAGES = "id_message";
    public static final String TABLE_MESSAGES_SENDER = "sender";
    public static final String TABLE_MESSAGES_TITLE = "title";
    public static final String TABLE_MESSAGES_CONTEXT = "context";
    public static final String TABLE_MESSAGES_CONTENT = "content";
    public static final String TABLE_MESSAGES_DATE = "date";
    public static final String TABLE_MESSAGES_TYPE = "type";
    /**
     * Not set by MessagesInsert; the column default fills it with the insert time.
     */
    public static final String TABLE_MESSAGES_TIMESTAMP = "timestamp";
    public static final String TABLE_MESSAGES_TYPE_BODY = "type_body";
    /**
     * Free text; MessagesSelectUnseenCount counts only rows equal to 'unseen', and
     * MessagesUpdateSeen writes 'seen'.
     */
    public static final String TABLE_MESSAGES_SEEN = "seen";

    //MY Last Search
    public static final String TABLE_Last_Search = "tbl_my_last_search";


    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time a device opens the
     * database.
     */
    private static final int DATABASE_VERSION = 5;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs once, when the database file does not yet exist, and creates all five tables.
        sqLiteDatabase.execSQL(
                "create table "+ TABLE_ALARMFLIGHT_TABLE_NAME+
                        " ("+TABLE_ALARMFLIGHT_ID+" integer primary key, " +
                        ""+TABLE_ALARMFLIGHT_DEP_NAME+" text, " +
                        ""+TABLE_ALARMFLIGHT_DEP_TITLE+" text, " +
                        ""+TABLE_ALARMFLIGHT_DES_NAME+" text, " +
                        ""+TABLE_ALARMFLIGHT_DES_TITLE+" text, " +
                        ""+TABLE_ALARMFLIGHT_ALARM_DUE+" text, " +
                        ""+TABLE_ALARMFLIGHT_FLIGHT_FEE+" text)"
        );

        sqLiteDatabase.execSQL(
                "create table "+TABLE_PASSENGERS_TABLE_NAME+
                        " ("+TABLE_PASSENGERS_ID+" integer primary key, " +
                        ""+TABLE_PASSENGERS_FIRST_NAME+" text, " +
                        ""+TABLE_PASSENGERS_LAST_NAME+" text, " +
                        ""+TABLE_PASSENGERS_FIRST_NAME_EN+" text, " +
                        ""+TABLE_PASSENGERS_LAST_NAME_EN+" text, " +
                        ""+TABLE_PASSENGERS_NID+" text, " +
                        ""+TABLE_PASSENGERS_BIRTH_DATE+" text, " +
                        ""+TABLE_PASSENGERS_GENDER+" text, " +
                        ""+TABLE_PASSENGERS_NATIONALITY+" text, " +
                        ""+TABLE_PASSENGERS_PASSPORT_EXPIRE_DATE+" text, " +
                        ""+TABLE_PASSENGERS_RANK+" integer)"
        );

        sqLiteDatabase.execSQL(
                "create table "+TABLE_MY_RESERVE_LIST_TABLE_NAME+
                        " ("+TABLE_MY_RESERVE_LIST_ID+" integer primary key, " +
                        ""+TABLE_MY_RESERVE_LIST_REQUEST_ID+" text, " +
                        ""+TABLE_MY_RESERVE_LIST_FAKTOR_ID+" text, " +
                        ""+TABLE_MY_RESERVE_LIST_TOTAL_PRICE+" text, " +
                        ""+TABLE_MY_RESERVE_LIST_RESERVE_DATE+" text, " +
                        ""+TABLE_MY_RESERVE_LIST_DEP_DES+" text, " +
                        ""+TABLE_MY_RESERVE_LIST_TICKET_LINK+" text)"
        );

        // Columns are id, the two titles, the two names and flight_date; InsertLastSearch and
        // MyLastSearch rely on these exact names.
        String querySearch = "create table "+TABLE_Last_Search+
                " ("+TABLE_MESSAGES_ID+" integer primary key, " +
                ""+TABLE_ALARMFLIGHT_DEP_TITLE+" text, " +
                ""+TABLE_ALARMFLIGHT_DES_TITLE+" text, " +
                ""+TABLE_ALARMFLIGHT_DEP_NAME+" text, " +
                ""+TABLE_ALARMFLIGHT_DES_NAME+" text, " +
                "flight_date text)";
            sqLiteDatabase.execSQL(querySearch);


        // The id column is the local row id; id_message is the separate number used by
        // MessagesInsert to skip duplicates.
        sqLiteDatabase.execSQL(
                "create table "+TABLE_MESSAGES_TABLE_NAME+
                        " ("+TABLE_MESSAGES_ID+" integer primary key, " +
                        ""+TABLE_MESSAGES_ID_MESSAGES+" integer, " +
                        ""+TABLE_MESSAGES_SENDER+" text, " +
                        ""+TABLE_MESSAGES_TITLE+" text, " +
                        ""+TABLE_MESSAGES_CONTEXT+" text, " +
                        ""+TABLE_MESSAGES_CONTENT+" text, " +
                        ""+TABLE_MESSAGES_DATE+" text, " +
                        ""+TABLE_MESSAGES_TYPE+" text, " +
                        ""+TABLE_MESSAGES_TYPE_BODY+" text, " +
                        ""+TABLE_MESSAGES_SEEN+" text ," +
                        ""+TABLE_MESSAGES_TIMESTAMP+" DATETIME DEFAULT CURRENT_TIMESTAMP)"
        );

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // An upgrade drops every table and recreates it, so all stored alarms, passengers,
        // reservations, messages and searches are lost on any version change.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_ALARMFLIGHT_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_PASSENGERS_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_MY_RESERVE_LIST_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_MESSAGES_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_Last_Search);
        // Rebuilds the empty schema with the same statements used on first install.
        onCreate(sqLiteDatabase);
    }

    /**
     * Adds one alarm row from the six values; the id comes from SQLite.
     */
    public boolean AlarmFlightInsert  (
            String depName, String depTitle,
            String desName, String desTitle,
            String alarmDue, String flightFee
    )
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();


        contentValues.put(TABLE_ALARMFLIGHT_DEP_NAME, depName);
        contentValues.put(TABLE_ALARMFLIGHT_DEP_TITLE,depTitle);
        contentValues.put(TABLE_ALARMFLIGHT_DES_NAME, desName);
        contentValues.put(TABLE_ALARMFLIGHT_DES_TITLE, desTitle);
        contentValues.put(TABLE_ALARMFLIGHT_ALARM_DUE, alarmDue);
        contentValues.put(TABLE_ALARMFLIGHT_FLIGHT_FEE, flightFee);
        db.insert(TABLE_ALARMFLIGHT_TABLE_NAME, null, contentValues);
        return true;
    }


    /**
     * Records a search unless a field is empty or an identical route and date is already stored;
     * returns true only when a row is inserted.
     */
    public boolean InsertLastSearch  (
            String dep_title,
            String des_title,
            String dep_name,
            String des_name,
            String flight_date
    )
    {
        // An empty value in any of the five fields rejects the search before the database is
        // opened.
        if(dep_title.isEmpty() || des_title.isEmpty() ||
                dep_name.isEmpty() || des_name.isEmpty() || flight_date.isEmpty()){
            return false;
        }

        SQLiteDatabase db = this.getWritableDatabase();
        // Duplicates are judged on departure name, destination name and date only, so a repeat
        // with different titles is still rejected.
        String selectQuery = "SELECT * FROM "
                + TABLE_Last_Search  + " WHERE "
                + TABLE_ALARMFLIGHT_DEP_NAME + " = ? AND "
                + TABLE_ALARMFLIGHT_DES_NAME + " = ? AND flight_date = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String [] { dep_name,des_name , flight_date});
        // A match means the search is already stored, so nothing is inserted and false is
        // returned.
        if(cursor != null && cursor.getCount()>0) {
            cursor.close();
            return false;
        }
        cursor.close();

        ContentValues contentValues = new ContentValues();
        contentValues.put(TABLE_ALARMFLIGHT_DEP_TITLE, dep_title);
        contentValues.put(TABLE_ALARMFLIGHT_DES_TITLE, des_title);
        contentValues.put(TABLE_ALARMFLIGHT_DEP_NAME, dep_name);
        contentValues.put(TABLE_ALARMFLIGHT_DES_NAME, des_name);
        contentValues.put("flight_date", flight_date);

        db.insert(TABLE_Last_Search, null, contentValues);

        return true;
    }
    /**
     * Returns a cursor over every alarm for -1, otherwise over the row with that id, which is
     * empty if no such row exists.
     */
    public Cursor AlarmFlightSelect(Integer id)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        if (id == -1)
            return db.rawQuery("SELECT * FROM " + TABLE_ALARMFLIGHT_TABLE_NAME , null);
        else
            return db.rawQuery("SELECT * FROM " + TABLE_ALARMFLIGHT_TABLE_NAME +
                    " WHERE " + TABLE_ALARMFLIGHT_ID + "=" + id, null);
    }
    /**
     * Returns how many rows were removed: 1 when the id exists, 0 otherwise.
     */
    public Integer AlarmFlightDelete(Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_ALARMFLIGHT_TABLE_NAME,
                TABLE_ALARMFLIGHT_ID + " = ? ", new String[] { Integer.toString(id) });
    }
    /**
     * Counts rows with a COUNT query rather than loading them.
     */
    public int AlarmFlightSelectCount()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        return (int) DatabaseUtils.queryNumEntries(db, TABLE_ALARMFLIGHT_TABLE_NAME);
    }

    ////////////////////// Passengers \\\\\\\\\\\\\\\\\\\\
    public boolean PassengersInsert  (
        String first_name, String last_name,
        String first_name_en, String last_name_en,
        String nid, String birthdate,
        String gender, String nationality,
        String passport_expire_date, Integer rank
    )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        // Keeps the list at ten: with ten rows of ranks 3 to 12, the rank-3 row is deleted and the
        // new row brings the count back to ten. Eviction happens only when the count is exactly
        // ten.
        if(PassengersSelectCount() == 10){
            // At the limit, drop the passenger with the lowest rank to make room
            String query = "Delete from tbl_passengers where rowid IN (Select rowid  from tbl_passengers order by rank asc limit 1)";

            db.execSQL(query);
        }
            ContentValues contentValues = new ContentValues();
            contentValues.put(TABLE_PASSENGERS_FIRST_NAME, first_name);
            contentValues.put(TABLE_PASSENGERS_LAST_NAME, last_name);
            contentValues.put(TABLE_PASSENGERS_FIRST_NAME_EN, first_name_en);
            contentValues.put(TABLE_PASSENGERS_LAST_NAME_EN, last_name_en);
            contentValues.put(TABLE_PASSENGERS_NID, nid);
            contentValues.put(TABLE_PASSENGERS_BIRTH_DATE, birthdate);
            contentValues.put(TABLE_PASSENGERS_GENDER, gender);
            contentValues.put(TABLE_PASSENGERS_NATIONALITY, nationality);
            contentValues.put(TABLE_PASSENGERS_PASSPORT_EXPIRE_DATE, passport_expire_date);
            contentValues.put(TABLE_PASSENGERS_RANK, rank);
            // The new row's id comes from SQLite, so callers find it later by nid.
            db.insert(TABLE_PASSENGERS_TABLE_NAME, null, contentValues);
        return true;
    }
    /**
     * Overwrites every field of the passenger rows whose nid matches; a nid with no row changes
     * nothing.
     */
    public boolean PassengersUpdate  (
            String first_name, String last_name,
            String first_name_en, String last_name_en,
            String nid, String birthdate,
            String gender, String nationality,
            String passport_expire_date, Integer rank
    )
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(TABLE_PASSENGERS_FIRST_NAME, first_name);
        contentValues.put(TABLE_PASSENGERS_LAST_NAME, last_name);
        contentValues.put(TABLE_PASSENGERS_FIRST_NAME_EN, first_name_en);
        contentValues.put(TABLE_PASSENGERS_LAST_NAME_EN, last_name_en);
        contentValues.put(TABLE_PASSENGERS_NID, nid);
        contentValues.put(TABLE_PASSENGERS_BIRTH_DATE, birthdate);
        contentValues.put(TABLE_PASSENGERS_GENDER, gender);
        contentValues.put(TABLE_PASSENGERS_NATIONALITY, nationality);
        contentValues.put(TABLE_PASSENGERS_PASSPORT_EXPIRE_DATE, passport_expire_date);
        contentValues.put(TABLE_PASSENGERS_RANK, rank);
        db.update(TABLE_PASSENGERS_TABLE_NAME,contentValues,
                TABLE_PASSENGERS_NID+ " = ? ", new String[] { nid });
        return  true;
    }
    /**
     * Sets the rank of the passenger rows with the given nid; the nid is written back with its own
     * value.
     */
    public boolean PassengersUpdateRank  (String nid, Integer rank)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(TABLE_PASSENGERS_NID, nid);
        contentValues.put(TABLE_PASSENGERS_RANK, rank);
        db.update(TABLE_PASSENGERS_TABLE_NAME,contentValues,
                TABLE_PASSENGERS_NID+ " = ? ", new String[] { nid });
        return  true;
    }
    /**
     * Returns all passengers for -1, otherwise the row with that id.
     */
    public Cursor PassengersSelect(Integer id)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        if (id == -1)
            return db.rawQuery("SELECT * FROM " + TABLE_PASSENGERS_TABLE_NAME , null);
        else
            return db.rawQuery("SELECT * FROM " + TABLE_PASSENGERS_TABLE_NAME +
                    " WHERE " + TABLE_PASSENGERS_ID + "=" + id, null);
    }
    /**
     * Reports whether any passenger has this nid; the value is bound as a parameter, and the
     * cursor is closed before returning.
     */
    public boolean PassengersSelectByNID(String nid)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_PASSENGERS_TABLE_NAME +
                " WHERE " + TABLE_PASSENGERS_NID + "=?", new String[] { String.valueOf(nid) });
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }
    /**
     * Deletes by row id and returns the number of rows removed.
     */
    public Integer PassengersDelete(Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_PASSENGERS_TABLE_NAME,
                TABLE_PASSENGERS_ID + " = ? ", new String[] { Integer.toString(id) });
    }
    /**
     * PassengersInsert uses this count to decide on eviction.
     */
    public int PassengersSelectCount()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        return (int) DatabaseUtils.queryNumEntries(db, TABLE_PASSENGERS_TABLE_NAME);
    }
    ////////////////////// End Passengers \\\\\\\\\\\\\\\\\\\\

    ////////////////////// MyReserveList \\\\\\\\\\\\\\\\\\\\
    public boolean MyReserveListInsert  (
            String request_id, String faktor_id,
            String total_price, String reserve_date,
            String dep_des, String ticket_link
    )
    {
        // Adds a reservation row with no duplicate check, so the same request can be stored twice.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(TABLE_MY_RESERVE_LIST_REQUEST_ID, request_id);
        contentValues.put(TABLE_MY_RESERVE_LIST_FAKTOR_ID, faktor_id);
        contentValues.put(TABLE_MY_RESERVE_LIST_TOTAL_PRICE, total_price);
        contentValues.put(TABLE_MY_RESERVE_LIST_RESERVE_DATE, reserve_date);
        contentValues.put(TABLE_MY_RESERVE_LIST_DEP_DES, dep_des);
        contentValues.put(TABLE_MY_RESERVE_LIST_TICKET_LINK, ticket_link);
        db.insert(TABLE_MY_RESERVE_LIST_TABLE_NAME, null, contentValues);
        return true;
    }
    /**
     * For -1 the reservations come back highest id first, which is the most recently inserted
     * first; otherwise the one row with that id.
     */
    public Cursor MyReserveListSelect(Integer id)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        if (id == -1)
            return db.rawQuery("SELECT * FROM " + TABLE_MY_RESERVE_LIST_TABLE_NAME + " ORDER BY " + TABLE_MY_RESERVE_LIST_ID + " DESC", null);
        else
            return db.rawQuery("SELECT * FROM " + TABLE_MY_RESERVE_LIST_TABLE_NAME +
                    " WHERE " + TABLE_MY_RESERVE_LIST_ID + "=" + id, null);
    }

    /**
     * Returns every stored search, highest id first, so the latest search comes first; the caller
     * closes the cursor.
     */
    public Cursor MyLastSearch()
    {
        SQLiteDatabase db = this.getReadableDatabase();
            return db.rawQuery("SELECT * FROM " + TABLE_Last_Search + " ORDER BY " + TABLE_MESSAGES_ID + " DESC", null);
    }

    /**
     * Deletes by row id and returns the number of rows removed.
     */
    public Integer MyReserveListDelete(Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_MY_RESERVE_LIST_TABLE_NAME,
                TABLE_MY_RESERVE_LIST_ID + " = ? ", new String[] { Integer.toString(id) });
    }
    /**
     * Counts reservation rows with a COUNT query.
     */
    public int MyReserveListSelectCount()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        return (int) DatabaseUtils.queryNumEntries(db, TABLE_MY_RESERVE_LIST_TABLE_NAME);
    }
    ////////////////////// END MyReserveList \\\\\\\\\\\\\\\\\\\\


    ////////////////////// Messages \\\\\\\\\\\\\\\\\\\\
    public boolean MessagesInsert  (
            String id_message, String sender,
            String title, String context,
            String content, String date,
            String type, String type_body,
            String seen
    )
    {
        // id_message must be a decimal integer string, because Integer.valueOf throws on anything
        // else; a message already stored under that number is skipped and false is returned.
        if(MessagesSelectByMessageID(Integer.valueOf(id_message))){
            return false;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The numeric id arrives as a string and is stored in the integer column.
        contentValues.put(TABLE_MESSAGES_ID_MESSAGES, id_message);
        contentValues.put(TABLE_MESSAGES_SENDER, sender);
        contentValues.put(TABLE_MESSAGES_TITLE, title);
        contentValues.put(TABLE_MESSAGES_CONTEXT, context);
        contentValues.put(TABLE_MESSAGES_CONTENT, content);
        contentValues.put(TABLE_MESSAGES_DATE, date);
        contentValues.put(TABLE_MESSAGES_TYPE, type);
        contentValues.put(TABLE_MESSAGES_TYPE_BODY, type_body);
        contentValues.put(TABLE_MESSAGES_SEEN, seen);
        db.insert(TABLE_MESSAGES_TABLE_NAME, null, contentValues);
        return true;
    }
    /**
     * For -1 all messages are ordered by id_message descending; otherwise the row whose local id
     * matches.
     */
    public Cursor MessagesSelect(Integer id)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        if (id == -1)
            return db.rawQuery("SELECT * FROM " + TABLE_MESSAGES_TABLE_NAME + " ORDER BY "
                                    + TABLE_MESSAGES_ID_MESSAGES + " DESC" , null);
        else
            return db.rawQuery("SELECT * FROM " + TABLE_MESSAGES_TABLE_NAME +
                    " WHERE " + TABLE_MESSAGES_ID + "=" + id, null);
    }
    public Boolean MessagesSelectByMessageID(Integer MessageID)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // Looks up by id_message, not by the local row id, and closes its cursor before returning.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_MESSAGES_TABLE_NAME +
                " WHERE " + TABLE_MESSAGES_ID_MESSAGES + "=" + MessageID, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }
    // A leading "-" selects every type except the given one
    public Cursor MessagesSelectByType(String type)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        // Every dash is removed, not only the first: "-news" matches all types except "news", and
        // "-a-b" excludes "ab".
        if (type.startsWith("-") )
            cursor = db.rawQuery("SELECT * FROM " + TABLE_MESSAGES_TABLE_NAME + " WHERE " + TABLE_MESSAGES_TYPE +
                                    " <>? ORDER BY " + TABLE_MESSAGES_ID_MESSAGES + " DESC" , new String[] { type.replace("-","") });
        else
            cursor = db.rawQuery("SELECT * FROM " + TABLE_MESSAGES_TABLE_NAME + " WHERE " + TABLE_MESSAGES_TYPE +
                                    " =? ORDER BY " + TABLE_MESSAGES_ID_MESSAGES + " DESC" , new String[] { type });

        return cursor;
    }

    /**
     * The argument is the local row id as a string; the row's seen column becomes "seen".
     */
    public boolean MessagesUpdateSeen(String id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(TABLE_MESSAGES_SEEN, "seen");
        db.update(TABLE_MESSAGES_TABLE_NAME,contentValues,
                TABLE_MESSAGES_ID+ " = ? ", new String[] { id });
        return  true;
    }
    /**
     * Deletes by local row id and returns the number of rows removed.
     */
    public Integer MessagesDelete(Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_MESSAGES_TABLE_NAME,
                TABLE_MESSAGES_ID + " = ? ", new String[] { Integer.toString(id) });
    }

    public int MessagesSelectUnseenCount()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // Loads the matching rows to count them; rows whose seen value is anything other than
        // 'unseen', including null, are not counted.
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_MESSAGES_TABLE_NAME + " WHERE " + TABLE_MESSAGES_SEEN +" ='unseen'" , null);
        int count = c.getCount();
        c.close();
        return count;
    }
    /**
     * Counts every message, seen or not.
     */
    public int MessagesSelectCount()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        return (int) DatabaseUtils.queryNumEntries(db, TABLE_MESSAGES_TABLE_NAME);
    }
    ////////////////////// END Messages \\\\\\\\\\\\\\\\\\\\
}
