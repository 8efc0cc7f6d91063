/*
 * Turns availability off through the API, using the session's token.
 */
package com.drarofen.app

private suspend fun disableAvailability(session: Session) = Api.setAvailability(session.token, false)
