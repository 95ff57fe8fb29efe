package app.sysanix

import android.content.Context
import android.content.res.Configuration
import android.webkit.JavascriptInterface

/**
 * Tells web content whether the system is in night mode, as long as [enabled] is set.
 */
class DarkThemeBridge(
    context: Context,
    private val enabled: Boolean
) {
    /**
     * Read once when built, so a later night-mode switch is not seen by this instance.
     */
    private val darkMode =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES

    @JavascriptInterface
    fun isDarkTheme(): Boolean {
        return if (enabled) darkMode else false
    }
}
