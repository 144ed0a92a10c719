/*
 * Opens or creates search_records.db at version 1 and creates the records table the first time the
 * database is opened.
 */
package com.live.tobebeauty.util

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Local search history: table records(id, name), one row per keyword.
 */
class NewSQLiteHelper(context: Context) : SQLiteOpenHelper(context, "search_records.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("create table records(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)")
    }

    /**
     * The version is fixed at 1, so SQLiteOpenHelper never calls this.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
