/*
 * Keeps the bar's checked menu item and active index in step with navigation, and runs on every
 * destination change. The bar is held only by a weak reference, so once it is gone the listener
 * removes itself from the controller.
 */
package app.bottombar

import android.os.Bundle
import android.view.Menu
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import me.ibrahimsn.lib.SmoothBottomBar
import java.lang.ref.WeakReference

class BottomBarNavListener(
    private val barRef: WeakReference<SmoothBottomBar>,
    private val navController: NavController,
    private val menu: Menu
) : NavController.OnDestinationChangedListener {

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        if (barRef.get() == null) {
            navController.removeOnDestinationChangedListener(this)
            return
        }

        for (index in 0 until menu.size()) {
            val item = menu.getItem(index)
            // An item matches when the destination or one of its parents carries its id
            var current: NavDestination? = destination
            var matched = false
            while (current != null) {
                if (current.id == item.itemId) {
                    matched = true
                    break
                }
                current = current.parent
            }
            // The loop does not stop at a match, so when several items match, the last one in menu
            // order sets itemActiveIndex.
            if (matched) {
                item.isChecked = true
                barRef.get()?.itemActiveIndex = index
            }
        }
    }
}
