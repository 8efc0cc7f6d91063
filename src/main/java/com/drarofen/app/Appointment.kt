/*
 * Holds one appointment's id, service, date, time, notes and status as read-only values.
 */
package com.drarofen.app

/**
 * As a data class, equality compares all seven fields.
 */
data class Appointment(
    val id: Int,
    val service: String,
    val serviceName: String,
    val date: String,
    val time: String,
    val notes: String,
    val status: String
)
