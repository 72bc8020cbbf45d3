package com.quaralia.ec.core.db

import androidx.room.RoomDatabase
import app.storage2.EntityDao

/**
 * Room generates the implementation of this abstract database and of its DAO accessor.
 */
abstract class ECDatabase : RoomDatabase() {
    abstract fun getDao(): EntityDao
}
