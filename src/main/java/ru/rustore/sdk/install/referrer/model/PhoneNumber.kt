/*
 * Validates the phone string once, on construction, so every PhoneNumber that exists already
 * matches the pattern; equality and hash use only the text.
 */
package ru.rustore.sdk.install.referrer.model

/**
 * Номер телефона: от 10 до 15 цифр, допускается ведущий "+".
 *
 * @throws InstallReferrerException.InvalidPhoneNumberException если номер некорректен.
 */
public class PhoneNumber(
    public val value: String
) {
    init {
        // matches requires the whole string to fit: "+79991234567" passes with eleven digits,
        // while "12345" (too short) and "+7 999" (space) both throw.
        if (!PHONE_NUMBER_REGEX.matches(value)) {
            throw InstallReferrerException.InvalidPhoneNumberException("Invalid phone number: $value")
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is PhoneNumber) {
            return value == other.value
        }
        return false
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return "PhoneNumber(value=$value)"
    }

    private companion object {
        val PHONE_NUMBER_REGEX = Regex("\\+?\\d{10,15}")
    }
}
