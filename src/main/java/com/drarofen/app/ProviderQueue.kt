/*
 * One day's queue response: the provider, the date, and that date's bookings.
 */
package com.drarofen.app

data class ProviderQueue(val provider: Provider, val date: String, val items: List<QueueItem>)
