/*
 * Runs a suspending sequence block step by step behind a plain Iterator. hasNext resumes the
 * stored step, and the block runs until yield or yieldAll saves its continuation and returns the
 * suspension marker, or until it ends. This object is both the scope the block yields into and the
 * completion continuation that resumeWith reaches when the block finishes.
 */
package app.sequence;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.sequences.SequenceScope;

/**
 * Drives a sequence block: each yield suspends the block and hands one element (or an iterator of
 * elements) to the reader; the next read resumes it. Written in Java because SequenceScope's
 * constructor is internal to Kotlin.
 */
final class SequenceBuilderIterator<T> extends SequenceScope<T> implements Iterator<T>, Continuation<Unit> {
    private T nextValue;
    private Iterator<? extends T> nextIterator;
    private boolean ready;
    private boolean done;
    /**
     * Must hold the block's starting step before the first read, because hasNext resumes it
     * without a null check. Each suspension replaces it.
     */
    Continuation<? super Unit> nextStep;

    @Override
    public boolean hasNext() {
        // Each pass either takes one element from the pending iterator or resumes the block. The
        // block runs synchronously until its next yield or its end, either of which stops the
        // loop.
        while (!ready && !done) {
            if (nextIterator != null) {
                if (nextIterator.hasNext()) {
                    nextValue = nextIterator.next();
                    ready = true;
                    return true;
                }
                nextIterator = null;
            }
            Continuation<? super Unit> step = nextStep;
            // Cleared before resuming, so a step is never resumed twice. The block sets it again
            // when it next suspends.
            nextStep = null;
            step.resumeWith(Unit.INSTANCE);
        }
        return ready;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        ready = false;
        return nextValue;
    }

    @Override
    public Object yield(T value, Continuation<? super Unit> continuation) {
        nextValue = value;
        ready = true;
        nextStep = continuation;
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }

    @Override
    public Object yieldAll(Iterator<? extends T> iterator, Continuation<? super Unit> continuation) {
        // An empty iterator returns Unit, so the block goes on without suspending and without an
        // empty turn in hasNext.
        if (!iterator.hasNext()) {
            return Unit.INSTANCE;
        }
        nextIterator = iterator;
        nextStep = continuation;
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }

    // 协程结束
    @Override
    public void resumeWith(Object result) {
        // A failure thrown by the block is rethrown here and so surfaces to the reader inside
        // hasNext.
        ResultKt.throwOnFailure(result);
        done = true;
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
