/*
 * Bridges SmoothBottomBar selection to the Navigation component. The selected position indexes the
 * menu, so bar items and menu items must share their order, and the result is whether navigation
 * succeeded.
 */
package bottombar

import android.view.Menu
import androidx.navigation.NavController
import androidx.navigation.ui.NavigationUI
import me.ibrahimsn.lib.OnItemSelectedListener

/**
 * Opens the page of the selected bar item; the menu item ids are the destination ids.
 */
class BottomBarItemListener(private val menu: Menu, private val navController: NavController) :
    OnItemSelectedListener {
    override fun onItemSelect(pos: Int): Boolean =
        NavigationUI.onNavDestinationSelected(menu.getItem(pos), navController)
}
