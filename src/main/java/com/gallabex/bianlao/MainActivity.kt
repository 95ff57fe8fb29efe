/*
 * Sets up a full-screen, keep-screen-on main screen and connects a navigation controller to a
 * bottom bar. The layout is inflated by hand into a binding that requires the bottom bar.
 * Status-bar colouring comes from the brightness of a background colour, and it is applied only
 * when the window is not fullscreen. Items inflated from a menu resource act as the bar's item
 * model for both selection and destination-change handling. hideBottomBar and showBottomBar use
 * the binding, so they depend on onCreate having run.
 */
package com.gallabex.bianlao

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import bottombar.BottomBarItemListener
import app.bottombar.BottomBarNavListener
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import databinding.ActivityMainBinding
import java.lang.ref.WeakReference
import me.ibrahimsn.lib.SmoothBottomBar
import androidx.navigation.Navigation
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavController
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.AppBarConfiguration
import statusbar.StatusBarColor
import statusbar.StatusBarMode

class MainActivity : AppCompatActivity() {
    lateinit var binding: ActivityMainBinding
    lateinit var navController: NavController

    var bottomBarVisible = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        supportActionBar?.hide()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val rootView = layoutInflater.inflate(R.layout.activity_main, null, false)
        // If the layout lacks the bar, the thrown message names the missing view by its resource
        // name.
        val bottomBar = ViewBindings.findChildViewById<View>(rootView, R.id.bottomBar) as SmoothBottomBar?
        if (bottomBar == null) {
            val resourceName = rootView.resources.getResourceName(R.id.bottomBar)
            throw NullPointerException("Missing required view with ID: ".plus(resourceName))
        }
        val layout = rootView as ConstraintLayout
        binding = ActivityMainBinding(layout, bottomBar)
        setContentView(layout)
        supportActionBar?.hide()
        // Weights 38, 75 and 15 sum to 128, so shifting right by 7 gives a weighted brightness
        // from 0 to 255. For example, white gives (255*128)>>7 = 255, which is above 225, so it
        // counts as light.
        val statusBarColor = resources.getColor(R.color.background)
        // 按颜色亮度判断背景是否为浅色
        val lightStatusBar =
            ((Color.blue(statusBarColor) * 15 + (Color.green(statusBarColor) * 75 + Color.red(statusBarColor) * 38)) shr 7) > 225
        // This branch runs only when FLAG_FULLSCREEN is absent from the window flags.
        if ((window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) <= 0){
            StatusBarColor.IMPL.setColor(window, statusBarColor)
            StatusBarMode.IMPL.setLightMode(window, lightStatusBar)
        }

        // Both branches throw if the fragment host view is missing.
        val mainFragmentView: View = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ActivityCompat.requireViewById<View>(this, R.id.main_fragment)
        } else {
            findViewById<View>(R.id.main_fragment)
                ?: throw IllegalArgumentException("ID does not reference a View inside this Activity")
        }
        navController = Navigation.findNavController(mainFragmentView)
            ?: throw IllegalStateException("Activity $this does not have a NavController set on ${R.id.main_fragment}")

        val topLevelDestinations = HashSet<Int>()
        // The loop descends through nested graphs by start destination. For example, if the root
        // graph starts at a nested graph that starts at a home screen, only the home screen's id
        // becomes top-level. The !! throws if a start id is not found.
        var destination: NavDestination = navController.graph
            ?: throw IllegalStateException("You must call setGraph() before calling getGraph()")
        // 逐层取嵌套导航图的起始目的地作为顶层页面
        while (destination is NavGraph){
            destination = destination.findNode(
                destination.startDestination)!!
        }
        // AppBar 配置及导航钩子
        topLevelDestinations.add(destination.id)
        // The navigate-up fallback always reports the event as not handled.
        val topLevelConfig = AppBarConfiguration(topLevelDestinations, null) {
            false
        }
        NavigationUI.setupActionBarWithNavController(this, navController, topLevelConfig)


        // The popup menu only turns the menu resource into a Menu shared by both listeners.
        val popupMenu = PopupMenu(this, null)
        popupMenu.inflate(R.menu.bottom_nav_menu)
        val menu: Menu = popupMenu.menu
        val bottomBarView: SmoothBottomBar = binding.bottomBar
        bottomBarView.onItemSelectedListener = BottomBarItemListener(menu, navController)
        // The destination listener gets the bar through a weak reference, so the controller's
        // listener does not strongly hold the view.
        val bottomBarReference: WeakReference<SmoothBottomBar> =
            WeakReference(bottomBarView)
        navController.addOnDestinationChangedListener(
            BottomBarNavListener(
                bottomBarReference,
                navController,
                menu
            )
        )
    }

    /**
     * Moving the bar down by its own height slides it out of its resting place over 300 ms. The
     * flag changes at once, before the animation ends.
     */
    fun hideBottomBar() {
        binding.bottomBar.clearAnimation()
        binding.bottomBar.animate().translationY(binding.bottomBar.height.toFloat()).setDuration(300)
        bottomBarVisible = false
    }

    /**
     * A translation of 0 returns the bar to its laid-out position.
     */
    fun showBottomBar() {
        binding.bottomBar.clearAnimation()
        binding.bottomBar.animate().translationY(0F).setDuration(300)
        bottomBarVisible = true
    }

}
