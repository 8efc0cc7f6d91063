package com.drarofen.app

import androidx.compose.runtime.MutableState

// Bumps the stamp, then routes to Appointments.
internal fun StampThenAppointments(onStamp: () -> Unit, routeState: MutableState<Route>): () -> Unit {
    // Stamp bumps first; if onStamp throws, the route stays as it was.
    return {
        onStamp()
        routeState.value = Route.Appointments
    }
}
