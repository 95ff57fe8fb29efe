/*
 * Each iterator call builds a fresh SequenceBuilderIterator and creates the block's coroutine
 * unintercepted. That iterator serves as both the scope receiver and the completion, and the
 * coroutine is stored as its nextStep.
 */
package app.sequence

import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

/**
 * A sequence whose elements are produced by running [block] as a coroutine.
 * Each call to [iterator] starts the block anew.
 */
internal class BuiltSequence<T>(
    private val block: suspend SequenceScope<T>.()->Unit
) : Sequence<T> {
    override fun iterator(): Iterator<T> = SequenceBuilderIterator<T>().also{
        iterator->
        val coroutine = block.createCoroutineUnintercepted(iterator,iterator)
        iterator.nextStep = coroutine
    }
}
