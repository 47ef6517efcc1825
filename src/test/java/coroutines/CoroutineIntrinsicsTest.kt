/*
 * Checks createCoroutineUnintercepted and intercepted: creating a coroutine runs nothing until it
 * is resumed, resuming runs the block with its receiver and completes the given continuation with
 * the value, and intercepted uses the interceptor in the completion's context.
 */
package coroutines

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class CoroutineIntrinsicsTest {
    /**
     * Stores the completion result instead of acting on it, so the test reads it afterwards.
     */
    private class Recorder<T>(override val context: CoroutineContext) : Continuation<T> {
        var result: Result<T>? = null
        override fun resumeWith(result: Result<T>) {
            this.result = result
        }
    }

    /**
     * Hands back the same wrapper for every continuation, so a test can check interception by
     * identity.
     */
    private class Interceptor : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {
        val wrapper = Recorder<Any?>(EmptyCoroutineContext)

        @Suppress("UNCHECKED_CAST")
        override fun <T> interceptContinuation(continuation: Continuation<T>) = wrapper as Continuation<T>
    }

    @Test
    fun suspendLambdaRunsWhenResumedAndCompletesWithItsValue() {
        val block: suspend String.() -> Int = { length }
        val done = Recorder<Int>(EmptyCoroutineContext)
        val coroutine = block.createCoroutineUnintercepted("four", done)
        assertNull(done.result)
        coroutine.resume(Unit)
        assertEquals(4, done.result!!.getOrThrow())
        // With no interceptor in the context, intercepted gives the continuation itself.
        assertSame(done, done.intercepted())
    }

    @Test
    fun functionObjectRunsInTheCompletionsContextAndIsInterceptedThere() {
        // A suspend function object stands in for a lambda; a function type with a receiver and
        // one taking that receiver as first parameter are interchangeable in Kotlin.
        val block: suspend String.() -> Int = object : suspend (String) -> Int {
            override suspend fun invoke(p1: String) = p1.length
        }
        val interceptor = Interceptor()
        val done = Recorder<Int>(interceptor)
        val coroutine = block.createCoroutineUnintercepted("three", done)
        assertSame(interceptor.wrapper, coroutine.intercepted())
        coroutine.resume(Unit)
        assertEquals(5, done.result!!.getOrThrow())
    }
}
