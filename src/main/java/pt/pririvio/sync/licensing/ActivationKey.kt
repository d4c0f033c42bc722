/*
 * Reads an activation key as the user types it: four groups of four letters or digits
 * ("ABCD-EFGH-JKLM-NPQR"), with or without the dashes and spaces, in any case.
 */
package pt.pririvio.sync.licensing

object ActivationKey {
    private val FORMAT = Regex("[A-Z0-9]{16}")

    /** The key as "XXXX-XXXX-XXXX-XXXX", or null when the input isn't a key of that shape. */
    fun normalize(input: String): String? {
        val compact = input.trim().uppercase().filterNot { it == '-' || it == ' ' }
        if (!FORMAT.matches(compact)) return null
        return compact.chunked(4).joinToString("-")
    }
}
