package ru.rustore.sdk.install.referrer.internal

/** Resolved by the client; the mapping itself is done in the client's chain. */
public class InstallReferrerMapper
