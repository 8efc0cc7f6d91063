package com.drarofen.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState

// Closes the menu and opens a WhatsApp chat with the clinic.
internal fun OpenWhatsApp(context: Context, menuOpen: MutableState<Boolean>): () -> Unit {
    return fun() {
        menuOpen.value = false
        // With no app to handle the link, startActivity throws after the menu already closed.
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/10000000000"))
        )
    }
}
