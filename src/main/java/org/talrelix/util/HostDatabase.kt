package org.talrelix.util

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.talrelix.bean.HostBean

/**
 * The terminal destinations opened so far (table hosts), found again by protocol, user, host name
 * and port. The app's own host list stays in its hosts file.
 */
class HostDatabase(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE hosts (_id INTEGER PRIMARY KEY, nickname TEXT, protocol TEXT, " +
                "username TEXT, hostname TEXT, port INTEGER, lastconnect INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /** Stores the host with the time of this connection; a new host gets its row id. */
    fun updateHost(host: HostBean) {
        host.lastConnect = System.currentTimeMillis() / 1000
        val values = ContentValues()
        values.put("nickname", host.nickname)
        values.put("protocol", host.protocol)
        values.put("username", host.username)
        values.put("hostname", host.hostname)
        values.put("port", host.port)
        values.put("lastconnect", host.lastConnect)
        val db = writableDatabase
        if (host.id < 0) {
            host.id = db.insert("hosts", null, values)
        } else {
            db.update("hosts", values, "_id = ?", arrayOf(host.id.toString()))
        }
    }

    /** The stored host with these fields, or null. */
    fun findHost(protocol: String, username: String?, hostname: String?, port: Int): HostBean? {
        val db = readableDatabase
        val c = db.query("hosts", null,
                "protocol = ? AND IFNULL(username, '') = ? AND IFNULL(hostname, '') = ? AND port = ?",
                arrayOf(protocol, username ?: "", hostname ?: "", port.toString()), null, null, null)
        c.use {
            if (!it.moveToFirst()) return null
            val host = HostBean()
            host.id = it.getLong(it.getColumnIndexOrThrow("_id"))
            host.nickname = it.getString(it.getColumnIndexOrThrow("nickname")) ?: ""
            host.protocol = protocol
            host.username = it.getString(it.getColumnIndexOrThrow("username"))
            host.hostname = it.getString(it.getColumnIndexOrThrow("hostname"))
            host.port = it.getInt(it.getColumnIndexOrThrow("port"))
            host.lastConnect = it.getLong(it.getColumnIndexOrThrow("lastconnect"))
            return host
        }
    }

    companion object {
        private const val DB_NAME = "hosts"
        private const val DB_VERSION = 1
    }
}
