package org.talrelix.util

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The keys that the terminal service may hold in memory (table pubkeys).
 */
class PubkeyDatabase(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE pubkeys (_id INTEGER PRIMARY KEY, nickname TEXT, type TEXT, " +
                "private BLOB, public BLOB, encrypted INTEGER DEFAULT 0, startup INTEGER DEFAULT 0, " +
                "confirmuse INTEGER DEFAULT 0, lifetime INTEGER DEFAULT 0)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        private const val DB_NAME = "pubkeys"
        private const val DB_VERSION = 1
    }
}
