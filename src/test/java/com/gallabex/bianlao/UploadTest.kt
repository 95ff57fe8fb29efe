/*
 * Tests the two upload pages end to end against local servers. Pressing the upload button spends
 * one use from the usage counter and opens the gallery picker. The picked bytes are then uploaded
 * to the image host, and the app navigates to the age result page, which asks the chat server
 * about the new address. Before each test, Endpoints is pointed at a local ImageHostServer and
 * ChatServer, and both are stopped afterwards. The counter is stored in APP_PREFERENCES under
 * usageCount and the paid state in the default preferences under payed; tests write these first to
 * steer which path the button takes.
 */
package com.gallabex.bianlao

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import app.imagepicker.ImagePickerHelper
import app.imagepicker.provider.ImageSource
import app.settings.Endpoints
import com.gallabex.muban.page1.PigaiFragment
import com.github.dhaval2404.imagepicker.ImagePickerActivity
import java.io.ByteArrayInputStream
import java.net.URL
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.ChatServer
import server.ImageHostServer

@RunWith(RobolectricTestRunner::class)
class UploadTest {
    private val imageHost = ImageHostServer()
    private val chat = ChatServer()
    private val photo = byteArrayOf(7, 7, 7, 1)
    private val picked = Uri.parse("content://com.gallabex.test/photos/7")

    /** The two upload pages: destination, upload button, spinner, page asset. */
    private val pages = listOf(
        listOf(R.id.notificationsFragment, R.id.yourButton3, R.id.spin_kit3, R.id.yourWebView3, "index3"),
        listOf(R.id.fourFragment, R.id.yourButton4, R.id.spin_kit4, R.id.yourWebView4, "index4")
    )

    @Before
    fun servers() {
        Endpoints.uploadUrl = imageHost.start()
        Endpoints.chatUrl = chat.start()
    }

    @After
    fun stop() {
        imageHost.stop()
        chat.stop()
    }

