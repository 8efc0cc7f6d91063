package com.drarofen.app

import androidx.compose.runtime.MutableState

// Routes to the Register screen.
internal fun GoRegister(routeState: MutableState<Route>): () -> Unit {
    // Only the route changes; the session and stamp stay as they are.
    return fun() { routeState.value = Route.Register }
}
