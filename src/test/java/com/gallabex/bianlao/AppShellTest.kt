/*
 * Drives the real activity under Robolectric to check the shell around the navigation host: the
 * start page, the seven-item bottom bar, its hide and show animation, and the per-item
 * accessibility nodes. Each test launches a fresh activity through launchApp. Where touch
 * coordinates must map to items, it lays the bar out at a fixed size first. It then runs the main
 * looper with idle or idleFor, so that navigation and animations have settled before anything is
 * asserted.
 */
package com.gallabex.bianlao

import android.view.InputDevice
import android.view.MotionEvent
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import androidx.core.view.ViewCompat
import com.gallabex.bianlao.page2.DashboardFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    @Test
    fun startShowsDashboardFullScreenWithTheBar() {
        val activity = launchApp()
        assertFalse(activity.supportActionBar!!.isShowing)
        assertEquals(R.id.dashboardFragment, activity.nav.currentDestination!!.id)
        assertTrue(activity.page is DashboardFragment)
        assertTrue(activity.bottomBarVisible)
        assertEquals(listOf("首页", "变老", "年龄", "测龄", "头像", "修复", "设置"), activity.binding.bottomBar.items.map { it.title })
        // Index 1 is the second item, so the item marked at start is the dashboard's, not the
        // first one.
        assertEquals(1, activity.binding.bottomBar.itemActiveIndex)
    }

    @Test
    fun tapOnTheBarOpensThePageAndMarksItsItem() {
        val activity = launchApp()
        val bar = activity.binding.bottomBar
        // 700 pixels over seven items gives cells 100 wide, so a touch at x = 50 falls in cell 0.
        bar.layout(0, 0, 700, 64)
        // 第 1 格（首页）
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50f, 30f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50f, 30f, 0))
        // The navigation started by the tap is posted to the main looper; without idle the
        // destination would still be the dashboard.
        idle()
        assertEquals(R.id.homeFragment, activity.nav.currentDestination!!.id)
        assertEquals(0, bar.itemActiveIndex)
        // 导航到别的页面时标记对应项
        activity.open(R.id.fourFragment)
        // open navigates directly, not through the bar, so this checks that the bar follows
        // destination changes from any source; fourFragment maps to index 3.
        assertEquals(3, bar.itemActiveIndex)
    }

    @Test
    fun hideAndShowMoveTheBarAndSetTheFlagAtOnce() {
        val activity = launchApp()
        val bar = activity.binding.bottomBar
        activity.hideBottomBar()
        assertFalse(activity.bottomBarVisible)
        // 400 ms of looper time lets the slide finish, after which translationY equals the bar's
        // full height, moving it exactly off its own area.
        idleFor(400)
        assertTrue(bar.height > 0)
        assertEquals(bar.height.toFloat(), bar.translationY)
        // Like hide, show sets the flag at once while the movement back to 0 is animated.
        activity.showBottomBar()
        assertTrue(activity.bottomBarVisible)
        idleFor(400)
        assertEquals(0f, bar.translationY)
    }

    @Test
    fun screenReaderGetsOneNodePerItemAndItsClickSelects() {
        val activity = launchApp()
        val bar = activity.binding.bottomBar
        bar.layout(0, 0, 700, 64)
        // The provider's virtual view ids are item indexes, so id 6 addresses the last item.
        val provider = ViewCompat.getAccessibilityDelegate(bar)!!.getAccessibilityNodeProvider(bar)!!
        val node = provider.createAccessibilityNodeInfo(6)!!
        assertEquals("设置", node.contentDescription)
        assertTrue(node.isClickable)
        assertTrue(provider.performAction(6, AccessibilityNodeInfo.ACTION_CLICK, null))
        idle()
        assertEquals(R.id.settingFragment, activity.nav.currentDestination!!.id)
        // Only the click action is handled; a long click returns false.
        assertFalse(provider.performAction(6, AccessibilityNodeInfo.ACTION_LONG_CLICK, null))
        // 宽度不能被项数整除时，最右边的触摸仍落在最后一项
        shadowOf(activity.getSystemService(AccessibilityManager::class.java)).apply { setEnabled(true); setTouchExplorationEnabled(true) }
        // 701 over 7 leaves a remainder of 1, so x = 700.5 lies past 7 × 100 and must still map to
        // the last item rather than to index 7.
        bar.layout(0, 0, 701, 64)
        val hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_ENTER, 700.5f, 30f, 0).apply { source = InputDevice.SOURCE_TOUCHSCREEN }
        assertTrue(bar.dispatchGenericMotionEvent(hover))
    }
}
