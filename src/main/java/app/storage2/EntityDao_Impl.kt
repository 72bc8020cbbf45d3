/*
 * Each DAO call switches to Dispatchers.IO and runs SQL on the single ec_db_entity table, which is
 * created if absent when the object is built. Reads map cursor rows to DbEntity and keep SQL NULL
 * values as null. save and saveAll share the replacing insert, and saveAll wraps all its inserts
 * in one transaction.
 */
package app.storage2

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * EntityDao on an SQLite database, as Room's generated code does it: the ec_db_entity table of
 * key/value rows, every value bound as a parameter.
 */
class EntityDao_Impl(private val db: SQLiteDatabase) : EntityDao {

    init {
        db.execSQL(CREATE_TABLE)
    }

    override suspend fun getAll(): MutableList<DbEntity>? = withContext(Dispatchers.IO) {
        db.rawQuery("SELECT `key`, `value` FROM ec_db_entity", null).use { c ->
            val list = ArrayList<DbEntity>()
            while (c.moveToNext()) {
                // Returns an empty list, not null, when the table has no rows.
                list.add(DbEntity(c.getString(0), if (c.isNull(1)) null else c.getString(1)))
            }
            list
        }
    }

    override suspend fun get(key: String): DbEntity? = withContext(Dispatchers.IO) {
        db.rawQuery("SELECT `key`, `value` FROM ec_db_entity WHERE `key` = ?", arrayOf(key)).use { c ->
            if (c.moveToFirst()) DbEntity(c.getString(0), if (c.isNull(1)) null else c.getString(1)) else null
        }
    }

    override suspend fun save(entity: DbEntity) = withContext(Dispatchers.IO) {
        insert(entity)
    }

    override suspend fun getLength(key: String): Int? = withContext(Dispatchers.IO) {
        // LENGTH on TEXT counts characters. A missing key and a NULL value both yield null.
        db.rawQuery("SELECT LENGTH(`value`) FROM ec_db_entity WHERE `key` = ?", arrayOf(key)).use { c ->
            if (c.moveToFirst() && !c.isNull(0)) c.getInt(0) else null
        }
    }

    override suspend fun saveAll(entities: List<DbEntity>) = withContext(Dispatchers.IO) {
        db.beginTransaction()
        // If any insert throws, endTransaction runs without the success mark and every row of this
        // batch is rolled back. A key repeated in the list keeps its last value.
        try {
            entities.forEach { insert(it) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    override suspend fun count(): Int? = withContext(Dispatchers.IO) {
        // COUNT(*) yields one row even on an empty table, so this answers 0 there.
        db.rawQuery("SELECT COUNT(*) FROM ec_db_entity", null).use { c ->
            if (c.moveToFirst()) c.getInt(0) else null
        }
    }

    override suspend fun delete(key: String): Int = withContext(Dispatchers.IO) {
        db.delete("ec_db_entity", "`key` = ?", arrayOf(key))
    }

    override suspend fun deleteAll(): Int = withContext(Dispatchers.IO) {
        db.delete("ec_db_entity", null, null)
    }

    /** Like Room's @Insert(onConflict = REPLACE): a row with an existing key is replaced. */
    private fun insert(entity: DbEntity) {
        val values = ContentValues()
        values.put("key", entity.key)
        values.put("value", entity.value)
        db.insertWithOnConflict("ec_db_entity", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    companion object {
        const val CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS ec_db_entity (`key` TEXT NOT NULL PRIMARY KEY, `value` TEXT)"
    }
}
