/*
 * Loops until the calling scope is cancelled. Every 100 ms it runs a script that clicks the
 * compliance-confirm button if the page shows one, and it ignores the script's result.
 */
package app.dashboard.webview

import com.gallabex.bianlao.page2.DashboardFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun CoroutineScope.webViewAgreeCoroutine(fragment: DashboardFragment) {
  while (isActive) {
    fragment.webView.evaluateJavascript(
      """
    function clickAgreeButton() {
        var agreeBtn = document.querySelector('.qbtool-compliance-confirm-btn');
        if (agreeBtn) {
            agreeBtn.click();
            return true;
        }
        return false;
    }
    clickAgreeButton();
  """.trimIndent(),
      null
    )
    // Suspending here lets cancellation end the loop.
    delay(100)
  }
}
