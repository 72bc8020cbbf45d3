package app.storage2

import androidx.room.Room
import app.common.AppContext
import app.storage.StoragePaths
import com.quaralia.ec.core.db.ECDatabase
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File
import java.util.concurrent.Executors
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Treats one Room database file named dbName under StoragePaths.dbDir as a key/value store of
 * strings. Public operations serialize on one non-reentrant mutex, and the locked flags let code
 * that already holds it avoid taking it again.
 */
class JsonDbRepository private constructor(
    private val dbName: String
) {
    @Volatile
    private var database: ECDatabase? = null

    private val mutex = Mutex()

    /**
     * Lets outside code hold the same lock across several operations, but it must then pass locked
     * = false to concatJson and deleteAll, because taking this mutex again inside withLock
     * suspends forever.
     */
    fun getMutex(): Mutex = mutex

    /**
     * 插入
     * @param key String
     * @param value String
     */
    suspend fun insert(key: String, value: String?) {
        getMutex().withLock {
            val db = getDatabase()
            db.getDao().save(DbEntity(key, value))
        }
    }

    /**
     * Checks for the file first, so a missing file returns "" without building the database; a
     * missing key or a null stored value also yields "".
     */
    suspend fun query(key: String): String = getMutex().withLock {
        // The mutex is not reentrant, so isDbExist() cannot be called while it is held
        val f = File(StoragePaths.dbDir + "/" + dbName + ".db")
        if (!f.exists() || !f.isFile) {
            return@withLock ""
        } else {
            getDatabase().getDao().get(key)?.run { this.value } ?: ""
        }
    }

    /**
     * True only when the DAO reports at least one removed row.
     */
    suspend fun delete(key: String): Boolean = getMutex().withLock {
        val db = getDatabase()
        return@withLock db.getDao().delete(key) > 0
    }

    /**
     * Flattens one level and takes no lock itself. For {"a":{"b":1},"c":5} it saves a as the text
     * {"b":1} and c as "5"; a JSON null value makes asString throw before saveAll runs.
     */
    private suspend fun importJson(srcDbData: JsonObject) {
        val list = arrayListOf<DbEntity>()
        srcDbData.keySet().forEach { k ->
            val element = srcDbData[k]
            when {
                element.isJsonObject -> {
                    list.add(DbEntity(k, element.asJsonObject.toString()))
                }

                element is JsonArray -> {
                    list.add(DbEntity(k, element.asJsonArray.toString()))
                }

                else -> {
                    list.add(DbEntity(k, element.asString))
                }
            }
        }
        val db = getDatabase()
        db.getDao().saveAll(list)
    }

    /**
     * Each value comes back as a string property, so an object stored as text reads back as that
     * text, not as a nested object.
     */
    suspend fun queryJson(): JsonObject = getMutex().withLock {
        val data = JsonObject()
        val db = getDatabase()
        db.getDao().getAll()?.forEach { e ->
            data.addProperty(e.key, e.value)
        }
        return@withLock data
    }

    /**
     * With locked = false the mutex is skipped, which suits callers such as replaceJson that
     * already hold it.
     */
    suspend fun concatJson(srcDbData: JsonObject, locked: Boolean) {
        if (!locked) return importJson(srcDbData)
        getMutex().withLock {
            importJson(srcDbData)
        }
    }

    /**
     * Clears and reimports under one hold of the lock, so other locked calls never see the empty
     * state in between.
     */
    suspend fun replaceJson(srcDbData: JsonObject) {
        getMutex().withLock {
            deleteAll(false)
            concatJson(srcDbData, false)
        }
    }

    suspend fun deleteAll(locked: Boolean = true): Boolean {
        if (!locked) {
            val db = getDatabase()
            return db.getDao().deleteAll() > 0
        }
        return getMutex().withLock {
            val db = getDatabase()
            db.getDao().deleteAll() > 0
        }
    }

    /**
     * Creates the directory if it is missing on every call. It then builds the database once, with
     * a single-thread query executor and a cached-pool transaction executor.
     */
    fun getDatabase(): ECDatabase {
        val p = File(StoragePaths.dbDir)
        if (!p.exists()) {
            p.mkdirs()
        }

        val dbPath = StoragePaths.dbDir + "/" + dbName + ".db"

        if (database == null) {
            val builder = Room.databaseBuilder(
                AppContext.application,
                ECDatabase::class.java,
                dbPath
            )
            builder.setQueryExecutor(Executors.newSingleThreadExecutor())
            builder.setTransactionExecutor(Executors.newCachedThreadPool())
            database = builder.build()
        }
        return database!!
    }

    /**
     * Takes the mutex, so it cannot be called from inside query or any other locked block.
     */
    suspend fun isDbExist(): Boolean {
        return getMutex().withLock {
            val p = StoragePaths.dbDir + "/" + dbName + ".db"
            val f = File(p)
            return@withLock f.exists() && f.isFile
        }
    }


    companion object {
        /**
         * Each call makes a new instance with its own mutex and database, so two instances for the
         * same dbName do not share locking.
         */
        fun create(dbName: String): JsonDbRepository = JsonDbRepository(dbName)
    }
}
