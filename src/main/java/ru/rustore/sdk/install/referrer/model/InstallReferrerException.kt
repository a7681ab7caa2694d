package ru.rustore.sdk.install.referrer.model

import ru.rustore.sdk.core.exception.RuStoreException

/**
 * Исключения
 */
public sealed class InstallReferrerException(message: String) :
    RuStoreException(message) {

    /**
     * Клиент не был создан
     */
    public class ClientNotCreated(message: String) :
        InstallReferrerException(message)

    /**
     * Некорректный номер телефона
     */
    public class InvalidPhoneNumberException(message: String) :
        InstallReferrerException(message)
}
