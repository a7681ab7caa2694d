/*
 * Holds an event tied to a phone number and an auth token, and compares and hashes it over all
 * three fields.
 */
package ru.rustore.sdk.install.referrer.model

public class FsaEvent(
    public val phoneNumber: PhoneNumber,
    public val authToken: String,
    public val eventType: FsaEventType
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is FsaEvent) {
            return phoneNumber == other.phoneNumber && authToken == other.authToken && eventType == other.eventType
        }
        return false
    }

    override fun hashCode(): Int {
        var result = phoneNumber.hashCode()
        result = 31 * result + authToken.hashCode()
        result = 31 * result + eventType.hashCode()
        return result
    }

    override fun toString(): String {
        // Only the last four characters of the token are printed, so "abcdef1234" shows as '1234';
        // a token of four or fewer characters appears whole.
        return "FsaEvent(phoneNumber=$phoneNumber, authToken='${authToken.takeLast(4)}', eventType=$eventType)"
    }
}
