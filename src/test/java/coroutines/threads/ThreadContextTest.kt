/*
 * Tests updateThreadContext and restoreThreadContext. With no thread elements, update returns the
 * NO_THREAD_ELEMENTS marker. With one or more ThreadLocal elements, update sets each thread-local
 * to its element's value and restore puts back the previous values.
 */
package coroutines.threads

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.asContextElement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ThreadContextTest {
    /**
     * Default values differ from the values the elements set, so the tests can tell whether a
     * restore happened.
     */
    private val first = ThreadLocal.withInitial { "first" }
    private val second = ThreadLocal.withInitial { "second" }

    @Test
    fun contextWithoutThreadElementsGivesTheMarker() {
        // CoroutineName is not a thread element, so the context holds none and update returns the
        // shared marker.
        assertSame(NO_THREAD_ELEMENTS, updateThreadContext(CoroutineName("name"), null))
    }

    @Test
    fun oneElementIsSetAndPutBack() {
        val context = CoroutineName("name") + first.asContextElement("set")
        val state = updateThreadContext(context, null)
        assertEquals("set", first.get())
        restoreThreadContext(context, state)
        assertEquals("first", first.get())
    }

    @Test
    fun severalElementsAreSetAndPutBack() {
        // A non-thread element sits between the two thread elements, so update must skip it and
        // still set both.
        val context = first.asContextElement("set") + CoroutineName("name") + second.asContextElement("also set")
        val state = updateThreadContext(context, null)
        assertEquals(listOf("set", "also set"), listOf(first.get(), second.get()))
        restoreThreadContext(context, state)
        assertEquals(listOf("first", "second"), listOf(first.get(), second.get()))
    }
}
