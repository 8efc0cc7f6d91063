package com.drarofen.app

import androidx.compose.runtime.MutableState

// Sets the current route to the one passed in.
internal fun RouteSetter(routeState: MutableState<Route>): (Route) -> Unit {
    // Takes the route when called, so one setter serves every screen.
    return { routeState.value = it }
}
