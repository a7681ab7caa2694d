/*
 * Holds an install referrer: package name, referrer id, two timestamps, an optional version code
 * and seven optional UTM fields. Equality, hashing and the text form are written by hand over all
 * twelve fields. Any field added to the constructor has to be added to all three methods, so that
 * equal objects still hash alike.
 */
package ru.rustore.sdk.install.referrer.model

public class InstallReferrer(
    public val packageName: String,
    public val referrerId: String,
    public val receivedTimestamp: Long,
    public val installAppTimestamp: Long,
    public val versionCode: Long?,
    public val utmSource: String?,
    public val utmMedium: String?,
    public val utmCampaign: String?,
    public val utmGroup: String?,
    public val utmBanner: String?,
    public val utmContent: String?,
    public val utmTerm: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is InstallReferrer) {
            // Every field takes part, and two nulls in the same field count as equal through ==.
            return packageName == other.packageName &&
                    referrerId == other.referrerId &&
                    receivedTimestamp == other.receivedTimestamp &&
                    installAppTimestamp == other.installAppTimestamp &&
                    versionCode == other.versionCode &&
                    utmSource == other.utmSource &&
                    utmMedium == other.utmMedium &&
                    utmCampaign == other.utmCampaign &&
                    utmGroup == other.utmGroup &&
                    utmBanner == other.utmBanner &&
                    utmContent == other.utmContent &&
                    utmTerm == other.utmTerm
        }
        return false
    }

    override fun hashCode(): Int {
        // Folds the fields in order with multiplier 31: a result r becomes 31*r + h for each next
        // field hash h, and the arithmetic wraps on Int overflow.
        var result = packageName.hashCode()
        result = 31 * result + referrerId.hashCode()
        result = 31 * result + receivedTimestamp.hashCode()
        result = 31 * result + installAppTimestamp.hashCode()
        // A null optional field contributes 0, the same as 0L would; this is allowed because
        // equals still tells them apart.
        result = 31 * result + (versionCode?.hashCode() ?: 0)
        result = 31 * result + (utmSource?.hashCode() ?: 0)
        result = 31 * result + (utmMedium?.hashCode() ?: 0)
        result = 31 * result + (utmCampaign?.hashCode() ?: 0)
        result = 31 * result + (utmGroup?.hashCode() ?: 0)
        result = 31 * result + (utmBanner?.hashCode() ?: 0)
        result = 31 * result + (utmContent?.hashCode() ?: 0)
        result = 31 * result + (utmTerm?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Null optional fields print as the text "null".
        return buildString {
            append("InstallReferrer(packageName=$packageName, ")
            append("referrerId=$referrerId, ")
            append("receivedTimestamp=$receivedTimestamp, ")
            append("installAppTimestamp=$installAppTimestamp, ")
            append("versionCode=$versionCode, ")
            append("utmSource=$utmSource, ")
            append("utmMedium=$utmMedium, ")
            append("utmCampaign=$utmCampaign, ")
            append("utmGroup=$utmGroup, ")
            append("utmBanner=$utmBanner, ")
            append("utmContent=$utmContent, ")
            append("utmTerm=$utmTerm)")
        }
    }
}
