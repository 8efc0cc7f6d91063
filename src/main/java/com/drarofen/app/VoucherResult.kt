package com.drarofen.app

/** A redeemed free-visit code, as the practice sees it. */
data class VoucherResult(
    val code: String,
    val patient: String,
    val phone: String,
    val serviceName: String,
    val price: Int,
    val redeemedBy: String,
)
