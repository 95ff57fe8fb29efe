/*
 * Each iterator call copies the whole source into a fresh list, sorts it with the comparator when
 * it holds two or more elements, and iterates the copy.
 */
package app.sequence

import app.sequence.SequenceUtils.toArrayList
import java.util.Collections

class SortedSequence<T>(
    private val source: Sequence<T>,
    private val comparator: Comparator<T>
): Sequence<T> {
    override fun iterator(): Iterator<T> {
        return source.toArrayList().apply {
            if (size > 1) {
                Collections.sort(this, comparator)
            }
        }.iterator()
    }
}
