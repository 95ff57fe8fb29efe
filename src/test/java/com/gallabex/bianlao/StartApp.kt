/*
 * Launches MainActivity under Robolectric and prints the start state without asserting anything:
 * the shown destination's label and fragment class, the bottom bar titles, the active item and
 * whether the bar is visible.
 */
package com.gallabex.bianlao

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app under Robolectric and prints what it shows: `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.main_fragment) as NavHostFragment
        // primaryNavigationFragment is the page the nav host currently shows; it can be null,
        // hence the safe calls below.
        val page: Fragment? = host.childFragmentManager.primaryNavigationFragment
        val bar = activity.binding.bottomBar
        println("page shown: ${host.navController.currentDestination?.label} (${page?.javaClass?.simpleName})")
        // orEmpty keeps a null title from printing as the word null.
        println("bottom bar: ${bar.items.joinToString(" | ") { it.title.orEmpty() }}")
        println("active item: ${bar.items[bar.itemActiveIndex].title}, bar visible: ${activity.bottomBarVisible}")
    }
}
