/*
 * Static helper that shows a short toast of the given message in the given context.
 */
package util

import android.content.Context
import android.widget.Toast

class ToastHelper {
    companion object {
        fun show(context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
