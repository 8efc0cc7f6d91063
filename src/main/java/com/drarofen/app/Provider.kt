package com.drarofen.app

/**
 * trialEnds and paidUntil may be null.
 */
data class Provider(
    val id: Int,
    val name: String,
    val title: String,
    val specialty: String,
    val status: String,
    val isAnchor: Boolean,
    val available: Boolean,
    val facility: String,
    val county: String,
    val plan: String,
    val trialEnds: String?,
    val paidUntil: String?,
    val active: Boolean,
    val colleagues: Int,
    val voucherCap: Int,
    val vouchersUsed: Int,
) {
    /**
     * Clamped at zero: cap 5, used 7 gives 0, not -2.
     */
    val vouchersLeft: Int get() = (voucherCap - vouchersUsed).coerceAtLeast(0)
}
