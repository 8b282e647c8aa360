/*
 * Wraps a single Int that cannot change after construction.
 */
package app.model

class IntValue(private val value: Int) {
    fun getValue(): Int {
        return value
    }
}
