/*
 * Holds a single gaid string given at construction and returned unchanged by getGaid.
 */
package ru.vk.store.sdk.lib.install.referrer.aidl.model;

public class AdvInfo {
    private String gaid;

    public AdvInfo(String gaid) {
        this.gaid = gaid;
    }

    public String getGaid() {
        return gaid;
    }
}
