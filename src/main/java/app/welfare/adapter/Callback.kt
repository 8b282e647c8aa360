/*
 * A one-method interface for signalling that an action happened.
 */
package app.welfare.adapter

interface Callback {
    fun onAction()
}
