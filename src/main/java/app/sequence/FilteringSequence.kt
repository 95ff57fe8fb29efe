/*
 * Lazily filters a sequence, passing through the elements whose predicate result equals sendWhen,
 * so one class serves both keep and reject filters. Each iterator() call opens a fresh source
 * iterator and looks ahead by at most one matching element.
 */
package app.sequence

/**
 * Keeps the elements for which predicate gives sendWhen.
 */
internal class FilteringSequence<T>(
    private val sequence: Sequence<T>,
    private val sendWhen: Boolean,
    private val predicate: (T) -> Boolean
) : Sequence<T> {
    override fun iterator(): Iterator<T> = object : Iterator<T> {
        val iterator = sequence.iterator()
        var nextItem: T? = null
        // A separate flag, rather than a null check, marks a pending element, because null can be
        // a real element of T.
        var ready = false

        override fun hasNext(): Boolean {
            while (!ready && iterator.hasNext()) {
                val item = iterator.next()
                if (predicate(item) == sendWhen) {
                    nextItem = item
                    ready = true
                }
            }
            return ready
        }

        override fun next(): T {
            if (!hasNext()) throw NoSuchElementException()
            // Clearing ready makes the next hasNext pull a new element. Repeated hasNext calls
            // without next consume nothing.
            ready = false
            @Suppress("UNCHECKED_CAST")
            return nextItem as T
        }
    }
}
