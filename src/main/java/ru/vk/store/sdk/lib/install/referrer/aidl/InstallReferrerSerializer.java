/*
 * Converts an InstallReferrer to and from a flat JSON object keyed by the constants below, and
 * rethrows any JSONException as an unchecked RuntimeException. toJson always writes the identity
 * fields, the two timestamps, the version code and both flags, but writes each utm string and
 * server-seconds value only when it is non-null. fromJson requires four keys, fills the other
 * absent keys with defaults, and derives missing server-seconds values from the timestamps.
 */
package ru.vk.store.sdk.lib.install.referrer.aidl;

import org.json.JSONException;
import org.json.JSONObject;

import ru.vk.store.sdk.lib.install.referrer.aidl.model.InstallReferrer;

public final class InstallReferrerSerializer {

    /**
     * These key strings are the wire format shared by toJson and fromJson; renaming one makes JSON
     * written earlier lose that field on read.
     */
    private static final String PACKAGE_NAME_KEY = "PACKAGE_NAME_KEY";
    private static final String REFERRER_ID_KEY = "REFERRER_ID_KEY";
    private static final String RECEIVED_TIMESTAMP_KEY = "RECEIVED_TIMESTAMP_KEY";
    private static final String INSTALL_APP_TIMESTAMP_KEY = "INSTALL_APP_TIMESTAMP_KEY";
    private static final String VERSION_CODE_KEY = "VERSION_CODE_KEY";
    private static final String UTM_SOURCE_KEY = "UTM_SOURCE_KEY";
    private static final String UTM_MEDIUM_KEY = "UTM_MEDIUM_KEY";
    private static final String UTM_CAMPAIGN_KEY = "UTM_CAMPAIGN_KEY";
    private static final String UTM_GROUP_KEY = "UTM_GROUP_KEY";
    private static final String UTM_BANNER_KEY = "UTM_BANNER_KEY";
    private static final String UTM_CONTENT_KEY = "UTM_CONTENT_KEY";
    private static final String UTM_TERM_KEY = "UTM_TERM_KEY";
    private static final String CLICK_TIMESTAMP_SERVER_SECONDS_KEY = "CLICK_TIMESTAMP_SERVER_SECONDS_KEY";
    private static final String INSTALL_BEGIN_TIMESTAMP_SERVER_SECONDS_KEY = "INSTALL_BEGIN_TIMESTAMP_SERVER_SECONDS_KEY";
    private static final String GOOGLE_PLAY_INSTANT_KEY = "GOOGLE_PLAY_INSTANT_KEY";
    private static final String IS_FROM_RUSTORE_KEY = "IS_FROM_RUSTORE_KEY";

