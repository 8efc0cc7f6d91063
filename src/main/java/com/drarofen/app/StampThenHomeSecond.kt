package com.drarofen.app

import androidx.compose.runtime.MutableState

// Bumps the stamp, then routes to Home.
internal fun StampThenHomeSecond(onStamp: () -> Unit, routeState: MutableState<Route>): () -> Unit {
    // Same steps and order as StampThenHome: stamp first, then Home.
    return fun() {
        onStamp()
        routeState.value = Route.Home
    }
}
