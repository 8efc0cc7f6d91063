package com.drarofen.app

/** All of a patient's visits + photos, grouped. */
data class PatientRecord(
    val name: String,
    val phone: String,
    val since: String,
    val visits: List<Appointment>,
    val photos: List<PhotoRef>,
)
