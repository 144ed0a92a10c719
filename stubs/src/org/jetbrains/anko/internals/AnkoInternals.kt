/* Stand-in for Anko (org.jetbrains.anko), not served: members this app calls. */
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {
    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) =
            ctx.startActivity(createIntent(ctx, activity, params))

    /** An intent for [clazz] with each pair put as an extra by the value's runtime type. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        // An array that is neither String, CharSequence nor Parcelable is put as a Serializable
        // here, where Anko throws. Other unsupported types give IllegalArgumentException, not
        // Anko's own exception.
        for ((k, v) in params) when (v) {
            null -> intent.putExtra(k, null as Serializable?)
            is Int -> intent.putExtra(k, v)
            is Long -> intent.putExtra(k, v)
            is Boolean -> intent.putExtra(k, v)
            is Double -> intent.putExtra(k, v)
            is Float -> intent.putExtra(k, v)
            is Short -> intent.putExtra(k, v)
            is Byte -> intent.putExtra(k, v)
            is Char -> intent.putExtra(k, v)
            is String -> intent.putExtra(k, v)
            is CharSequence -> intent.putExtra(k, v)
            is Bundle -> intent.putExtra(k, v)
            is Parcelable -> intent.putExtra(k, v)
            is IntArray -> intent.putExtra(k, v)
            is LongArray -> intent.putExtra(k, v)
            is BooleanArray -> intent.putExtra(k, v)
            is DoubleArray -> intent.putExtra(k, v)
            is FloatArray -> intent.putExtra(k, v)
            is ShortArray -> intent.putExtra(k, v)
            is ByteArray -> intent.putExtra(k, v)
            is CharArray -> intent.putExtra(k, v)
            is Array<*> -> when {
                v.isArrayOf<String>() -> intent.putExtra(k, v as Array<String>)
                v.isArrayOf<CharSequence>() -> intent.putExtra(k, v as Array<CharSequence>)
                v.isArrayOf<Parcelable>() -> intent.putExtra(k, v as Array<Parcelable>)
                else -> intent.putExtra(k, v as Serializable)
            }
            is Serializable -> intent.putExtra(k, v)
            else -> throw IllegalArgumentException("extra $k has unsupported type ${v.javaClass.name}")
        }
        return intent
    }
}
