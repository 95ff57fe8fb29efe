// Stand-in for the SpinKit library's SpinKitView: a plain indeterminate progress view.
package com.github.ybq.android.spinkit

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class SpinKitView(context: Context, attrs: AttributeSet? = null) : ProgressBar(context, attrs) {
    /**
     * Spinner style and colour attributes are ignored; SpinKit draws the chosen animation instead.
     */
    init {
        isIndeterminate = true
    }
}
