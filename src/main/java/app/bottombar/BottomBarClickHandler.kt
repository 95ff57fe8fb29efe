package app.bottombar

import me.ibrahimsn.lib.SmoothBottomBar

/**
 * Forwards a clicked item index to the bar's click action.
 */
class BottomBarClickHandler(
    private val bar: SmoothBottomBar
) : (Int) -> Unit {
    /**
     * Passes the index through unchanged, with no range check here.
     */
    override fun invoke(index: Int) {
        bar.onClickAction(index)
    }
}
