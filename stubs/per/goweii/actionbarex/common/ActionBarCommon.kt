// Stand-in for the ActionBarEx library's ActionBarCommon: a bar holding a centred title text.
package per.goweii.actionbarex.common

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

class ActionBarCommon(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val titleTextView = TextView(context).apply { gravity = Gravity.CENTER; textSize = 18f }

    /**
     * Title and icon attributes in the layout are not read, unlike ActionBarEx, which applies
     * them.
     */
    init {
        addView(titleTextView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
