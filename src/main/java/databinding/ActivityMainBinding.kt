/*
 * View binding exposing the main layout's bottom bar. getRoot returns the ConstraintLayout given
 * at construction.
 */
package databinding

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import me.ibrahimsn.lib.SmoothBottomBar

/**
 * Binding of activity_main: the root layout and its bottom bar.
 */
class ActivityMainBinding(private val rootView: ConstraintLayout, val bottomBar: SmoothBottomBar) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