    /**
     * -1 means the counter was never written.
     */
    private fun MainActivity.uses() = getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE).getInt("usageCount", -1)

    private fun MainActivity.click(button: Int) {
        page.requireView().findViewById<Button>(button).performClick()
        idle()
    }

    @Test
    fun bothPagesUploadThePickedImageAndOpenTheResult() {
        for ((destination, button, spinner, webView, asset) in pages) {
            val activity = launchApp()
            // Clearing removes the counter, so after one click it reads 1.
            activity.getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE).edit().clear().commit()
            val page = activity.open(destination as Int)
            assertEquals("file:///android_asset/json/yasuo/$asset.html", shadowOf(page.requireView().findViewById<WebView>(webView as Int)).lastLoadedUrl)
            val spin = page.requireView().findViewById<View>(spinner as Int)
            activity.click(button as Int)
            assertEquals(1, activity.uses())
            // The picker is asked for the gallery only, three image MIME types, at most 2000
            // pixels wide and at most 2000 × 1024 = 2,048,000 bytes.
            val started = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(ImagePickerActivity::class.java.name, started.component!!.className)
            assertEquals(ImageSource.GALLERY, started.getSerializableExtra("extra.image_provider"))
            assertArrayEquals(arrayOf("image/png", "image/jpg", "image/jpeg"), started.getStringArrayExtra("extra.mime_types"))
            assertEquals(2000, started.getIntExtra("extra.max_width", 0))
            assertEquals(2000 * 1024L, started.getLongExtra("extra.image_max_size", 0))

            shadowOf(activity.contentResolver).registerInputStream(picked, ByteArrayInputStream(photo))
            shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent().setData(picked))
            // The spinner shows as soon as the result arrives, before the upload completes.
            assertEquals(View.VISIBLE, spin.visibility)
            waitFor { activity.nav.currentDestination!!.id == R.id.shangseFragment }
            assertEquals(View.GONE, spin.visibility)
            val args = activity.page.requireArguments()
            assertEquals(picked.toString(), args.getString("old"))
            // new is an address on the local image host that serves back exactly the uploaded
            // bytes, while old is the picked content Uri.
            assertArrayEquals(photo, URL(args.getString("new")).readBytes())
            // 结果页拿新地址去问年龄
            val result = activity.page as PigaiFragment
            waitFor { result.markdownView.visibility == View.VISIBLE }
            // The reply HTML must contain the uploaded image's address.
            assertTrue(shadowOf(result.markdownView).lastLoadDataWithBaseURL.data.contains(args.getString("new")!!))
        }
    }

    @Test
    fun leavingThePageDuringASlowUploadDropsTheResult() {
        val crashes = mutableListOf<Throwable>()
        val before = Thread.getDefaultUncaughtExceptionHandler()
        // Exceptions on other threads are collected instead of ending the run, so the test can
        // assert that none happened after the page was left.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            for ((destination, button, spinner) in pages) {
                val activity = launchApp()
                activity.getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE).edit().putInt("usageCount", 5).commit()
                val spin = activity.open(destination as Int).requireView().findViewById<View>(spinner as Int)
                activity.click(button as Int)
                val gate = CountDownLatch(1)
                // Every read of the picked stream waits on the latch, which holds the upload until
                // the test has navigated away.
                shadowOf(activity.contentResolver).registerInputStream(picked, object : ByteArrayInputStream(photo) {
                    override fun read(b: ByteArray, off: Int, len: Int): Int {
                        gate.await()
                        return super.read(b, off, len)
                    }
                })
                shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
                // Leaving for home while the read is blocked, then opening the gate, makes the
                // upload finish after its page is gone.
                activity.binding.bottomBar.onClickAction(0)
                idle()
                gate.countDown()
                // The spinner still turns GONE when the upload ends; the sleep and idle give late
                // callbacks time to run before crashes and the destination are checked.
                waitFor { spin.visibility == View.GONE }
                Thread.sleep(200)
                idle()
                assertEquals(listOf<Throwable>(), crashes)
                assertEquals(R.id.homeFragment, activity.nav.currentDestination!!.id)
            }
        } finally {
            // Restores the previous handler so that later tests see the normal behaviour.
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }

    @Test
    fun outOfUsesGoesToPayAndAPaidUserIsMarkedUnpaid() {
        for ((destination, button) in pages) {
            // 未付费用户用完两次
            var activity = launchApp()
            // An unpaid user with 0 uses left is sent to the pay page and no picker is started;
            // back returns to the upload page.
            activity.getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE).edit().putInt("usageCount", 0).commit()
            activity.open(destination as Int)
            activity.click(button as Int)
            assertEquals(R.id.payFragment, activity.nav.currentDestination!!.id)
            assertNull(shadowOf(activity).nextStartedActivityForResult)
            activity.onBackPressed()
            idle()
            assertEquals(destination, activity.nav.currentDestination!!.id)

            // 付费用户没有次数时补到 100，用完后被标记为未付费
            activity = launchApp()
            val paid = activity.getSharedPreferences("default", Context.MODE_PRIVATE)
            // A payed value of 1 marks the user as paid, and opening the page with 0 uses tops the
            // counter up to 100.
            paid.edit().putString("payed", "1").commit()
            activity.getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE).edit().putInt("usageCount", 0).commit()
            activity.open(destination)
            assertEquals(100, activity.uses())
            // With 1 use left, the click spends it down to 0 and still opens the picker; the next
            // click finds none left, sets payed to 0 and goes to the pay page.
            activity.getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE).edit().putInt("usageCount", 1).commit()
            activity.open(R.id.homeFragment)
            activity.open(destination)
            activity.click(button)
            assertEquals(0, activity.uses())
            assertEquals(ImagePickerActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
            activity.click(button)
            assertEquals("0", paid.getString("payed", null))
            assertEquals(R.id.payFragment, activity.nav.currentDestination!!.id)
        }
    }

    @Test
    fun payPageAnswersUnpaid() {
        val activity = launchApp()
        // The pay page reports unpaid and leaves the payed key unwritten.
        val pay = activity.open(R.id.payFragment) as billing.PayFragment
        assertFalse(pay.isPaid())
        assertNull(activity.getSharedPreferences("default", Context.MODE_PRIVATE).getString("payed", null))
    }

    @Test
    fun pickerErrorsAndCancelAreToldAndAFailedUploadStopsTheSpinner() {
        for ((destination, button, spinner) in pages) {
            val activity = launchApp()
            activity.getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE).edit().putInt("usageCount", 5).commit()
            val page = activity.open(destination as Int)
            // Code 64 shows the error extra or, without one, a generic message; cancel shows a
            // fixed one, each as a toast.
            for ((code, data, told) in listOf(
                Triple(64, Intent().putExtra("extra.error", "太大了"), "太大了"),
                Triple(64, null, "Unknown Error!"),
                Triple(Activity.RESULT_CANCELED, null, "Task Cancelled")
            )) {
                activity.click(button as Int)
                shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, code, data)
                assertEquals(told, ShadowToast.getTextOfLatestToast())
            }
            // With the image host stopped, the upload fails; the count is set back to 5 and the
            // page reopened so the button runs again.
            imageHost.stop()
            activity.getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE).edit().putInt("usageCount", 5).commit()
            activity.open(R.id.homeFragment)
            val again = activity.open(destination)
            activity.click(button as Int)
            shadowOf(activity.contentResolver).registerInputStream(picked, ByteArrayInputStream(photo))
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
            waitFor { ShadowToast.getTextOfLatestToast() == "图片上传失败" }
            // After the failure toast the spinner is hidden and the app stays on the upload page.
            assertEquals(View.GONE, again.requireView().findViewById<View>(spinner as Int).visibility)
            assertEquals(destination, activity.nav.currentDestination!!.id)
            // The host is started again and its address stored, so the next page in the loop
            // uploads to a running server.
            Endpoints.uploadUrl = imageHost.start()
        }
    }

    @Test
    fun chooserDialogCancelKeepsBothAndATileChoosesItsSource() {
        val activity = launchApp()
        val helper = ImagePickerHelper(activity.page)
        val intents = mutableListOf<Intent>()
        helper.pickImage { intents.add(it) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(intents.isEmpty())
        assertEquals(ImageSource.BOTH, helper.imageProvider)

        helper.pickImage { intents.add(it) }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The gallery tile delivers one intent with GALLERY, records that choice on the helper and
        // closes the dialog.
        dialog.findViewById<View>(R.id.lytGalleryPick)!!.performClick()
        assertEquals(ImageSource.GALLERY, intents.single().getSerializableExtra("extra.image_provider"))
        assertEquals(ImageSource.GALLERY, helper.imageProvider)
        assertFalse(dialog.isShowing)
    }
}
