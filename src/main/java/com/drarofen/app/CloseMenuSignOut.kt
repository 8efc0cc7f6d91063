package com.drarofen.app

import androidx.compose.runtime.MutableState

// Closes the menu, clears the session, bumps the stamp and routes to SignIn.
internal fun CloseMenuSignOut(
    session: Session,
    onStamp: () -> Unit,
    menuOpen: MutableState<Boolean>,
    routeState: MutableState<Route>
): () -> Unit {
    // Order: menu closes, session clears, stamp bumps, then SignIn; a throw stops later steps.
    return fun() {
        menuOpen.value = false
        session.clear()
        onStamp()
        routeState.value = Route.SignIn
    }
}
