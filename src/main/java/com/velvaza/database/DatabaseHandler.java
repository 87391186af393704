/*
 * SQLite store of accounts and request logs that maps model objects to rows through Gson. toValues
 * turns a model into its JSON tree and writes each property to the column of the same name,
 * skipping the key column. getAllCred goes the other way: it builds a JsonObject from each row's
 * integer and text columns and parses it back into Credentials. The column lists must therefore
 * match the models' JSON field names. One shared instance is kept per application context.
 */
package com.velvaza.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvaza.model.Credentials;
import com.velvaza.model.Logs;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Stores the accounts (every Credentials field, under its JSON key; autoid is the row id) and the
 * request logs.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "authenticator.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CREDENTIALS = "credentials";
    private static final String TABLE_LOGS = "logs";
    /**
     * Each name becomes a TEXT column unless it already carries a type after a space, as "counter
     * INTEGER" does.
     */
    private static final String[] CREDENTIAL_COLUMNS = {"appId", "application", "c", "ipAddress", "li", "licenseKey",
            "ntpoffset INTEGER", "organisation", "pi", "port", "secureFlag", "userxml", "appIp", "appPort", "counter INTEGER",
            "passWd", "secureFlagint INTEGER", "publicKey", "pushIp", "pushPort", "Seed", "usrName", "domainName", "device", "popFlag"};
    private static final String[] LOG_COLUMNS = {"orgName", "usrLoc", "usrName", "usrQuery", "usrResult INTEGER", "formatedDT",
            "orgnlTime", "appId", "rankey", "timeStamp", "ipAdd", "appName"};

    private static DatabaseHandler instance;
    private final Context context;
    private final Gson gson = new Gson();

    /**
     * A new instance is made when the caller's application context differs from the stored one;
     * synchronized so two threads cannot both create one.
     */
    public static synchronized DatabaseHandler getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new DatabaseHandler(context);
        return instance;
    }

    public DatabaseHandler(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTable(TABLE_CREDENTIALS, "autoid", CREDENTIAL_COLUMNS));
        db.execSQL(createTable(TABLE_LOGS, "id", LOG_COLUMNS));
    }

    private static String createTable(String table, String key, String[] columns) {
        // Example: createTable("logs", "id", {"orgName", "usrResult INTEGER"}) gives "CREATE TABLE
        // logs (id INTEGER PRIMARY KEY AUTOINCREMENT, orgName TEXT, usrResult INTEGER)".
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (" + key + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : columns)
            sql.append(", ").append(column.contains(" ") ? column : column + " TEXT");
        return sql.append(")").toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores a new account and gives its autoid.
     */
    public long addCredentials(Credentials credentials) {
        long autoid = getWritableDatabase().insert(TABLE_CREDENTIALS, null, toValues(credentials, "autoid"));
        // The new row id is written back so later updateCredentials calls target this row; insert
        // returns -1 when the row could not be added.
        credentials.setAutoid((int) autoid);
        return autoid;
    }

    public int updateCredentials(Credentials credentials) {
        // Matches the row by autoid and returns the number of rows changed, 0 when no row has that
        // id.
        return getWritableDatabase().update(TABLE_CREDENTIALS, toValues(credentials, "autoid"), "autoid = ?",
                new String[]{String.valueOf(credentials.getAutoid())});
    }

    public void delete(Credentials credentials) {
        getWritableDatabase().delete(TABLE_CREDENTIALS, "autoid = ?", new String[]{String.valueOf(credentials.getAutoid())});
    }

    public ArrayList<Credentials> getAllCred() {
        ArrayList<Credentials> list = new ArrayList<>();
        // Rows are ordered by autoid, that is insertion order, which getRecord relies on for
        // "first".
        try (Cursor cursor = getReadableDatabase().query(TABLE_CREDENTIALS, null, null, null, null, null, "autoid")) {
            while (cursor.moveToNext())
                list.add(gson.fromJson(toJson(cursor), Credentials.class));
        }
        return list;
    }

    /**
     * The first account with an app IP, else the first account, else null.
     */
    public Credentials getRecord() {
        ArrayList<Credentials> list = getAllCred();
        for (Credentials credentials : list)
            if (credentials.getAppIp() != null && !credentials.getAppIp().isEmpty())
                return credentials;
        return list.isEmpty() ? null : list.get(0);
    }

    public long insertLogs(Logs logs) {
        return getWritableDatabase().insert(TABLE_LOGS, null, toValues(logs, "id"));
    }

    private ContentValues toValues(Object model, String key) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, JsonElement> entry : gson.toJsonTree(model).getAsJsonObject().entrySet()) {
            // The key is left out so SQLite assigns it on insert and an update never rewrites it.
            if (entry.getKey().equals(key))
                continue;
            // Gson leaves null fields out of the tree by default, so a null field is never written
            // and an update keeps that column's old value. Numbers are stored as long, and every
            // field must be a JSON primitive.
            if (entry.getValue().getAsJsonPrimitive().isNumber())
                values.put(entry.getKey(), entry.getValue().getAsLong());
            else
                values.put(entry.getKey(), entry.getValue().getAsString());
        }
        return values;
    }

    private static JsonObject toJson(Cursor cursor) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            // NULL columns are skipped, so the matching model field keeps Gson's default; autoid
            // comes back as an integer property.
            if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER)
                json.addProperty(cursor.getColumnName(i), cursor.getLong(i));
            else if (cursor.getType(i) == Cursor.FIELD_TYPE_STRING)
                json.addProperty(cursor.getColumnName(i), cursor.getString(i));
        }
        return json;
    }
}
