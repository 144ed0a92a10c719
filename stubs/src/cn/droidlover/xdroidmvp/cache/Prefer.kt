/* Stand-in for XDroidMvp (cn.droidlover.xdroidmvp), this project's variant, not served: the String preference delegate. */
package cn.droidlover.xdroidmvp.cache

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** `var x by Prefer(context, key, default)`: reads and writes the String under key in SharedPreferences. */
class Prefer(context: Context, private val key: String, private val default: String) : ReadWriteProperty<Any?, String> {
    private val prefs = context.getSharedPreferences("prefer", Context.MODE_PRIVATE)

    override fun getValue(thisRef: Any?, property: KProperty<*>): String = prefs.getString(key, default) ?: default

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        prefs.edit().putString(key, value).apply()
    }
}
