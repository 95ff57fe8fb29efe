package app.dashboard.webview

import com.gallabex.bianlao.page2.DashboardFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

suspend fun webViewPollCoroutine(fragment: DashboardFragment) {
  val startTime = System.currentTimeMillis()
  // Caps the hiding loop at one second from start.
  val timeout = 1000L

  var allHidden = false
  // Set by each pass's callback when it fires, so the loop reads the latest pass that has answered.
  val hiddenRef = Ref.BooleanRef()
  // Keep hiding page elements until they are all hidden or the timeout runs out
  while (System.currentTimeMillis() - startTime < timeout && !allHidden) {
    // The script reports true only on a pass that finds every matching element already hidden. Any
    // pass that still had to hide something reports false.
    fragment.webView.evaluateJavascript(
      """
    function hideElements() {
        var selectors = [
            'header',
            '.search-wrapper',
            '.comment-submit',
            '.tool-usage-container',
            '.footer',
            '.share-btn'
        ];
        var allHidden = true;
        
        selectors.forEach(function(selector) {
            var elements = document.querySelectorAll(selector);
            elements.forEach(function(el) {
                if (el.style.display !== 'none') {
                    el.style.display = 'none';
                    allHidden = false;
                }
            });
        });
        return allHidden;
    }
    hideElements();
  """.trimIndent(),
      HideResultCallback(hiddenRef)
    )
    allHidden = hiddenRef.element
    delay(10)
  }
  // Runs on both exits, whether everything was hidden or the timeout ran out, so the loading
  // dialog never stays up.
  fragment.loadingDialog.dismiss()
}
