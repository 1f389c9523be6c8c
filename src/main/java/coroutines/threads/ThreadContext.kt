package coroutines.threads

import coroutines.internal.ThreadSymbol
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

/**
 * Sentinel compared by identity in restoreThreadContext to skip all work when the context has no
 * thread elements.
 */
internal val NO_THREAD_ELEMENTS = ThreadSymbol("NO_THREAD_ELEMENTS")

/**
 * Restores thread context that was previously updated with [updateThreadContext].
 * Uses [oldState] value previously returned by [updateThreadContext].
 */
internal fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    // No thread context elements, nothing to restore
    if (oldState === NO_THREAD_ELEMENTS) return
    // Several elements: the holder pairs each element with the value its update returned, at the
    // same index.
    if (oldState is ElementsHolder) {
        // Restore in reverse order of the update
        for (i in oldState.elements.indices.reversed()) {
            // Every slot is filled, because the holder is sized to the element count and the
            // update fold visits each element.
            oldState.elements[i]!!.restoreThreadContext(context, oldState.values[i])
        }
        return
    }
    // Single element: oldState is that element's own previous value, so find the first thread
    // context element again.
    val element = context.fold<ThreadContextElement<*>?>(null) { found, element ->
        found
                ?: (element as? ThreadContextElement<*>)
    }
    @Suppress("UNCHECKED_CAST")
    (element as ThreadContextElement<Any?>).restoreThreadContext(context, oldState)
}

/**
 * Updates context of current thread for given [context].
 * Uses [oldState], previously returned by [updateThreadContext], if present
 * to avoid perf hit to collect thread elements once more.
 *
 * Returns `Any?`
 * * [NO_THREAD_ELEMENTS] if there are no [ThreadContextElement] in the [context].
 * * [ElementsHolder] with the previous values if there are several of them.
 * * the previous value returned by the single [ThreadContextElement] otherwise.
 */
internal fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any? {
    // A state from an earlier call skips the counting fold.
    val state = oldState ?: initialThreadState(context)
    if (state == 0) return NO_THREAD_ELEMENTS // fast path -- nothing to do
    // slow path -- use fold to go through all elements
    return when (state) {
        is Int -> context.fold(ElementsHolder(context, state)) { holder, element ->
            if (element is ThreadContextElement<*>) {
                @Suppress("UNCHECKED_CAST")
                element as ThreadContextElement<Any?>
                val oldValue = element.updateThreadContext(holder.context)
                holder.values[holder.index] = oldValue
                holder.elements[holder.index++] = element
            }
            holder
        }
        else -> {
            // a single element, update it directly
            @Suppress("UNCHECKED_CAST")
            (state as ThreadContextElement<Any?>).updateThreadContext(context)
        }
    }
}

// Returns 0, the only thread context element, or the number of elements when there are several
private fun initialThreadState(context: CoroutineContext): Any {
    // 0 -- no thread context elements
    return context.fold<Any>(0) { state, element ->
        if (element is ThreadContextElement<*>) {
            // For elements [A, x, B, C] with x not a thread element, state goes 0, A, A, 2, 3.
            val size = state as? Int ?: 1 // a single element found so far counts as 1
            if (size == 0) element else size + 1 // now 2, 3, ...
        } else
            state
    }
}

// The previous values of several thread context elements, each at its element's index
private class ElementsHolder(val context: CoroutineContext, count: Int) {
    val values = arrayOfNulls<Any>(count)
    val elements = arrayOfNulls<ThreadContextElement<Any?>>(count)
    var index = 0
}
