/*
 * Room access to the ec_db_entity key/value table; every method is suspend, so callers need a
 * coroutine.
 */
package app.storage2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface EntityDao {

    @Query("SELECT * FROM ec_db_entity")
    suspend fun getAll(): MutableList<DbEntity>?

    @Query("SELECT * FROM ec_db_entity WHERE `key`= :key")
    suspend fun get(key: String): DbEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(entity: DbEntity)

    /**
     * Null when no row has this key or its value is null; otherwise the SQL length of the value.
     */
    @Query("SELECT LENGTH(value) FROM ec_db_entity WHERE `key`= :key")
    suspend fun getLength(key: String): Int?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveAll(entities: List<DbEntity>)

    /**
     * Counts every row in the table.
     */
    @Query("SELECT COUNT(*) FROM ec_db_entity")
    suspend fun count(): Int?

    @Query("DELETE FROM ec_db_entity WHERE `key`= :key")
    suspend fun delete(key: String): Int

    /**
     * Returns how many rows were removed, 0 for an empty table.
     */
    @Query("DELETE FROM ec_db_entity")
    suspend fun deleteAll(): Int
}
