package com.drarofen.app

/**
 * Click callback that stores this service as the chosen one in shared state.
 */
class ServiceSelectAction(private val service: Service, private val chosen: androidx.compose.runtime.MutableState<Service?>) : () -> Unit {
    override fun invoke() {
        chosen.value = service
    }
}
