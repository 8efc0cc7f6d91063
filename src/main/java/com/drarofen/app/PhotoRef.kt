/*
 * A shared photo's id, note, status and creation timestamp for patient records.
 */
package com.drarofen.app

data class PhotoRef(
    val id: Int,
    val note: String,
    val status: String,
    val createdAt: String,
)
