/*
 * Observer that writes each new text value to the debug log under the tag "aaa".
 */
package com.gallabex.bianlao.page1

import android.util.Log
import androidx.lifecycle.Observer

/**
 * Logs the view model's text; the page shows its own texts.
 */
class TextObserver : Observer<String> {
    override fun onChanged(value: String) {
        Log.d("aaa", value)
    }
}
