/*
 * Converts an AdvInfo to and from a one-key JSON object stored under GAID_KEY, and turns every
 * JSONException into an unchecked RuntimeException so callers need not catch it.
 */
package ru.vk.store.sdk.lib.install.referrer.aidl;

import org.json.JSONException;
import org.json.JSONObject;

import ru.vk.store.sdk.lib.install.referrer.aidl.model.AdvInfo;

public class AdvInfoSerializer {

    private static final String GAID_KEY = "GAID_KEY";

    public AdvInfo fromJson(final String data) {
        try {
            final JSONObject jsonObject = new JSONObject(data);
            // getString throws when the key is missing, so input must carry GAID_KEY to decode.
            return new AdvInfo(jsonObject.getString(GAID_KEY));
        } catch (final JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public String toJson(final AdvInfo adv) {
        try {
            final JSONObject json = new JSONObject();
            json.put(GAID_KEY, adv.getGaid());
            return json.toString();
        } catch (final JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
