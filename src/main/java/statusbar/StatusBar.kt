/*
 * Two helpers for the window's status bar, each reached through a shared IMPL instance. One sets
 * the bar's color; the other switches its icons between light and dark.
 */
package statusbar

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

class StatusBarColor {
    fun setColor(window: Window, color: Int) {
        // statusBarColor takes effect only while the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
    }

    companion object {
        @JvmField
        val IMPL = StatusBarColor()
    }
}

class StatusBarMode {
    /**
     * Light mode gives dark status bar icons; it exists from API 23 on.
     */
    fun setLightMode(window: Window, light: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decorView = window.decorView
        // Only the light-status-bar bit changes; all other visibility flags are kept.
        val flags = decorView.systemUiVisibility
        decorView.systemUiVisibility = if (light) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    companion object {
        @JvmField
        val IMPL = StatusBarMode()
    }
}
