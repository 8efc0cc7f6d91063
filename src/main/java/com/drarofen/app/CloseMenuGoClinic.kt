package com.drarofen.app

import androidx.compose.runtime.MutableState

// Closes the menu, then routes to the Clinic screen.
internal fun CloseMenuGoClinic(menuOpen: MutableState<Boolean>, routeState: MutableState<Route>): () -> Unit {
    // The menu closes first; the route then changes to Clinic in one call.
    return fun() { menuOpen.value = false; routeState.value = Route.Clinic }
}
