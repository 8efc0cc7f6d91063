package com.drarofen.app

import androidx.compose.runtime.MutableState

// Routes to the Profile screen.
internal fun GoProfile(routeState: MutableState<Route>): () -> Unit {
    // Only the route changes; the stamp and session are left alone.
    return fun() { routeState.value = Route.Profile }
}
