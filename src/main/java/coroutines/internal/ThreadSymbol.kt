/*
 * Marker object, compared by identity, whose string form is its given name.
 */
package coroutines.internal

internal class ThreadSymbol(private val name: String) {
    override fun toString() = name
}
