/*
 * Builds a not yet started coroutine from a suspend lambda with a receiver, plus a helper that
 * wraps a continuation with its context's interceptor. When the lambda is itself a
 * BaseContinuationImpl, its own create builds the coroutine. Otherwise an anonymous continuation
 * with a label state machine runs the lambda on its first resume and passes the lambda's result on
 * at its second. The new coroutine resumes the probed completion when it finishes. Calling
 * intercepted() on the returned continuation before resuming it routes the start through the
 * context's interceptor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.intrinsics.intercepted as interceptedByContext

/** Creates a not yet started coroutine that runs this block on [receiver] and then resumes [completion]; no interceptor is applied. */
fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    // Everything below uses the probed completion instead of the original, so debug probes can
    // observe the new coroutine.
    val probeCompletion = probeCoroutineCreated(completion)
    return if (this is BaseContinuationImpl) {
        create(receiver, probeCompletion)
    } else {
        val context = probeCompletion.context
        // label is 0 until the block has been started and 1 while its result is awaited
        if (context === EmptyCoroutineContext) {
            // RestrictedContinuationImpl may only be used with EmptyCoroutineContext, so it is
            // chosen just for an empty context; the else branch uses ContinuationImpl, which
            // carries the context.
            object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            // Label moves to 1 before the block is invoked, so when the block
                            // suspends and later resumes this continuation, the next call takes
                            // the branch below.
                            label = 1
                            // A failure passed to the first resume is thrown here, so the block
                            // never runs.
                            result.getOrThrow()
                            (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>)
                                .invoke(receiver, this as Continuation<T>)
                        }
                        1 -> {
                            // The second resume carries the block's final value or exception,
                            // which is returned or thrown to the completion; label 2 turns any
                            // further resume into an error.
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
        } else {
            // This is the same state machine as above, but the stored context lets intercepted()
            // find a dispatcher in it.
            object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>)
                                .invoke(receiver, this as Continuation<T>)
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
        }
    }
}

/** Returns the intercepted form of this continuation when it supports interception, otherwise the continuation itself. */
fun <T> Continuation<T>.intercepted(): Continuation<T> =
    ((this as? ContinuationImpl)?.interceptedByContext() ?: this) as Continuation<T>
