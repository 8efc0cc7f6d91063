package com.drarofen.app

import androidx.compose.runtime.MutableState

// Routes to the Clinic screen.
internal fun GoClinic(routeState: MutableState<Route>): () -> Unit {
    // Only the route changes; the stamp and menu state stay as they are.
    return fun() { routeState.value = Route.Clinic }
}
