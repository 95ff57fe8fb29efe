/*
 * Records whether a WebView script evaluation returned JSON true into a shared boolean reference.
 */
package app.dashboard.webview

import android.webkit.ValueCallback
import kotlin.jvm.internal.Ref

class HideResultCallback(val allHidden: Ref.BooleanRef) : ValueCallback<String?> {
  override fun onReceiveValue(value: String?) {
    allHidden.element = value == "true"
  }
}
