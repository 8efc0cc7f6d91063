package com.drarofen.app

/** One day's appointment volume. */
data class MonthDay(val total: Int, val pending: Int, val confirmed: Int, val seen: Int)
