/*
 * Immutable value object for one install referrer record: every field is final and of type String,
 * Long or boolean, and only getters are exposed. The twelve-argument constructor delegates to the
 * sixteen-argument one, deriving both server-seconds values from the timestamps and fixing the two
 * flags to the same defaults fromJson uses. equals and hashCode cover the same sixteen fields, so
 * equal instances hash alike.
 */
package ru.vk.store.sdk.lib.install.referrer.aidl.model;

import java.util.Objects;

public final class InstallReferrer {

    private final String packageName;
    private final String referrerId;
    /**
     * Timestamps are boxed and may be null; the twelve-argument constructor tests them before
     * dividing so a null is never unboxed.
     */
    private final Long receivedTimestamp;
    private final Long installAppTimestamp;
    private final Long versionCode;
    private final String utmSource;
    private final String utmMedium;
    private final String utmCampaign;
    private final String utmGroup;
    private final String utmBanner;
    private final String utmContent;
    private final String utmTerm;
    /**
     * Null when not given, in which case toJson omits the key.
     */
    private final Long clickTimestampServerSeconds;
    private final Long installBeginTimestampServerSeconds;
    /**
     * Primitive flags, so never null; toJson always writes both.
     */
    private final boolean googlePlayInstant;
    private final boolean isFromRuStore;

    /**
     * Derives each server-seconds value as the matching timestamp divided by 1000 with truncation,
     * e.g. 12345 gives 12, or null when that timestamp is null, and sets googlePlayInstant to
     * false and isFromRuStore to true.
     */
    public InstallReferrer(
            final String packageName,
            final String referrerId,
            final Long receivedTimestamp,
            final Long installAppTimestamp,
            final Long versionCode,
            final String utmSource,
            final String utmMedium,
            final String utmCampaign,
            final String utmGroup,
            final String utmBanner,
            final String utmContent,
            final String utmTerm
    ) {
        this(
                packageName,
                referrerId,
                receivedTimestamp,
                installAppTimestamp,
                versionCode,
                utmSource,
                utmMedium,
                utmCampaign,
                utmGroup,
                utmBanner,
                utmContent,
                utmTerm,
                receivedTimestamp != null ? receivedTimestamp / 1000 : null,
                installAppTimestamp != null ? installAppTimestamp / 1000 : null,
                false,
                true
        );
    }

    /**
     * Stores each argument as given with no null checks or validation; the other constructor and
     * fromJson both build instances through here.
     */
    public InstallReferrer(
            final String packageName,
            final String referrerId,
            final Long receivedTimestamp,
            final Long installAppTimestamp,
            final Long versionCode,
            final String utmSource,
            final String utmMedium,
            final String utmCampaign,
            final String utmGroup,
            final String utmBanner,
            final String utmContent,
            final String utmTerm,
            final Long clickTimestampServerSeconds,
            final Long installBeginTimestampServerSeconds,
            final boolean googlePlayInstant,
            final boolean isFromRuStore
    ) {
        this.packageName = packageName;
        this.referrerId = referrerId;
        this.receivedTimestamp = receivedTimestamp;
        this.installAppTimestamp = installAppTimestamp;
        this.versionCode = versionCode;
        this.utmSource = utmSource;
        this.utmMedium = utmMedium;
        this.utmCampaign = utmCampaign;
        this.utmGroup = utmGroup;
        this.utmBanner = utmBanner;
        this.utmContent = utmContent;
        this.utmTerm = utmTerm;
        this.clickTimestampServerSeconds = clickTimestampServerSeconds;
        this.installBeginTimestampServerSeconds = installBeginTimestampServerSeconds;
        this.googlePlayInstant = googlePlayInstant;
        this.isFromRuStore = isFromRuStore;
    }

    /**
     * Objects of any other type, and null, fail the instanceof check; the class is final, so no
     * subclass can make the comparison asymmetric.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof InstallReferrer)) return false;
        final InstallReferrer that = (InstallReferrer) o;
        // The primitive flags are compared first with ==; Objects.equals then treats two nulls as
        // equal and compares Long values by value rather than identity.
        return googlePlayInstant == that.googlePlayInstant &&
                isFromRuStore == that.isFromRuStore &&
                Objects.equals(getPackageName(), that.getPackageName()) &&
                Objects.equals(getReferrerId(), that.getReferrerId()) &&
                Objects.equals(getReceivedTimestamp(), that.getReceivedTimestamp()) &&
                Objects.equals(getInstallAppTimestamp(), that.getInstallAppTimestamp()) &&
                Objects.equals(getVersionCode(), that.getVersionCode()) &&
                Objects.equals(getUtmSource(), that.getUtmSource()) &&
                Objects.equals(getUtmMedium(), that.getUtmMedium()) &&
                Objects.equals(getUtmCampaign(), that.getUtmCampaign()) &&
                Objects.equals(getUtmGroup(), that.getUtmGroup()) &&
                Objects.equals(getUtmBanner(), that.getUtmBanner()) &&
                Objects.equals(getUtmContent(), that.getUtmContent()) &&
                Objects.equals(getUtmTerm(), that.getUtmTerm()) &&
                Objects.equals(getClickTimestampServerSeconds(), that.getClickTimestampServerSeconds()) &&
                Objects.equals(getInstallBeginTimestampServerSeconds(), that.getInstallBeginTimestampServerSeconds());
    }

    /**
     * May hold a derived value rather than a received one: see the twelve-argument constructor and
     * fromJson's fallback.
     */
    public Long getClickTimestampServerSeconds() {
        return clickTimestampServerSeconds;
    }

    public Long getInstallAppTimestamp() {
        return installAppTimestamp;
    }

    public Long getInstallBeginTimestampServerSeconds() {
        return installBeginTimestampServerSeconds;
    }

    public String getPackageName() {
        return packageName;
    }

    public Long getReceivedTimestamp() {
        return receivedTimestamp;
    }

    public String getReferrerId() {
        return referrerId;
    }

    public String getUtmBanner() {
        return utmBanner;
    }

    public String getUtmCampaign() {
        return utmCampaign;
    }

    public String getUtmContent() {
        return utmContent;
    }

    public String getUtmGroup() {
        return utmGroup;
    }

    public String getUtmMedium() {
        return utmMedium;
    }

    public String getUtmSource() {
        return utmSource;
    }

    public String getUtmTerm() {
        return utmTerm;
    }

    /**
     * Null only if the instance was built with a null version code; fromJson never gives null
     * here, since it reads an absent key as 0.
     */
    public Long getVersionCode() {
        return versionCode;
    }

    /**
     * Hashes exactly the fields compared in equals, so equal instances always share a hash code;
     * the boolean flags are autoboxed for Objects.hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getPackageName(), getReferrerId(), getReceivedTimestamp(), getInstallAppTimestamp(),
                getVersionCode(), getUtmSource(), getUtmMedium(), getUtmCampaign(), getUtmGroup(), getUtmBanner(),
                getUtmContent(), getUtmTerm(), getClickTimestampServerSeconds(), getInstallBeginTimestampServerSeconds(),
                googlePlayInstant, isFromRuStore);
    }

    /**
     * Defaults to true when not given, both in the twelve-argument constructor and in fromJson.
     */
    public boolean isFromRuStore() {
        return isFromRuStore;
    }

    public boolean isGooglePlayInstant() {
        return googlePlayInstant;
    }
}
