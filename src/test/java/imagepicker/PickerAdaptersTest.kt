/*
 * Robolectric tests for the picker's folder adapter and image grid adapter. Views are made by
 * calling onCreateViewHolder and onBindViewHolder directly, and clicks go to those fresh holders,
 * so all selection state must live in the adapter. Listeners record every callback into lists, and
 * a data observer records each changed position with its payload, so tests can check partial
 * rebinds as well as results.
 */
package imagepicker

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import callback.OnFolderClickListener
import callback.OnImageLongClickListener
import callback.OnImageSelectListener
import com.gallabex.bianlao.R
import model.Config
import model.Image
import model.ImageFolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PickerAdaptersTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val parent = RecyclerView(activity).apply { layoutManager = androidx.recyclerview.widget.GridLayoutManager(activity, 3) }
    private val a = Image("/p/a.jpg")
    private val b = Image("/p/b.jpg")
    private val c = Image("/p/c.jpg")
    private val selections = mutableListOf<List<Image?>>()
    private val singles = mutableListOf<Image>()
    private val longPressed = mutableListOf<Image>()
    private val changes = mutableListOf<Pair<Int, Any?>>()

    /**
     * The Messages text is what the adapter toasts when a click would go past max; images is
     * preloaded with a, b and c.
     */
    private fun adapter(single: Boolean, max: Int) = ImageAdapter(
        activity, Config(single, max, Config.Messages("最多 $max 张")),
        object : OnImageSelectListener {
            override fun onSelectionChanged(selectedImages: List<Image?>) { selections.add(selectedImages.toList()) }
            override fun onSingleImageSelected(image: Image) { singles.add(image) }
        },
        object : OnImageLongClickListener {
            override fun onImageLongClick(image: Image) { longPressed.add(image) }
        }
    ).apply {
        images.addAll(listOf(a, b, c))
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Each item change is recorded as its start position and payload, null when none was
            // given.
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) { changes.add(positionStart to payload) }
        })
    }

    private fun ImageAdapter.bound(position: Int) =
        onCreateViewHolder(parent, 0).also { onBindViewHolder(it, position, mutableListOf()) }

    private fun ImageAdapter.number(position: Int): String? =
        bound(position).number.let { if (it.visibility == View.VISIBLE) it.text.toString() else null }

    @Test
    fun folderAdapterBindsEachFolderAndHandsOnTheClickedOne() {
        val clicked = mutableListOf<ImageFolder>()
        val adapter = FolderAdapter(activity, object : OnFolderClickListener {
            override fun onFolderSelected(folder: ImageFolder) { clicked.add(folder) }
        })
        val camera = ImageFolder("Camera", arrayListOf(a, b))
        adapter.folders.add(camera)
        val holder = adapter.onCreateViewHolder(parent, 0)
        adapter.onBindViewHolder(holder, 0)
        assertEquals("Camera", holder.folderName.text)
        // photoCount is the folder's image count as text: two images give "2".
        assertEquals("2", holder.photoCount.text)
        holder.itemView.performClick()
        assertEquals(listOf(camera), clicked)
    }

    @Test
    fun multiSelectStopsAtMaxSizeAndRenumbersOnRemoval() {
        val adapter = adapter(single = false, max = 2)
        adapter.bound(0).itemView.performClick()
        adapter.bound(1).itemView.performClick()
        // With max 2 the third click is refused with the toast and changes nothing.
        adapter.bound(2).itemView.performClick()
        assertEquals("最多 2 张", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(a, b), adapter.selectedImages)
        assertEquals(listOf("1", "2", null), (0..2).map { adapter.number(it) })

        changes.clear()
        // Deselecting a notifies only the rows that change: a at 0 with DeselectedPayload and b at
        // 1 with SelectedPayload, as b is renumbered from 2 to 1.
        adapter.bound(0).itemView.performClick()
        assertEquals(listOf(b), adapter.selectedImages)
        assertEquals(0, changes[0].first)
        assertTrue(changes[0].second is ImageAdapter.DeselectedPayload)
        assertEquals(1, changes[1].first)
        assertTrue(changes[1].second is ImageAdapter.SelectedPayload)
        assertEquals(listOf(null, "1", null), (0..2).map { adapter.number(it) })
        // The refused third click sent no selection update, so the history holds just the three
        // real changes.
        assertEquals(listOf(listOf(a), listOf(a, b), listOf(b)), selections)
    }

    @Test
    fun singleModeHandsOnTheImageAndLongPressIsConsumed() {
        val adapter = adapter(single = true, max = 1)
        val holder = adapter.bound(2)
        // In single mode a click hands the image straight on and never enters selectedImages; the
        // long press is consumed and reported separately.
        holder.itemView.performClick()
        assertEquals(listOf(c), singles)
        assertTrue(adapter.selectedImages.isEmpty())
        assertTrue(holder.itemView.performLongClick())
        assertEquals(listOf(c), longPressed)
        assertTrue(holder.itemView.findViewById<TextView>(R.id.text_selected_number).visibility != View.VISIBLE)
    }
}
