package com.live.tobebeauty.util

import android.content.Context
import android.text.format.Formatter

import java.io.File

/**
 * Size and clearing of the app's cache folders: cacheDir and, when mounted, externalCacheDir.
 */
object CacheUtil {

    fun getTotalCacheSize(context: Context): String =
            Formatter.formatFileSize(context, dirs(context).sumOf { dir -> dir.walk().filter { it.isFile }.sumOf { it.length() } })

    /** Deletes what the folders hold; the folders themselves stay. */
    fun clearAllCache(context: Context) = dirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }

    private fun dirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)
}
