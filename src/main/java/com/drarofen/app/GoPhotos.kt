package com.drarofen.app

import androidx.compose.runtime.MutableState

// Routes to the Photos screen.
internal fun GoPhotos(routeState: MutableState<Route>): () -> Unit {
    // Only the route changes; no stamp bump happens on this path.
    return fun() { routeState.value = Route.Photos }
}
