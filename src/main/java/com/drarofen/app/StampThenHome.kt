package com.drarofen.app

import androidx.compose.runtime.MutableState

// Bumps the stamp, then routes to Home.
internal fun StampThenHome(onStamp: () -> Unit, routeState: MutableState<Route>): () -> Unit {
    // The stamp bumps before the route write, both within one call.
    return fun() {
        onStamp()
        routeState.value = Route.Home
    }
}
