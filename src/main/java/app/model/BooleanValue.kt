/*
 * Wraps a single Boolean that cannot change after construction.
 */
package app.model

class BooleanValue(private val value: Boolean) {
    fun getValue(): Boolean {
       return this.value
    }
}
