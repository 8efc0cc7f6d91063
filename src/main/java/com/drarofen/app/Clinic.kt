/*
 * Immutable record of a clinic, its county, doctors and availability.
 */
package com.drarofen.app

data class Clinic(
    val id: Int,
    val name: String,
    val county: String,
    val doctors: List<ClinicDoctor>,
    val available: Boolean
)
