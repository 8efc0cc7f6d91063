package com.drarofen.app

import androidx.compose.runtime.MutableState

// Signs out: clears the session, bumps the stamp and routes to SignIn.
internal fun SignOut(session: Session, onStamp: () -> Unit, routeState: MutableState<Route>): () -> Unit {
    // Clearing runs before the stamp and route change; if it throws, neither happens.
    return fun() {
        session.clear()
        onStamp()
        routeState.value = Route.SignIn
    }
}
