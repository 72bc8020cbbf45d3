/*
 * Room database with one table for DbEntity at schema version 1, reached through its EntityDao.
 */
package com.quaralia.ec.core.db

import androidx.room.Database
import androidx.room.RoomDatabase
import app.storage2.DbEntity
import app.storage2.EntityDao

@Database(entities = [DbEntity::class], version = 1)
abstract class ECDatabase : RoomDatabase() {
    abstract fun getDao(): EntityDao
}
