/*
 * Shared helpers for the Robolectric tests: launching MainActivity, reaching its nav host,
 * controller and shown page, driving the main looper, and a fixed file chooser request. Tests
 * navigate through open, which idles the looper before it returns the page, so the fragment
 * transaction has run and page is the new fragment.
 */
package com.gallabex.bianlao

import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import storage.PrefsCache

/** Starts the real MainActivity, with this test's own preferences. */
fun launchApp(): MainActivity {
    // Clearing the cached preferences makes the new activity read them again, so values cached by
    // an earlier test's activity are not reused.
    PrefsCache.preferences = null
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/**
 * The shown page lives in the nav host's child fragment manager under the same container id, which
 * page relies on.
 */
val MainActivity.host get() = supportFragmentManager.findFragmentById(R.id.main_fragment) as NavHostFragment
val MainActivity.nav: NavController get() = host.navController

/** The page in the nav host's container. */
val MainActivity.page: Fragment get() = host.childFragmentManager.findFragmentById(R.id.main_fragment)!!

fun MainActivity.open(destination: Int, args: Bundle? = null): Fragment {
    nav.navigate(destination, args)
    idle()
    return page
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds (work on other threads posts back to it). */
fun waitFor(condition: () -> Boolean) {
    // 400 rounds with a 25 ms sleep give background work about ten seconds to post its result
    // back.
    repeat(400) {
        idle()
        if (condition()) return
        Thread.sleep(25)
    }
    // A final check after the loop, so the assertion fails only if the condition never held.
    assertTrue("condition not reached", condition())
}

fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis))

/** What a page's file input asks for. */
fun chooserParams() = object : android.webkit.WebChromeClient.FileChooserParams() {
    override fun getMode() = MODE_OPEN
    override fun getAcceptTypes() = arrayOf("image/*")
    override fun isCaptureEnabled() = false
    override fun getTitle() = null
    override fun getFilenameHint() = null
    override fun createIntent() = android.content.Intent(android.content.Intent.ACTION_GET_CONTENT).setType("image/*")
}
