/*
 * Robolectric tests for the app's sequence, random, and theme helpers, checked only through their
 * observable results.
 */
package app

import android.content.res.Configuration
import app.random.StoredRandomProvider
import app.random.threadlocal.ThreadLocalRandomProvider
import app.sequence.BuiltSequence
import app.sequence.DropSequence
import app.sequence.SequenceUtils.mapNotNull
import app.sequence.SequenceUtils.toArrayList
import app.sequence.SortedSequence
import app.sysanix.DarkThemeBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.concurrent.thread

/**
 * Robolectric supplies the Android Configuration and application context that the theme test
 * needs.
 */
@RunWith(RobolectricTestRunner::class)
class LibraryPartsTest {
    @Test
    fun sequencesSortMapDropAndBuild() {
        val source = mutableListOf(3, 1, 2)
        val sorted = SortedSequence(source.asSequence(), naturalOrder())
        assertEquals(listOf(1, 2, 3), sorted.toArrayList())
        // Added after the first pass. The next pass includes 0, which shows the sort re-reads its
        // source each time instead of caching.
        source.add(0)
        assertEquals(listOf(0, 1, 2, 3), sorted.toList())

        @Suppress("UNCHECKED_CAST")
        val any = SortedSequence(sequenceOf<Any>(4, 1, 3, 2), compareBy { it as Int })
        assertEquals(listOf("1", "3"), any.mapNotNull { if ((it as Int) % 2 == 1) it.toString() else null }.toList())

        // Drops 1 and then 2 more, so 1 to 6 leaves 4, 5, 6.
        val dropped = DropSequence((1..6).asSequence(), 1).drop(2)
        assertEquals(listOf(4, 5, 6), dropped.toList())
        // A negative count is rejected at construction with exactly this message.
        val error = runCatching { DropSequence(emptySequence<Int>(), -1) }.exceptionOrNull()
        assertEquals("count must be non-negative, but was -1.", error!!.message)

        var runs = 0
        val built = BuiltSequence<Int> {
            runs++
            yield(1)
            yieldAll(listOf(2, 3).iterator())
            yield(4)
        }
        assertEquals(listOf(1, 2, 3, 4), built.toList())
        assertEquals(listOf(1, 2, 3, 4), built.toList())
        // Each toList runs the block afresh, so two passes mean two runs, and yieldAll's elements
        // appear in order between the plain yields.
        assertEquals(2, runs)
    }

    @Test
    fun randomProvidersDrawFromTheirThreadsRandom() {
        val stored = StoredRandomProvider()
        assertSame(stored.random, stored.random)
        var other: java.util.Random? = null
        // Read on another thread, which must receive a different Random from the same provider.
        thread { other = stored.random }.join()
        assertNotSame(stored.random, other)
        val local = ThreadLocalRandomProvider()
        assertSame(java.util.concurrent.ThreadLocalRandom.current(), local.random)
        for (provider in listOf(stored, local)) {
            val draws = (1..200).map { provider.nextInt(5) }
            assertTrue(draws.all { it in 0..4 })
            // 200 draws of nextInt(5) must stay within 0 to 4 and hit all five values.
            assertEquals(5, draws.toSet().size)
        }
    }

    @Test
    fun darkThemeBridgeTellsNightModeOnlyWhenEnabled() {
        val context = RuntimeEnvironment.getApplication()
        val night = Configuration(context.resources.configuration).apply {
            uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL
        }
        val nightContext = context.createConfigurationContext(night)
        assertTrue(DarkThemeBridge(nightContext, true).isDarkTheme())
        // Night mode alone is not enough; a disabled bridge reports false.
        assertFalse(DarkThemeBridge(nightContext, false).isDarkTheme())
        // The default configuration here is not night, so even an enabled bridge reports false.
        assertFalse(DarkThemeBridge(context, true).isDarkTheme())
    }
}
