/*
 * Tests the settings page and the document page it opens. Each card opens the document page with a
 * canshu argument that names an HTML asset, and that page's close button returns to settings. The
 * settings page's own close button goes to the dashboard. The bar stays hidden on both pages, and
 * a document page built without arguments loads nothing.
 */
package com.gallabex.bianlao

import android.webkit.WebView
import android.widget.Button
import com.gallabex.bianlao.page2.YinsiFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Test
    fun cardsOpenTheirDocumentsAndCloseGoesBack() {
        val activity = launchApp()
        // Item 6 is the last bar item, which opens settings.
        activity.binding.bottomBar.onClickAction(6)
        idle()
        assertEquals(R.id.settingFragment, activity.nav.currentDestination!!.id)
        assertFalse(activity.bottomBarVisible)
        // Pairs each card with the canshu value it must pass; all three open the same destination
        // and differ only in that argument.
        for ((card, canshu) in listOf(R.id.yinsi_card to "yinsi", R.id.xieyi_card to "xieyi", R.id.fankui_card to "fankui")) {
            activity.page.requireView().findViewById<android.view.View>(card).performClick()
            idle()
            assertEquals(R.id.yinsiFragment, activity.nav.currentDestination!!.id)
            assertEquals(canshu, activity.page.requireArguments().getString("canshu"))
            activity.page.requireView().findViewById<Button>(R.id.third_close_button).performClick()
            idle()
            assertEquals(R.id.settingFragment, activity.nav.currentDestination!!.id)
        }
        // The second close button leaves settings for the dashboard, where the bar shows again.
        activity.page.requireView().findViewById<Button>(R.id.third_close_button2).performClick()
        idle()
        assertEquals(R.id.dashboardFragment, activity.nav.currentDestination!!.id)
        assertTrue(activity.bottomBarVisible)
    }

    @Test
    fun documentPageLoadsItsAssetOrNothingWithoutArguments() {
        val activity = launchApp()
        val page = activity.open(R.id.yinsiFragment, android.os.Bundle().apply { putString("canshu", "xieyi") })
        assertFalse(activity.bottomBarVisible)
        val webView = page.requireView().findViewById<WebView>(R.id.third_webview)
        // The canshu value xieyi becomes the asset json/xieyi.html, loaded with file access and
        // JavaScript enabled.
        assertEquals("file:///android_asset/json/xieyi.html", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.allowFileAccess && webView.settings.javaScriptEnabled)
        // Reading the bundled asset confirms that the loaded path exists and holds the agreement
        // text.
        assertTrue(activity.assets.open("json/xieyi.html").bufferedReader().readText().contains("用户协议"))

        // 没有参数时不加载页面，关闭按钮照样返回
        activity.onBackPressed()
        activity.open(R.id.settingFragment)
        // Built with no arguments and added directly through the child fragment manager, bypassing
        // navigation, so the page has no canshu to load.
        val bare = YinsiFragment()
        activity.host.childFragmentManager.beginTransaction().replace(R.id.main_fragment, bare).addToBackStack(null).commit()
        idle()
        assertNull(shadowOf(bare.requireView().findViewById<WebView>(R.id.third_webview)).lastLoadedUrl)
        bare.requireView().findViewById<Button>(R.id.third_close_button).performClick()
        idle()
        // Closing this bare page still ends on the dashboard.
        assertEquals(R.id.dashboardFragment, activity.nav.currentDestination!!.id)
        assertTrue(activity.page is com.gallabex.bianlao.page2.DashboardFragment)
    }
}
