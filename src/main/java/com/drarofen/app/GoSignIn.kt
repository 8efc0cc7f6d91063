package com.drarofen.app

import androidx.compose.runtime.MutableState

// Routes to the SignIn screen.
internal fun GoSignIn(routeState: MutableState<Route>): () -> Unit {
    // Unlike SignOut, the session stays and the stamp is not bumped.
    return fun() { routeState.value = Route.SignIn }
}
