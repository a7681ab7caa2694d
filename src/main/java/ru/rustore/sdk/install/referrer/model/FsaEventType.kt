/*
 * Defines a closed set of event kinds. Install carries no data, while each of the four product
 * kinds carries a productId and defines value equality on it. Because each equals checks its own
 * subclass, ViewOffer("a") and Purchase("a") are unequal even though their hash codes match.
 */
package ru.rustore.sdk.install.referrer.model

public sealed class FsaEventType {
    /**
     * Install is a single object, so every Install compares equal by identity.
     */
    public object Install: FsaEventType()

    public class ViewOffer(
        public val productId: String
    ): FsaEventType() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Equality needs both the same subclass and the same productId.
            if (other is ViewOffer) {
                return productId == other.productId
            }
            return false
        }

        override fun hashCode(): Int {
            // The hash is just the productId's, which matches equals because equals compares
            // nothing else.
            return productId.hashCode()
        }

        override fun toString(): String {
            return "ViewOffer(productId=$productId)"
        }
    }

    public class AddToCart(
        public val productId: String
    ): FsaEventType() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // The same rule as ViewOffer applies: an AddToCart matches only another AddToCart with
            // an equal productId.
            if (other is AddToCart) {
                return productId == other.productId
            }
            return false
        }

        override fun hashCode(): Int {
            return productId.hashCode()
        }

        override fun toString(): String {
            return "AddToCart(productId=$productId)"
        }
    }

    public class AddToWishlist(
        public val productId: String
    ): FsaEventType() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // A wishlist event never equals a cart or offer event that has the same productId.
            if (other is AddToWishlist) {
                return productId == other.productId
            }
            return false
        }

        override fun hashCode(): Int {
            return productId.hashCode()
        }

        override fun toString(): String {
            return "AddToWishlist(productId=$productId)"
        }
    }

    public class Purchase(
        public val productId: String
    ): FsaEventType() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Purchase("x") equals only another Purchase("x").
            if (other is Purchase) {
                return productId == other.productId
            }
            return false
        }

        override fun hashCode(): Int {
            return productId.hashCode()
        }

        override fun toString(): String {
            return "Purchase(productId=$productId)"
        }
    }
}
