/*
 * Maps a list index to a key by applying key to the item there; indexes outside the list throw.
 */
package pt.pririvio.sync.ui.projects

class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : ((Int) -> Any?) {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
