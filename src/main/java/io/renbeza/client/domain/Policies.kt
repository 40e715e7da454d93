package io.renbeza.client.domain

// The processor policies of a terminal; derived is set when the Renbeza app worked a policy out
// rather than being told it.

data class DccPolicy(val derived: Boolean, val supported: String?, val processor: PaymentProcessor?)

data class SurchargePolicy(val derived: Boolean, val supported: String?, val cardHolderConfirmation: Boolean?, val processor: PaymentProcessor?)

data class LoyaltyPolicy(val derived: Boolean, val supported: String?, val processor: PaymentProcessor?)

data class RefundPolicy(val derived: Boolean, val linked: String?, val processor: PaymentProcessor?)

/** When a transaction can still be cancelled: until a [deadline] time of day, or for an [interval] in ms. */
data class CancellationPolicy(val derived: Boolean, val latest: String?, val deadline: Deadline?, val interval: Long?, val processor: PaymentProcessor?) {
    data class Deadline(val hour: Int, val minute: Int)
}
