/*
 * Maps a list index to a content type by applying contentType to the item there; an out-of-range
 * index throws.
 */
package pt.pririvio.sync.ui.projects

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
