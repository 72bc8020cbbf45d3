/*
 * Stores rows whose keys match the table's columns in one SQLite table, through a single open
 * helper that is created on first use. Every method is synchronized on the object, so calls run
 * one at a time. Page reads come back as a JSONArray with camelCase keys.
 */
package core.frame.app.store.collection.dao

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.common.AppContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The user's collected messages, kept in the app's "collection.db" (one row per user and
 * message; saving one again replaces it). Results: rows affected, or -1 when the insert fails.
 */
object CollectionDao {

    private const val TABLE = "collection"

    /**
     * AppContext.application must be set before the first call, since the helper is built from it
     * then. onCreate runs only when the database file is new.
     */
    private val helper by lazy {
        object : SQLiteOpenHelper(AppContext.application, "collection.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE $TABLE (userguid TEXT NOT NULL, msgguid TEXT NOT NULL, type TEXT, title TEXT, " +
                        "createtime TEXT, PRIMARY KEY (userguid, msgguid))"
                )
            }

            /**
             * With the version fixed at 1, editing the CREATE statement changes nothing in an
             * existing database.
             */
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
    }

    @Synchronized
    fun saveCollection(record: ContentValues): Long =
        helper.writableDatabase.insertWithOnConflict(TABLE, null, record, SQLiteDatabase.CONFLICT_REPLACE)

    @Synchronized
    fun deleteCollection(userGuid: String, msgGuid: String): Int =
        helper.writableDatabase.delete(TABLE, "userguid = ? AND msgguid = ?", arrayOf(userGuid, msgGuid))

    @Synchronized
    fun deleteAll(userGuid: String): Int =
        helper.writableDatabase.delete(TABLE, "userguid = ?", arrayOf(userGuid))

    /** One page (pageIndex from 1) of the user's collections, newest first. */
    @Synchronized
    fun getCollections(userGuid: String, pageSize: Int, pageIndex: Int): JSONArray {
        val list = JSONArray()
        // Example: pageIndex 3 and pageSize 20 give offset 40, so the limit "40,20" returns rows
        // 41 to 60. A pageIndex of 0 or below counts as 1.
        val offset = (maxOf(pageIndex, 1) - 1) * pageSize
        // createtime sorts as text, so "newest first" holds only if stored times sort that way as
        // strings.
        helper.readableDatabase.query(
            TABLE, arrayOf("type", "msgguid", "title", "createtime"), "userguid = ?", arrayOf(userGuid),
            null, null, "createtime DESC", "$offset,$pageSize"
        ).use { c ->
            while (c.moveToNext()) {
                list.put(JSONObject().apply {
                    put("type", c.getString(0))
                    put("msgGuid", c.getString(1))
                    put("title", c.getString(2))
                    put("createTime", c.getString(3))
                })
            }
        }
        return list
    }

    /**
     * True when at least one row matches the user and message pair.
     */
    @Synchronized
    fun isCollection(userGuid: String, msgGuid: String): Boolean =
        helper.readableDatabase.query(
            TABLE, arrayOf("msgguid"), "userguid = ? AND msgguid = ?", arrayOf(userGuid, msgGuid),
            null, null, null
        ).use { it.count > 0 }
}
