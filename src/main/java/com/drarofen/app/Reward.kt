package com.drarofen.app

/** A reward voucher for a service. */
data class Reward(
    val code: String,
    val month: String,
    val service: String,
    val serviceName: String,
    val price: Int,
    val redeemed: Boolean,
    val expires: String
)
