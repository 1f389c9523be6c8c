package coroutines.internal

/**
 * A marker compared by identity; its name shows in toString.
 */
internal class ThreadSymbol(private val name: String) {
    override fun toString() = name
}
