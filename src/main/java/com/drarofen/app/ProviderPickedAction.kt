/*
 * Stores the chosen provider in shared nullable state, replacing any previous choice.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState

private class ProviderPickedAction(private val provider: MutableState<Provider?>) : (Provider) -> Unit {
    override fun invoke(p: Provider) {
        provider.value = p
    }
}
