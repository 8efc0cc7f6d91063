/*
 * Fetches provider notifications and returns only the second component of the API result as the
 * count.
 */
package com.drarofen.app

suspend fun providerNotificationCount(session: Session): Int =
    Api.providerNotifications(session.token).second
