package com.drarofen.app

// Loads the signed-in provider's record with the session token.
internal suspend fun loadProvider(session: Session): Provider? = Api.providerMe(session.token)
