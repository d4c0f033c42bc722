/*
 * The rules the activation job rests on: the key format and when sending is allowed.
 */
package pt.pririvio.sync

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import pt.pririvio.sync.data.Settings
import pt.pririvio.sync.licensing.ActivationKey
import pt.pririvio.sync.licensing.Licensing

class LicensingTest {
    @Test
    fun normalizeAcceptsTheFourGroupsInAnyFormAndRefusesTheRest() {
        // Surrounding spaces, missing dashes, lower case and spaces between groups all normalise
        // to upper-case groups of four joined by dashes.
        for (input in listOf(" abcd-efgh-jklm-npqr ", "ABCDEFGHJKLMNPQR", "abcd efgh jklm npqr")) {
            assertEquals("ABCD-EFGH-JKLM-NPQR", ActivationKey.normalize(input))
        }
        // Empty input, three groups, a five-character last group and a punctuation mark each give
        // null; the input is the assertion message, so a failure names the case.
        for (input in listOf("", "ABCD-EFGH-JKLM", "ABCD-EFGH-JKLM-NPQRS", "ABCD-EFGH-JKLM-NPQ!")) {
            assertNull(input, ActivationKey.normalize(input))
        }
    }

    @Test
    fun nothingMaySendWithoutAnIssuedKeyNowThatTheGraceIsOver() {
        // With the grace period over, even a well-formed key with the current terms is not
        // activated, so maySend is false; terms version 0 counts as not accepted.
        assertFalse(Licensing.inGracePeriod())
        val accepted = Settings(termsVersion = Licensing.TERMS_VERSION, activationKey = "ABCD-EFGH-JKLM-NPQR")
        assertFalse(Licensing.isActivated(accepted.activationKey))
        assertFalse(Licensing.maySend(accepted))
        assertFalse(Licensing.termsAccepted(Settings(termsVersion = 0)))
    }
}
