/*
 * Immutable record pairing a doctor's name with an availability flag.
 */
package com.drarofen.app

data class ClinicDoctor(val name: String, val available: Boolean)
