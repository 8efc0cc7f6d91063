package com.drarofen.app

import androidx.compose.runtime.MutableState

// Routes to the Apply screen.
internal fun GoApply(routeState: MutableState<Route>): () -> Unit {
    // Only the route changes; the menu state is left as it is.
    return fun() { routeState.value = Route.Apply }
}
