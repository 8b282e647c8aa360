/*
 * Holds one mutable, nullable Float, which is 0f until set.
 */
package app.model

class FloatValue() {
    private var value: Float? = 0f
    fun getValue(): Float? {
        return value
    }

    fun setValue(value: Float?) {
        this.value = value
    }

}
