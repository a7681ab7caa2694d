/*
 * Turns a JSON object into an FsaEventType for Gson, picking the variant from its "type" string
 * and passing "productId" to the variants that need it; unknown or missing types raise
 * JsonParseException.
 */
package ru.rustore.unitysdk.installreferrer.internal

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import ru.rustore.sdk.install.referrer.model.FsaEventType
import java.lang.reflect.Type

internal class FsaEventTypeDeserializer : JsonDeserializer<FsaEventType> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): FsaEventType {
        val jsonObject = json.asJsonObject
        val type = jsonObject.get("type")?.asString
            ?: throw JsonParseException("Missing 'type' field")
        // Read for every type but ignored for "Install", so an Install object may omit it.
        val productId = jsonObject.get("productId")?.asString

        // For the four product events a missing productId fails at the !! with
        // NullPointerException, not JsonParseException.
        return when (type) {
            "Install" -> FsaEventType.Install
            "AddToWishlist" -> FsaEventType.AddToWishlist(productId!!)
            "ViewOffer" -> FsaEventType.ViewOffer(productId!!)
            "Purchase" -> FsaEventType.Purchase(productId!!)
            "AddToCart" -> FsaEventType.AddToCart(productId!!)
            else -> throw JsonParseException("Unknown eventType: $type")
        }
    }
}
