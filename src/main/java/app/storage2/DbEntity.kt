package app.storage2

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * key is the primary key: saving a row under an existing key replaces it.
 */
@Entity(tableName = "ec_db_entity")
data class DbEntity(
    @PrimaryKey
    var key: String,
    var value: String?
)
