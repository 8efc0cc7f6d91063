package com.drarofen.app

import androidx.compose.runtime.MutableIntState

// Bumps the refresh stamp by one.
internal fun IncrementStamp(stamp: MutableIntState): () -> Unit {
    // Every call changes the value; past Int.MAX_VALUE it wraps negative, still a change.
    return { stamp.intValue += 1 }
}
