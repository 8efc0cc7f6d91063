package com.drarofen.app

// Bumps the stamp.
internal fun RunStamp(onStamp: () -> Unit): () -> Unit {
    // Any exception from onStamp propagates out to the caller of this lambda.
    return { onStamp() }
}
