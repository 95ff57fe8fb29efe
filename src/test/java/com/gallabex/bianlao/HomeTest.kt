/*
 * Tests the home page's profile image picker and the helper that shows a snackbar at the top. The
 * page is reached by hiding the bar and then clicking its first item. The picker's answer is fed
 * back through Robolectric's activity result. The snackbar is then found in the activity's content
 * frame by Material's snackbar text id, so its text, position and colours can be checked.
 */
package com.gallabex.bianlao

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.util.Base64
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.gallabex.bianlao.page1.HomeFragment
import com.gallabex.bianlao.page1.SnackbarUtils
import com.google.android.material.snackbar.Snackbar
import java.io.ByteArrayInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private fun MainActivity.home(): HomeFragment {
        // Hiding the bar first shows that reaching home through the bar makes it visible again,
        // which the first test asserts.
        hideBottomBar()
        binding.bottomBar.onClickAction(0)
        idle()
        return page as HomeFragment
    }

    private fun MainActivity.snackbarText() =
        findViewById<FrameLayout>(android.R.id.content).findViewById<TextView>(com.google.android.material.R.id.snackbar_text)

    @Test
    fun pickedImageBecomesTheProfileImage() {
        val activity = launchApp()
        val home = activity.home()
        assertTrue(activity.bottomBarVisible)
        val placeholder = home.profileImage.drawable
        home.profileImage.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        // The request lists the allowed MIME types, and the third of them must be image/jpeg.
        assertEquals("image/jpeg", started.getStringArrayExtra("extra.mime_types")!![2])
        val picked = Uri.parse("content://com.gallabex.test/photos/2")
        val png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGNgYGD4DwABBAEAcCBlCwAAAABJRU5ErkJggg==", 0)
        // The resolver serves these bytes for the picked Uri, so decoding can succeed and replace
        // the placeholder.
        shadowOf(activity.contentResolver).registerInputStream(picked, ByteArrayInputStream(png))
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent().setData(picked))
        // The image loads off the main thread; the drawable is compared by identity with the
        // placeholder captured before the click.
        waitFor { home.profileImage.drawable !== placeholder }
        assertNotSame(placeholder, home.profileImage.drawable)
    }

    @Test
    fun cancelledOrFailedPickIsShownAtTheTop() {
        val activity = launchApp()
        val home = activity.home()
        // Cancel shows a fixed message, while result code 64 shows the text carried in the error
        // extra.
        for ((code, data, told) in listOf(
            Triple(Activity.RESULT_CANCELED, null, "Task Cancelled"),
            Triple(64, Intent().putExtra("extra.error", "格式不对"), "格式不对")
        )) {
            home.profileImage.performClick()
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, code, data)
            idle()
            val text = activity.snackbarText()
            assertEquals(told, text.text.toString())
            // The message text sits two levels down inside the snackbar layout.
            val bar = text.parent.parent as Snackbar.SnackbarLayout
            // The snackbar is moved to the top of its frame parent, with the primary colour as its
            // background and white text.
            assertEquals(Gravity.TOP, (bar.layoutParams as FrameLayout.LayoutParams).gravity)
            assertEquals(activity.getColor(R.color.colorPrimary), (bar.background as ColorDrawable).color)
            assertEquals(activity.getColor(android.R.color.white), text.currentTextColor)
        }
    }

    @Test
    fun snackbarParentIsTheOutermostFrameOrNone() {
        val activity = launchApp()
        val outer = FrameLayout(activity)
        val inner = FrameLayout(activity)
        val label = TextView(activity)
        inner.addView(label)
        outer.addView(inner)
        // With two nested frames and no coordinator, the snackbar attaches to the outermost frame,
        // outer, rather than the nearest one.
        val snackbar = SnackbarUtils.showTopSnackbar(label, "hi", Snackbar.LENGTH_SHORT)
        idle()
        assertSame(outer, snackbar.view.parent)
        val coordinator = CoordinatorLayout(activity)
        val inCoordinator = TextView(activity)
        coordinator.addView(inCoordinator)
        val top = SnackbarUtils.showTopSnackbar(inCoordinator, "hi")
        // Inside a CoordinatorLayout the top gravity is set on the coordinator's own layout
        // params.
        assertEquals(Gravity.TOP, (top.view.layoutParams as CoordinatorLayout.LayoutParams).gravity)
        // A view with no parent gives the snackbar nowhere to attach, and the helper fails with
        // IllegalArgumentException.
        val error = runCatching { SnackbarUtils.showTopSnackbar(TextView(activity), "hi") }.exceptionOrNull()
        assertTrue(error is IllegalArgumentException)
    }
}
