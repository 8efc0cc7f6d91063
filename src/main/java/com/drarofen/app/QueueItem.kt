package com.drarofen.app

/** An entry in the live queue. */
data class QueueItem(
    val id: Int,
    val time: String,
    val patient: String,
    val patientId: Int,
    val phone: String,
    val serviceName: String,
    val notes: String,
    val status: String,
    val voucher: String?,
    val self: Boolean
)
