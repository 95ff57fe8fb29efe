/*
 * Process-wide holder for SharedPreferences; it is null until something assigns it.
 */
package storage

import android.content.SharedPreferences

/**
 * The "default" SharedPreferences, opened once by the first page that needs them.
 */
object PrefsCache {
    var preferences: SharedPreferences? = null
}
