package com.drarofen.app

/** A service on the clinic's menu. */
data class Service(
    val slug: String,
    val name: String,
    val price: Int,
    val minutes: Int
)
