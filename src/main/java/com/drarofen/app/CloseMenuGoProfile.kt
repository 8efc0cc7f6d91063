package com.drarofen.app

import androidx.compose.runtime.MutableState

// Closes the menu, then routes to the Profile screen.
internal fun CloseMenuGoProfile(menuOpen: MutableState<Boolean>, routeState: MutableState<Route>): () -> Unit {
    // The menu closes before the route write, both done in one call.
    return fun() { menuOpen.value = false; routeState.value = Route.Profile }
}
