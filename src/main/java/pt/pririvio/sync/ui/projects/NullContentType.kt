/*
 * Ignores its argument and returns null for every value, including null, so all items map alike.
 */
package pt.pririvio.sync.ui.projects

/**
 * Default content type of a list item: every item gets null.
 */
object NullContentType : ((Any?) -> Any?) {
    override fun invoke(value: Any?): Nothing? = null
}
