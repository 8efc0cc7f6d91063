/*
 * Returns the first component of Api.providerNotifications for the session token.
 */
package com.drarofen.app

suspend fun providerNotificationsLoader(session: Session): List<ClinicNotice> {
    return Api.providerNotifications(session.token).first
}
