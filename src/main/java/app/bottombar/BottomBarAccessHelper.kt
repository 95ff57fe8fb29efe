/*
 * Exposes each SmoothBottomBar entry to accessibility services as a virtual view, splitting the
 * bar's width into equal slots, one per item in list order. Touch lookup, node bounds and click
 * handling all use the same slot index, so item i in the list is virtual view i, and it is
 * reported selected when it matches the bar's active index.
 */
package app.bottombar

import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.accessibility.AccessibilityNodeInfo
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat
import androidx.customview.widget.ExploreByTouchHelper
import me.ibrahimsn.lib.SmoothBottomBar

class BottomBarAccessHelper(
    private val bottomBar: SmoothBottomBar,
    private val items: List<BottomBarItem>,
    private val onItemSelected: (Int) -> Unit
) : ExploreByTouchHelper(bottomBar) {

    /**
     * Maps a touch x to a slot by dividing by the per-item width; with a 1080-pixel bar and 3
     * items, x = 500 gives 500 / 360 = 1.
     */
    override fun getVirtualViewAt(x: Float, y: Float): Int {
        val itemWidth = bottomBar.width.toFloat() / items.size
        return (x / itemWidth).toInt()
    }

    override fun getVisibleVirtualViews(virtualViewIds: MutableList<Int>) {
        for (i in items.indices) {
            virtualViewIds.add(i)
        }
    }

    override fun onPopulateNodeForVirtualView(
        virtualViewId: Int,
        node: AccessibilityNodeInfoCompat
    ) {
        node.className = BottomBarItem::class.qualifiedName
        val item = items[virtualViewId]
        node.contentDescription = item.contentDescription
        node.unwrap().apply {
            isClickable = true
            isFocusable = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                isScreenReaderFocusable = true
            } else {
                node.isScreenReaderFocusable = true
            }
        }
        node.addAction(AccessibilityActionCompat.ACTION_CLICK)
        node.unwrap().isSelected = bottomBar.itemActiveIndex == virtualViewId

        // Integer division leaves leftover pixels outside every slot: 1000 / 3 gives 333, so the
        // last slot ends at 999.
        val width = bottomBar.width / items.size


        val bounds = Rect(
            virtualViewId * width,
            0,
            virtualViewId * width + width,
            bottomBar.height
        )
        node.unwrap().setBoundsInParent(bounds)
    }

    override fun onPerformActionForVirtualView(
        virtualViewId: Int,
        action: Int,
        arguments: Bundle?
    ): Boolean {
        // Only clicks are passed to onItemSelected; any other action returns false, which marks it
        // as unhandled.
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            onItemSelected(virtualViewId)
            return true
        }
        return false
    }

}
