/*
 * Immutable notice record whose fields, time and sender included, are all strings.
 */
package com.drarofen.app

data class ClinicNotice(
    val id: String,
    val kind: String,
    val level: String,
    val title: String,
    val body: String,
    val at: String,
    val sentByName: String
)