    /**
     * Needs PACKAGE_NAME_KEY, REFERRER_ID_KEY and both timestamp keys, because getString and
     * getLong throw JSONException when a key is missing or not convertible, which then surfaces as
     * RuntimeException.
     */
    public InstallReferrer fromJson(final String data) {
        try {
            final JSONObject jsonObject = new JSONObject(data);

            // The two timestamps are read first because they are also the fallback source for the
            // server-seconds fields below.
            final long receivedTimestamp = jsonObject.getLong(RECEIVED_TIMESTAMP_KEY);
            final long installAppTimestamp = jsonObject.getLong(INSTALL_APP_TIMESTAMP_KEY);
            // Absent keys give version code 0, null utm strings, googlePlayInstant false and
            // isFromRuStore true, the same flags InstallReferrer's twelve-argument constructor
            // sets. A missing server-seconds key becomes the timestamp divided by 1000 with
            // truncation, e.g. receivedTimestamp 12345 gives a click value of 12.
            return new InstallReferrer(
                    jsonObject.getString(PACKAGE_NAME_KEY),
                    jsonObject.getString(REFERRER_ID_KEY),
                    receivedTimestamp,
                    installAppTimestamp,
                    jsonObject.optLong(VERSION_CODE_KEY),
                    jsonObject.optString(UTM_SOURCE_KEY, null),
                    jsonObject.optString(UTM_MEDIUM_KEY, null),
                    jsonObject.optString(UTM_CAMPAIGN_KEY, null),
                    jsonObject.optString(UTM_GROUP_KEY, null),
                    jsonObject.optString(UTM_BANNER_KEY, null),
                    jsonObject.optString(UTM_CONTENT_KEY, null),
                    jsonObject.optString(UTM_TERM_KEY, null),
                    jsonObject.has(CLICK_TIMESTAMP_SERVER_SECONDS_KEY) ? jsonObject.getLong(CLICK_TIMESTAMP_SERVER_SECONDS_KEY) : receivedTimestamp / 1000,
                    jsonObject.has(INSTALL_BEGIN_TIMESTAMP_SERVER_SECONDS_KEY) ? jsonObject.getLong(INSTALL_BEGIN_TIMESTAMP_SERVER_SECONDS_KEY) : installAppTimestamp / 1000,
                    jsonObject.optBoolean(GOOGLE_PLAY_INSTANT_KEY, false),
                    jsonObject.optBoolean(IS_FROM_RUSTORE_KEY, true)
            );
        } catch (final JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * packageName, referrerId and both timestamps must be non-null for fromJson to read the result
     * back, since a null passed to put leaves its key out.
     */
    public String toJson(final InstallReferrer referrer) {
        try {
            final JSONObject json = new JSONObject();
            json.put(PACKAGE_NAME_KEY, referrer.getPackageName());
            json.put(REFERRER_ID_KEY, referrer.getReferrerId());
            json.put(RECEIVED_TIMESTAMP_KEY, referrer.getReceivedTimestamp());
            json.put(INSTALL_APP_TIMESTAMP_KEY, referrer.getInstallAppTimestamp());
            // getVersionCode returns Long, so the Object overload of put is chosen and nothing is
            // unboxed; a null leaves the key out and fromJson then reads 0.
            json.put(VERSION_CODE_KEY, referrer.getVersionCode());
            if (referrer.getUtmSource() != null) {
                json.put(UTM_SOURCE_KEY, referrer.getUtmSource());
            }
            if (referrer.getUtmMedium() != null) {
                json.put(UTM_MEDIUM_KEY, referrer.getUtmMedium());
            }
            if (referrer.getUtmCampaign() != null) {
                json.put(UTM_CAMPAIGN_KEY, referrer.getUtmCampaign());
            }
            if (referrer.getUtmGroup() != null) {
                json.put(UTM_GROUP_KEY, referrer.getUtmGroup());
            }
            if (referrer.getUtmBanner() != null) {
                json.put(UTM_BANNER_KEY, referrer.getUtmBanner());
            }
            if (referrer.getUtmContent() != null) {
                json.put(UTM_CONTENT_KEY, referrer.getUtmContent());
            }
            if (referrer.getUtmTerm() != null) {
                json.put(UTM_TERM_KEY, referrer.getUtmTerm());
            }
            // Writing these only when non-null means a null value comes back from a round trip as
            // the derived timestamp / 1000, not as null.
            if (referrer.getClickTimestampServerSeconds() != null) {
                json.put(CLICK_TIMESTAMP_SERVER_SECONDS_KEY, referrer.getClickTimestampServerSeconds());
            }
            if (referrer.getInstallBeginTimestampServerSeconds() != null) {
                json.put(INSTALL_BEGIN_TIMESTAMP_SERVER_SECONDS_KEY, referrer.getInstallBeginTimestampServerSeconds());
            }
            json.put(GOOGLE_PLAY_INSTANT_KEY, referrer.isGooglePlayInstant());
            json.put(IS_FROM_RUSTORE_KEY, referrer.isFromRuStore());
            return json.toString();

        } catch (final JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
