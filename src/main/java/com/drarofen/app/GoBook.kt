package com.drarofen.app

import androidx.compose.runtime.MutableState

// Routes to the Book screen.
internal fun GoBook(routeState: MutableState<Route>): () -> Unit {
    // Only the route changes; menu, stamp and session are left alone.
    return fun() { routeState.value = Route.Book }
}
