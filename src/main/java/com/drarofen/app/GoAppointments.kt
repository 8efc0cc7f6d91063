package com.drarofen.app

import androidx.compose.runtime.MutableState

// Routes to the Appointments screen.
internal fun GoAppointments(routeState: MutableState<Route>): () -> Unit {
    // Unlike StampThenAppointments, this leaves the stamp unchanged before routing.
    return fun() { routeState.value = Route.Appointments }
}
