/*
 * Holds one install's referrer id, four timestamps and two source flags. equals, hashCode and
 * toString are written out over the same seven fields, so equal objects also hash and print alike.
 */
package ru.rustore.sdk.install.referrer.model

/**
 * Реферальные данные установки; все временные метки в секундах.
 */
public class InstallReferrerV2(
    public val referrerId: String,
    public val receivedTimestampSeconds: Long,
    public val installAppTimestampSeconds: Long,
    public val clickTimestampServerSeconds: Long,
    public val installBeginTimestampServerSeconds: Long,
    public val isGooglePlayInstant: Boolean,
    public val isFromRuStore: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only another InstallReferrerV2 can be equal, and all seven fields must match, so two
        // records that differ only in one flag are unequal.
        if (other is InstallReferrerV2) {
            return referrerId == other.referrerId &&
                    receivedTimestampSeconds == other.receivedTimestampSeconds &&
                    installAppTimestampSeconds == other.installAppTimestampSeconds &&
                    clickTimestampServerSeconds == other.clickTimestampServerSeconds &&
                    installBeginTimestampServerSeconds == other.installBeginTimestampServerSeconds &&
                    isGooglePlayInstant == other.isGooglePlayInstant &&
                    isFromRuStore == other.isFromRuStore
        }
        return false
    }

    override fun hashCode(): Int {
        // Uses the usual 31-multiplier fold: each step multiplies the running result by 31 and
        // adds the next field's hash, so field order affects the value. Equal objects hash equally
        // because the same fields feed both methods.
        var result = referrerId.hashCode()
        result = 31 * result + receivedTimestampSeconds.hashCode()
        result = 31 * result + installAppTimestampSeconds.hashCode()
        result = 31 * result + clickTimestampServerSeconds.hashCode()
        result = 31 * result + installBeginTimestampServerSeconds.hashCode()
        result = 31 * result + isGooglePlayInstant.hashCode()
        result = 31 * result + isFromRuStore.hashCode()
        return result
    }

    /**
     * Prints every field by name, for example InstallReferrerV2(referrerId=ref-2,
     * receivedTimestampSeconds=1700000000, ...), which is what assertion failures show.
     */
    override fun toString(): String {
        return buildString {
            append("InstallReferrerV2(referrerId=$referrerId, ")
            append("receivedTimestampSeconds=$receivedTimestampSeconds, ")
            append("installAppTimestampSeconds=$installAppTimestampSeconds, ")
            append("clickTimestampServerSeconds=$clickTimestampServerSeconds, ")
            append("installBeginTimestampServerSeconds=$installBeginTimestampServerSeconds, ")
            append("isGooglePlayInstant=$isGooglePlayInstant, ")
            append("isFromRuStore=$isFromRuStore)")
        }
    }
}
