/*
 * Lazily skips the first count elements of the wrapped sequence. Each iterator discards them on
 * its first hasNext or next call and then delegates.
 */
package app.sequence

internal class DropSequence<T>(
    private val sequence: Sequence<T>,
    private val count: Int
) : Sequence<T>, DropTakeSequence<T> {

    init {
        require(count >= 0) { "count must be non-negative, but was $count." }
    }

    /**
     * Counts are merged, so count 3 followed by drop(2) gives count 5 over the same source. If the
     * sum overflows to a negative value, the wrappers nest instead.
     */
    override fun drop(n: Int): Sequence<T> = if (count + n < 0) DropSequence(this, n) else DropSequence(sequence, count + n)
    override fun iterator(): Iterator<T> = object : Iterator<T> {
        val iterator = sequence.iterator()
        var left = count
        override fun next(): T {
            while (left > 0 && iterator.hasNext()) {
                iterator.next()
                left--
            }
            return iterator.next()
        }
        override fun hasNext(): Boolean {
            while (left > 0 && iterator.hasNext()) {
                iterator.next()
                left--
            }
            return iterator.hasNext()
        }
    }
}
