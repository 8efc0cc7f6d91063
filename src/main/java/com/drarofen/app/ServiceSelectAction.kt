/*
 * Click action that stores its service in the shared chosen-service state.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState

class ServiceSelectAction(private val service: Service, private val chosen: MutableState<Service?>) : () -> Unit {
    override fun invoke() {
        chosen.value = service
    }
}
