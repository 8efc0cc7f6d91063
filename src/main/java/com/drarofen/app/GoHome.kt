package com.drarofen.app

import androidx.compose.runtime.MutableState

// Routes to the Home screen.
internal fun GoHome(routeState: MutableState<Route>): () -> Unit {
    // Unlike StampThenHome, this leaves the stamp unchanged on the way Home.
    return fun() { routeState.value = Route.Home }
}
