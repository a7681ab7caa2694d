package ru.vk.store.sdk.lib.install.referrer.aidl;

interface InstallReferrerProvider {
    String getInstallReferrer(String packageName);

    void sendEvent(String packageName, String eventName, in Map params);
}
